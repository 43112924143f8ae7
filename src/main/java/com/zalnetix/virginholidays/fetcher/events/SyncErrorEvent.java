/*
 * Holds a sync error message for bus subscribers and logs it at error level when constructed.
 */
package com.zalnetix.virginholidays.fetcher.events;

import android.util.Log;

public class SyncErrorEvent {

    public static final String TAG = "SyncErrorEvent";

    private String message;

    public SyncErrorEvent(String message) {
        this.message = message;
        Log.e(TAG, message);
    }

    public String getMessage() {
        return message;
    }
}
