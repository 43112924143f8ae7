/*
 * Frameless dialog that lists a region's destinations sorted by name and passes a tapped one to
 * the navigation host. A region is supplied either as an object or as an id that VirginHolidays
 * looks up, and the lookup's success callback goes through setRegion(Region). setRegion(Region)
 * reads the region's destinations from the local helper into the mData list behind the adapter.
 * When the helper gives null, refresh asks VirginHolidays to sync the region, with
 * refreshInProgress letting only one sync run at a time. The view hosts a call-to-action child
 * fragment and a blank list footer sized from the quick return view.
 */
package com.zalnetix.virginholidays.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.adapters.DestinationsAdapter;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.fetcher.net.VirginHolidaysClient;
import com.zalnetix.virginholidays.ui.fragments.CallToActionFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DestinationsDialogFragment extends AbstractDialogFragment
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = "DestinationsFragment";

    /**
     * Created in the constructor and only ever cleared and refilled, never replaced. That lets the
     * adapter built in onCreate share the same list as destinations set earlier through
     * newInstance.
     */
    private List<Destination> mData;
    protected ArrayAdapter<Destination> mAdapter;
    protected LayoutInflater mInflater;
    @Bind(android.R.id.list)
    protected ListView mListView;

    @Bind(R.id.region_destinations_hide)
    protected ImageButton mHideButton;

    @Bind(R.id.region_destinations_cta_container)
    protected ViewGroup mCTAContainer;

    @Bind(R.id.region_destinations_quick_return)
    protected ViewGroup mQuickReturnView;

    protected Integer mRegionId;
    protected Region mRegion;
    /**
     * Built when the field is initialised, so there is one per dialog instance. Each onViewCreated
     * places it into the CTA container.
     */
    protected CallToActionFragment mCallToActionFragment = CallToActionFragment.newInstance(R.color.region_destinations_text, false);

    /**
     * Set when a sync starts and cleared in both sync callbacks. hasPerformedRefresh is set only
     * after a successful sync.
     */
    boolean refreshInProgress = false;
    boolean hasPerformedRefresh = false;
    View mFooterView;

    /**
     * With an id, the region and its destinations arrive only when the lookup's success callback
     * runs.
     */
    public static DestinationsDialogFragment newInstance(Integer id) {
        DestinationsDialogFragment fragment = new DestinationsDialogFragment();
        fragment.setRegion(id);
        return fragment;
    }

    /**
     * The region must be non-null, because setRegion reads its id straight away.
     */
    public static DestinationsDialogFragment newInstance(Region region) {
        DestinationsDialogFragment fragment = new DestinationsDialogFragment();
        fragment.setRegion(region);
        return fragment;
    }

    public DestinationsDialogFragment() {
        super();
        mData = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.RegionDestinationsDialog);
        // The adapter wraps mData itself, so destinations sorted before this point show up without
        // copying.
        mAdapter = new DestinationsAdapter(getActivity(), mData);
        mInflater = LayoutInflater.from(getActivity());
        mCallToActionFragment.setShowWeb(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clear the support library's private child fragment manager through reflection.
        try {
            Field childFragmentManager =
                    Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch(Exception e) {
            // A missing or inaccessible field is rethrown unchecked rather than ignored.
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_region_destinations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mHideButton.setOnClickListener(this);

        // An empty View is added as a non-selectable footer with null data, and setFooterHeight
        // gives it its only height.
        mFooterView = new View(getActivity());
        // The footer is added before setAdapter, which older platform versions require.
        mListView.addFooterView(mFooterView, null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(getDrawable(R.color.region_destinations_text));
        // The divider is a 1-pixel line drawn with the destination text colour.
        mListView.setDividerHeight(1);
        mListView.setFitsSystemWindows(false);
        mListView.setClipToPadding(true);
        mListView.setFooterDividersEnabled(false);

        // replace, rather than add, keeps a recreated view from stacking a second call-to-action
        // fragment in the container.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.region_destinations_cta_container, mCallToActionFragment)
                .commit();

        ViewTreeObserver vto = mQuickReturnView.getViewTreeObserver();
        if(vto.isAlive()) {
            // The listener is never removed, so the footer height is checked on every layout pass
            // of this view tree.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setFooterHeight(mQuickReturnView.getHeight());
                }
            });
        }


        populateViews();
    }

    private void setFooterHeight(int pixels) {
        // The footer takes 80% of the quick return view's height. Only a change is laid out again,
        // or each layout pass would ask for another one.
        int height = Math.round(pixels * 0.80F);
        // For example, a 155-pixel quick return view gives round(124.0) = 124, and 157 pixels
        // gives round(125.6) = 126.
        if(mFooterView != null && mFooterView.getMinimumHeight() != height) {
            mFooterView.setMinimumHeight(height);
            mFooterView.requestLayout();
        }
    }
    /**
     * Null and empty mean different things here. Null empties the list and starts a sync, while an
     * empty collection just leaves the list empty.
     */
    public void setDestinations(Collection<Destination> data) {
        mData.clear();
        if(data == null) {
            refresh(true);
        }
        else {
            mData.addAll(data);
            // Null or empty names sort last, and the rest use case-sensitive String.compareTo. For
            // example, "Rome", null, "Barcelona" sort to "Barcelona", "Rome", null, and "athens"
            // sorts after "Zante".
            Comparator<Destination> comparator = new Comparator<Destination>() {
                @Override
                public int compare(Destination lhs, Destination rhs) {
                    if(lhs == null || TextUtils.isEmpty(lhs.getName())) {
                        return rhs == null || TextUtils.isEmpty(rhs.getName()) ? 0 : 1;
                    }
                    else if (rhs == null || TextUtils.isEmpty(rhs.getName())) {
                        return -1;
                    }
                    else {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                }
            };
            Collections.sort(mData, comparator);
        }
        // The adapter is null when this is called from newInstance before onCreate; the adapter
        // created later already sees the sorted list.
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void setRegion(Integer id) {
        // Only the id is stored here. mRegion stays null until the lookup succeeds, so refresh
        // does nothing before then.
        mRegionId = id;
        loadRegion(mRegionId);
    }

    protected void setRegion(Region region) {
        mRegion = region;
        mRegionId = region.getId();
        populateViews();
        loadRegionDestinations(region);
        trackScreen("Region: " + region.getName());
        mCallToActionFragment.setTrackingLabel("Region: " + region.getName());
    }

    /**
     * Load destinations for the given region
     */
    protected void loadRegionDestinations(Region region) {
        if(region != null) {
            // The read is synchronous. A null result passes through setDestinations, which then
            // triggers refresh.
            List<Destination> destinations = VirginHolidays.getDestinationHelper().forRegion(region.getId());
            setDestinations(destinations);
        }
    }

    /**
     * Load a region by its ID.
     */
    private void loadRegion(int id) {
        // On success this re-enters setRegion(Region). On error the message is shown as a toast,
        // but only if attached.
        VirginHolidays.region(id, new ModelHelper.Callback<Region>() {
            @Override
            public void success(Region model) {
                setRegion(model);
            }

            @Override
            public void error(String message) {
                toast(message);
            }
        });
    }

    @Override
    public void onRefresh() {
        refresh(true);
    }

    protected void setRefreshing(boolean refreshing) {
    }

    /**
     * Refresh the current region's data.
     */
    protected void refresh(boolean showLoader) {
        setRefreshing(true);
        // Nothing happens while a sync is running or before a region is known.
        if(!refreshInProgress && mRegion != null) {
            refreshInProgress = true;
            String regionId = mRegion.getId().toString();
            VirginHolidays.refreshRegion(regionId, new VirginHolidaysClient.SyncCallback() {
                @Override
                public void success() {
                    populateViews();
                    setRefreshing(false);
                    hasPerformedRefresh = true;
                    refreshInProgress = false;
                }

                @Override
                public void error(String message) {
                    Logger.e(TAG, "[onRefresh] Error: " + message);
                    toast("Couldn't refresh region");
                    // After an error, hasPerformedRefresh stays false. Clearing the flag lets a
                    // later refresh try again.
                    refreshInProgress = false;
                }
            });
        }
    }

    /**
     * Set the data on the different views
     */
    private void populateViews() {
        // Only act once the view has been loaded and a region is set.
        if(isViewLoaded()) {
            if(mRegion == null) {
                return;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "[onItemClick] " + position);
        // Reading the item through the parent keeps positions right with the footer present. The
        // footer's item is null, and the check below skips it.
        Destination destination = (Destination) parent.getItemAtPosition(position);
        if(destination != null) {
            Log.i(TAG, "[onItemClick] " + destination.getName());
            dispatchDestinationSelected(destination);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismissing runs AbstractDialogFragment.onDismiss, which forwards to any registered
            // dismiss listener.
            case R.id.region_destinations_hide:
                dismiss();
                break;
        }
    }
}
