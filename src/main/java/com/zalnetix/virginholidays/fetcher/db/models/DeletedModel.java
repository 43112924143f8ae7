/*
 * Pairs a string id with a deletedWhen string, both public and set by the constructor.
 */
package com.zalnetix.virginholidays.fetcher.db.models;

public class DeletedModel {
    public String id;
    public String deletedWhen;

    public DeletedModel(String id, String deletedWhen) {
        this.id = id;
        this.deletedWhen = deletedWhen;
    }
}
