/*
 * Fixes ItemResponse's type parameter to OfferImage; the constructor passes the single offer image
 * to the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.OfferImage;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

public class OfferImageItemResponse extends ItemResponse<OfferImage> {
    public OfferImageItemResponse(OfferImage item) {
        super(item);
    }
}
