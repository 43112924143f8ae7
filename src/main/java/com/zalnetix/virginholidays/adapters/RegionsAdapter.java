/*
 * ArrayAdapter over Region entities. Each row is inflated once with the bold font, then rebound on
 * every call with the region's name and the URL of its phone thumbnail.
 */
package com.zalnetix.virginholidays.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.fetcher.entities.Image;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.ui.views.PicassoImageView;
import com.zalnetix.virginholidays.utils.Font;

import java.util.List;

/**
 * Region rows: the region's phone thumbnail with its name over it.
 */
public class RegionsAdapter extends ArrayAdapter<Region> {

    private static final String TAG = "RegionsAdapter";

    public RegionsAdapter(Context context, List<Region> regions) {
        super(context, R.layout.item_region, regions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_region, parent, false);
            // The bold face is applied to the whole row, so it reaches every text view in it.
            Font.bebasNeueBold(view);
        }

        Region region = getItem(position);

        ((TextView) view.findViewById(R.id.region_item_name)).setText(region.getName());

        // A missing thumbnail sends a null URL to the image view, which cancels any pending load
        // and clears the previous region's image instead of leaving it.
        Image thumbnail = region.getThumbPhone();
        ((PicassoImageView) view.findViewById(R.id.region_item_image)).setImageUrl(thumbnail != null ? thumbnail.getUrl() : null);

        return view;
    }
}
