/*
 * Pairs a delete id with a deletedWhen string in private fields set only by the constructor.
 */
package com.zalnetix.virginholidays.fetcher.db.models;

public class ToBeDeleted {
    private String deleteId;
    private String deletedWhen;

    public ToBeDeleted(String deleteId, String deletedWhen) {
        this.deleteId = deleteId;
        this.deletedWhen = deletedWhen;
    }
}
