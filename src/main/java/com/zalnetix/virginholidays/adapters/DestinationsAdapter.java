/*
 * ArrayAdapter over Destination entities that inflates an item_destination row when no recycled
 * view is given and fills it with the destination's name at that position.
 */
package com.zalnetix.virginholidays.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.utils.Font;

import java.util.List;

/**
 * Destination rows: the destination's name.
 */
public class DestinationsAdapter extends ArrayAdapter<Destination> {

    private static final String TAG = "DestinationsAdapter";

    public DestinationsAdapter(Context context, List<Destination> destinations) {
        super(context, R.layout.item_destination, destinations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The font is set only on a freshly inflated row; a recycled row already has it.
        if (view == null) {
            // attachToRoot is false because the list attaches the row itself; the parent is still
            // given so the row's layout params are read.
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_destination, parent, false);
            Font.bebasNeue(view);
        }

        ((TextView) view.findViewById(R.id.destination_item_name)).setText(getItem(position).getName());

        return view;
    }
}
