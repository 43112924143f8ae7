/*
 * Looks up four views by id in the source given to bind and stores them, cast to each field's
 * declared type, in the target StoresFragment's fields; findRequiredView fails with the quoted
 * field description when an id is missing from the layout. unbind sets the same four fields back
 * to null, so the fragment keeps no references to views once its layout is gone.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class StoresFragment$$ViewBinder<T extends StoresFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each lookup; the casts to the field types happen in castView, so a view of the
    // wrong class fails there.
    View view;
    view = finder.findRequiredView(source, R.id.stores_list_container, "field 'mStoresListContainer'");
    target.mStoresListContainer = finder.castView(view, R.id.stores_list_container, "field 'mStoresListContainer'");
    view = finder.findRequiredView(source, R.id.stores_list_title, "field 'mStoresListTitleView'");
    target.mStoresListTitleView = finder.castView(view, R.id.stores_list_title, "field 'mStoresListTitleView'");
    view = finder.findRequiredView(source, R.id.stores_list, "field 'mStoresListView'");
    target.mStoresListView = finder.castView(view, R.id.stores_list, "field 'mStoresListView'");
    view = finder.findRequiredView(source, R.id.stores_sliding_list, "field 'mSlidingPanel'");
    target.mSlidingPanel = finder.castView(view, R.id.stores_sliding_list, "field 'mSlidingPanel'");
  }

  /**
   * Clears exactly the fields bind set, in the same set of four.
   */
  @Override
  public void unbind(T target) {
    target.mStoresListContainer = null;
    target.mStoresListTitleView = null;
    target.mStoresListView = null;
    target.mSlidingPanel = null;
  }
}
