/*
 * Fixes ItemResponse's type parameter to Region; the constructor passes the single region to the
 * superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

public class RegionItemResponse extends ItemResponse<Region> {
    public RegionItemResponse(Region item) {
        super(item);
    }
}
