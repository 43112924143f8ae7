/*
 * Butter Knife binder that fills DestinationsDialogFragment's four annotated view fields from an
 * inflated view and clears them again. bind looks up each id as required, so a layout missing any
 * of them makes binding fail. unbind sets the fields back to null.
 */
package com.zalnetix.virginholidays.ui.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;

public class DestinationsDialogFragment$$ViewBinder<T extends com.zalnetix.virginholidays.ui.dialogs.DestinationsDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is absent; castView then checks the type of each field in
   * turn.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.region_destinations_hide, "field 'mHideButton'");
    target.mHideButton = finder.castView(view, R.id.region_destinations_hide, "field 'mHideButton'");
    view = finder.findRequiredView(source, R.id.region_destinations_cta_container, "field 'mCTAContainer'");
    target.mCTAContainer = finder.castView(view, R.id.region_destinations_cta_container, "field 'mCTAContainer'");
    view = finder.findRequiredView(source, R.id.region_destinations_quick_return, "field 'mQuickReturnView'");
    target.mQuickReturnView = finder.castView(view, R.id.region_destinations_quick_return, "field 'mQuickReturnView'");
  }

  /**
   * After unbinding, every bound field is null, so code running after the view is destroyed must
   * not dereference them.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.mHideButton = null;
    target.mCTAContainer = null;
    target.mQuickReturnView = null;
  }
}
