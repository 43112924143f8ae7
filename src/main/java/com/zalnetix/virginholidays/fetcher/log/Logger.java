/*
 * Static shortcuts that write a caller-tagged message to the Android log at a fixed priority
 * through Log.println. Each overload that takes a Throwable first logs the message at its own
 * level and then passes the throwable to exception. That method prints the stack trace to standard
 * error instead of attaching it to the log entry.
 */
package com.zalnetix.virginholidays.fetcher.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void d(String tag, String message) {
        Log.println(Log.DEBUG, tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        d(tag, message);
        exception(throwable);
    }

    public static void e(String tag, String message) {
        Log.println(Log.ERROR, tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        e(tag, message);
        exception(throwable);
    }

    public static void i(String tag, String message) {
        Log.println(Log.INFO, tag, message);
    }

    public static void i(String tag, String message, Throwable throwable) {
        i(tag, message);
        exception(throwable);
    }

    public static void v(String tag, String message) {
        Log.println(Log.VERBOSE, tag, message);
    }

    public static void v(String tag, String message, Throwable throwable) {
        v(tag, message);
        exception(throwable);
    }

    public static void w(String tag, String message) {
        Log.println(Log.WARN, tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        w(tag, message);
        exception(throwable);
    }

    /**
     * Uses ASSERT priority through println, so none of the extra handling that Log.wtf performs
     * takes place.
     */
    public static void wtf(String tag, String message) {
        Log.println(Log.ASSERT, tag, message);
    }

    public static void wtf(String tag, String message, Throwable throwable) {
        wtf(tag, message);
        exception(throwable);
    }

    /**
     * A null throwable throws NullPointerException here, after the message has already been
     * logged.
     */
    public static void exception(Throwable throwable) {
        throwable.printStackTrace();
    }
}
