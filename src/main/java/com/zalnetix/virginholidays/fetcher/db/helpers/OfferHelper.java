/*
 * Limits the Offer list to offers on the mobile channel that are active and either have no dates
 * or are running at query time; all other operations come unchanged from ModelHelper.
 */
package com.zalnetix.virginholidays.fetcher.db.helpers;

import android.content.Context;

import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;

public class OfferHelper extends ModelHelper<Offer, Integer> {
    private static final String TAG = "OfferHelper";

    public static OfferHelper newInstance(Context context){
        return new OfferHelper(context);
    }

    public OfferHelper(Context context) {
        super(context, Offer.class);
    }

    @Override
    public List<Offer> all() {
        List<Offer> result = null;
        try {
            QueryBuilder<Offer, Integer> qb = getDao().queryBuilder();
            Where<Offer, Integer> q = qb.where();
            // This channel clause stays pending until and(2) below joins it with the combined
            // offer clause.
            q = q.eq("channel_mobile", true);
            // Read once so the start and end checks compare against the same instant; an offer
            // whose start or end equals now is included, since le and ge are inclusive.
            DateTime now = DateTime.now();

            // Active offers without dates, or active dated offers that are currently running
            q = q.or(q.and(q.eq("active", true), q.eq("use_dates", false)),
                    q.and(q.eq("active", true), q.eq("use_dates", true), q.and(q.le("start", now), q.ge("end", now))));
            // Both kinds only on the mobile channel: joins the channel clause and the one above
            q = q.and(2);

            // Returns null on failure. Example: an active dated offer that ended yesterday fails
            // the end check and is left out.
            result = q.query();
        } catch (SQLException e) {
            Logger.e(TAG, "[all] Couldn't get list of " + mTypeClass.getSimpleName(), e);
        }

        return result;
    }
}
