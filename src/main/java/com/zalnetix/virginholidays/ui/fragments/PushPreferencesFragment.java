/*
 * Shows the push notification preference screen from the pref_push XML and copies each change of
 * its enable checkbox into Preferences.setPushEnabled.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.utils.Preferences;

public class PushPreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
	// region Constants
	private static final String TAG = "PushPreferencesFragment";

	// endregion

	// region Fields

	protected CheckBoxPreference mPushEnablePref;

	// endregion

	// region Construction / Lifecycle

	public static PushPreferencesFragment newInstance() {
		return new PushPreferencesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.pref_push);

		// The preference with this key must exist in pref_push and be a CheckBoxPreference, or the
		// cast or the next line fails.
		mPushEnablePref = (CheckBoxPreference) findPreference(getString(R.string.pref_push_enable_key));
		mPushEnablePref.setOnPreferenceChangeListener(this);
	}

	// endregion

	// region Methods

	public void toast(String message) {
		// Does nothing once the fragment is detached, because there is no activity to show the
		// toast.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true lets the checkbox store and show the new value. For any other preference
		// false is returned and its change is rejected.
		boolean handled = false;

		if (preference == mPushEnablePref) {
			// The checkbox still holds its old state here, so use the incoming value
			Preferences.setPushEnabled(Boolean.TRUE.equals(newValue));
			handled = true;
		}

		return handled;
	}

	// endregion

}
