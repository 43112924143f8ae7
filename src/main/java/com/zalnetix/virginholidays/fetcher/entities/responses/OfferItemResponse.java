/*
 * Fixes ItemResponse's type parameter to Offer; the constructor passes the single offer to the
 * superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

public class OfferItemResponse extends ItemResponse<Offer> {
    public OfferItemResponse(Offer item) {
        super(item);
    }
}
