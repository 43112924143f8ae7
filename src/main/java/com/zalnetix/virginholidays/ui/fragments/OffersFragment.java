/*
 * Shows stored offers in a swipe-to-refresh list and fetches fresh ones from the network when
 * needed. On creation it loads offers from the store and, separately, starts a network refresh if
 * SyncHelper reports the offers as expired. A successful refresh sets hasPerformedRefresh and
 * reloads from the store, so the list is always refilled from stored data, not from the network
 * reply. The refreshInProgress flag stops overlapping refreshes from sending a second request.
 * Tapping a row passes its offer to dispatchOfferSelected.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.adapters.OffersAdapter;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.fetcher.net.SyncHelper;
import com.zalnetix.virginholidays.fetcher.net.VirginHolidaysClient;
import com.zalnetix.virginholidays.utils.Dimens;
import com.zalnetix.virginholidays.utils.Drawables;
import com.zalnetix.virginholidays.utils.Font;
import com.zalnetix.virginholidays.utils.Views;

import java.util.List;

public class OffersFragment extends AbstractSwipeListFragment<Offer> {

	// region Constants
	private static final String TAG = "OffersFragment";

	// endregion

	// region Fields

	boolean refreshInProgress = false;
	/**
	 * Set only after a successful refresh, so an empty store triggers at most one automatic
	 * refresh instead of looping load, refresh, load. refreshInProgress above is true only while a
	 * request is outstanding.
	 */
	boolean hasPerformedRefresh = false;

	// endregion

	// region Construction / Lifecycle

	public static OffersFragment newInstance() {
		return new OffersFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both calls can reach refreshOffers, for example when the store is empty and the data has
		// also expired. The refreshInProgress guard lets only the first one send a request.
		loadOffers();
		refreshOffersIfNeeded();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set Background
		Views.setWindowBackgroundColor(view);
		trackScreen("Offers");

		// 16dp in pixels, used both as padding on all sides and as the divider height, so the gap
		// between rows matches the outer margin.
		int padding = (int) Dimens.dpToPx(getContext(), 16);
		view.setPadding(padding, padding, padding, padding);

		// Divider
		mListView.setDivider(getDrawable(R.color.background_window));
		mListView.setDividerHeight(padding);
	}

	// endregion

	// region Methods

	@Override
	protected ArrayAdapter<Offer> createAdapter(Context context, List<Offer> data) {
		return new OffersAdapter(context, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The null check skips positions with no offer behind them.
		Offer offer = (Offer) parent.getItemAtPosition(position);
		if (offer != null) {
			dispatchOfferSelected(offer);
		}
	}

	@Override
	public void onRefresh() {
		refreshOffers();
	}

	// endregion

	// region Refreshing
	private void loadOffers() {
		VirginHolidays.offers(new ModelHelper.Callback<List<Offer>>() {
			@Override
			public void success(List<Offer> data) {
				setData(data);

				// A null result always forces a refresh, but an empty list does so only before the
				// first successful refresh. For example, a first load returns [] and a refresh
				// runs; it succeeds with nothing stored, the reload returns [] again,
				// hasPerformedRefresh is now true, and no further refresh starts.
				if (data == null || (data.size() == 0 && !hasPerformedRefresh)) {
					// If there aren't any items, perform a new refresh
					onRefresh();
				}
			}

			@Override
			public void error(String errorMessage) {
				toast(errorMessage);
			}
		});
	}

	private void refreshOffersIfNeeded() {
		// Checked whatever the load returns, so stale but non-empty data is still refreshed.
		if (SyncHelper.hasRefreshExpired(Offer.class)) {
			Logger.i(TAG, "[refreshOffersIfNeeded] Out of date, refreshing!");

			refreshOffers();
		}
	}

	private void refreshOffers() {
		// The indicator is switched on even when a refresh is already running. A pull during a
		// refresh sends no new request, and the pending callback turns the indicator off.
		setRefreshing(true);

		if (!refreshInProgress) {
			refreshInProgress = true;

			VirginHolidays.refreshOffers(new VirginHolidaysClient.SyncCallback() {
				@Override
				public void success() {
					setRefreshing(false);
					hasPerformedRefresh = true;
					refreshInProgress = false;

					// Reads the refreshed data back from the store to update the list.
					loadOffers();
				}

				@Override
				public void error(String errorMessage) {
					// hasPerformedRefresh stays false here, so a later load that finds no offers
					// tries another refresh.
					setRefreshing(false);
					toast(errorMessage);
					refreshInProgress = false;
				}
			});
		}
	}

	@Override
	public View getEmptyView() {
		Log.i(TAG, "[getEmptyView]");

		// A new view is inflated on each call, with no parent so no layout params come from a
		// container.
		ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity())
											 .inflate(R.layout.partial_empty, null);

		TextView label = ButterKnife.findById(view, R.id.empty_label);
		ImageView icon = ButterKnife.findById(view, R.id.empty_icon);

		label.setText(R.string.offers_empty_label);
		icon.setImageResource(R.drawable.ic_offers);
		// Tints the icon drawable with the offer text colour after the image resource is set on
		// it.
		Drawables.setColourTint(getColor(R.color.offer_text), icon.getDrawable());

		Font.foco(label);

		return view;
	}
}
