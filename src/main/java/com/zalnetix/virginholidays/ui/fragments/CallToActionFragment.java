package com.zalnetix.virginholidays.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.utils.Drawables;
import com.zalnetix.virginholidays.utils.Font;
import com.zalnetix.virginholidays.utils.Utils;

/**
 * Row of three call-to-action buttons: store finder, sales-centre phone and booking website.
 * Visibility, tint, text shadow, tracking label and URL can all be configured.
 */
public class CallToActionFragment extends AbstractFragment implements View.OnClickListener {

    private static final String TAG = "CallToActionFragment";

    @Bind(R.id.cta_find_a_store)
    protected Button mFindAStoreButton;

    @Bind(R.id.cta_sales_centre)
    protected Button mSalesCentreButton;

    @Bind(R.id.cta_web)
    protected Button mWebButton;

    /** Set to false to hide the 'Find a store' button. */
    protected boolean mShowFindAStore = true;

    /** Flag for the 'Call back' option; no button uses it. */
    protected boolean mShowCallBack = true;

    /** Set to false to hide the 'Sales centre' button. */
    protected boolean mShowSalesCentre = true;

    /** Set to false to hide the 'Web' button. */
    protected boolean mShowWeb = true;

    protected String mTrackingLabel = null;

    /**
     * setWebUrl never stores null or "", and falls back to DEFAULT_WEB_URL instead.
     */
    protected String mWebUrl = DEFAULT_WEB_URL;

    protected Integer mTintColourResId = null;

    protected boolean mTextShadow = true;

    /** The default 'Book online' URL. */
    public static final String DEFAULT_WEB_URL = "http://m.travel-agency.example/";

    /**
     * Create an instance.
     */
    public static CallToActionFragment newInstance() {
        return new CallToActionFragment();
    }

    /**
     * Tint and shadow are stored in fields only, not in the arguments Bundle.
     */
    public static CallToActionFragment newInstance(final int tintColourResId, final boolean textShadow) {
        final CallToActionFragment instance = new CallToActionFragment();
        instance.setTintColourResId(tintColourResId);
        instance.setTextShadow(textShadow);
        return instance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cta, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // super runs first, so isViewLoaded is already true when setButtonVisibilities runs at the
        // end.
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mFindAStoreButton.setOnClickListener(this);
        mSalesCentreButton.setOnClickListener(this);
        mWebButton.setOnClickListener(this);

        // One listener and one isDown flag are shared by all three buttons. A pressed button is
        // dimmed to 40% alpha and restored on up or cancel.
        final View.OnTouchListener touchListener = new View.OnTouchListener() {

            boolean isDown = false;

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isDown = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isDown = false;
                        break;
                    default:
                        break;
                }
                v.setAlpha(isDown ? 0.4f : 1f);
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        };
        mFindAStoreButton.setOnTouchListener(touchListener);
        mSalesCentreButton.setOnTouchListener(touchListener);
        mWebButton.setOnTouchListener(touchListener);

        Font.focoLight(mFindAStoreButton);
        Font.focoLight(mSalesCentreButton);
        Font.focoLight(mWebButton);

        if (!mTextShadow) {
            // Zero radius with a transparent colour removes any text shadow.
            mFindAStoreButton.setShadowLayer(0,0,0, Color.TRANSPARENT);
            mSalesCentreButton.setShadowLayer(0,0,0, Color.TRANSPARENT);
            mWebButton.setShadowLayer(0,0,0, Color.TRANSPARENT);
        }

        if (mTintColourResId != null) {
            // The colour resource is resolved here, on view creation, and tints both the compound
            // drawables and the text.
            final int colour = getColor(mTintColourResId);
            Drawables.setColourTint(colour, mFindAStoreButton.getCompoundDrawables());
            Drawables.setColourTint(colour, mSalesCentreButton.getCompoundDrawables());
            Drawables.setColourTint(colour, mWebButton.getCompoundDrawables());
            mFindAStoreButton.setTextColor(colour);
            mSalesCentreButton.setTextColor(colour);
            mWebButton.setTextColor(colour);
        }

        // Applies any visibility flags that were set before the view existed.
        setButtonVisibilities();
    }

    public String getTrackingLabel() {
        return mTrackingLabel;
    }

    public void setTrackingLabel(final String trackingLabel) {
        mTrackingLabel = trackingLabel;
    }

    private void setTintColourResId(final Integer tintColourResId) {
        this.mTintColourResId = tintColourResId;
    }

    private void setTextShadow(final boolean textShadow) {
        this.mTextShadow = textShadow;
    }

    /**
     * Update the visibilities of the buttons, if the views have been loaded.
     */
    protected void setButtonVisibilities() {
        // Before the view is created the flags are only stored, and onViewCreated applies them.
        if (isViewLoaded()) {
            mFindAStoreButton.setVisibility(mShowFindAStore ? View.VISIBLE : View.GONE);
            mSalesCentreButton.setVisibility(mShowSalesCentre ? View.VISIBLE : View.GONE);
            mWebButton.setVisibility(mShowWeb ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param showFindAStore false to hide the 'Find a store' button.
     */
    public void setShowFindAStore(final boolean showFindAStore) {
        mShowFindAStore = showFindAStore;
        setButtonVisibilities();
    }

    /**
     * @param showCallBack flag for the 'Call back' option.
     */
    public void setShowCallBack(final boolean showCallBack) {
        mShowCallBack = showCallBack;
        setButtonVisibilities();
    }

    /**
     * @param showSalesCentre false to hide the 'Sales centre' button.
     */
    public void setShowSalesCentre(final boolean showSalesCentre) {
        mShowSalesCentre = showSalesCentre;
        setButtonVisibilities();
    }

    /**
     * @param showWeb false to hide the 'Web' button.
     */
    public void setShowWeb(final boolean showWeb) {
        mShowWeb = showWeb;
        setButtonVisibilities();
    }

    /**
     * Set the url for the 'book online' button.
     */
    public void setWebUrl(final String webUrl) {
        // Null or "" resets the URL to DEFAULT_WEB_URL.
        mWebUrl = !TextUtils.isEmpty(webUrl) ? webUrl : DEFAULT_WEB_URL;
    }

    /**
     * Action method fired when the 'find a store' button is clicked
     */
    protected void showFindAStore() {
        dispatchStoresSelected();
        // Tracking runs after the dispatch; the label may be null.
        trackEvent("Call to Action", "Find a Store", mTrackingLabel);
    }

    /**
     * Action method fired when the 'sales centre' button is clicked.
     * Opens the Phone app with the centre's number entered.
     */
    protected void showSalesCentre() {
        Utils.openDialer(getActivity(), getString(R.string.cta_sales_centre_number));
        trackEvent("Call to Action", "Sales Centre", mTrackingLabel);
    }

    /**
     * Action method fired when the 'web' button is clicked.
     * Opens a browser with mWebUrl loaded.
     */
    protected void showWeb() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(mWebUrl));
        // Throws ActivityNotFoundException if no app handles ACTION_VIEW for this URI.
        startActivity(intent);
        trackEvent("Call to Action", "Web", mTrackingLabel);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.cta_find_a_store:
                showFindAStore();
                break;
            case R.id.cta_sales_centre:
                showSalesCentre();
                break;
            case R.id.cta_web:
                showWeb();
                break;
            default:
                break;

        }
    }
}
