/*
 * Holds an id of generic key type, a success flag and an error message in public fields.
 */
package com.zalnetix.virginholidays.fetcher.db.models;

public class DeleteResult<ID> {

    public ID id;
    public boolean result;
    public String errorMessage;

    public DeleteResult(ID id, boolean result, String errorMessage) {
        this.id = id;
        this.result = result;
        this.errorMessage = errorMessage;
    }
}
