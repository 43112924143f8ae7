/*
 * Shows a single store: its name, town and county, and a two-page ViewPager. Page 0 holds the
 * action buttons and page 1 holds the opening-times list. The store arrives either directly
 * through setStore, or by id through setStoreId, which loads it asynchronously and calls setStore
 * on success. Either the store or the view may come first, so both setStore and onViewCreated call
 * populateViews, which fills views only once both exist. While attached to MainActivity, the
 * fragment handles back presses by returning from the opening-times page to the actions page.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.adapters.StoreOpeningTimesAdapter;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.entities.StoreOpeningTime;
import com.zalnetix.virginholidays.ui.OnBackPressedListener;
import com.zalnetix.virginholidays.ui.activities.MainActivity;
import com.zalnetix.virginholidays.utils.Font;
import com.zalnetix.virginholidays.utils.Utils;

import java.util.List;

public class StoreFragment extends AbstractListFragment<StoreOpeningTime> implements View.OnClickListener, OnBackPressedListener {

    private static final String TAG = "StoreFragment";

    /**
     * Used only to start the load in setStoreId. The screen itself reads from mStore.
     */
    private Integer mStoreId;

    private Store mStore;

    @Bind(R.id.name)
    protected TextView mNameView;

    @Bind(R.id.location)
    protected TextView mLocationView;

    @Bind(R.id.pager)
    protected ViewPager mViewPager;

    @Bind(R.id.list_container)
    protected ViewGroup mListContainer;

    @Bind(R.id.actions_container)
    protected ScrollView mActionsContainer;

    @Bind(R.id.action_opening_times)
    protected Button mOpeningTimesButton;

    @Bind(R.id.action_directions)
    protected Button mDirectionsButton;

    @Bind(R.id.action_call)
    protected Button mCallButton;

    @Bind(R.id.action_appointment)
    protected Button mAppointmentButton;

    /**
     * Leaves the store unset, so button clicks do nothing until setStore or setStoreId is called.
     */
    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    /**
     * The load starts at once, possibly before the fragment is attached or has a view.
     */
    public static StoreFragment newInstance(Integer id){
        StoreFragment instance = new StoreFragment();
        instance.setStoreId(id);
        return instance;
    }
    public static StoreFragment newInstance(Store store){
        StoreFragment instance = new StoreFragment();
        instance.setStore(store);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a MainActivity host gets the back-press listener, and onDetach removes it with the
        // same check.
        if(activity instanceof MainActivity)
            ((MainActivity) activity).addOnBackPressedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).removeOnBackPressedListener(this);
    }

    public StoreFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mListView comes from the superclass. Its padding is cleared so the list fills its page.
        mListView.setPadding(0, 0, 0, 0);

        // The adapter supplies pages that already exist in this layout instead of inflating new
        // ones.
        mViewPager.setAdapter(new SimplePagerAdapter());

        mOpeningTimesButton.setOnClickListener(this);
        mDirectionsButton.setOnClickListener(this);
        mCallButton.setOnClickListener(this);
        mAppointmentButton.setOnClickListener(this);

        Font.bebasNeueBold(mNameView);

        Font.foco(mLocationView);

        Font.focoLight(mOpeningTimesButton);
        Font.focoLight(mDirectionsButton);
        Font.focoLight(mCallButton);
        Font.focoLight(mAppointmentButton);

        // Handles a store that was set before the view existed. The early populateViews call in
        // setStore was skipped because no view was loaded yet.
        populateViews();
    }

    @Override
    protected ArrayAdapter<StoreOpeningTime> createAdapter(Context context, List<StoreOpeningTime> data) {
        return new StoreOpeningTimesAdapter(context, data);
    }

    /**
     * id must be non-null: loadStore takes an int, so unboxing a null id throws a
     * NullPointerException.
     */
    public void setStoreId(Integer id){
        mStoreId = id;
        loadStore(mStoreId);
    }

    public void setStore(Store store){
        mStore = store;
        populateViews();
        // store.openingTimes() must be non-null, since its size is logged before the list is
        // passed to setData.
        Log.i(TAG, store.openingTimes().size() + " opening times");
        setData(store.openingTimes());
        trackScreen("Store: " + store.getName());
    }

    public Store getStore(){
        return mStore;
    }

    /**
     * On failure, the error message from the helper is shown as a toast and mStore stays
     * unchanged.
     */
    private void loadStore(int id){
        VirginHolidays.store(id, new ModelHelper.Callback<Store>() {
            @Override
            public void success(Store store) {
                setStore(store);
            }

            @Override
            public void error(String errorMessage) {
                toast(errorMessage);
            }
        });
    }

    private void populateViews(){
        // Skips the update until both the view and the store exist, whichever arrives last.
        if(isViewLoaded() && mStore != null) {
            mNameView.setText(mStore.getName());
            // For example, a town "Leeds" and county "West Yorkshire" display as "Leeds, West
            // Yorkshire".
            mLocationView.setText(mStore.getTown() + ", " + mStore.getCounty());

            Log.i(TAG, "[populateViews] External URL: " + mStore.getExternalUrl());

            // The appointment button is shown only when the store has an external URL, because it
            // opens that URL.
            mAppointmentButton.setVisibility(mStore.hasExternalUrl() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a store has been set.
        if(mStore != null){
            switch(v.getId()){
                case R.id.action_opening_times:
                    // Index 1 is the opening-times list page, and the switch is animated.
                    mViewPager.setCurrentItem(1, true);
                    trackEvent("Call to Action", "View opening times", "Store: " + mStore.getName());
                    break;
                case R.id.action_directions:
                    Utils.openMaps(getActivity(), mStore.getLat(), mStore.getLng());
                    trackEvent("Call to Action", "Get directions", "Store: " + mStore.getName());
                    break;
                case R.id.action_call:
                    Utils.openDialer(getActivity(), mStore.getPhoneNumber());
                    trackEvent("Call to Action", "Call", "Store: " + mStore.getName());
                    break;
                case R.id.action_appointment:
                    Utils.openUrl(getActivity(), mStore.getExternalUrl());
                    break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // A back press is consumed only on page 1. Otherwise it returns false so MainActivity
        // handles it normally. The null check covers back presses after the views have been
        // unbound.
        if(mViewPager != null && mViewPager.getCurrentItem() == 1) {
            mViewPager.setCurrentItem(0);
            return true;
        }

        else
            return false;
    }

    /**
     * Returns existing child views of the pager as the page objects, so isViewFromObject can
     * compare them by identity.
     */
    private class SimplePagerAdapter extends PagerAdapter{

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup view;
            // Position 0 is the actions container and position 1 is the list container.
            switch(position){
                case 0:
                    view = mActionsContainer;
                    break;
                case 1:
                    view = mListContainer;
                    break;
                default:
                    view = null;
                    break;
            }

            return view;
        }

        @Override
        public int getCount() {
            // There are exactly two pages, so instantiateItem never reaches its default branch.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

}
