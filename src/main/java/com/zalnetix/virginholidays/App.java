/*
 * Application subclass that sets up the fetcher with the API URL and client from Constants, then
 * the font and preference helpers, once per process start. The tracking methods each format their
 * arguments into a single info line logged under the tag App; none of them sends anything
 * elsewhere.
 */
package com.zalnetix.virginholidays;

import android.app.Application;

import com.zalnetix.virginholidays.fetcher.Constants;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.utils.Font;
import com.zalnetix.virginholidays.utils.Preferences;

/**
 * Initialises the fetcher, the fonts and the preferences. No analytics service is named by the
 * app, so tracking writes to the log.
 */
public class App extends Application {

    private static final String TAG = "App";

    @Override
    public void onCreate() {
        super.onCreate();

        VirginHolidays.init(this, Constants.API_URL, Constants.API_CLIENT);
        Font.init(this);
        Preferences.init(this);
    }

    public void trackEvent(String category, String action) {
        // Passes a null label, so the line ends after the action, e.g. "[trackEvent] Search /
        // Submit".
        trackEvent(category, action, null);
    }

    public void trackEvent(String category, String action, String label) {
        // The " / label" part is added only for a non-null label; a null category or action is
        // still concatenated and shows as "null".
        Logger.i(TAG, "[trackEvent] " + category + " / " + action + (label != null ? " / " + label : ""));
    }

    public void trackScreen(String screen) {
        Logger.i(TAG, "[trackScreen] " + screen);
    }

    public void trackSocial(String network, String action, String target) {
        Logger.i(TAG, "[trackSocial] " + network + " / " + action + " / " + target);
    }
}
