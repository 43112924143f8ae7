/*
 * Binds the two views of AbstractListFragment and clears them on unbind. The container is looked
 * up as optional, so a layout without list_container leaves mListContainer null. The list with
 * android.R.id.list is required, and its absence fails during bind.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;

// Generated code from Butter Knife. Do not modify!
public class AbstractListFragment$$ViewBinder<T extends com.zalnetix.virginholidays.ui.fragments.AbstractListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.list_container, null);
    target.mListContainer = (FrameLayout) finder.castView(view, R.id.list_container, "field 'mListContainer'");
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, android.R.id.list, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    // Both fields are null after unbind, so any later use must check for null first.
    target.mListContainer = null;
    target.mListView = null;
  }
}
