/*
 * Works out how much space the status bar, navigation bar and app toolbar take, and applies it as
 * padding, or as a spinner offset for swipe-refresh layouts, so content can sit under translucent
 * system bars. Bar heights come from platform dimension resources looked up by name through Utils.
 * Translucency comes from theme attributes and is always false before KitKat. addStatusBarTint
 * separately paints a colorPrimaryDark view over the status bar area.
 */
package com.zalnetix.virginholidays.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnetix.virginholidays.R;

public class SystemBarUtils {

    private static final String TAG = "SystemBarUtils";

    public static void addStatusBarTint(Activity activity) {

        // bottom-up approach by adding a new view over everything
        ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();

        Log.i(TAG, "[addStatusBarTint] " + decorViewGroup.getClass().getSimpleName());

        View statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity),
                Gravity.TOP);
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setBackgroundColor(getStatusBarColor(activity));

        // The view is added as the last child of the decor view, so it draws on top of the window
        // content. It is pinned to the top with the status bar height.
        decorViewGroup.addView(statusBarTintView);
    }

    public static void setInsets(View view) {
        setInsets(view, true);
    }

    /**
     * Overwrites the top and bottom padding but keeps left and right. Null views are ignored.
     */
    public static void setInsets(View view, boolean withActionBar) {

        if (view == null)
            return;

        Context context = view.getContext();

        // For example, a translucent status bar of 63 px plus a 168 px toolbar gives 231 px.
        int top = getPixelInsetTop(context, withActionBar);

        // For a SwipeRefreshLayout only the refresh spinner is moved, starting at 0 and settling
        // 30 px below the inset (261 px for a 231 px inset); its padding is left alone.
        if (view instanceof SwipeRefreshLayout)
            ((SwipeRefreshLayout) view).setProgressViewOffset(true, 0, top + 30);
        else {
            int bottom = isNavigationTranslucent(context) ? getNavigationBarHeight(context) : 0;
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), bottom);
            view.setFitsSystemWindows(true);

            // Turning off clipping to padding lets scrolling content draw into the padded areas
            // under the bars.
            if (view instanceof ViewGroup)
                ((ViewGroup) view).setClipToPadding(false);
        }
    }

    public static int getPixelInsetTop(Context context) {
        return getPixelInsetTop(context, true);
    }

    public static int getPixelInsetTop(Context context, boolean withActionBar) {

        int top = isStatusBarTranslucent(context) ? getStatusBarHeight(context) : 0;
        top += withActionBar ? getActionBarHeight(context) : 0;

        return top;
    }

    public static int getPixelInsetBottom(Context context) {
        return isNavigationTranslucent(context) ? getNavigationBarHeight(context) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        // Returns 0 when the platform defines no such dimension.
        return Utils.getDimensionPixelSize(context, "status_bar_height", "dimen", "android");
    }

    public static int getActionBarHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
    }

    public static int getNavigationBarHeight(Context context) {
        return Utils.getDimensionPixelSize(context, "navigation_bar_height", "dimen", "android");
    }

    public static int getStatusBarColor(Context context) {
        return Utils.getStyledAttributeColor(context, R.attr.colorPrimaryDark);
    }

    public static boolean isActionBarTranslucent(Context context) {
        return Utils.getStyledAttributeBoolean(context, android.R.attr.windowActionBarOverlay);
    }

    public static boolean isStatusBarTranslucent(Context context) {
        // Before KitKat, translucent bars are treated as off without reading the theme.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? false : Utils.getStyledAttributeBoolean(context, android.R.attr.windowTranslucentStatus);
    }

    public static boolean isNavigationTranslucent(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? false : Utils.getStyledAttributeBoolean(context, android.R.attr.windowTranslucentNavigation);
    }
}
