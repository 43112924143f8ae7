package com.zalnetix.virginholidays.fetcher;

public class Constants {
    public static final String SERVER = "http://api.travel-app.example";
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
