/*
 * Lists regions in a swipe-to-refresh list. Unlike offers, the expiry check runs in the load
 * callback, after the stored data is shown: each load calls refreshRegionsIfNeeded, which
 * refreshes when the list is null, empty or expired. hasPerformedRefresh is set when a refresh
 * finishes, whether it succeeds or fails. From then on, loads no longer start refreshes, while
 * pull-to-refresh still works. Tapping a row passes its region to dispatchRegionSelected.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.adapters.RegionsAdapter;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.fetcher.net.SyncHelper;
import com.zalnetix.virginholidays.fetcher.net.VirginHolidaysClient;
import com.zalnetix.virginholidays.utils.Dimens;

import java.util.List;

public class RegionsFragment extends AbstractSwipeListFragment<Region> {

	// region Constants
	private static final String TAG = "RegionsFragment";

	// endregion

	// region Fields
	boolean refreshInProgress = false;
	/**
	 * Becomes true after the first refresh finishes, on success or error, and turns off automatic
	 * refreshes from later loads.
	 */
	boolean hasPerformedRefresh = false;

	// endregion

	// region Construction / Lifecycle

	public RegionsFragment() {
		Log.i(TAG, "[RegionsFragment]");
	}

	public static RegionsFragment newInstance() {
		return new RegionsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "[onCreate]");
		loadRegions();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Together with the lines below this gives white 4dp gaps on a dark background, no press
		// highlight and no divider after the footer.
		view.setBackgroundColor(getColor(R.color.background_window_dark));

		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setDivider(new ColorDrawable(Color.WHITE));
		mListView.setDividerHeight((int) Dimens.dpToPx(getContext(), 4));
		mListView.setFooterDividersEnabled(false);

		// Track
		trackScreen("Regions");
	}

	// endregion

	// region Methods
	@Override
	protected ArrayAdapter<Region> createAdapter(Context context, List<Region> data) {
		return new RegionsAdapter(context, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Region region = (Region) parent.getItemAtPosition(position);
		if (region != null) {
			dispatchRegionSelected(region);
		}
	}

	@Override
	public void onRefresh() {
		refreshRegions();
	}

	// endregion

	// region Refreshing
	private void loadRegions() {
		Log.i(TAG, "[loadRegions]");

		VirginHolidays.regions(new ModelHelper.Callback<List<Region>>() {

			@Override
			public void success(List<Region> data) {
				setData(data);
				refreshRegionsIfNeeded(data);
			}

			@Override
			public void error(String errorMessage) {
				toast(errorMessage);
			}
		});
	}

	private void refreshRegionsIfNeeded(List<Region> data) {
		Log.i(TAG, "[refreshRegionsIfNeeded]");

		if (!hasPerformedRefresh) {
			// If a first load returns three unexpired regions, nothing happens. If it returns [],
			// a refresh runs, and the reload after success skips this block even if the list is
			// still empty, so it cannot loop.
			if (data == null || data.size() == 0 || SyncHelper.hasRefreshExpired(Region.class)) {
				Logger.i(TAG, "[refreshRegionsIfNeeded] Refresh needed!");

				// If there aren't any items, or they're out of date, perform a new refresh
				onRefresh();
			}
		}
	}

	private void refreshRegions() {
		Log.i(TAG, "[refreshRegions]");

		// As in the offers list, the indicator is set even when a request is already running, and
		// no second request is sent.
		setRefreshing(true);
		if (!refreshInProgress) {
			refreshInProgress = true;

			VirginHolidays.refreshRegions(new VirginHolidaysClient.SyncCallback() {
				@Override
				public void success() {
					setRefreshing(false);
					hasPerformedRefresh = true;
					refreshInProgress = false;

					// The list is refilled from the store, and the next refreshRegionsIfNeeded
					// call sees hasPerformedRefresh set.
					loadRegions();
				}

				@Override
				public void error(String errorMessage) {
					setRefreshing(false);
					toast(errorMessage);
					// Marking the refresh as done on failure too means later loads do not retry it
					// automatically. Only a pull does.
					hasPerformedRefresh = true;
					refreshInProgress = false;
				}
			});
		}
	}

	// endregion
}
