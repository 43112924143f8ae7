/*
 * Shows one holiday destination: an image pager with a circle indicator, a blurred background, a
 * name, an HTML description and a child call-to-action fragment whose web link follows the
 * destination's URLs. A destination is passed in either as an object or as an id; an id is loaded
 * asynchronously and the result goes through setDestination(Destination). populateViews fills the
 * views only when the views are bound and a destination is held, so both onViewCreated and each
 * data arrival call it, and whichever comes last does the work. A destination without images
 * triggers a server refresh, one request at a time, that repopulates the views on success. The
 * child fragment is added when the view is created and removed when it is destroyed, unless state
 * was already saved.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.adapters.ImagePagerAdapter;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.Image;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.fetcher.net.VirginHolidaysClient;
import com.zalnetix.virginholidays.fetcher.providers.GsonProvider;
import com.zalnetix.virginholidays.ui.DepthPageTransformer;
import com.zalnetix.virginholidays.ui.HtmlTagHandler;
import com.zalnetix.virginholidays.ui.views.BlurredPicassoImageView;
import com.zalnetix.virginholidays.utils.Font;
import com.zalnetix.virginholidays.utils.SystemBarUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DestinationFragment extends AbstractFragment {
    private static final String TAG = "DestinationFragment";

    @Bind(R.id.destination_container)
    protected RelativeLayout mContainer;

    @Bind(R.id.destination_cta_container)
    protected FrameLayout mCTAContainer;

    @Bind(R.id.destination_image_pager)
    protected ViewPager mViewPager;

    @Bind(R.id.destination_image_pager_indicator)
    protected CirclePageIndicator mViewPagerIndicator;

    @Bind(R.id.destination_background)
    protected BlurredPicassoImageView mBackgroundView;

    @Bind(R.id.destination_name)
    protected TextView mNameView;

    @Bind(R.id.destination_description)
    protected TextView mDescriptionView;

    protected Integer mDestinationId;
    protected Destination mDestination;
    /**
     * Built with the fragment and kept across view recreations. onViewCreated places it in
     * destination_cta_container, and populateViews configures its web link.
     */
    protected CallToActionFragment mCallToActionFragment = CallToActionFragment.newInstance(android.R.color.white, false);
    protected ImagePagerAdapter mImageAdapter;
    /**
     * Shared by reference with mImageAdapter, so setImages refills this list in place. Assigning a
     * new list would leave the adapter showing the old one.
     */
    protected List<Image> mImages = new ArrayList<>();

    /**
     * The load starts at once, before the fragment is attached. The result arrives later through
     * setDestination(Destination).
     */
    public static DestinationFragment newInstance(Integer destinationId) {
        DestinationFragment instance = new DestinationFragment();
        instance.setDestination(destinationId);
        return instance;
    }

    /**
     * Here populateViews returns early because no view exists yet. The content appears when
     * onViewCreated calls populateViews.
     */
    public static DestinationFragment newInstance(Destination destination) {
        DestinationFragment instance = new DestinationFragment();
        instance.setDestination(destination);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter wraps mImages by reference. Pages added later by setImages show after
        // notifyDataSetChanged.
        mImageAdapter = new ImagePagerAdapter(getActivity(), mImages);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_destination, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before any use of the @Bind fields below and in populateViews.
        ButterKnife.bind(this, view);
        // Uses the fragment manager that hosts this fragment, replacing whatever sits in the
        // call-to-action container of the just-inflated layout.
        getFragmentManager().beginTransaction().replace(R.id.destination_cta_container, mCallToActionFragment).commit();

        SystemBarUtils.setInsets(mContainer);

        mViewPager.setAdapter(mImageAdapter);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPagerIndicator.setViewPager(mViewPager);


        Font.bebasNeueBold(mNameView);
        Font.foco(mDescriptionView);

        // Covers a destination that arrived before the view existed.
        populateViews();
    }

    /**
     * Set in onSaveInstanceState and cleared in onResume. While it is true, onDestroyView skips
     * its remove transaction, because the fragment manager throws IllegalStateException for
     * commits made after state is saved.
     */
    boolean savedInstanceStateCalled = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!savedInstanceStateCalled)
            getFragmentManager().beginTransaction().remove(mCallToActionFragment).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedInstanceStateCalled = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Transactions can be committed again once resumed.
        savedInstanceStateCalled = false;
    }

    public void setDestination(Integer destinationId) {
        mDestinationId = destinationId;
        loadDestination(mDestinationId);
    }

    /**
     * Populates the views first so the name and description show at once. A null or empty image
     * list then asks the server for a refresh, and a successful refresh repopulates the views.
     */
    public void setDestination(Destination destination) {
        mDestination = destination;

        populateViews();

        if (destination.images() == null || destination.images().size() == 0) {
            refreshDestination();
        }

        trackScreen("Destination: " + destination.getName());
        mCallToActionFragment.setTrackingLabel("Destination: " + destination.getName());
    }

    /**
     * Guards against overlapping requests: a call made while one is pending does nothing.
     */
    boolean refreshInProgress = false;
    boolean hasPerformedRefresh = false;
    /**
     * Requires mDestination to be set, and sends its id as a string.
     */
    public void refreshDestination() {
        if (!refreshInProgress) {
            refreshInProgress = true;

            VirginHolidays.refreshDestination(mDestination.getId().toString(), new VirginHolidaysClient.SyncCallback() {
                @Override
                public void success() {
                    // The held Destination is refreshed using the activity as context, then
                    // redrawn. populateViews picks up the newly loaded images.
                    mDestination.refresh(getActivity());
                    populateViews();
                    hasPerformedRefresh = true;
                    refreshInProgress = false;
                }

                @Override
                public void error(String errorMessage) {
                    // The error path also clears refreshInProgress, so a later call can retry.
                    Logger.e(TAG, "[onRefresh] Error: " + errorMessage);
                    toast("Couldn't refresh destination");
                    refreshInProgress = false;
                }
            });
        }
    }

    /**
     * The Integer id is unboxed at this call, so a null id throws NullPointerException here.
     */
    private void loadDestination(int destinationId) {
        VirginHolidays.destination(destinationId, new ModelHelper.Callback<Destination>() {
            @Override
            public void success(Destination item) {
                setDestination(item);
            }

            @Override
            public void error(String errorMessage) {
                toast(errorMessage);
            }
        });
    }



    /**
     * Puts the thumbnail first and the images after it. For example, a thumbnail plus 3 images
     * gives 4 pages. A null thumbnail or a null list adds nothing.
     */
    private void setImages(Image thumbnail, List<Image> images) {
        mImages.clear();

        Log.i(TAG, "[setImages] " + (images != null ? images.size() : 0) + " images");
        Log.i(TAG, "[setImages] " + GsonProvider.getInstance().toJson(images));

        if (thumbnail != null) mImages.add(thumbnail);
        if (images != null) mImages.addAll(images);

        // The adapter is null until onCreate. Before then the list is refilled without any
        // notification.
        if (mImageAdapter != null) {
            mImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until the view is bound and a destination is held.
     */
    private void populateViews() {
        if (!isViewLoaded() || mDestination == null)
            return;

        setImages(mDestination.getThumbPhone(), mDestination.images());
        mNameView.setText(mDestination.getName());
        // The description is parsed as HTML, and HtmlTagHandler receives any tags the parser
        // passes on.
        mDescriptionView.setText(Html.fromHtml(mDestination.getDescription(), null, new HtmlTagHandler()));

        // The phone thumbnail serves both as the first pager page and as the blurred background.
        Image background = mDestination.getThumbPhone();
        if (background != null) {
            mBackgroundView.setImageUrl(background.getUrl());
        }

        if (mCallToActionFragment != null) {
            // When both URLs exist, the mobile one wins. With neither, the web action is hidden.
            if (mDestination.hasMobileUrl() || mDestination.hasDesktopUrl()) {
                mCallToActionFragment.setWebUrl(mDestination.hasMobileUrl() ? mDestination.getMobileUrl() : mDestination.getDesktopUrl());
                mCallToActionFragment.setShowWeb(true);
            } else {
                mCallToActionFragment.setShowWeb(false);
            }
        }
    }


}
