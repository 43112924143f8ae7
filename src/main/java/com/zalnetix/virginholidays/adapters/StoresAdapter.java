package com.zalnetix.virginholidays.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.utils.Font;

import java.util.List;
import java.util.Locale;

/**
 * Store rows: name, town and, once the current location is known, the distance in miles. With a
 * location the stores are listed nearest first.
 */
public class StoresAdapter extends ArrayAdapter<Store> {

    private static final String TAG = "StoresAdapter";

    /** The list the adapter was built with; it is sorted in place. */
    private final List<Store> mStores;

    private Location mCurrentLocation;

    public StoresAdapter(Context context, List<Store> stores) {
        super(context, R.layout.item_store, stores);
        mStores = stores;
    }

    public void setCurrentLocation(Location location) {
        mCurrentLocation = location;
        sortAndNotify();
    }

    public void setData(List<Store> stores) {
        // The caller may hand in the list this adapter already shows; clearing it would lose them.
        if (stores != mStores) {
            mStores.clear();
            mStores.addAll(stores);
        }
        sortAndNotify();
    }

    private void sortAndNotify() {
        if (mCurrentLocation != null) {
            Store.sortByDistance(mStores, mCurrentLocation);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_store, parent, false);
            Font.foco(view);
            Font.bebasNeueBold(view.findViewById(R.id.store_item_name));
        }

        Store store = getItem(position);

        ((TextView) view.findViewById(R.id.store_item_name)).setText(store.getName());
        ((TextView) view.findViewById(R.id.store_item_town)).setText(store.getTown());

        TextView distanceView = (TextView) view.findViewById(R.id.store_item_distance);
        Float miles = Store.getDistanceMiles(mCurrentLocation, store);
        if (miles != null) {
            distanceView.setText(String.format(Locale.UK, "%.1f miles", miles));
            distanceView.setVisibility(View.VISIBLE);
        } else {
            distanceView.setVisibility(View.GONE);
        }

        return view;
    }
}
