package com.zalnetix.virginholidays.fetcher.utils;

import android.text.TextUtils;

public class Utils {

    /**
     * English plural of a model name: "offer" gives "offers", "company" gives "companies".
     */
    public static String pluralize(String word) {
        if (word.length() > 1 && word.endsWith("y") && "aeiou".indexOf(word.charAt(word.length() - 2)) < 0) {
            return word.substring(0, word.length() - 1) + "ies";
        }
        return word + "s";
    }

    /**
     * Joins two arrays; either may be null.
     */
    public static String[] concat(String[] first, String[] second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        String[] result = new String[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Null for a null array, so the request leaves the parameter out.
     */
    public static String join(String delimiter, String[] parts) {
        return parts == null ? null : TextUtils.join(delimiter, parts);
    }
}
