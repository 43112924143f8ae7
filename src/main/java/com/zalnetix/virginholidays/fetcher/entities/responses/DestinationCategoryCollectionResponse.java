/*
 * Fixes CollectionResponse's type parameter to DestinationCategory; the constructor passes the
 * list of destination categories to the superclass without changing it.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.DestinationCategory;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;

import java.util.List;

public class DestinationCategoryCollectionResponse extends CollectionResponse<DestinationCategory> {
    public DestinationCategoryCollectionResponse(List<DestinationCategory> items) {
        super(items);
    }
}
