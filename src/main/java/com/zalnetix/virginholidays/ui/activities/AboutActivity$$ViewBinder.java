/*
 * Fills AboutActivity's title and text views by looking up their ids in the given source.
 * findRequiredView fails when a view is missing, and the quoted field name labels that error.
 * unbind sets both fields back to null.
 */
package com.zalnetix.virginholidays.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.about_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.about_title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.about_text, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.about_text, "field 'mTextView'");
  }

  @Override public void unbind(T target) {
    target.mTitleView = null;
    target.mTextView = null;
  }
}
