/*
 * Carries a progress message, such as "Syncing Offer", which the client posts once per model.
 */
package com.zalnetix.virginholidays.fetcher.events;

public class SyncUpdateEvent {

    private String message;

    public SyncUpdateEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
