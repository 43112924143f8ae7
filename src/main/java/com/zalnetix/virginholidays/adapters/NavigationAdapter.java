package com.zalnetix.virginholidays.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.ui.NavigationItem;
import com.zalnetix.virginholidays.utils.Font;

import java.util.List;

/**
 * Drawer rows: the item's icon (already tinted by the item) and its name in the item's colour.
 */
public class NavigationAdapter extends ArrayAdapter<NavigationItem> {

    private static final String TAG = "NavigationAdapter";

    public NavigationAdapter(Context context, List<NavigationItem> items) {
        super(context, R.layout.item_navigation, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_navigation, parent, false);
            Font.bebasNeue(view);
        }

        NavigationItem item = getItem(position);

        TextView nameView = (TextView) view.findViewById(R.id.navigation_item_name);
        nameView.setText(item.name);
        if (item.tint != null) {
            nameView.setTextColor(item.tint);
        }

        // Items without an icon (Home) keep the space, so all names line up.
        ImageView iconView = (ImageView) view.findViewById(R.id.navigation_item_icon);
        iconView.setImageDrawable(item.icon);

        return view;
    }
}
