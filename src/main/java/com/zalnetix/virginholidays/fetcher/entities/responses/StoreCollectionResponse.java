/*
 * Fixes CollectionResponse's type parameter to Store; the constructor passes the list of stores to
 * the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;

import java.util.List;

public class StoreCollectionResponse extends CollectionResponse<Store> {
    public StoreCollectionResponse(List<Store> items) {
        super(items);
    }
}
