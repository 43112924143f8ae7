package com.zalnetix.virginholidays.fetcher.events;

/**
 * Event posted when sync starts
 */
public class SyncStartedEvent {
}
