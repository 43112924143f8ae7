/*
 * Fixes ItemResponse's type parameter to Company; the constructor passes the single company to the
 * superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Company;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

public class CompanyItemResponse extends ItemResponse<Company> {
    public CompanyItemResponse(Company item) {
        super(item);
    }
}
