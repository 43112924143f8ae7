/*
 * Lists Region rows that have channel_mobile set, sorted by sort_priority ascending, replacing the
 * unfiltered ModelHelper.all(); all other operations are inherited unchanged.
 */
package com.zalnetix.virginholidays.fetcher.db.helpers;

import android.content.Context;
import android.util.Log;

import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class RegionHelper extends ModelHelper<Region, Integer> {
    private static final String TAG = "RegionHelper";

    public static RegionHelper newInstance(Context context){
        return new RegionHelper(context);
    }

    public RegionHelper(Context context) {
        super(context, Region.class);
    }

    @Override
    public List<Region> all() {
        List<Region> result = null;
        try {
            Log.i(TAG, "[all]");
            QueryBuilder<Region, Integer> qb = getDao().queryBuilder();
            // Lower sort_priority values come first; no order is set here for ties.
            qb.orderBy("sort_priority", true);
            Where<Region, Integer> q = qb.where();
            // Returns null on failure and an empty list when no region is on the mobile channel.
            result = q.eq("channel_mobile", true).query();
        } catch (SQLException e) {
            Logger.e(TAG, "[all] Couldn't get list of " + mTypeClass.getSimpleName(), e);
        }
        return result;
    }
}
