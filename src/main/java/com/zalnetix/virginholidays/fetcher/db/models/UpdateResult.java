/*
 * Holds a string id, a success flag and an error message in public fields set by the constructor.
 */
package com.zalnetix.virginholidays.fetcher.db.models;

public class UpdateResult {

    public String id;
    public boolean result;
    public String errorMessage;

    public UpdateResult(String id, boolean result, String errorMessage) {
        this.id = id;
        this.result = result;
        this.errorMessage = errorMessage;
    }
}
