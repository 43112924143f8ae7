/*
 * Fixes CollectionResponse's type parameter to Region; the constructor passes the list of regions
 * to the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;

import java.util.List;

public class RegionCollectionResponse extends CollectionResponse<Region> {
    public RegionCollectionResponse(List<Region> items) {
        super(items);
    }
}
