/*
 * Fixes CollectionResponse's type parameter to Concession; the constructor passes the list of
 * concessions to the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Concession;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;

import java.util.List;

public class ConcessionCollectionResponse extends CollectionResponse<Concession> {
    public ConcessionCollectionResponse(List<Concession> items) {
        super(items);
    }
}
