/*
 * ArrayAdapter over Offer entities. Each row is inflated and given its fonts once, then every
 * getView call rebinds all of it from the offer at that position: destination and hotel lines,
 * rounded price and phone thumbnail. Every field is set or cleared on each call, so a recycled row
 * keeps nothing from the offer it showed before.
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
import com.zalnetix.virginholidays.fetcher.entities.Image;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.ui.views.PicassoImageView;
import com.zalnetix.virginholidays.utils.Font;

import java.math.RoundingMode;
import java.util.List;

/**
 * Offer rows: thumbnail, destination, hotel and the price in whole pounds, as on the offer page.
 */
public class OffersAdapter extends ArrayAdapter<Offer> {

    private static final String TAG = "OffersAdapter";

    public OffersAdapter(Context context, List<Offer> offers) {
        super(context, R.layout.item_offer, offers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_offer, parent, false);
            Font.bebasNeue(view);
            // Runs after the call on the whole row, so the destination line is the last one given
            // a typeface.
            Font.bebasNeueBold(view.findViewById(R.id.offer_item_destination));
        }

        Offer offer = getItem(position);

        // Without a destination the hotel takes the destination line and the hotel line is hidden.
        Destination destination = offer.getDestination();
        TextView destinationView = (TextView) view.findViewById(R.id.offer_item_destination);
        TextView hotelView = (TextView) view.findViewById(R.id.offer_item_hotel);
        // With no destination the hotel name is shown on the destination line, so that line is
        // never blank.
        destinationView.setText(destination != null ? destination.getName() : offer.getHotel());
        hotelView.setText(offer.getHotel());
        // GONE rather than INVISIBLE, so the hidden hotel line takes no space.
        hotelView.setVisibility(destination != null ? View.VISIBLE : View.GONE);

        TextView priceView = (TextView) view.findViewById(R.id.offer_item_price);
        if (offer.getPrice() != null) {
            // Rounds to whole pounds, with halves going up: 499.50 shows as "FROM £500pp" and
            // 499.49 as "FROM £499pp".
            priceView.setText(String.format("FROM £%spp", offer.getPrice().setScale(0, RoundingMode.HALF_UP).toString()));
        } else {
            // Cleared so a recycled row does not show the previous offer's price.
            priceView.setText("");
        }

        // With no thumbnail a null URL is passed, which clears the image a recycled row may still
        // hold.
        Image thumbnail = offer.getThumbPhone();
        ((PicassoImageView) view.findViewById(R.id.offer_item_image)).setImageUrl(thumbnail != null ? thumbnail.getUrl() : null);

        return view;
    }
}
