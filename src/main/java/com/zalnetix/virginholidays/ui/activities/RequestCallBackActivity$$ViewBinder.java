/*
 * Connects each view field of RequestCallBackActivity to its view in the layout and later clears
 * them again. bind looks up every field's view id in source through the finder and then casts the
 * view to the field's declared type. The field descriptions in quotes only feed the finder's error
 * messages. unbind nulls exactly the seventeen fields that bind sets. ButterKnife.bind(this) in
 * the activity's onCreate must run before any of these fields is read, or they are still null.
 */
package com.zalnetix.virginholidays.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;

// Generated code from Butter Knife. Do not modify!
public class RequestCallBackActivity$$ViewBinder<T extends RequestCallBackActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each of the seventeen fields is set by a lookup followed by a cast. The bound T lets a
   * subclass of the activity reuse this binder. A required view that is absent from source, or one
   * of the wrong type, stops binding with an error that names the quoted field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each pair of lines must keep the lookup directly
    // before its matching cast.
    View view;
    // The same view id is passed to both findRequiredView and castView so that either failure
    // reports the same id and field.
    view = finder.findRequiredView(source, R.id.request_callback_content_container, "field 'mContentContainer'");
    target.mContentContainer = finder.castView(view, R.id.request_callback_content_container, "field 'mContentContainer'");
    view = finder.findRequiredView(source, R.id.request_callback_heading, "field 'mHeadingView'");
    target.mHeadingView = finder.castView(view, R.id.request_callback_heading, "field 'mHeadingView'");
    view = finder.findRequiredView(source, R.id.request_callback_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.request_callback_title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.request_callback_first_name, "field 'mFirstNameView'");
    target.mFirstNameView = finder.castView(view, R.id.request_callback_first_name, "field 'mFirstNameView'");
    view = finder.findRequiredView(source, R.id.request_callback_last_name, "field 'mLastNameView'");
    target.mLastNameView = finder.castView(view, R.id.request_callback_last_name, "field 'mLastNameView'");
    view = finder.findRequiredView(source, R.id.request_callback_phone_number, "field 'mPhoneNumberView'");
    target.mPhoneNumberView = finder.castView(view, R.id.request_callback_phone_number, "field 'mPhoneNumberView'");
    view = finder.findRequiredView(source, R.id.request_callback_house_number, "field 'mHouseNumberView'");
    target.mHouseNumberView = finder.castView(view, R.id.request_callback_house_number, "field 'mHouseNumberView'");
    view = finder.findRequiredView(source, R.id.request_callback_postcode, "field 'mPostCodeView'");
    target.mPostCodeView = finder.castView(view, R.id.request_callback_postcode, "field 'mPostCodeView'");
    view = finder.findRequiredView(source, R.id.request_callback_message, "field 'mMessageView'");
    target.mMessageView = finder.castView(view, R.id.request_callback_message, "field 'mMessageView'");
    view = finder.findRequiredView(source, R.id.request_callback_store_container, "field 'mStoreContainer'");
    target.mStoreContainer = finder.castView(view, R.id.request_callback_store_container, "field 'mStoreContainer'");
    view = finder.findRequiredView(source, R.id.request_callback_store_label, "field 'mStoreLabelView'");
    target.mStoreLabelView = finder.castView(view, R.id.request_callback_store_label, "field 'mStoreLabelView'");
    view = finder.findRequiredView(source, R.id.request_callback_store, "field 'mStoreView'");
    target.mStoreView = finder.castView(view, R.id.request_callback_store, "field 'mStoreView'");
    view = finder.findRequiredView(source, R.id.request_callback_agree, "field 'mAgreeCheckBox'");
    target.mAgreeCheckBox = finder.castView(view, R.id.request_callback_agree, "field 'mAgreeCheckBox'");
    view = finder.findRequiredView(source, R.id.request_callback_agree_label, "field 'mAgreeLabelView'");
    target.mAgreeLabelView = finder.castView(view, R.id.request_callback_agree_label, "field 'mAgreeLabelView'");
    view = finder.findRequiredView(source, R.id.request_callback_marketing_consent, "field 'mMarketingConsentCheckBox'");
    target.mMarketingConsentCheckBox = finder.castView(view, R.id.request_callback_marketing_consent, "field 'mMarketingConsentCheckBox'");
    view = finder.findRequiredView(source, R.id.request_callback_marketing_consent_label, "field 'mMarketingConsentLabel'");
    target.mMarketingConsentLabel = finder.castView(view, R.id.request_callback_marketing_consent_label, "field 'mMarketingConsentLabel'");
    view = finder.findRequiredView(source, R.id.request_callback_send, "field 'mSendButton'");
    target.mSendButton = finder.castView(view, R.id.request_callback_send, "field 'mSendButton'");
  }

  /**
   * Nulls the same fields that bind assigns, so the activity holds no view references after
   * unbinding. Reading a field after this call yields null.
   */
  @Override public void unbind(T target) {
    target.mContentContainer = null;
    target.mHeadingView = null;
    target.mTitleView = null;
    target.mFirstNameView = null;
    target.mLastNameView = null;
    target.mPhoneNumberView = null;
    target.mHouseNumberView = null;
    target.mPostCodeView = null;
    target.mMessageView = null;
    target.mStoreContainer = null;
    target.mStoreLabelView = null;
    target.mStoreView = null;
    target.mAgreeCheckBox = null;
    target.mAgreeLabelView = null;
    target.mMarketingConsentCheckBox = null;
    target.mMarketingConsentLabel = null;
    target.mSendButton = null;
  }
}
