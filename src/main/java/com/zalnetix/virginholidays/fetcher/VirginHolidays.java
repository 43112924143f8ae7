package com.zalnetix.virginholidays.fetcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalnetix.virginholidays.fetcher.db.helpers.DestinationHelper;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.db.helpers.OfferHelper;
import com.zalnetix.virginholidays.fetcher.db.helpers.RegionHelper;
import com.zalnetix.virginholidays.fetcher.db.helpers.StoreHelper;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.net.SyncHelper;
import com.zalnetix.virginholidays.fetcher.net.VirginHolidaysClient;
import com.zalnetix.virginholidays.fetcher.net.VirginHolidaysClient.SyncCallback;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry point to the fetcher functionality of this library.
 */
public class VirginHolidays {
    private static final String TAG = "VirginHolidays";

    public static final String CHANNEL_MOBILE = "channel_mobile";
    public static final String CHANNEL_MOJOMATCHER = "channel_mojomatcher";
    public static final String CHANNEL_POS = "channel_pos";

    public static Context sContext;

    /**
     * Starts with only the mobile channel enabled. The list is shared static state that addChannel
     * and removeChannel change for every caller.
     */
    protected static List<String> sChannels = new ArrayList<String>(){{
        add(CHANNEL_MOBILE);
    }};

    private static String sApiEndpoint;

    private static String sAccessToken;

    private static String sApiClient;

    protected static VirginHolidaysClient sClient;

    /**
     * Defaults to 24 hours. setDataExpiryHours accepts any int without checking it.
     */
    private static int mDataExpiryHours = 24;

    /**
     * Initialise the library
     */
    public static void init(Context context, String apiEndpoint, String apiClient) {
        // Leaves the access token null.
        init(context, apiEndpoint, apiClient, null);
    }

    /**
     * Initialise the library, passing in a reference to the Android context, the URL of the API endpoint, an
     * 'application' name for identifying the client and an access token.
     */
    public static void init(Context context, String apiEndpoint, String apiClient, String accessToken) {
        // TextUtils.isEmpty treats null as empty. The check runs before any field is assigned, so
        // a rejected call leaves the earlier state as it was.
        if (TextUtils.isEmpty(apiEndpoint)) {
            throw new IllegalArgumentException("You must set an API endpoint!");
        }

        // Set private fields
        sContext = context;
        sApiEndpoint = apiEndpoint;
        sAccessToken = accessToken;

        // Store API application name
        sApiClient = apiClient;

        // Create new VirginHolidaysClient singleton instance
        sClient = new VirginHolidaysClient(context);
        // The client gets its own copy of the token here. VirginHolidays.setAccessToken later
        // updates only the static field, not this client.
        sClient.setAccessToken(accessToken);

        // Initialise SyncHelper
        SyncHelper.init(context);
    }

    /**
     * The backing ArrayList accepts duplicates, so adding the same channel twice returns true both
     * times.
     */
    public static boolean addChannel(String channel)
    {
        return sChannels.add(channel);
    }

    public static boolean removeChannel(String channel)
    {
        // Removes only the first occurrence, so a channel added twice stays enabled after one
        // removal.
        return sChannels.remove(channel);
    }

    public static boolean hasChannel(String channel)
    {
        return sChannels.contains(channel);
    }

