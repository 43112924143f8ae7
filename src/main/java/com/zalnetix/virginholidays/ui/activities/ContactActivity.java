/*
 * Contact screen that combines a call-to-action fragment with Facebook, Twitter and Instagram
 * buttons. onCreate binds the views, insets the content, places the fragment and registers this
 * activity as the buttons' click listener. onClick routes each click by view id to an open method.
 * Each open method tries the service's app first, falls back to its web page, and then records a
 * social tracking event. Leaving through the toolbar or finish plays the slide-out animation.
 */
package com.zalnetix.virginholidays.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalnetix.virginholidays.App;
import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.ui.fragments.CallToActionFragment;
import com.zalnetix.virginholidays.utils.Font;
import com.zalnetix.virginholidays.utils.SystemBarUtils;

public class ContactActivity extends AbstractActivity implements View.OnClickListener {

    private static final String TAG = "ContactActivity";

    @Bind(R.id.contact_cta_container)
    protected FrameLayout mCTAContainer;

    @Bind(R.id.contact_title)
    protected TextView mTitleView;

    @Bind(R.id.contact_content)
    protected ViewGroup mContentContainer;

    @Bind(R.id.contact_social_facebook)
    protected Button mFacebookButton;

    @Bind(R.id.contact_social_twitter)
    protected Button mTwitterButton;

    @Bind(R.id.contact_social_instagram)
    protected Button mInstagramButton;

    /**
     * Created along with the activity, with a white color resource and false as its arguments, so
     * the same instance is added in onCreate and later given its tracking label.
     */
    protected CallToActionFragment mCallToActionFragment =
            CallToActionFragment.newInstance(android.R.color.white, false);

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, ContactActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_from_right_open_enter, R.anim.slide_from_right_open_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        ButterKnife.bind(this);

        SystemBarUtils.setInsets(mContentContainer, false);

        // replace removes any fragment already in the container, such as one restored from saved
        // state, before adding this instance.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contact_cta_container, mCallToActionFragment)
                .commit();

        Font.bebasNeueBold(mTitleView);

        // All three buttons go to the onClick below, which tells them apart by id.
        mFacebookButton.setOnClickListener(this);
        mTwitterButton.setOnClickListener(this);
        mInstagramButton.setOnClickListener(this);

        App app = ((App) getApplication());
        app.trackScreen("Contact");

        mCallToActionFragment.setTrackingLabel("Contact");
    }

    @Override
    protected void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            super.setUpToolbar(toolbar);

            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            // Unlike the about screen, no menu is inflated here; mToolbarLogoView was assigned by
            // the base call just above.
            mToolbarLogoView.setImageResource(R.drawable.vhols_logo_toolbar_black);

            fadeInToolbar();
        }
    }

    @Override
    public void onNavigationClicked() {
        Log.i(TAG, "[onNavigationClicked]");

        finish();
    }

    protected void openFacebook() {
        Intent facebookIntent;

        try {
            // getPackageInfo throws when the Facebook app is not installed, which selects the web
            // URL instead; the page id is used only in the app's own URI scheme.
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            facebookIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format("fb://page/%s", getString(R.string.facebook_profile_id))));
        } catch (Exception e) {
            facebookIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.url_facebook)));
        }

        startActivity(facebookIntent);

        App app = ((App) getApplication());
        // Recorded only after startActivity returns, so an exception from the launch skips
        // tracking.
        app.trackSocial("Facebook", "View page", "Contact Screen");
    }

    protected void openInstagram() {
        String instagramName = getString(R.string.handle_instagram);
        Uri uri = Uri.parse(String.format("http://instagram.com/_u/%s", instagramName));
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

        // Restricting the intent to the Instagram package makes startActivity throw
        // ActivityNotFoundException when that app is absent. That exception triggers the web
        // profile fallback, which omits the _u path segment.
        instagramIntent.setPackage("com.instagram.android");

        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format("http://instagram.com/%s", instagramName))));
        }

        App app = ((App) getApplication());
        app.trackSocial("Instagram", "View page", "Contact Screen");
    }

    protected void openTwitter() {
        try {
            // If no installed app handles the twitter scheme, startActivity throws and the web
            // profile URL is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + getString(R.string.twitter_screen_name))));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.url_twitter))));
        }

        App app = ((App) getApplication());
        app.trackSocial("Twitter", "View profile", "Contact Screen");
    }

    @Override
    public void onClick(View v) {
        // The base onClick is empty, so clicks from views other than the three buttons do nothing.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.contact_social_facebook:
                openFacebook();
                break;
            case R.id.contact_social_twitter:
                openTwitter();
                break;
            case R.id.contact_social_instagram:
                openInstagram();
                break;
        }
    }

    @Override
    public void finish() {
        // Same override as on the about screen, so back presses and navigation clicks end with the
        // slide-out animation.
        super.finish();
        overridePendingTransition(R.anim.slide_from_right_close_enter, R.anim.slide_from_right_close_exit);
    }

}
