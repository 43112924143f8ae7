/*
 * Fixes ItemResponse's type parameter to DestinationCategory; the constructor passes the single
 * destination category to the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.DestinationCategory;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

public class DestinationCategoryItemResponse extends ItemResponse<DestinationCategory> {
    public DestinationCategoryItemResponse(DestinationCategory item) {
        super(item);
    }
}
