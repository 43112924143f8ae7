/*
 * Shows one region's name, descriptions and picture, and opens a destinations dialog from a
 * button. It is built from a Region or from an id. The id path loads the region through
 * VirginHolidays.region and then goes through the same setRegion(Region). populateViews runs both
 * when the view is created and when the region is set, and does nothing until both are ready, so
 * whichever happens second fills the views. The dialog is created in setRegion, so the button does
 * nothing until the region is known.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.entities.Image;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.ui.HtmlTagHandler;
import com.zalnetix.virginholidays.ui.dialogs.DestinationsDialogFragment;
import com.zalnetix.virginholidays.ui.views.BlurredPicassoImageView;
import com.zalnetix.virginholidays.ui.views.RatioImageView;
import com.zalnetix.virginholidays.utils.Font;
import com.zalnetix.virginholidays.utils.SystemBarUtils;

public class RegionFragment extends AbstractFragment implements View.OnClickListener {

	// region Constants
	private static final String TAG = "RegionFragment";

	// endregion

	// region Fields
	@Bind(R.id.region_content)
	ViewGroup mContentContainer;

	@Bind(R.id.region_background)
	BlurredPicassoImageView mBackgroundView;

	@Bind(R.id.region_image)
	RatioImageView mImageView;

	@Bind(R.id.region_name)
	TextView mNameView;

	@Bind(R.id.region_short_description)
	TextView mShortDescriptionView;

	@Bind(R.id.region_description)
	TextView mDescriptionView;

	@Bind(R.id.region_destinations)
	ImageButton mDestinationsButton;

	/**
	 * mRegion is null until setRegion(Region) runs. mRegionId can be set earlier, by the id
	 * constructor.
	 */
	protected Region mRegion;
	protected Integer mRegionId;

	/**
	 * Created once per setRegion call and reused on every button tap.
	 */
	DestinationsDialogFragment mRegionDestinationsDialog;

	// endregion

	// region Construction / Lifecycle

	public static RegionFragment newInstance(Integer regionId) {
		// setRegion starts loading at once, before the fragment is attached, so the result may
		// arrive before the views exist.
		RegionFragment fragment = new RegionFragment();
		fragment.setRegion(regionId);
		return fragment;
	}

	public static RegionFragment newInstance(Region region) {
		RegionFragment fragment = new RegionFragment();
		fragment.setRegion(region);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_region, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ButterKnife.bind(this, view);

		// Listeners
		mDestinationsButton.setOnClickListener(this);

		// Fonts
		Font.bebasNeueBold(mNameView);
		Font.foco(mShortDescriptionView);
		Font.foco(mDescriptionView);

		// Populate
		populateViews();

		// System Bars
		SystemBarUtils.setInsets(mContentContainer);
	}

	// endregion

	// region Methods
	private void populateViews() {
		if (isViewLoaded() && mRegion != null) {
			mNameView.setText(mRegion.getName());
			// A missing short description is set to empty text, and the line below also hides its
			// view.
			mShortDescriptionView.setText(mRegion.hasShortDescription() ? mRegion.getShortDescription() : "");
			// The description is parsed as HTML, with HtmlTagHandler handling tags that Html does
			// not support. A missing description renders as empty text.
			mDescriptionView.setText(Html.fromHtml((mRegion.hasDescription() ? mRegion.getDescription() : ""), null, new HtmlTagHandler()));

			mShortDescriptionView.setVisibility(mRegion.hasShortDescription() ? View.VISIBLE : View.GONE);

			// The same thumbnail feeds both the sharp image and the blurred background. With no
			// thumbnail both views keep what they had.
			Image image = mRegion.getThumbPhone();
			if (image != null) {
				mImageView.setImageUrl(image.getUrl());
				mBackgroundView.setImageUrl(image.getUrl());
			}
		}
	}

	// endregion

	// region Data
	protected void setRegion(Integer regionId) {
		// The id must not be null, because loadRegion takes an int and unboxes it.
		mRegionId = regionId;

		loadRegion(mRegionId);
	}

	protected void setRegion(Region region) {
		mRegion = region;
		// region must not be null, because its id is read here.
		mRegionId = region.getId();
		mRegionDestinationsDialog = DestinationsDialogFragment.newInstance(region);

		populateViews();
		// The screen is tracked only once the region, and so its name, is known.
		trackScreen("Region: " + region.getName());
	}

	private void loadRegion(int id) {
		VirginHolidays.region(id, new ModelHelper.Callback<Region>() {
			@Override
			public void success(Region model) {
				setRegion(model);
			}

			@Override
			public void error(String errorMessage) {
				toast(errorMessage);
			}
		});
	}

	// endregion

	// region Dialog
	private void showRegionDestinations() {
		// isAdded stops a second tap from showing the same dialog instance while it is already up.
		if (mRegionDestinationsDialog != null && !mRegionDestinationsDialog.isAdded()) {
			mRegionDestinationsDialog.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showDestinationsButton();
						}
					});

			mRegionDestinationsDialog.setOnDismissListener(
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							showDestinationsButton();
						}
					});

			// Shown in the child fragment manager, so the dialog is tied to this fragment.
			mRegionDestinationsDialog.show(getChildFragmentManager(), "regionDestinationsFragment");
		}

		// The null checks are needed because unbind clears the button. The cancel and dismiss
		// listeners fade the button back in, so it stays until the region has its dialog.
		if (mDestinationsButton != null && mRegionDestinationsDialog != null) {
			mDestinationsButton.animate().alpha(0).start();
		}
	}

	private void showDestinationsButton() {
		// The button may already be unbound when the dialog closes after the view is gone.
		if (mDestinationsButton != null) {
			mDestinationsButton.animate().alpha(1).start();
		}
	}

	// endregion

	@Override
	public void onClick(View view) {
		// Only the destinations button is handled; other ids are ignored.
		switch (view.getId()) {
			case R.id.region_destinations:
				showRegionDestinations();
				break;
		}
	}
}
