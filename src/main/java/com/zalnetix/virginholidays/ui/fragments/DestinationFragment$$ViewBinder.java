/*
 * Wires the destination screen's layout views into a DestinationFragment's fields. bind looks up
 * each required view by resource id in the given source, casts it to the field's type and assigns
 * it. unbind clears the same seven fields to null. bind has to run after the layout is inflated,
 * because findRequiredView throws when an id is missing from the source. The quoted field name is
 * what the finder reports in that failure.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;

public class DestinationFragment$$ViewBinder<T extends DestinationFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view is reused for every lookup-and-cast pair. Each pair sets an independent field,
   * so the order of the pairs has no effect.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.destination_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.destination_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.destination_cta_container, "field 'mCTAContainer'");
    target.mCTAContainer = finder.castView(view, R.id.destination_cta_container, "field 'mCTAContainer'");
    view = finder.findRequiredView(source, R.id.destination_image_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.destination_image_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.destination_image_pager_indicator, "field 'mViewPagerIndicator'");
    target.mViewPagerIndicator = finder.castView(view, R.id.destination_image_pager_indicator, "field 'mViewPagerIndicator'");
    view = finder.findRequiredView(source, R.id.destination_background, "field 'mBackgroundView'");
    target.mBackgroundView = finder.castView(view, R.id.destination_background, "field 'mBackgroundView'");
    view = finder.findRequiredView(source, R.id.destination_name, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.destination_name, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.destination_description, "field 'mDescriptionView'");
    target.mDescriptionView = finder.castView(view, R.id.destination_description, "field 'mDescriptionView'");
  }

  /**
   * Dropping these references stops the fragment from holding a destroyed view hierarchy. Any use
   * of the fields before the next bind sees null.
   */
  @Override public void unbind(T target) {
    target.mContainer = null;
    target.mCTAContainer = null;
    target.mViewPager = null;
    target.mViewPagerIndicator = null;
    target.mBackgroundView = null;
    target.mNameView = null;
    target.mDescriptionView = null;
  }
}
