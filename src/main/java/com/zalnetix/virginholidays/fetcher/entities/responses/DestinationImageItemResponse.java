/*
 * Fixes ItemResponse's type parameter to DestinationImage; the constructor passes the single
 * destination image to the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.DestinationImage;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

public class DestinationImageItemResponse extends ItemResponse<DestinationImage> {
    public DestinationImageItemResponse(DestinationImage item) {
        super(item);
    }
}
