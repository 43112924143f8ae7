/*
 * Shows one holiday offer: an image pager with an indicator, destination and hotel labels, a
 * formatted price, a one-line details summary and a child call-to-action fragment. An offer
 * arrives either directly or by id; an id is loaded asynchronously and the result goes to
 * setOffer(Offer). setOffer fills the shared image list and calls populateViews. populateViews
 * does nothing until the views are bound and an offer is held, so onViewCreated calls it too. The
 * child fragment is added when the view is created and removed when it is destroyed, unless state
 * was already saved.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.ui.DepthPageTransformer;
import com.zalnetix.virginholidays.utils.Font;
import com.zalnetix.virginholidays.utils.SystemBarUtils;
import com.zalnetix.virginholidays.utils.Views;
import com.viewpagerindicator.CirclePageIndicator;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class OfferFragment extends AbstractFragment {
    private static final String TAG = "OfferFragment";

    @Bind(R.id.offer_container)
    protected RelativeLayout mContainer;

    @Bind(R.id.offer_image_pager)
    protected ViewPager mViewPager;

    @Bind(R.id.offer_image_pager_indicator)
    protected CirclePageIndicator mViewPagerIndicator;

    @Bind(R.id.offer_destination)
    protected TextView mDestinationView;

    @Bind(R.id.offer_hotel)
    protected TextView mHotelView;

    @Bind(R.id.offer_price)
    protected TextView mPriceView;

    @Bind(R.id.offer_details)
    protected TextView mDetailsView;

    protected Integer mOfferId;
    protected Offer mOffer;
    /**
     * Its container, offer_call_to_action_container, is not one of the bound fields; it is found
     * only by the replace transaction in onViewCreated.
     */
    protected CallToActionFragment mCallToActionFragment = CallToActionFragment.newInstance(R.color.offer_text, false);
    protected ImagePagerAdapter mImageAdapter;
    protected List<Image> mImages = new ArrayList<>();

    public static OfferFragment newInstance(Integer offerId) {
        OfferFragment instance = new OfferFragment();
        instance.setOffer(offerId);
        return instance;
    }

    public static OfferFragment newInstance(Offer offer) {
        OfferFragment instance = new OfferFragment();
        instance.setOffer(offer);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageAdapter = new ImagePagerAdapter(getActivity(), mImages);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Views.setWindowBackgroundColor(view);
        ButterKnife.bind(this, view);
        getFragmentManager().beginTransaction().replace(R.id.offer_call_to_action_container, mCallToActionFragment).commit();

        mViewPager.setAdapter(mImageAdapter);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPagerIndicator.setViewPager(mViewPager);

        SystemBarUtils.setInsets(mContainer);

        Font.bebasNeueBold(mDestinationView);
        Font.bebasNeue(mHotelView);
        Font.bebasNeue(mPriceView);
        Font.bebasNeue(mDetailsView);

        populateViews();
    }

    /**
     * True from onSaveInstanceState until onResume. During that window onDestroyView skips
     * removing the child fragment, because commits after state is saved throw
     * IllegalStateException.
     */
    private boolean hasSavedInstanceState = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        hasSavedInstanceState = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Transactions can be committed again once resumed.
        hasSavedInstanceState = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!hasSavedInstanceState)
            getFragmentManager().beginTransaction().remove(mCallToActionFragment).commit();
    }

    public void setOffer(Integer offerId) {
        mOfferId = offerId;
        loadOffer(mOfferId);
    }

    /**
     * Images are filled here rather than in populateViews, so they are set even before the view
     * exists. An empty image list starts no refresh.
     */
    public void setOffer(Offer offer) {
        mOffer = offer;

        setImages(offer.getThumbPhone(), offer.images());

        populateViews();

        trackScreen("Offer: " + offer.getHotel());
        mCallToActionFragment.setTrackingLabel("Offer: " + offer.getHotel());

    }

    /**
     * A null offerId throws NullPointerException when it is unboxed for this call.
     */
    private void loadOffer(int offerId) {
        VirginHolidays.offer(offerId, new ModelHelper.Callback<Offer>() {
            @Override
            public void success(Offer item) {
                setOffer(item);
            }

            @Override
            public void error(String errorMessage) {
                toast(errorMessage);
            }
        });
    }

    private void setImages(Image thumbnail, List<Image> images) {
        mImages.clear();

        if (thumbnail != null) {
            mImages.add(thumbnail);
        }

        if (images != null) {
            mImages.addAll(images);
        }

        // An offer loaded by id arrives after the pager has its adapter.
        if (mImageAdapter != null) {
            mImageAdapter.notifyDataSetChanged();
        }
    }

    private void populateViews() {
        if (!isViewLoaded() || mOffer == null)
            return;

        // Setup destination/hotel labels
        Destination destination = mOffer.getDestination();
        // With a destination, its name goes on top and the hotel shows below. Without one, the
        // hotel takes the top label with a leading space and the second label is removed from the
        // layout.
        if (destination != null) {
            mDestinationView.setText(mOffer.getDestination().getName());
            mHotelView.setText(mOffer.getHotel());
            mHotelView.setVisibility(View.VISIBLE);
        } else {
            mDestinationView.setText(" " + mOffer.getHotel());
            mHotelView.setVisibility(View.GONE);
        }

        // Rounds to whole units, half up, so 499.50 becomes "500".
        String price = mOffer.getPrice().setScale(0, RoundingMode.HALF_UP).toString();
        // For "500" this produces "FROM £500pp", which is 11 characters.
        SpannableString s = new SpannableString(String.format("FROM £%spp", price));
        // Index 5 is the "£", so everything from "£500pp" to the end is red.
        s.setSpan(new ForegroundColorSpan(getColor(R.color.red)), 5, s.length(), 0);
        // price.length() + 6 skips "FROM £" and the digits. For "500" that is 9, so only "pp" at
        // indices 9 and 10 shrinks to 80%.
        s.setSpan(new RelativeSizeSpan(0.8f), price.length() + 6, s.length(), 0);
        mPriceView.setText(s);

        // For example, 7 nights, rating 4 and room Double give "7NTS, 4V, Double, DEP " followed
        // by the date. Each value goes through %s, so a null field prints as "null".
        mDetailsView.setText(String.format("%sNTS, %sV, %s, DEP %s", mOffer.getDurationNights(), mOffer.getRating(), mOffer.getRoomType(), mOffer.getDepartureDate()));

        if (mCallToActionFragment != null) {
            // The mobile URL is preferred over the desktop one. With neither, the web action is
            // hidden.
            if (mOffer.hasMobileUrl() || mOffer.hasDesktopUrl()) {
                mCallToActionFragment.setWebUrl(mOffer.hasMobileUrl() ? mOffer.getMobileUrl() : mOffer.getDesktopUrl());
                mCallToActionFragment.setShowWeb(true);
            } else {
                mCallToActionFragment.setShowWeb(false);
            }
        }
    }
}
