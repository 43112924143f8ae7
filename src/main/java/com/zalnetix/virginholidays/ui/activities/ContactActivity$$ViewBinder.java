/*
 * Fills ContactActivity's six view fields by id from the given source. Each lookup uses
 * findRequiredView, so a missing id fails with an error naming the field. castView converts each
 * view to the field's declared type, so the call-to-action container must be a FrameLayout, the
 * content any ViewGroup and the three social entries Buttons. unbind clears every field so the
 * activity stops referring to its views.
 */
package com.zalnetix.virginholidays.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;

public class ContactActivity$$ViewBinder<T extends ContactActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.contact_title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.contact_cta_container, "field 'mCTAContainer'");
    target.mCTAContainer = finder.castView(view, R.id.contact_cta_container, "field 'mCTAContainer'");
    view = finder.findRequiredView(source, R.id.contact_content, "field 'mContentContainer'");
    target.mContentContainer = finder.castView(view, R.id.contact_content, "field 'mContentContainer'");
    view = finder.findRequiredView(source, R.id.contact_social_facebook, "field 'mFacebookButton'");
    target.mFacebookButton = finder.castView(view, R.id.contact_social_facebook, "field 'mFacebookButton'");
    view = finder.findRequiredView(source, R.id.contact_social_twitter, "field 'mTwitterButton'");
    target.mTwitterButton = finder.castView(view, R.id.contact_social_twitter, "field 'mTwitterButton'");
    view = finder.findRequiredView(source, R.id.contact_social_instagram, "field 'mInstagramButton'");
    target.mInstagramButton = finder.castView(view, R.id.contact_social_instagram, "field 'mInstagramButton'");
  }

  /**
   * Nulls the same six fields that bind sets; any new bound field has to be handled in both
   * methods.
   */
  @Override public void unbind(T target) {
    target.mTitleView = null;
    target.mCTAContainer = null;
    target.mContentContainer = null;
    target.mFacebookButton = null;
    target.mTwitterButton = null;
    target.mInstagramButton = null;
  }
}
