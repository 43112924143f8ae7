/*
 * Base dialog fragment that gives subclasses helpers tied to the hosting activity: analytics
 * through the App application class, activity titles and icons, toasts, UI-thread posting and
 * navigation requests. The host becomes the navigation target in onAttach if it implements
 * NavigationCallbacks, and is dropped in onDetach. While there is no such host, or when a required
 * argument is null, the dispatchers do nothing; dispatchStoresSelected is the one with a fallback.
 * isViewLoaded marks the span between onViewCreated and onDestroyView. Optional dismiss and cancel
 * listeners are called after the framework's own handling.
 */
package com.zalnetix.virginholidays.ui.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.Toast;

import com.zalnetix.virginholidays.App;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.ui.NavigationCallbacks;
import com.zalnetix.virginholidays.ui.activities.MainActivity;

public abstract class AbstractDialogFragment extends AppCompatDialogFragment  {

    private static final String TAG = "AbstractDialogFragment";
    /**
     * Starts as an empty string, so getPagerTitle returns null only if a subclass passes null to
     * setPagerTitle.
     */
    private String mPagerTitle = "";
    /**
     * True only between onViewCreated and onDestroyView. Subclasses can check it before touching
     * views bound to the layout.
     */
    protected boolean isViewLoaded = false;
    protected NavigationCallbacks mCallbacks;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnCancelListener mOnCancelListener;

    @Override
    public void onCancel(DialogInterface dialog) {
        // The framework handles the cancel first, and only then does the external listener hear of
        // it. onDismiss below follows the same order.
        super.onCancel(dialog);
        if(mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    public AbstractDialogFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity != null) {
            // A host that does not implement the interface leaves mCallbacks null, so most
            // dispatchers then drop requests silently.
            if(activity instanceof NavigationCallbacks) {
                mCallbacks = (NavigationCallbacks) activity;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops navigation requests from reaching an activity the fragment
        // has left.
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewLoaded = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewLoaded = false;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        mOnDismissListener = l;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener l) {
        mOnCancelListener = l;
    }

    protected void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    /**
     * Every tracking helper goes through the App instance and drops the event while detached. The
     * cast assumes the application class is App, and any other class fails with
     * ClassCastException.
     */
    protected void trackEvent(String category, String action, String label) {
        if(getActivity() != null) {
            App app = (App) getActivity().getApplication();
            app.trackEvent(category, action, label);
        }
    }

    protected void trackScreen(String title) {
        if(getActivity() != null) {
            App app = (App) getActivity().getApplication();
            app.trackScreen(title);
        }
    }

    public boolean isViewLoaded() {
        return isViewLoaded;
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    public final int getColor(int id) {
        return getResources().getColor(id);
    }

    public final Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    public void setActivityTitle(String title) {
        if(getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void setActivityTitle(int title) {
        if(getActivity() != null) {
            getActivity().setTitle(getString(title));
        }
    }

    /**
     * Both icon setters work on the framework action bar and do nothing when there is no activity
     * or when that bar is null.
     */
    public void setActivityIcon(int resId) {
        if(getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setIcon(resId);
        }
    }

    public void setActionBarIcon(int id) {
        if(getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setIcon(id);
        }
    }

    protected void setPagerTitle(String title) {
        mPagerTitle = title;
    }

    public String getPagerTitle() {
        return mPagerTitle;
    }

    public void toast(String message) {
        if(getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets code off the main thread show a toast. The runnable is posted only if the fragment is
     * attached at call time, and toast checks the activity again when the runnable runs.
     */
    public void toastOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(message);
            }
        });
    }

    /**
     * While detached, the runnable is dropped rather than queued for later.
     */
    protected void runOnUiThread(Runnable runnable) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    protected void dispatchHomeSelected() {
        if(mCallbacks != null) {
            mCallbacks.onHomeSelected();
        }
    }

    protected void dispatchOffersSelected() {
        if(mCallbacks != null) {
            mCallbacks.onOffersSelected();
        }
    }

    /**
     * The id-based and object-based dispatchers ignore a null argument as well as a missing host.
     */
    protected void dispatchOfferSelected(Integer id) {
        if(mCallbacks != null && id != null) {
            mCallbacks.onOfferSelected(id);
        }
    }

    protected void dispatchOfferSelected(Offer offer) {
        if(mCallbacks != null && offer != null) {
            mCallbacks.onOfferSelected(offer);
        }
    }

    protected void dispatchDestinationSelected(Integer destinationId) {
        if(mCallbacks != null && destinationId != null) {
            mCallbacks.onDestinationSelected(destinationId);
        }
    }

    protected void dispatchDestinationSelected(Destination destination) {
        if(mCallbacks != null && destination != null) {
            mCallbacks.onDestinationSelected(destination);
        }
    }

    protected void dispatchRegionsSelected() {
        if(mCallbacks != null) {
            mCallbacks.onRegionsSelected();
        }
    }

    protected void dispatchRegionSelected(Integer id) {
        if(mCallbacks != null && id != null) {
            mCallbacks.onRegionSelected(id);
        }
    }

    protected void dispatchRegionSelected(Region region) {
        if(mCallbacks != null && region != null) {
            mCallbacks.onRegionSelected(region);
        }
    }

    /**
     * Unlike the other dispatchers, this one has a fallback when there is no callbacks host. It
     * starts MainActivity with extra "view" = "stores" and finishes the current activity. Once
     * detached it does nothing.
     */
    protected void dispatchStoresSelected() {
        if(mCallbacks != null) {
            mCallbacks.onStoresSelected();
        }
        else if(getActivity() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("view", "stores");
            startActivity(intent);
            // Finishing after the start removes the current activity, so Back does not return to
            // it from MainActivity.
            getActivity().finish();
        }
    }

    protected void dispatchPreferencesSelected() {
        if (mCallbacks != null) {
            mCallbacks.onPreferencesSelected();
        }
    }

    protected void dispatchContactSelected() {
        if(mCallbacks != null) {
            mCallbacks.onContactSelected();
        }
    }

    protected void dispatchAboutSelected() {
        if(mCallbacks != null) {
            mCallbacks.onAboutSelected();
        }
    }

    protected void dispatchMojoMatcherSelected() {
        if(mCallbacks != null) {
            mCallbacks.onMojoMatcherSelected();
        }
    }

}
