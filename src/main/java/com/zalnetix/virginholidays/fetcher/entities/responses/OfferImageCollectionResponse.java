/*
 * Fixes CollectionResponse's type parameter to OfferImage; the constructor passes the list of
 * offer images to the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.OfferImage;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;

import java.util.List;

public class OfferImageCollectionResponse extends CollectionResponse<OfferImage> {
    public OfferImageCollectionResponse(List<OfferImage> items) {
        super(items);
    }
}
