/*
 * Lists only Store rows whose active column is true, replacing the unfiltered ModelHelper.all();
 * unlike the other helpers it adds no channel_mobile filter and no ordering.
 */
package com.zalnetix.virginholidays.fetcher.db.helpers;

import android.content.Context;

import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class StoreHelper extends ModelHelper<Store, Integer> {
    private static final String TAG = "StoreHelper";

    public static StoreHelper newInstance(Context context){
        return new StoreHelper(context);
    }

    public StoreHelper(Context context) {
        super(context, Store.class);
    }

    @Override
    public List<Store> all() {
        List<Store> result = null;
        try {
            QueryBuilder<Store, Integer> qb = getDao().queryBuilder();
            Where<Store, Integer> q = qb.where();
            // Returns null when the query fails, and the async all(callback) then reports an error
            // instead of success.
            result = q.eq("active", true).query();
        } catch (SQLException e) {
            Logger.e(TAG, "[all] Couldn't get list of " + mTypeClass.getSimpleName(), e);
        }
        return result;
    }
}
