/*
 * Shows a preference screen whose headers come from two XML resources and lets the action bar's up
 * arrow close it. isValidFragment rebuilds that same header list each time it is asked, and
 * accepts a fragment class name only when one of the headers names it. Any other fragment
 * requested for this activity is refused.
 */
package com.zalnetix.virginholidays.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;

import com.zalnetix.virginholidays.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity {
    private static final String TAG = "SettingsActivity";

    public static void show(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // Push headers are listed before data headers. isValidFragment calls this method too, so
        // any header added here is accepted there without further changes.
        loadHeadersFromResource(R.xml.pref_headers_push, target);
        loadHeadersFromResource(R.xml.pref_headers_data, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        Log.i(TAG, "[isValidFragment] " + fragmentName);
        // A null name is refused before the headers are built. Otherwise the list is rebuilt on
        // every call rather than cached.
        if (fragmentName == null) {
            return false;
        }
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        onBuildHeaders(headers);
        for (PreferenceActivity.Header header : headers) {
            if (fragmentName.equals(header.fragment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up simply finishes, which returns to whatever activity started this one instead of
            // going to a declared parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
