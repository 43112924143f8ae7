/*
 * Settings screen built from pref_data that offers two data actions: clearing the stored sync
 * timestamps and forcing a data refresh. onCreate looks up both preferences by their string keys
 * and registers this fragment as their click listener, skipping any key the XML lacks.
 * onPreferenceClick tells the two apart, runs the matching VirginHolidays action and reports the
 * result in a toast.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.fetcher.net.VirginHolidaysClient;

public class DataPreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private static final String TAG = "DataPreferencesFragment";

    protected Preference mClearTimestampsPref;
    protected Preference mRefreshPref;

    public static DataPreferencesFragment newInstance() {
        return new DataPreferencesFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_data);

        // findPreference returns null for a key missing from the XML, which is why both listeners
        // are set behind null checks.
        mClearTimestampsPref = findPreference(getString(R.string.pref_data_clear_timestamps_key));
        mRefreshPref = findPreference(getString(R.string.pref_data_refresh_key));

        if (mClearTimestampsPref != null) {
            mClearTimestampsPref.setOnPreferenceClickListener(this);
        }

        if (mRefreshPref != null) {
            mRefreshPref.setOnPreferenceClickListener(this);
        }

    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Compared by reference; the framework passes back the same Preference objects that were
        // found in onCreate.
        if (preference == mClearTimestampsPref) {
            if (VirginHolidays.clearSyncTimestamps()) {
                toast("Cleared timestamps");
            }
            else {
                toast("Couldn't clear timestamps");
            }
        } else if (preference == mRefreshPref) {
            // The callback may fire after the fragment has left its activity, in which case toast
            // shows nothing because getActivity() is null.
            VirginHolidays.refresh(new VirginHolidaysClient.SyncCallback() {
                @Override
                public void success() {
                    DataPreferencesFragment.this.toast("Data refreshed!");
                }

                @Override
                public void error(String message) {
                    Logger.e(TAG, "[onPreferenceClick] Error: " + message);
                    DataPreferencesFragment.this.toast("Couldn't refresh data!");
                }
            });
        }

        // Returning true marks every click as handled, including clicks on preferences other than
        // the two known ones.
        return true;
    }

    public void toast(final String message) {
        // Same guard as AbstractFragment.toast, which this class cannot inherit because it extends
        // PreferenceFragment.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
