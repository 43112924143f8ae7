/*
 * ArrayAdapter over StoreOpeningTime entities. Each row shows the day and its hours, built from
 * the open and close values.
 */
package com.zalnetix.virginholidays.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.fetcher.entities.StoreOpeningTime;
import com.zalnetix.virginholidays.utils.Font;

import java.util.List;

/**
 * Opening time rows: the day and its hours, or "Closed" when the day has no opening or closing
 * time.
 */
public class StoreOpeningTimesAdapter extends ArrayAdapter<StoreOpeningTime> {

    private static final String TAG = "StoreOpeningTimesAdapter";

    public StoreOpeningTimesAdapter(Context context, List<StoreOpeningTime> openingTimes) {
        super(context, R.layout.item_store_opening_time, openingTimes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_store_opening_time, parent, false);
            // The font is set once, at inflation.
            Font.foco(view);
        }

        // Hours are shown only when both open and close are non-null, e.g. "09:00" and "17:30"
        // give "09:00 - 17:30"; if either is null the row reads "Closed". An empty string is not
        // null, so it is shown as given.
        StoreOpeningTime openingTime = getItem(position);

        ((TextView) view.findViewById(R.id.opening_time_day)).setText(openingTime.getDay());
        ((TextView) view.findViewById(R.id.opening_time_hours)).setText(
                openingTime.getOpen() != null && openingTime.getClose() != null
                        ? openingTime.getOpen() + " - " + openingTime.getClose()
                        : "Closed");

        return view;
    }
}
