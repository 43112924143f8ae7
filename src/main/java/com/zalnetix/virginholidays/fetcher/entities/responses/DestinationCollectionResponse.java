/*
 * Fixes CollectionResponse's type parameter to Destination; the constructor passes the list of
 * destinations to its superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;

import java.util.List;

public class DestinationCollectionResponse extends CollectionResponse<Destination> {
    public DestinationCollectionResponse(List<Destination> items) {
        super(items);
    }
}
