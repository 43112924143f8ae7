/*
 * Fixes CollectionResponse's type parameter to StoreOpeningTime; the constructor passes the list
 * of opening-time rows to the superclass without changes.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.StoreOpeningTime;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;

import java.util.List;

public class StoreOpeningTimeCollectionResponse extends CollectionResponse<StoreOpeningTime> {
    public StoreOpeningTimeCollectionResponse(List<StoreOpeningTime> items) {
        super(items);
    }
}
