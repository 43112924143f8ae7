/*
 * Fixes ItemResponse's type parameter to Destination; the constructor passes the single
 * destination to the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

public class DestinationItemResponse extends ItemResponse<Destination> {
    public DestinationItemResponse(Destination item) {
        super(item);
    }
}
