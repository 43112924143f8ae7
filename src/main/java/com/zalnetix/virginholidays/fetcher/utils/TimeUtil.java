/*
 * Converts between epoch milliseconds, Calendar, Joda DateTime and display strings through
 * stateless static helpers. The nullable Long overloads return null for a null input and otherwise
 * format the same way as their Calendar counterparts. Formatting and parsing use the device's
 * default time zone and locale. The timestamp writers and timestampToMillis share the MySQL-style
 * pattern, so a string written by millisToTimestamp parses back to the same second. The duration
 * helpers split a length into whole hours and leftover minutes.
 */
package com.zalnetix.virginholidays.fetcher.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class TimeUtil {

    /**
     * Shared by toMySqlTimestamp, nowTimestamp, timestampToMillis and millisToTimestamp, so
     * changing it changes both what is written and what is accepted when parsing.
     */
    public static final String FORMAT_MYSQL_TIMESTAMP = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_MYSQL_DATE = "yyyy-MM-dd";

    public static DateTime now() {
        return DateTime.now();
    }

    /**
     * A null DateTime gives null rather than throwing, so callers can pass optional values
     * straight through.
     */
    public static String toMySqlTimestamp(DateTime dateTime) {
        if (dateTime != null) {
            return dateTime.toString(FORMAT_MYSQL_TIMESTAMP);
        }

        return null;
    }

    public static String nowTimestamp() {
        return now().toString(FORMAT_MYSQL_TIMESTAMP);
    }

    public static String time(Calendar calendar) {
        // %tR renders the 24-hour hour and minute, so 9:05 pm becomes "21:05".
        return String.format("%tR", calendar);
    }

    public static String time(Long time) {
        String result = null;

        if (time != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            result = String.format("%tR", cal);
        }

        return result;
    }

    public static String date(Calendar calendar) {
        // LLL is the stand-alone abbreviated month name in the default locale, so the result is a
        // day number, a short month name and a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("d LLL yyyy");
        return sdf.format(calendar.getTime());
    }

    public static String date(Long calendarTime) {
        String result = null;

        if (calendarTime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("d LLL yyyy");
            result = sdf.format(new Date(calendarTime));
        }

        return result;
    }

    public static String shortDate(Calendar calendar) {
        String result;

        // Compared against the current moment, so the same input switches from "Today" to a day
        // and short month once midnight passes.
        if (TimeUtil.isSameDay(calendar, Calendar.getInstance())) {
            result = "Today";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("d LLL");
            result = sdf.format(calendar.getTime());
        }

        return result;
    }

    public static String shortDate(Long time) {
        String result = null;

        if (time != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            result = shortDate(cal);
        }

        return result;
    }

    public static String lastSynced(Long time) {
        // Null means no sync has happened; otherwise the time is shown with the yyyy-MM-dd HH:mm
        // pattern of datetime.
        return time == null ? "Never synced" : "Last synced: " + datetime(time);
    }

    public static String datetime(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(calendar.getTime());
    }

    public static String datetime(Long calendarTime) {
        String result = null;

        if (calendarTime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            result = sdf.format(new Date(calendarTime));
        }

        return result;
    }

    public static Calendar toMidnight(Calendar calendar) {
        // Works on a clone, so the caller's calendar keeps its time; only the time-of-day fields
        // are zeroed, and the date and zone stay as they were.
        Calendar cal = (Calendar) calendar.clone();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }

    public static String durationString(Long durationMillis) {
        String result = null;

        if (durationMillis != null) {
            // Both conversions truncate: 5,430,000 ms is 90 whole minutes, which less 60 gives "1
            // hour, 30 minutes"; anything under one minute, including zero, yields an empty
            // string.
            long hours = TimeUnit.MILLISECONDS.toHours(durationMillis);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(hours);

            result = "";
            // The plural "s" appears only above one, and the comma only when both parts are
            // present, so 60 minutes gives "1 hour".
            result += hours > 0 ? hours + " hour" + (hours > 1 ? "s" : "") : "";
            result += minutes > 0 ? (hours > 0 ? ", " : "") +  minutes + " minute" + (minutes > 1 ? "s" : "") : "";
        }

        return result;
    }

    public static String minutesDurationString(Long durationMinutes) {
        String result = null;

        if (durationMinutes != null) {
            // Same layout as durationString but starting from minutes: 125 splits into 2 hours and
            // 5 minutes, giving "2 hours, 5 minutes".
            long hours = TimeUnit.MINUTES.toHours(durationMinutes);
            Long minutes = durationMinutes - TimeUnit.HOURS.toMinutes(hours);

            result = "";
            result += hours > 0 ? hours + " hour" + (hours > 1 ? "s" : "") : "";
            result += minutes > 0 ? (hours > 0 ? ", " : "") +  minutes + " minute" + (minutes > 1 ? "s" : "") : "";
        }

        return result;
    }

    public static Long timestampToMillis(String timestamp) throws ParseException {
        Long value = null;

        // Empty input and the literal text "null" both return null; any other text that does not
        // match the pattern throws ParseException.
        if (!TextUtils.isEmpty(timestamp) && !timestamp.equals("null")) {
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_MYSQL_TIMESTAMP);
            // Parsed in the default time zone, matching millisToTimestamp, so a round trip keeps
            // the value to the second but drops the milliseconds.
            Date date = sdf.parse(timestamp);
            value = date.getTime();
        }

        return value;
    }

    public static String millisToTimestamp(Long value) {
        String result = null;

        if (value != null) {
            DateFormat df = new SimpleDateFormat(FORMAT_MYSQL_TIMESTAMP);
            result = df.format(new Date(value));
        }

        return result;
    }

    public static void roundToNext5Minutes(Calendar calendar) {
        int minutes = calendar.get(Calendar.MINUTE);
        // Always adds 5 minus the remainder to the calendar in place: minute 12 becomes 15, and a
        // minute already on a multiple of five, such as 10, still moves to 15. Seconds are left
        // unchanged, and Calendar.add rolls the hour and day over, so 23:58 becomes 00:00 on the
        // next day.
        int remainder = minutes % 5;

        calendar.add(Calendar.MINUTE, 5 - remainder);
    }

    public static Long millisToMinutes(Long value) {
        // Truncates toward zero, so 119,999 ms gives 1 minute.
        return value == null ? null : TimeUnit.MILLISECONDS.toMinutes(value);
    }

    /**
     * Checks if two calendars represent the same day ignoring time.
     * @param cal1 the first calendar, not altered, not null
     * @param cal2 the second calendar, not altered, not null
     * @return true if they represent the same day
     * @throws IllegalArgumentException if either calendar is <code>null</code>
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Each field is read in its own calendar's time zone, and comparing era and year as well
        // as day of year keeps the same day number in different years from matching.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
}
