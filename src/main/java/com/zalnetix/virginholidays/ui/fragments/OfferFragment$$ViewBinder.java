/*
 * Wires the offer screen's layout views into an OfferFragment's fields. bind finds each required
 * view by resource id in the source, casts it to the field's type and assigns it. unbind sets the
 * same seven fields back to null. bind has to run after the layout is inflated, because
 * findRequiredView throws when an id is missing, naming the quoted field in its message.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;

public class OfferFragment$$ViewBinder<T extends OfferFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair sets an independent field, so their order has no effect.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.offer_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.offer_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.offer_image_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.offer_image_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.offer_image_pager_indicator, "field 'mViewPagerIndicator'");
    target.mViewPagerIndicator = finder.castView(view, R.id.offer_image_pager_indicator, "field 'mViewPagerIndicator'");
    view = finder.findRequiredView(source, R.id.offer_destination, "field 'mDestinationView'");
    target.mDestinationView = finder.castView(view, R.id.offer_destination, "field 'mDestinationView'");
    view = finder.findRequiredView(source, R.id.offer_hotel, "field 'mHotelView'");
    target.mHotelView = finder.castView(view, R.id.offer_hotel, "field 'mHotelView'");
    view = finder.findRequiredView(source, R.id.offer_price, "field 'mPriceView'");
    target.mPriceView = finder.castView(view, R.id.offer_price, "field 'mPriceView'");
    view = finder.findRequiredView(source, R.id.offer_details, "field 'mDetailsView'");
    target.mDetailsView = finder.castView(view, R.id.offer_details, "field 'mDetailsView'");
  }

  /**
   * After unbind the fragment holds no views from the old hierarchy. Touching these fields before
   * the next bind sees null.
   */
  @Override public void unbind(T target) {
    target.mContainer = null;
    target.mViewPager = null;
    target.mViewPagerIndicator = null;
    target.mDestinationView = null;
    target.mHotelView = null;
    target.mPriceView = null;
    target.mDetailsView = null;
  }
}
