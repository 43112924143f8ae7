/*
 * Fixes CollectionResponse's type parameter to Company; the constructor passes the list of
 * companies to the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Company;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;

import java.util.List;

public class CompanyCollectionResponse extends CollectionResponse<Company> {
    public CompanyCollectionResponse(List<Company> items) {
        super(items);
    }
}
