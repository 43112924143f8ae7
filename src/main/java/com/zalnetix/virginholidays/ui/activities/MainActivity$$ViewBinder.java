/*
 * Fills MainActivity's content and drawer fields from the bound view hierarchy, and nulls both
 * again on unbind.
 */
package com.zalnetix.virginholidays.ui.activities;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup must find its id in source; the quoted field text names the field in the error
    // when the view is missing or cannot be cast.
    view = finder.findRequiredView(source, android.R.id.content, "field 'mContentView'");
    target.mContentView = finder.castView(view, android.R.id.content, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
  }

  @Override public void unbind(T target) {
    target.mContentView = null;
    target.mDrawerLayout = null;
  }
}
