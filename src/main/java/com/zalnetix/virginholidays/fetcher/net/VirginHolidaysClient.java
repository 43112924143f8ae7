/*
 * Syncs entity data from the API into the local database. For each model class it finds the
 * matching Retrofit endpoint by reflection, stores the response through ModelHelper or the entity
 * itself, and records per-model timestamps in SyncHelper. A bulk refresh is blocked from
 * overlapping another through a static AtomicBoolean, and it posts started, per-model update and
 * finished events on the Otto bus. Each request carries an Accept version header and, once set,
 * the access token header, which is masked in the Retrofit log. The callback overloads run the
 * blocking refreshes on the AsyncTask thread pool and report the boolean result through
 * SyncCallback.
 */
package com.zalnetix.virginholidays.fetcher.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zalnetix.virginholidays.fetcher.Constants;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.db.models.AbstractEntity;
import com.zalnetix.virginholidays.fetcher.entities.Company;
import com.zalnetix.virginholidays.fetcher.entities.Concession;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.DestinationCategory;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.events.SyncFinishedEvent;
import com.zalnetix.virginholidays.fetcher.events.SyncStartedEvent;
import com.zalnetix.virginholidays.fetcher.events.SyncUpdateEvent;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;
import com.zalnetix.virginholidays.fetcher.providers.BusProvider;
import com.zalnetix.virginholidays.fetcher.providers.GsonProvider;
import com.zalnetix.virginholidays.fetcher.utils.TimeUtil;
import com.zalnetix.virginholidays.fetcher.utils.Utils;
import com.google.gson.Gson;
import com.squareup.otto.Bus;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class VirginHolidaysClient {

    private static final String TAG = "VirginHolidaysClient";

    /**
     * Used both to send the token and to recognise its line in the request log.
     */
    public static final String HEADER_ACCESS_TOKEN = "X-Access-Token";

    /*
        Used to prevent multiple syncs running at once; checked and set in one step, as the
        asynchronous refreshes run on a thread pool
     */
    private static final AtomicBoolean sInProgress = new AtomicBoolean(false);

    /*
        Models that will be synced. Defaults to ALL models
     */
    public static Class[] sSyncModels = new Class[] {
            Company.class,
            Concession.class,
            DestinationCategory.class,
            Destination.class,
            Offer.class,
            Region.class,
            Store.class
    };

    /**
     * Used to update interested parties with sync status
     */
    private Bus bus = BusProvider.getInstance();
    private Context mContext;
    /**
     * Read by the interceptor on each request, so a token set after construction applies to every
     * later call.
     */
    private String mAccessToken;
    private Gson mGson;
    private VirginHolidaysService mService;
    private RequestInterceptor mRequestInterceptor;
    private RestAdapter mRestAdapter;

    /**
     * The endpoint is read from VirginHolidays once here, so a later endpoint change needs a new
     * client.
     */
    public VirginHolidaysClient(Context context) {
        mContext = context;
        mGson = GsonProvider.getInstance();

        mRequestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Accept", Constants.API_VERSION_HEADER);

                // A null or empty token leaves the header off entirely.
                if (!TextUtils.isEmpty(mAccessToken)) {
                    request.addHeader(HEADER_ACCESS_TOKEN, mAccessToken);
                }
            }
        };

        // FULL logging prints headers and bodies, which is why the custom log below masks the
        // token line.
        mRestAdapter = new RestAdapter.Builder()

            .setEndpoint(VirginHolidays.getApiEndpoint())
            .setConverter(new GsonConverter(mGson))
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .setLog(new RestAdapter.Log() {
                @Override
                public void log(String message) {
                    // Keep the access token out of the request log
                    if (message != null && message.startsWith(HEADER_ACCESS_TOKEN + ":")) {
                        message = HEADER_ACCESS_TOKEN + ": <redacted>";
                    }
                    Logger.d("Retrofit", message);
                }
            })
            .setRequestInterceptor(mRequestInterceptor)
            .build();

        // mService is a Retrofit proxy whose class declares the interface methods, which
        // getServiceMethod looks up by name.
        mService = mRestAdapter.create(VirginHolidaysService.class);
    }

    /**
     * Get access token
     * @return
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Set access token
     * @param accessToken
     */
    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * Get classes of models that are being synced
     * @return
     */
    public static Class[] getSyncModels() {
        return sSyncModels;
    }

    /**
     * Set the models that will be synced
     * @param models
     */
    public static void setSyncModels(Class... models) {
        // Stores the array reference as given; refresh() and SyncHelper.clearTimestamps both
        // iterate it.
        sSyncModels = models;
    }

    /**
     * Convenience method to refresh all models
     */
    public boolean refresh() {
        return refresh(sSyncModels);
    }

    /**
     * Refresh all specified models
     */
    public boolean refresh(Class<?>[] classModels) {
        boolean success = false;

        Log.i(TAG, "[refresh]");

        // Checks and claims the flag in one step, so a second caller returns false at once instead
        // of waiting.
        if (!sInProgress.compareAndSet(false, true)) {
            Logger.i(TAG, "[refresh] Already in progress");
        } else {
            success = true;

            // An exception thrown by a model's refresh still ends the sync, so later syncs run
            try {
                // Posted from whatever thread runs the refresh, including AsyncTask pool threads.
                bus.post(new SyncStartedEvent());

                // Loop through all models and call refresh
                for (Class classModel : classModels) {
                    // Models are refreshed without optional embeds, and every model is still tried
                    // after one fails; one failure is enough to make the whole result false.
                    if (!refresh(classModel, false) && success) {
                        success = false;
                    }
                }

                // Mark sync has finished
                SyncHelper.synced(true);
                // Only reached when no model threw, so a failed run keeps the previous finished
                // time.
                SyncHelper.lastFinished(DateTime.now());
            } finally {
                // Runs even if a model threw, so listeners always see the end and the flag is
                // released for the next sync.
                bus.post(new SyncFinishedEvent());
                sInProgress.set(false);
            }
        }

        // False both when another sync was running and when any model failed.
        return success;
    }

    /**
     * Refresh single model
     * @param classModel
     *
     * @return boolean
     */
    public boolean refresh(Class classModel) {
        // A null key fetches the whole collection, with optional embeds included.
        return refresh(classModel, null, true);
    }

    /**
     * Refresh single model
     * @param classModel
     * @param withOptionalEmbeds
     *
     * @return boolean
     */
    public boolean refresh(Class classModel, boolean withOptionalEmbeds) {
        return refresh(classModel, null, withOptionalEmbeds);
    }

    /**
     * Refresh single entity with key
     * @param classModel
     * @param key
     * @param withOptionalEmbeds
     *
     * @return boolean
     */
    public boolean refresh(Class classModel, String key, boolean withOptionalEmbeds) {
        boolean success = true;
        String name = classModel.getSimpleName();
        // For example, Offer with key 42 gives "[refresh:Offer:42]", and Offer without a key gives
        // "[refresh:Offer]".
        String tag = "[refresh:" + name + ((key != null) ? ":" + key : "") + "]";
        // Only logged here. A model that was never synced logs null.
        DateTime lastSynced = SyncHelper.model(name);
        String lastSyncedTimestamp = TimeUtil.toMySqlTimestamp(lastSynced);

        Logger.i(TAG, "[refresh:" + name + "] Last synced: " + lastSyncedTimestamp);

        // Posted before the class check, so even a rejected class produces an update event.
        bus.post(new SyncUpdateEvent("Syncing " + name));

        // Only direct subclasses pass; a class two levels below AbstractEntity is rejected here.
        if (!classModel.getSuperclass().equals(AbstractEntity.class)) {
            Logger.e(TAG, "[refresh:" + name + "] Not a child of AbstractEntity");
            return false;
        }

        if (!get(classModel, key, withOptionalEmbeds)) {
            Logger.e(TAG, tag + " get() failed");
            success = false;
        }

        if (success) {
            Logger.i(TAG, tag + " Success");
        } else {
            Logger.e(TAG, tag + " Failed");
        }

        // Counts rows through ModelHelper after every attempt, for logging only.
        Logger.i(TAG, tag + " " + getModelHelper(classModel).count() + " x " + name + " in database");

        // Written whether or not get succeeded, unlike the refreshed timestamp, which get sets
        // only on a successful collection fetch.
        SyncHelper.model(classModel.getSimpleName(), DateTime.now());

        return success;
    }

    /**
     * Refresh all models
     */
    public void refresh(final SyncCallback callback) {
        // The AsyncTask wrappers run the synchronous refresh off the calling thread and hand its
        // result to onPostExecute.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Returns false when another sync holds the flag, which the callback sees as
                // "Unknown error".
                return refresh();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A null callback is allowed; the refresh still runs and its result is dropped.
                if (callback != null) {
                    if (result) {
                        callback.success();
                    } else {
                        callback.error("Unknown error");
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refresh specified models
     * @param classModels
     * @param callback
     */
    public void refresh(final Class[] classModels, final SyncCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return refresh(classModels);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (callback != null) {
                    if (result) {
                        callback.success();
                    } else {
                        callback.error("Unknown error");
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refresh a single model with callback
     * @param classModel
     * @param callback
     */
    public void refresh(final Class classModel, final SyncCallback callback) {
        Log.i(TAG, "[refresh] " + classModel);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Unlike the bulk refresh, a single-model refresh asks for optional embeds.
                return refresh(classModel, true);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (callback != null) {
                    if (result) {
                        callback.success();
                    } else {
                        callback.error("Unknown error");
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refresh a single entity with key
     * @param classModel
     * @param key
     * @param withOptionalEmbeds
     * @param callback
     */
    public void refresh(final Class classModel, final String key, final boolean withOptionalEmbeds, final SyncCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return refresh(classModel, key, withOptionalEmbeds);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (callback != null) {
                    if (result) {
                        callback.success();
                    } else {
                        callback.error("Unknown error");
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The match is on exact parameter types, so Boolean and boolean differ; a missing method logs
     * and yields null.
     */
    private Method getServiceMethod(String name, Class<?>... params) {
        Method method;

        try {
            method = mService.getClass().getDeclaredMethod(name, params);
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "[getServiceMethod] Couldn't get method: " + name, e);
            method = null;
        }

        return method;
    }

    /**
     * Retrieve EMBEDS field from given class
     * @param classModel
     * @return
     */
    private String[] getEmbeds(Class classModel) {
        String[] embeds;

        try {
            // getField finds public fields, inherited ones included, and get(null) reads the
            // static value. A missing field, an instance field or a non-String[] value all land in
            // the catch and give null.
            embeds = (String[]) classModel.getField("EMBEDS").get(null);
        }
        catch (Exception e) {
            embeds = null;
            Logger.e(TAG, "[getEmbeds] Couldn't get model embeds", e);
        }

        return embeds;
    }

    /**
     * Retrieve OPTIONAL_EMBEDS field from given class
     * @param classModel
     * @return
     */
    private String[] getOptionalEmbeds(Class classModel) {
        String[] optionalEmbeds;

        try {
            // Same lookup as getEmbeds, for the OPTIONAL_EMBEDS field.
            optionalEmbeds = (String[]) classModel.getField("OPTIONAL_EMBEDS").get(null);
        }
        catch (Exception e) {
            optionalEmbeds = null;
            Logger.e(TAG, "[getOptionalEmbeds] Couldn't get model optional embeds", e);
        }

        return optionalEmbeds;
    }

    private ModelHelper getModelHelper(Class classModel) {
        return ModelHelper.getInstance(mContext, classModel);
    }

    /**
     * Retrieves data from API given by model and (optional) key
     * @param classModel Class of model. You can get this by accessing ClassName.class
     * @param key Optional key. Supply null if you want to get ALL pages
     * @param withOptionalEmbeds Include optional embeds
     * @return
     */
    @SuppressWarnings("unchecked")
    public boolean get(Class classModel, String key, boolean withOptionalEmbeds) {
        boolean success;
        String name = classModel.getSimpleName();
        String tag = "[get:" + name + ((key != null) ? ":" + key : "") + "]";
        // The since value comes from the last successful refresh, not from the per-model sync time
        // that refresh() records.
        DateTime lastSynced = SyncHelper.modelRefreshed(classModel);
        String lastSyncedTimestamp = TimeUtil.toMySqlTimestamp(lastSynced);

        Log.i(TAG, tag + " Last updated: " + lastSyncedTimestamp);

        // The derived name must equal a service method; DestinationCategory becomes
        // destinationCategory, then pluralized to destinationCategories.
        String methodName = Utils.pluralize(Character.toLowerCase(name.charAt(0)) + name.substring(1));
        Method method;

        // The key decides the overload: no key picks (String, String, Boolean) for the collection,
        // and a key picks (String, String, String) for a single item.
        if (TextUtils.isEmpty(key)) {
            method = getServiceMethod(methodName, String.class, String.class, Boolean.class);
        } else {
            method = getServiceMethod(methodName, String.class, String.class, String.class);
        }

        // No matching service method means no request is made and the call fails.
        if (method == null){
            success = false;
        } else {
            String[] embeds = getEmbeds(classModel);

            if (withOptionalEmbeds) {
                embeds = Utils.concat(embeds, getOptionalEmbeds(classModel));
            }

            Log.i(TAG, tag + " Embeds: " + Utils.join(",", embeds));

            success = true;

            try {
                ModelHelper modelHelper = getModelHelper(classModel);

                if (TextUtils.isEmpty(key)) {
                    // Get page of entities
                    boolean firstRun = (lastSyncedTimestamp == null);
                    // On the first run since is null, which Retrofit leaves out of the query, and
                    // with_deleted is false; later runs send the last refresh time and true.
                    CollectionResponse<AbstractEntity> response = (CollectionResponse<AbstractEntity>) method.invoke(mService, lastSyncedTimestamp, Utils.join(",", embeds), !firstRun);
                    // A null data list throws below, which the catch turns into failure.
                    List<AbstractEntity> entities = response.getData();

                    Logger.i(TAG, tag + " Got " + entities.size() + " records");

                    // An empty page still counts as success and moves the refresh timestamp
                    // forward.
                    if (entities.size() > 0) {
                        success = modelHelper.save(entities);
                    }

                    if (success) {
                        // Set only after a successful save, so a failed batch is requested again
                        // from the same since value next time.
                        SyncHelper.modelRefreshed(classModel, DateTime.now());
                    }
                } else {
                    // Get single entity
                    ItemResponse<AbstractEntity> response = (ItemResponse<AbstractEntity>) method.invoke(mService, key, lastSyncedTimestamp, Utils.join(",", embeds));
                    // A null entity leaves success true and saves nothing.
                    AbstractEntity entity = response.data;

                    if (entity != null) {
                        Logger.i(TAG, tag + " Got " + name + ", key: " + entity.getKey());

                        // Because of short-circuiting, saveForeign runs only when save succeeded.
                        if (!entity.save(mContext) || !entity.saveForeign(mContext)) {
                            success = false;
                        }
                    }
                }

                // Runs after either branch but is skipped if anything above threw.
                modelHelper.clearObjectCache();
            } catch (Exception e) {
                // Catches reflection failures, including InvocationTargetException wrapping
                // network errors, bad casts and save errors, and reports them all as false.
                Logger.e(TAG, "[" + tag + " ] Couldn't invoke method: " + methodName, e);
                success = false;
            }
        }

        return success;
    }

    /**
     * success and error are called from onPostExecute; error always receives "Unknown error".
     */
    public static interface SyncCallback {
        void success();
        void error(String error);
    }
}
