/*
 * Wraps the ORMLite DAO for one entity class with create, save, update and delete methods that
 * return booleans, plus single and list reads and background versions that report through a
 * Callback. Each operation gets the DAO through getDao(), which fetches the DatabaseHelper from
 * the stored Context on first use and turns on the DAO object cache. Errors are caught and logged,
 * so callers get false, zero or null instead of exceptions. Subclasses override all() to filter
 * rows.
 */
package com.zalnetix.virginholidays.fetcher.db.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalnetix.virginholidays.fetcher.db.DatabaseHelper;
import com.zalnetix.virginholidays.fetcher.db.models.AbstractEntity;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.fetcher.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ModelHelper<T extends AbstractEntity<ID>, ID> {
    protected static final String TAG = "ModelHelper";

    protected final Class<T> mTypeClass;
    protected final String mTypeSimpleName;
    protected Context mContext;
    /**
     * Null until getDatabaseHelper() first runs; read it only through that method.
     */
    protected DatabaseHelper mDatabaseHelper;


    public ModelHelper(Context context, Class<T> type) {
        this.mContext = context;
        this.mTypeClass = type;
        mTypeSimpleName = mTypeClass.getSimpleName();
    }

    /**
     * Builds an untyped helper for any entity class, without the filters the subclasses add.
     */
    public static ModelHelper getInstance(Context context, Class<? extends AbstractEntity> model){
        return new ModelHelper(context , model);
    }

    protected DatabaseHelper getDatabaseHelper(){
        if (mDatabaseHelper == null) mDatabaseHelper = DatabaseHelper.getInstance(mContext);
        return mDatabaseHelper;
    }

    /**
     * Asks the DatabaseHelper for the DAO on every call and enables its object cache, so rows that
     * are read again can come back as the same cached instances until clearObjectCache() runs.
     */
    public Dao<T, ID> getDao() throws SQLException {
        Dao<T, ID> dao = getDatabaseHelper().getDao(mTypeClass);
        dao.setObjectCache(true);
        return dao;
    }

    /**
     * Reloads the model's fields from its row; on failure the trace is only printed and the model
     * keeps its current values.
     */
    public void refresh(T model) {
        try {
            getDao().refresh(model);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearObjectCache() {
        try {
            getDao().clearObjectCache();
        } catch (SQLException e) {
            Logger.exception(e);
        }
    }

    /**
     * Returns 0 on failure, which looks the same as an empty table.
     */
    public long count() {
        long rowCount = 0;
        try {
            rowCount = getDao().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rowCount;
    }

    public boolean create(T model) {
        boolean result = false;
        try {
            int i = getDao().create(model);
            result = i > 0;
        } catch (SQLException e) {
            Logger.e(TAG, "[create] Couldn't create " + mTypeSimpleName, e);
        }
        return result;
    }

    /**
     * createOrUpdate inserts when the id has no row and updates it otherwise; either outcome
     * counts as success.
     */
    public boolean save(T model) {
        boolean result = false;
        try {
            Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(model);
            if (status.isCreated() || status.isUpdated()) result = true;
        } catch (SQLException e) {
            Logger.e(TAG, "[save] Couldn't save record", e);
        }
        return result;
    }

    /**
     * Runs every write as one callBatchTasks batch. Null entries are skipped. A model flagged both
     * deletable and deleted is deleted; any other model is saved and, only if that save worked,
     * asked to save its foreign records. One failure sets the result to false, but the loop still
     * handles the rest. Example: [A, null, B], where B is flagged deleted and has no row, returns
     * true because delete counts a missing id as done. Any exception from the batch gives false.
     */
    public boolean save(final List<T> list) {
        boolean result = false;
        try {
            result = getDao().callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean result = true;
                    for (T model : list) {
                        if (model != null) {
                            // Deleted entities are removed, all others saved along with their foreign records
                            if (model.isDeletable() && model.isDeleted()) {
                                if (!delete(model)) result = false;
                            } else if (!save(model) || !model.saveForeign(mContext)) {
                                result = false;
                            }
                        }
                    }
                    return result;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only when at least one row changed; a model with no row gives false.
     */
    public boolean update(T t) {
        boolean result = false;
        try {
            int i = getDao().update(t);
            if (i > 0) result = true;
        } catch (SQLException e) {
            Logger.e(TAG, "[update] Couldn't update " + mTypeSimpleName, e);
        }
        return result;
    }

    /**
     * Looks the row up by the column named in AbstractEntity.getKeyField(); returns null when no
     * row matches or the query fails.
     */
    public T get(ID id) {
        T result = null;
        try {
            QueryBuilder<T, ID> qb = getDao().queryBuilder();
            Where<T, ID> q = qb.where();
            result = q.eq(AbstractEntity.getKeyField(), id).queryForFirst();
        } catch (SQLException e) {
            Logger.e(TAG, "[get] Couldn't get " + mTypeSimpleName, e);
        }
        return result;
    }

    /**
     * Runs get(id) on the AsyncTask thread pool and calls back on the main thread. A null result,
     * whether the row is absent or the query failed, goes to error with a message built from the
     * pluralized, lower-cased type name.
     */
    public void get(final ID id, final Callback<T> callback) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(final Void... params) {
                return ModelHelper.this.get(id);
            }

            @Override
            protected void onPostExecute(T result) {
                if (result != null) {
                    callback.success(result);
                } else {
                    callback.error("Couldn't load " + Utils.pluralize(mTypeSimpleName).toLowerCase());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An id with no row is logged and still returns true, so repeated deletes succeed; otherwise
     * the result is true only when deleteById removes a row.
     */
    public boolean delete(ID id) {
        boolean result = false;
        try {
            if (!getDao().idExists(id)) {
                Logger.e(TAG, "[delete] ID doesn't exist");
                result = true;
            } else if (getDao().deleteById(id) > 0) {
                result = true;
            }
        } catch (SQLException e) {
            Logger.e(TAG, "[delete] Couldn't delete " + mTypeSimpleName, e);
        }
        return result;
    }

    public boolean delete(T model) {
        boolean result = false;
        try {
            if (!getDao().idExists(model.getKey())) {
                Logger.e(TAG, "[delete] ID doesn't exist");
                result = true;
            } else if (getDao().delete(model) > 0) {
                result = true;
            }
        } catch (SQLException e) {
            Logger.e(TAG, "[delete] Couldn't delete " + mTypeSimpleName, e);
        }
        return result;
    }

    /**
     * Queries every row with no filter; returns null on failure.
     */
    public List<T> all() {
        List<T> result = null;
        try {
            QueryBuilder<T, ID> qb = getDao().queryBuilder();
            result = qb.query();
        } catch (SQLException e) {
            Logger.e(TAG, "[all] Couldn't get list of " + mTypeClass.getSimpleName(), e);
        }
        return result;
    }

    /**
     * Calls all() on a pool thread, and because the call is virtual, a subclass override runs. An
     * empty list still goes to success; only null goes to error.
     */
    public void all(final Callback<List<T>> callback) {
        new AsyncTask<Void, Void, List<T>>() {
            @Override
            protected List<T> doInBackground(final Void... params) {
                return all();
            }

            @Override
            protected void onPostExecute(List<T> result) {
                if (result != null) {
                    Log.i(TAG, "[onPostExecute] " + result.size());
                    callback.success(result);
                } else {
                    callback.error("Couldn't load " + Utils.pluralize(mTypeSimpleName).toLowerCase());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Receives results from the async reads: success gets a non-null value, error gets a message.
     */
    public interface Callback<E> {
        void success(E result);

        void error(String message);
    }
}
