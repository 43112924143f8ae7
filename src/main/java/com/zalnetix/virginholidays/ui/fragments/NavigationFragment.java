/*
 * Builds the app's fixed navigation menu. In onCreate it creates items for home, destinations,
 * offers, stores, contact and about, in that order. Each item pairs a title string, an icon (none
 * for home) and a colour with an onClick that calls the matching dispatch method, and the list is
 * handed to setData. createAdapter wraps such a list in a NavigationAdapter. onItemClick fetches
 * the tapped item from the list's adapter and runs that item's own onClick, so each row carries
 * its own action and no position-based switch is needed.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.adapters.NavigationAdapter;
import com.zalnetix.virginholidays.ui.NavigationItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationFragment extends AbstractListFragment<NavigationItem> {
    private static final String TAG = "NavigationFragment";

    public static NavigationFragment newInstance() {
        return new NavigationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // List order is the order shown. Because each item holds its own action, reordering here
        // needs no change in onItemClick.
        List<NavigationItem> items = new ArrayList<>();
        // Home is the only item built with a null icon.
        items.add(new NavigationItem(getString(R.string.nav_home), null, getColor(R.color.nav_home)) {
                @Override
                public void onClick() {
                    dispatchHomeSelected();
                }
            }
        );
        items.add(new NavigationItem(getString(R.string.nav_destinations), getDrawable(R.drawable.ic_destinations), getColor(R.color.nav_destinations)) {
                @Override
                public void onClick() {
                    dispatchRegionsSelected();
                }
            }
        );
        items.add(new NavigationItem(getString(R.string.nav_offers), getDrawable(R.drawable.ic_offers), getColor(R.color.nav_offers)) {
                @Override
                public void onClick() {
                    dispatchOffersSelected();
                }
            }
        );
        items.add(new NavigationItem(getString(R.string.nav_stores), getDrawable(R.drawable.ic_action_find_a_store), getColor(R.color.nav_stores)) {
                @Override
                public void onClick() {
                    dispatchStoresSelected();
                }
            }
        );
        items.add(new NavigationItem(getString(R.string.nav_contact), getDrawable(R.drawable.ic_contact_us), getColor(R.color.nav_contact)) {
                @Override
                public void onClick() {
                    dispatchContactSelected();
                }
            }
        );
        items.add(new NavigationItem(getString(R.string.nav_about), getDrawable(R.drawable.ic_about), getColor(R.color.nav_about)) {
                @Override
                public void onClick() {
                    dispatchAboutSelected();
                }
            }
        );
        // Items are built once per fragment instance, in onCreate, where the string, drawable and
        // colour resources are read.
        setData(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected ArrayAdapter<NavigationItem> createAdapter(Context context, List<NavigationItem> data) {
        return new NavigationAdapter(context, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored rather than dispatched.
        NavigationItem item = (NavigationItem) parent.getItemAtPosition(position);
        if (item != null) {
            item.onClick();
        }
    }

    /**
     * Fixed per screen: this one requests insets but without the action-bar offset.
     */
    @Override
    public boolean shouldSetInsets() {
        return true;
    }

    @Override
    public boolean shouldSetInsetsWithActionBar() {
        return false;
    }
}
