/*
 * Fixes CollectionResponse's type parameter to DestinationImage; the constructor passes the list
 * of destination images to the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.DestinationImage;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;

import java.util.List;

public class DestinationImageCollectionResponse extends CollectionResponse<DestinationImage> {
    public DestinationImageCollectionResponse(List<DestinationImage> items) {
        super(items);
    }
}
