/*
 * Fills MojoMatcherActivity's frame and web view fields from the bound view hierarchy and nulls
 * them on unbind, so the activity stops referencing its views.
 */
package com.zalnetix.virginholidays.ui.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;

public class MojoMatcherActivity$$ViewBinder<T extends MojoMatcherActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookups: a missing id stops binding with an error naming the field.
    view = finder.findRequiredView(source, R.id.mojomatcher_content, "field 'mContentView'");
    target.mContentView = finder.castView(view, R.id.mojomatcher_content, "field 'mContentView'");
    view = finder.findRequiredView(source, R.id.mojomatcher_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.mojomatcher_webview, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mContentView = null;
    target.mWebView = null;
  }
}
