package com.zalnetix.virginholidays.fetcher.events;

/**
 * Event posted when all entities have been synced
 */
public class SyncFinishedEvent {
}
