/*
 * Base fragment that uses the host activity both as a receiver of navigation requests and as a
 * toolbar source, tracks whether its view exists, and offers resource, title, toast, tracking and
 * navigation helpers to subclasses. onAttach captures the activity references. onResume and
 * onPause then pass the activity's toolbar to the setUpToolbar and resetToolbar hooks. The
 * dispatch methods forward navigation requests only while the host implements NavigationCallbacks.
 * isViewLoaded is true only between onViewCreated and onDestroyView, so subclasses can skip view
 * updates when no views exist. The title, icon, toast, tracking and UI-thread helpers check
 * getActivity() and do nothing when it is null.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalnetix.virginholidays.App;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.ui.NavigationCallbacks;
import com.zalnetix.virginholidays.ui.activities.AbstractActivity;
import com.zalnetix.virginholidays.ui.activities.MainActivity;

public abstract class AbstractFragment extends Fragment {

    private static final String TAG = "AbstractFragment";

    /**
     * Set in onAttach only when the activity implements NavigationCallbacks, and cleared in
     * onDetach; every dispatch method checks it for null, so requests made without callbacks are
     * dropped, except in dispatchStoresSelected.
     */
    protected NavigationCallbacks mCallbacks;

    /**
     * Stays null when the host is not an AbstractActivity; getToolbar then returns null and
     * neither toolbar hook runs.
     */
    private AbstractActivity mAbstractActivity;

    // View ready flag
    protected boolean isViewLoaded = false;

    // The title shown for this fragment in a pager.
    private String mPagerTitle = "";


    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            // The two instanceof checks are independent, so a host may supply callbacks, a
            // toolbar, both or neither.
            if (activity instanceof NavigationCallbacks) {
                mCallbacks = (NavigationCallbacks) activity;
            }
            if (activity instanceof AbstractActivity) {
                mAbstractActivity = (AbstractActivity) activity;
            }
        }
    }

    /**
     * Paired with onPause so that a fragment which changes the shared activity toolbar can undo
     * the change before another fragment takes it over.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set up the toolbar
        if (getToolbar() != null) {
            setUpToolbar(getToolbar());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // getToolbar is looked up again here rather than cached, so it reflects the activity's
        // current toolbar.
        if (getToolbar() != null) {
            resetToolbar(getToolbar());
        }
    }

    /**
     * Gives your fragment a chance to set up the toolbar.
     * Called from onResume, when the activity's toolbar is available.
     * @param toolbar The activity's toolbar
     */
    protected void setUpToolbar(Toolbar toolbar) {
        // Override me
    }

    /**
     * Counterpart to setUpToolbar, called from onPause when a toolbar is available; subclasses
     * undo their toolbar changes here.
     */
    protected void resetToolbar(Toolbar toolbar) {
        // Override me
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on the dispatch methods stop forwarding to the callbacks.
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after super. Subclasses that call super first see true for the rest of their
        // onViewCreated, while AbstractListFragment calls super last, so the flag is still false
        // during its own setup.
        isViewLoaded = true;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Reset so that code running after the view is torn down, such as the CallToActionFragment
        // visibility setters, skips touching views.
        isViewLoaded = false;
    }

    public Toolbar getToolbar() {
        // Returns null when the host is not an AbstractActivity or when that activity's own
        // toolbar is null.
        return mAbstractActivity != null ? mAbstractActivity.getToolbar() : null;
    }

    protected void trackEvent(String category, String action) {
        // Passes a null label.
        trackEvent(category, action, null);
    }

    protected void trackEvent(String category, String action, String label) {
        if (getActivity() != null) {
            // The cast requires the application object to be App; when the fragment is detached
            // the event is dropped.
            final App app = ((App) getActivity().getApplication());
            app.trackEvent(category, action, label);
        }
    }

    protected void trackScreen(String screen) {
        if (getActivity() != null) {
            // Same cast and detached behaviour as trackEvent.
            final App app = ((App) getActivity().getApplication());
            app.trackScreen(screen);
        }
    }

    public boolean isViewLoaded() {
        return isViewLoaded;
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    /**
     * Wrapper for {@link Resources#getColor(int)}.
     */
    public final int getColor(final int colorRes) {
        // getResources() needs the fragment to be attached; this resource getter takes no theme.
        return getResources().getColor(colorRes);
    }

    /**
     * Wrapper for {@link Resources#getDrawable(int)}.
     * @return The {@link Drawable}
     */
    public final Drawable getDrawable(final int drawableRes) {
        return getResources().getDrawable(drawableRes);
    }

    /**
     * Wrapper for {@link Resources#getDrawable(int)}, and {@link DrawableCompat#setTint(Drawable, int)}.
     * @return The {@link Drawable}, tinted appropriately.
     */
    public final Drawable getTintedDrawable(final int drawableRes, @ColorInt final int colour) {
        final Drawable drawable = getResources().getDrawable(drawableRes);
        // The tint must be a resolved colour value, such as getColor returns, not a colour
        // resource id.
        DrawableCompat.setTint(drawable, colour);
        return drawable;
    }

    public void setActivityTitle(final String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void setActivityTitle(final int titleRes) {
        if (getActivity() != null) {
            // Resolves the string resource first, then calls the same setTitle used by the String
            // overload.
            getActivity().setTitle(getString(titleRes));
        }
    }

    public void setActivityIcon(final int iconRes) {
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setIcon(iconRes);
        }
    }

    public void setActionBarIcon(final int iconRes) {
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setIcon(iconRes);
        }
    }

    /**
     * Set the title used for this fragment in any tab/fragment pager.
     */
    protected void setPagerTitle(final String pagerTitle) {
        // Read back through getPagerTitle; the value defaults to an empty string rather than null.
        mPagerTitle = pagerTitle;
    }

    /**
     * Get the pager title as set by calling this fragment's setPagerTitle()
     */
    public String getPagerTitle() {
        return mPagerTitle;
    }

    /**
     * Show a short toast, if the activity is available.
     */
    public void toast(final String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toast a message on the UI thread.
     */
    public void toastOnUiThread(final String message) {
        // Nothing is posted when no activity exists, and toast checks again when it runs, so the
        // message can be dropped at either point.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(message);
            }
        });
    }

    /**
     * Run an action on the UI thread (if the activity is available)
     */
    protected void runOnUiThread(final Runnable runnable) {
        if (getActivity() != null) {
            // Activity.runOnUiThread runs the task at once if the caller is already on the UI
            // thread, otherwise it posts it.
            getActivity().runOnUiThread(runnable);
        }
    }

    protected void dispatchHomeSelected() {
        if (mCallbacks != null) {
            mCallbacks.onHomeSelected();
        }
    }

    protected void dispatchOffersSelected() {
        if (mCallbacks != null) {
            mCallbacks.onOffersSelected();
        }
    }

    protected void dispatchOfferSelected(final Integer offerId) {
        // Null ids are ignored, so the callbacks never receive null.
        if (mCallbacks != null && offerId != null) {
            mCallbacks.onOfferSelected(offerId);
        }
    }

    protected void dispatchOfferSelected(final Offer offer) {
        if (mCallbacks != null && offer != null) {
            mCallbacks.onOfferSelected(offer);
        }
    }

    protected void dispatchDestinationSelected(final Integer destinationId) {
        if (mCallbacks != null && destinationId != null) {
            mCallbacks.onDestinationSelected(destinationId);
        }
    }

    protected void dispatchDestinationSelected(final Destination destination) {
        if (mCallbacks != null && destination != null) {
            mCallbacks.onDestinationSelected(destination);
        }
    }

    protected void dispatchRegionsSelected() {
        if (mCallbacks != null) {
            Log.i(TAG, "[dispatchRegionsSelected]");
            mCallbacks.onRegionsSelected();
        }
    }

    protected void dispatchRegionSelected(final Integer regionId) {
        if (mCallbacks != null && regionId != null) {
            mCallbacks.onRegionSelected(regionId);
        }
    }

    protected void dispatchRegionSelected(final Region region) {
        if (mCallbacks != null && region != null) {
            mCallbacks.onRegionSelected(region);
        }
    }

    protected void dispatchStoresSelected() {
        if (mCallbacks != null) {
            mCallbacks.onStoresSelected();
        }
        else if (getActivity() != null) {
            // Fallback when the host supplies no callbacks: it starts MainActivity with the "view"
            // extra set to "stores", then finishes the current activity so it is removed from the
            // back stack.
            final Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("view", "stores");
            startActivity(intent);
            getActivity().finish();
        }
    }

    protected void dispatchPreferencesSelected() {
        if (mCallbacks != null) {
            mCallbacks.onPreferencesSelected();
        }
    }

    protected void dispatchContactSelected() {
        if (mCallbacks != null) {
            mCallbacks.onContactSelected();
        }
    }

    protected void dispatchAboutSelected() {
        if (mCallbacks != null) {
            mCallbacks.onAboutSelected();
        }
    }

    protected void dispatchMojoMatcherSelected() {
        if (mCallbacks != null) {
            mCallbacks.onMojoMatcherSelected();
        }
    }

}
