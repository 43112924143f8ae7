/*
 * Binds seven views of RegionFragment's layout to its package-visible fields by id, and sets them
 * back to null on unbind. findRequiredView fails when an id is missing from the inflated view. The
 * quoted field name goes into that error message.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;

public class RegionFragment$$ViewBinder<T extends RegionFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up in source, then cast to the type of the target field. A view of the wrong
   * type fails at the cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.region_content, "field 'mContentContainer'");
    target.mContentContainer = finder.castView(view, R.id.region_content, "field 'mContentContainer'");
    view = finder.findRequiredView(source, R.id.region_background, "field 'mBackgroundView'");
    target.mBackgroundView = finder.castView(view, R.id.region_background, "field 'mBackgroundView'");
    view = finder.findRequiredView(source, R.id.region_image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.region_image, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.region_name, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.region_name, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.region_short_description, "field 'mShortDescriptionView'");
    target.mShortDescriptionView = finder.castView(view, R.id.region_short_description, "field 'mShortDescriptionView'");
    view = finder.findRequiredView(source, R.id.region_description, "field 'mDescriptionView'");
    target.mDescriptionView = finder.castView(view, R.id.region_description, "field 'mDescriptionView'");
    view = finder.findRequiredView(source, R.id.region_destinations, "field 'mDestinationsButton'");
    target.mDestinationsButton = finder.castView(view, R.id.region_destinations, "field 'mDestinationsButton'");
  }

  /**
   * After this the fields are null, so code that runs later, such as the dialog listeners in
   * RegionFragment, has to check them before use.
   */
  @Override public void unbind(T target) {
    target.mContentContainer = null;
    target.mBackgroundView = null;
    target.mImageView = null;
    target.mNameView = null;
    target.mShortDescriptionView = null;
    target.mDescriptionView = null;
    target.mDestinationsButton = null;
  }
}
