/*
 * Shows a static about screen with a back arrow and a preferences menu. show starts it with a
 * slide-in animation. AbstractActivity.onResume then calls setUpToolbar here, which tints the
 * status bar, offsets the toolbar and fades it in. Every exit goes through finish, so the matching
 * slide-out animation plays.
 */
package com.zalnetix.virginholidays.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalnetix.virginholidays.App;
import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.utils.Font;
import com.zalnetix.virginholidays.utils.SystemBarUtils;

public class AboutActivity extends AbstractActivity implements Toolbar.OnMenuItemClickListener {

    private static final String TAG = "AboutActivity";

    @Bind(R.id.about_title)
    protected TextView mTitleView;

    @Bind(R.id.about_text)
    protected TextView mTextView;

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
        // Must run right after startActivity on the caller so that the open animation replaces the
        // default transition.
        activity.overridePendingTransition(R.anim.slide_from_right_open_enter, R.anim.slide_from_right_open_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // The layout has to be set first, because binding looks the views up inside it.
        ButterKnife.bind(this);
        Font.bebasNeueBold(mTitleView);
        Font.foco(mTextView);

        App app = ((App) getApplication());
        app.trackScreen("About");
    }

    @Override
    protected void setUpToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            // The base call assigns mToolbarLogoView, which the lines below rely on.
            super.setUpToolbar(toolbar);

            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            mToolbarLogoView.setImageResource(R.drawable.vhols_logo_toolbar_black);

            // This runs on every resume, so clearing first stops the preferences item from being
            // added again each time.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_preferences);
            toolbar.setOnMenuItemClickListener(this);

            // Only inset the toolbar manually if the status bar is translucent.
            SystemBarUtils.addStatusBarTint(this);
            if (SystemBarUtils.isStatusBarTranslucent(this)) {
                // Give toolbar a top margin equal to the status bar height.
                // This pushes it down below the translucent bar.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
                // Assigning rather than adding keeps repeated resumes from growing the margin.
                layoutParams.topMargin = SystemBarUtils.getStatusBarHeight(this);
            }

            fadeInToolbar();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Any other id falls through, and the click still returns false.
        switch (menuItem.getItemId()) {
            case R.id.preferences:
                SettingsActivity.show(this);
                break;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superResult;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                superResult = true;
                break;
            // Reported as handled without doing anything here, because opening settings for this
            // id happens in onMenuItemClick.
            case R.id.preferences:
                superResult = true;
                break;
            default:
                superResult = super.onOptionsItemSelected(item);
                break;
        }

        return superResult;
    }

    @Override
    public void onNavigationClicked() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_from_right_close_enter, R.anim.slide_from_right_close_exit);
    }

}
