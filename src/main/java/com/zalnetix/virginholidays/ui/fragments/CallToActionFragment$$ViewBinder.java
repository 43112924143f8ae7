/*
 * Binds the three call-to-action buttons of CallToActionFragment and clears them on unbind. Each
 * lookup is required, so a layout missing cta_find_a_store, cta_sales_centre or cta_web fails
 * during bind. Otherwise the fragment's onViewCreated would hit a null button when it sets click
 * listeners.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;

// Generated code from Butter Knife. Do not modify!
public class CallToActionFragment$$ViewBinder<T extends com.zalnetix.virginholidays.ui.fragments.CallToActionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cta_find_a_store, "field 'mFindAStoreButton'");
    target.mFindAStoreButton = (Button) finder.castView(view, R.id.cta_find_a_store, "field 'mFindAStoreButton'");
    view = finder.findRequiredView(source, R.id.cta_sales_centre, "field 'mSalesCentreButton'");
    target.mSalesCentreButton = (Button) finder.castView(view, R.id.cta_sales_centre, "field 'mSalesCentreButton'");
    view = finder.findRequiredView(source, R.id.cta_web, "field 'mWebButton'");
    target.mWebButton = (Button) finder.castView(view, R.id.cta_web, "field 'mWebButton'");
  }

  @Override public void unbind(T target) {
    // Once cleared, only code that checks isViewLoaded first, such as setButtonVisibilities,
    // avoids touching the null fields.
    target.mFindAStoreButton = null;
    target.mSalesCentreButton = null;
    target.mWebButton = null;
  }
}
