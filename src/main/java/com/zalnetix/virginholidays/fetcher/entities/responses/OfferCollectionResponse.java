/*
 * Fixes CollectionResponse's type parameter to Offer; the constructor passes the list of offers to
 * the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;

import java.util.List;

public class OfferCollectionResponse extends CollectionResponse<Offer> {
    public OfferCollectionResponse(List<Offer> items) {
        super(items);
    }
}
