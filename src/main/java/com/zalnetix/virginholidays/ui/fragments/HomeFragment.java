/*
 * The home screen fragment. It inflates the home layout, wires both buttons to its own click
 * handler and sets their fonts and the heading's font. A click either hands the MojoMatcher choice
 * on through the base fragment or opens the call-back activity.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.ui.activities.RequestCallBackActivity;
import com.zalnetix.virginholidays.utils.Font;

/**
 * The home page: a heading and the buttons for MojoMatcher and the call-back request, which no
 * other screen opens.
 */
public class HomeFragment extends AbstractFragment implements View.OnClickListener {

    private static final String TAG = "HomeFragment";

    /**
     * Takes no arguments, so nothing needs to be kept across recreation.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both buttons share one listener; onClick tells them apart by view id.
        view.findViewById(R.id.home_mojo_matcher).setOnClickListener(this);
        view.findViewById(R.id.home_call_back).setOnClickListener(this);

        Font.bebasNeueBold(view.findViewById(R.id.home_title));
        Font.focoLight(view.findViewById(R.id.home_mojo_matcher), view.findViewById(R.id.home_call_back));

        // Called each time the view is created, so it runs again when the fragment's view is
        // rebuilt.
        trackScreen("Home");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_mojo_matcher:
                dispatchMojoMatcherSelected();
                break;
            case R.id.home_call_back:
                // A click can arrive after the fragment has left its activity; then nothing is
                // opened.
                if (getActivity() != null) {
                    RequestCallBackActivity.show(getActivity());
                }
                break;
        }
    }
}
