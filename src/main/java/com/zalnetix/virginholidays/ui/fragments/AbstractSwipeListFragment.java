package com.zalnetix.virginholidays.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetix.virginholidays.R;

/**
 * List fragment whose list can be pulled down to refresh. Subclasses implement onRefresh and call
 * setRefreshing to show or hide the spinner, at any time: the state is kept while there is no
 * view and applied when it is created.
 */
public abstract class AbstractSwipeListFragment<T> extends AbstractListFragment<T> implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "AbstractSwipeListFragment";

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private boolean mRefreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listView = super.onCreateView(inflater, container, savedInstanceState);

        // The list sits inside the layout's containers, so the layout is asked whether the list
        // itself can scroll up; otherwise every pull down would refresh instead of scrolling.
        mSwipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext()) {
            @Override
            public boolean canChildScrollUp() {
                return mListView != null ? ViewCompat.canScrollVertically(mListView, -1) : super.canChildScrollUp();
            }
        };
        mSwipeRefreshLayout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.red);
        mSwipeRefreshLayout.setRefreshing(mRefreshing);
        return mSwipeRefreshLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSwipeRefreshLayout = null;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }
}
