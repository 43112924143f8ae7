/*
 * Single hook for back presses, answered through a boolean result.
 */
package com.zalnetix.virginholidays.ui;

public interface OnBackPressedListener {

    boolean onBackPressed();

}