    /**
     * Returns true if the given object has any of the enabled channels set to true
     */
    public static boolean hasChannel(JsonObject data)
    {
        for (String channel : sChannels) {
            // A missing key counts as disabled. The first enabled channel found returns true, and
            // an empty channel list always returns false.
            if (data.has(channel) && data.get(channel).getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Convenience function to refresh all data from the server endpoints
     */
    public static void refresh() {
        // Needs init to have run first, because sClient is null until then. This applies to every
        // method that uses sClient.
        sClient.refresh();
    }

    /**
     * Convenience function to refresh all data from the server endpoints
     */
    public static void refresh(SyncCallback callback) {
        sClient.refresh(callback);
    }

    /**
     * Returns the context the library was initialised with
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Returns the URL endpoint for the API
     */
    public static String getApiEndpoint() {
        return sApiEndpoint;
    }

    public static void setApiEndpoint(String apiEndpoint) {
        VirginHolidays.sApiEndpoint = apiEndpoint;
    }

    public static String getAccessToken() {
        return sAccessToken;
    }

    public static void setAccessToken(String accessToken) {
        VirginHolidays.sAccessToken = accessToken;
    }

    public static String getApiClient() {
        return sApiClient;
    }

    public static void setApiClient(String apiClient) {
        VirginHolidays.sApiClient = apiClient;
    }

    /**
     * Fetches this library's singleton instance of VirginHolidaysClient, which can be used to perform remote HTTP operations on
     * the various resource endpoints
     */
    public static VirginHolidaysClient client() {
        return sClient;
    }

    public static boolean hasSynced() {
        return SyncHelper.hasSynced();
    }

    /**
     * Clears all the saved sync timestamps
     */
    public static boolean clearSyncTimestamps() {
        return SyncHelper.clearTimestamps();
    }

    /**
     * Returns an OfferHelper
     */
    public static OfferHelper getOfferHelper() {
        // Builds a new helper on each call, bound to the context given to init.
        return OfferHelper.newInstance(sContext);
    }

    public static Offer offer(int id) {
        return getOfferHelper().get(id);
    }

    public static void offer(int id, ModelHelper.Callback<Offer> callback) {
        getOfferHelper().get(id, callback);
    }

    /**
     * Fetch all offers from DB
     */
    public static List<Offer> offers() {
        return getOfferHelper().all();
    }

    /**
     * Perform background fetch and deliver on callback
     */
    public static void offers(ModelHelper.Callback<List<Offer>> callback) {
        getOfferHelper().all(callback);
    }

    /**
     * Fetch offers from API and sync local database
     */
    public static boolean refreshOffers() {
        return sClient.refresh(Offer.class);
    }

    /**
     * Fetch offers from API and sync local database
     */
    public static void refreshOffers(SyncCallback callback) {
        sClient.refresh(Offer.class, callback);
    }

    /**
     * Returns a RegionHelper
     */
    public static RegionHelper getRegionHelper() {
        return RegionHelper.newInstance(sContext);
    }

    public static Region region(int id) {
        return getRegionHelper().get(id);
    }

    public static void region(int id, ModelHelper.Callback<Region> callback) {
        getRegionHelper().get(id, callback);
    }

    /**
     * Fetch regions from DB
     */
    public static List<Region> regions() {
        return getRegionHelper().all();
    }

    /**
     * Perform background fetch and deliver on callback
     */
    public static void regions(ModelHelper.Callback<List<Region>> callback) {
        getRegionHelper().all(callback);
    }

    /**
     * Fetch regions from API and sync local database
     */
    public static boolean refreshRegions() {
        return sClient.refresh(Region.class);
    }

    public static void refreshRegion(String regionId, SyncCallback callback) {
        sClient.refresh(Region.class, regionId, true, callback);
    }

    /**
     * Fetch regions from API and sync local database
     */
    public static void refreshRegions(SyncCallback callback) {
        Log.i(TAG, "[refreshRegions]");
        sClient.refresh(Region.class, callback);
    }

    /**
     * Returns a DestinationHelper
     */
    public static DestinationHelper getDestinationHelper() {
        return DestinationHelper.newInstance(sContext);
    }

    public static Destination destination(int id) {
        return getDestinationHelper().get(id);
    }

    public static void destination(int id, ModelHelper.Callback<Destination> callback) {
        getDestinationHelper().get(id, callback);
    }

    /**
     * Fetch destinations from DB
     */
    public static List<Destination> destinations() {
        // Uses a generic ModelHelper keyed by Integer instead of getDestinationHelper().
        ModelHelper<Destination, Integer> helper = new ModelHelper<Destination, Integer>(sContext, Destination.class);
        return helper.all();
    }

    /**
     * Perform background fetch and deliver on callback
     */
    public static void destinations(ModelHelper.Callback<List<Destination>> callback) {
        ModelHelper<Destination, Integer> helper = new ModelHelper<Destination, Integer>(sContext, Destination.class);
        helper.all(callback);
    }

    public static void refreshDestination(String id, SyncCallback callback) {
        sClient.refresh(Destination.class, id, true, callback);
    }

    /**
     * Fetch destinations from API and sync local database
     */
    public static boolean refreshDestinations() {
        return sClient.refresh(Destination.class);
    }

    /**
     * Fetch destinations from API and sync local database
     */
    public static void refreshDestinations(SyncCallback callback) {
        sClient.refresh(Destination.class, callback);
    }

    /**
     * Returns a StoreHelper
     */
    public static StoreHelper getStoreHelper() {
        return StoreHelper.newInstance(sContext);
    }

    public static Store store(int id) {
        return getStoreHelper().get(id);
    }

    public static void store(int id, ModelHelper.Callback<Store> callback) {
        getStoreHelper().get(id, callback);
    }

    /**
     * Fetch stores from DB
     */
    public static List<Store> stores() {
        return getStoreHelper().all();
    }

    /**
     * Perform background fetch and deliver on callback
     */
    public static void stores(ModelHelper.Callback<List<Store>> callback) {
        getStoreHelper().all(callback);
    }

    /**
     * Fetch stores from API and sync local database
     */
    public static boolean refreshStores() {
        return sClient.refresh(Store.class);
    }

    /**
     * Fetch stores from API and sync local database
     */
    public static void refreshStores(SyncCallback callback) {
        sClient.refresh(Store.class, callback);
    }

    public static void setDataExpiryHours(int hours) {
        mDataExpiryHours = hours;
    }

    public static int getDataExpiryHours() {
        return mDataExpiryHours;
    }
}
