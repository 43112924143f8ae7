/*
 * Fixes ItemResponse's type parameter to Concession; the constructor passes the single concession
 * to the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Concession;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

public class ConcessionItemResponse extends ItemResponse<Concession> {
    public ConcessionItemResponse(Concession item) {
        super(item);
    }
}
