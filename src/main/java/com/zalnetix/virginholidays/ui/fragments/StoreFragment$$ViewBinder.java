/*
 * Binds StoreFragment's view fields to views in the inflated layout, and clears them again. bind
 * lets the superclass bind its fields first. Then, for each view id, it asks the finder for a
 * required view and casts it to the field's type, passing a field description that is used in
 * error messages. unbind clears the superclass fields and then nulls every field set here, so the
 * fragment keeps no references to a destroyed view hierarchy. The fields can only be used between
 * a bind and the matching unbind.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;

public class StoreFragment$$ViewBinder<T extends StoreFragment> extends AbstractListFragment$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The superclass fields are bound before this class's fields. A required id that is
        // missing from the layout makes ButterKnife fail here rather than leave a field null.
        super.bind(finder, target, source);

        // One local variable is reused for each lookup. Each pair of lines finds the view, then
        // casts it to the declared field type.
        View view;
        view = finder.findRequiredView(source, R.id.name, "field 'mNameView'");
        target.mNameView = finder.castView(view, R.id.name, "field 'mNameView'");
        view = finder.findRequiredView(source, R.id.location, "field 'mLocationView'");
        target.mLocationView = finder.castView(view, R.id.location, "field 'mLocationView'");
        view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
        target.mListContainer = finder.castView(view, R.id.list_container, "field 'mListContainer'");
        view = finder.findRequiredView(source, R.id.actions_container, "field 'mActionsContainer'");
        target.mActionsContainer = finder.castView(view, R.id.actions_container, "field 'mActionsContainer'");
        view = finder.findRequiredView(source, R.id.action_opening_times, "field 'mOpeningTimesButton'");
        target.mOpeningTimesButton = finder.castView(view, R.id.action_opening_times, "field 'mOpeningTimesButton'");
        view = finder.findRequiredView(source, R.id.action_directions, "field 'mDirectionsButton'");
        target.mDirectionsButton = finder.castView(view, R.id.action_directions, "field 'mDirectionsButton'");
        view = finder.findRequiredView(source, R.id.action_call, "field 'mCallButton'");
        target.mCallButton = finder.castView(view, R.id.action_call, "field 'mCallButton'");
        view = finder.findRequiredView(source, R.id.action_appointment, "field 'mAppointmentButton'");
        target.mAppointmentButton = finder.castView(view, R.id.action_appointment, "field 'mAppointmentButton'");
    }

    @Override public void unbind(T target) {
        // Mirrors bind: the superclass fields are released first, then each field assigned in bind
        // is set to null.
        super.unbind(target);

        target.mNameView = null;
        target.mLocationView = null;
        target.mViewPager = null;
        target.mListContainer = null;
        target.mActionsContainer = null;
        target.mOpeningTimesButton = null;
        target.mDirectionsButton = null;
        target.mCallButton = null;
        target.mAppointmentButton = null;
    }
}
