/*
 * Hosts a full-screen web view that loads one fixed quiz page with JavaScript on, and keeps link
 * navigation inside that view. The toolbar shows a back arrow, and both its navigation button and
 * the home menu item close the activity. Each creation reports one screen view to the
 * application's tracker.
 */
package com.zalnetix.virginholidays.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalnetix.virginholidays.App;
import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.utils.SystemBarUtils;

/**
 * Launch the MojoMatcher website using a WebView
 */
public class MojoMatcherActivity extends AbstractActivity {
    private static final String TAG = "MojoMatcherActivity";

    public final static String MOJOMATCHER_URL = "http://quiz.travel.example/";

    @Bind(R.id.mojomatcher_content)
    protected FrameLayout mContentView;

    @Bind(R.id.mojomatcher_webview)
    protected WebView mWebView;

    protected WebSettings mSettings;

    /**
     * Launches the screen from any Context with a plain explicit intent; no extras are passed.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, MojoMatcherActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mojomatcher);

        // Injects annotated views
        ButterKnife.bind(this);

        // Apply the system bar insets to the content view
        SystemBarUtils.setInsets(mContentView, false);
        
        // Add the status bar tint to the root activity
        SystemBarUtils.addStatusBarTint(this);

        // The client must be set before loading so that links followed from the page are caught by
        // shouldOverrideUrlLoading.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Deal with all url's in this WebView without passing it to the system
                view.loadUrl(url);
                // Returning true tells the view the link is handled here, so the loadUrl call
                // above is the only load for it.
                return true;
            }
        });
        mSettings = mWebView.getSettings();
        mSettings.setJavaScriptEnabled(true);
        // Load the mojo matcher website
        mWebView.loadUrl(MOJOMATCHER_URL);
        
        ((App)getApplication()).trackScreen("MojoMatcher");
    }

    @Override
    protected void setUpToolbar(Toolbar toolbar) {
        // With no toolbar in the layout, setup is skipped entirely rather than passing null to the
        // base class.
        if (toolbar != null) {
            super.setUpToolbar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationClicked() {
        finish();
    }
}
