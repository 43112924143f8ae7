package com.zalnetix.virginholidays.fetcher;

public class Constants {
    /**
     * The API host; the system property api.server points it elsewhere, e.g. at a server on this
     * machine.
     */
    public static final String SERVER = System.getProperty("api.server", "http://api.travel-app.example");
    /**
     * Derived from SERVER, so changing SERVER also moves every API URL.
     */
    public static final String API_URL = SERVER + "/api/android";
    public static final String API_VERSION_HEADER = "application/vnd.vamp.v1+json";
    public static final String API_CLIENT = "vhols_mobile_android";

    /**
     * File name passed to SQLite by DatabaseHelper.
     */
    public static final String DATABASE_NAME = "VirginHolidays.sqlite";
}
