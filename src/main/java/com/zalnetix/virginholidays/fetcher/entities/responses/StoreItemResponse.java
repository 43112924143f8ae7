/*
 * Fixes ItemResponse's type parameter to Store; the constructor passes the single store to the
 * superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

public class StoreItemResponse extends ItemResponse<Store> {
    public StoreItemResponse(Store item) {
        super(item);
    }
}
