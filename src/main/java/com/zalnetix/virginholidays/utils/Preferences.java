/*
 * Wraps the default SharedPreferences in a lazily created singleton, with static helpers for the
 * push-notification flag. init must be called before the others; until then the preferences object
 * and the push key are null.
 */
package com.zalnetix.virginholidays.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnetix.virginholidays.R;

public class Preferences {

    /**
     * Created on the first getInstance call and shared by all static helpers.
     */
    private static Preferences INSTANCE;
    private static String KEY_PUSH_ENABLED;

    private SharedPreferences mSharedPreferences;

    private static Preferences getInstance() {

        if (INSTANCE == null)
            INSTANCE = new Preferences();

        return INSTANCE;
    }

    public static void init(Context context) {
        getInstance().initialise(context);
    }

    private Preferences() {}

    private void initialise(Context context) {

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With readAgain false, defaults from each XML are written only if that has never been
        // done, so stored user choices are kept.
        PreferenceManager.setDefaultValues(context, R.xml.pref_data, false);
        PreferenceManager.setDefaultValues(context, R.xml.pref_push, false);

        // The key is static but only set here, so isPushEnabled and setPushEnabled depend on init
        // having run.
        KEY_PUSH_ENABLED = context.getString(R.string.pref_push_enable_key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean isPushEnabled() {
        // Returns false when no value has been stored yet.
        return getInstance().getBoolean(KEY_PUSH_ENABLED, false);
    }

    public static void setPushEnabled(boolean pushEnabled) {
        getInstance().putBoolean(KEY_PUSH_ENABLED, pushEnabled);
    }
}
