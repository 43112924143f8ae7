package com.zalnetix.virginholidays.fetcher.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.log.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Static store for sync state in one SharedPreferences file. init must run before any other
 * method, or the static fields are null and every call throws NullPointerException.
 */
public class SyncHelper {

    private static final String TAG = "SyncHelper";
    public static final String SHARED_PREF_NAME = "sync_helper";
    public static final String DEFAULT_SYNC_FREQUENCY = "3600";

    public static final String KEY_SYNCED = "has_synced";
    public static final String KEY_LAST_STARTED = "timestamp_last_sync_started";
    public static final String KEY_LAST_FINISHED = "timestamp_last_sync_finished";

    private static final String PREFIX_MODEL = "model_";
    private static final String SUFFIX_DELETED = "_deleted";
    private static final String SUFFIX_REFRESHED = "_refreshed";

    private static SharedPreferences sSharedPreferences;
    /**
     * One Editor is shared by every write. Edits left pending by one method go out with whichever
     * apply or commit runs next.
     */
    private static SharedPreferences.Editor sEditor;
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
        sSharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_MULTI_PROCESS);
        sEditor = sSharedPreferences.edit();
    }

    /**
     * Clear all sync helper data
     */
    public static void clear() {
        sEditor.clear().apply();
    }

    /**
     * Clear all 'last synced' timestamps
     */
    public static boolean clearTimestamps() {
        // KEY_SYNCED is left in place. commit is synchronous, so its result can be returned.
        boolean success = false;

        sEditor.remove(KEY_LAST_STARTED);
        sEditor.remove(KEY_LAST_FINISHED);

        // Only keys for the models currently in getSyncModels are removed. Keys for models dropped
        // through setSyncModels stay.
        for (Class model : VirginHolidaysClient.getSyncModels()) {
            sEditor.remove(getModelKey(model.getSimpleName()));
            sEditor.remove(getModelDeletedKey(model.getSimpleName()));
            sEditor.remove(getModelRefreshedKey(model.getSimpleName()));
        }

        if (!sEditor.commit()) {
            Logger.i(TAG, "[clearTimestamps] Couldn't remove last synced timestamps");
        } else {
            Logger.i(TAG, "[clearTimestamps] Last synced timestamps cleared");
            success = true;
        }

        return success;
    }

    /**
     * Mark that application has synced data at least once
     * @param flag
     */
    public static void synced(boolean flag) {
        sEditor.putBoolean(KEY_SYNCED, flag).apply();
    }

    /**
     * Check if application has synced data at least once
     * @return
     */
    public static boolean hasSynced() {
        return sSharedPreferences.getBoolean(KEY_SYNCED, false);
    }

    /**
     * Sets date/time sync started
     * @param time
     */
    public static void lastStarted(long time) {
        setLong(KEY_LAST_STARTED, time);
    }

    /**
     * Gets the last sync start time in millis
     * @return
     */
    public static Long lastStarted() {
        // A stored value of 0 or less, including the -1 default, reads as null.
        long result = sSharedPreferences.getLong(KEY_LAST_STARTED, -1);

        if (result > 0) {
            return result;
        }

        return null;
    }

    /**
     * Set the timestamp when a sync finished
     * @param lastSync
     */
    public static void lastFinished(DateTime lastSync) {
        setLong(KEY_LAST_FINISHED, lastSync.getMillis());
    }

    /**
     * Get the timestamp for the last sync has finished
     * @return
     */
    public static Long lastFinished() {
        long result = sSharedPreferences.getLong(KEY_LAST_FINISHED, -1);

        if (result > 0) {
            return result;
        }

        return null;
    }

    /**
     * Key layout for a model named "Offer": "model_Offer", "model_Offer_deleted" and
     * "model_Offer_refreshed".
     */
    private static String getModelKey(String name) {
        return PREFIX_MODEL + name;
    }

    private static String getModelDeletedKey(String name) {
        return PREFIX_MODEL + name + SUFFIX_DELETED;
    }

    private static String getModelRefreshedKey(String name) {
        return PREFIX_MODEL + name + SUFFIX_REFRESHED;
    }

    /**
     * Sets a model as being updated at the time specified
     *
     * @param name
     * @param timestamp
     */
    public static void model(String name, DateTime timestamp) {
        setLong(getModelKey(name), timestamp.getMillis());
    }

    /**
     * Get the last updated timestamp for the model specified
     *
     * @param classModel
     * @return joda.time.DateTime
     */
    public static DateTime model(Class classModel) {
        return model(classModel.getSimpleName());
    }

    /**
     * Get the last updated timestamp for the model specified
     *
     * @param name
     * @return joda.time.DateTime
     */
    public static DateTime model(String name) {
        // Like modelDeleted and modelRefreshed, a model never synced gives null.
        Long timestamp = getLong(getModelKey(name));
        return (timestamp == null) ? null : new DateTime(timestamp, DateTimeZone.UTC);
    }

    /**
     * Sets a model as being deleted at the time specified
     *
     * @param name
     * @param timestamp
     */
    public static void modelDeleted(String name, DateTime timestamp) {
        setLong(getModelDeletedKey(name), timestamp.getMillis());
    }

    /**
     * Get the deleted timestamp for the model specified
     *
     * @param classModel
     * @return joda.time.DateTime
     */
    public static DateTime modelDeleted(Class classModel) {
        return modelDeleted(classModel.getSimpleName());
    }

    /**
     * Get the deleted timestamp for the model specified
     *
     * @param name
     * @return joda.time.DateTime
     */
    public static DateTime modelDeleted(String name) {
        // Builds the same key as getModelDeletedKey(name).
        Long timestamp = getLong(getModelKey(name) + SUFFIX_DELETED);
        return (timestamp == null) ? null : new DateTime(timestamp, DateTimeZone.UTC);
    }

    /**
     * Get the last refresh timestamp for the model specified
     *
     * @param classModel
     * @return joda.time.DateTime
     */
    public static DateTime modelRefreshed(Class classModel) {
        return modelRefreshed(classModel.getSimpleName());
    }

    /**
     * Get the last refresh timestamp for the model specified
     *
     * @param name
     * @return joda.time.DateTime
     */
    public static DateTime modelRefreshed(String name) {
        Long timestamp = getLong(getModelRefreshedKey(name));
        return (timestamp == null) ? null : new DateTime(timestamp, DateTimeZone.UTC);
    }

    /**
     * Set the date/time refresh ran for model
     * @param classModel
     * @param timestamp
     */
    public static void modelRefreshed(Class classModel, DateTime timestamp) {
        modelRefreshed(classModel.getSimpleName(), timestamp);
    }

    /**
     * Set the date/time refresh ran for model
     * @param name
     * @param timestamp
     */
    public static void modelRefreshed(String name, DateTime timestamp) {
        setLong(getModelRefreshedKey(name), timestamp.getMillis());
    }

    /**
     * Checks if model has been refreshed within the given limit
     * @param classModel
     * @return
     */
    public static boolean hasRefreshExpired(Class classModel) {
        Log.i(TAG, "[hasRefreshExpired]");
        return hasRefreshExpired(classModel.getSimpleName());
    }

    /**
     * Checks if model has been refreshed within the given limit
     * @param name
     * @return
     */
    public static boolean hasRefreshExpired(String name) {
        DateTime lastRefresh = modelRefreshed(name);

        Log.i(TAG, "[hasRefreshExpired] " + name);

        // True when the model was never refreshed, or was refreshed more than
        // getDataExpiryHours hours ago. With 24 hours, a refresh 2 hours ago gives false and one 30
        // hours ago gives true.
        return lastRefresh == null || lastRefresh.isBefore(DateTime.now(DateTimeZone.UTC).minusHours(VirginHolidays.getDataExpiryHours()));
    }

    private static void setLong(String key, long value) {
        // apply writes to disk in the background, but the in-memory values change at once, so a
        // read straight after sees the new value.
        sEditor.putLong(key, value).apply();
    }

    private static Long getLong(String key) {
        long result = sSharedPreferences.getLong(key, -1);
        // Only negative values (the -1 default) read as null. A stored 0 is returned, unlike in
        // lastStarted and lastFinished.
        return (result < 0) ? null : result;
    }
}
