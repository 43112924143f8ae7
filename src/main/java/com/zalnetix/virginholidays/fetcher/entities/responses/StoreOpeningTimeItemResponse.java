/*
 * Fixes ItemResponse's type parameter to StoreOpeningTime; the constructor passes the single
 * opening-time row to the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.StoreOpeningTime;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

public class StoreOpeningTimeItemResponse extends ItemResponse<StoreOpeningTime> {
    public StoreOpeningTimeItemResponse(StoreOpeningTime item) {
        super(item);
    }
}
