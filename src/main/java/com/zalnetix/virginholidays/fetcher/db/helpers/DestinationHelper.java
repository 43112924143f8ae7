/*
 * Reads Destination rows through the inherited ModelHelper DAO and keeps only rows whose
 * channel_mobile column is true. all() replaces the unfiltered parent query, so the async
 * all(callback) in ModelHelper also returns only mobile destinations. forRegion adds a region
 * filter and sorts by name.
 */
package com.zalnetix.virginholidays.fetcher.db.helpers;

import android.content.Context;

import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class DestinationHelper extends ModelHelper<Destination, Integer> {
    private static final String TAG = "DestinationHelper";

    public static DestinationHelper newInstance(Context context){
        return new DestinationHelper(context);
    }

    public DestinationHelper(Context context) {
        super(context, Destination.class);
    }

    /**
     * Returns null, not an empty list, when the query throws; an empty result gives an empty list.
     */
    @Override
    public List<Destination> all() {
        List<Destination> result = null;
        try {
            QueryBuilder<Destination, Integer> qb = getDao().queryBuilder();
            Where<Destination, Integer> q = qb.where();
            result = q.eq("channel_mobile", true).query();
        } catch (SQLException e) {
            Logger.e(TAG, "[all] Couldn't get list of " + mTypeClass.getSimpleName(), e);
        }
        return result;
    }

    public List<Destination> forRegion(int regionId) {
        List<Destination> result = null;
        try {
            QueryBuilder<Destination, Integer> qb = getDao().queryBuilder();
            // Sorts ascending by name, on the same builder the where clause below runs through.
            qb.orderBy("name", true);
            Where<Destination, Integer> q = qb.where();
            // and() joins the region test to the channel test, so a row must pass both; a regionId
            // with no rows gives an empty list.
            q = q.eq("channel_mobile", true).and();
            result = q.eq("region_id", regionId).query();
        } catch (SQLException e) {
            Logger.e(TAG, "[all] Couldn't get list of " + mTypeClass.getSimpleName(), e);
        }
        return result;
    }
}
