/*
 * Base list fragment that keeps one backing list, wraps it in an ArrayAdapter supplied by the
 * subclass, and binds it to a ListView inflated from fragment_list. onCreate builds the adapter
 * once over mData. onViewCreated binds views, applies insets, adds the optional header and empty
 * views, and then attaches the adapter and click listener. setData replaces the list contents in
 * place and notifies the adapter, so the adapter and fragment keep sharing one list object.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.utils.SystemBarUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractListFragment<T> extends AbstractFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "AbstractListFragment";

    @Bind(android.R.id.list)
    protected ListView mListView;

    @Nullable
    @Bind(R.id.list_container)
    protected FrameLayout mListContainer;

    /**
     * Private and never reassigned, only cleared and refilled, so the adapter built over it keeps
     * seeing the current items.
     */
    private List<T> mData = new ArrayList<>();

    protected ArrayAdapter<T> mAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If setData is called before this point, its items are already in mData, and the adapter
        // created here picks them up.
        mAdapter = createAdapter(getActivity(), mData);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "[onViewCreated] " + view);

        // Fields must be bound before the checks below use them.
        ButterKnife.bind(this, view);

        if (shouldSetInsets()) {
            SystemBarUtils.setInsets(mListView, shouldSetInsetsWithActionBar());
        }

        if (getHeaderView() != null) {
            // getHeaderView is called twice, so an override that builds a new view on each call
            // builds one that is thrown away. The false flag makes the header unselectable. With a
            // header present, ListView position 1 is mData element 0.
            mListView.addHeaderView(getHeaderView(), null, false);
        }

        // The empty view is only used when the layout has a container to add it to, since it must
        // be in the hierarchy to be shown.
        if (mListContainer != null) {
            // Set up empty view
            final View emptyView = getEmptyView();
            if (emptyView != null) {
                mListContainer.addView(emptyView);
                mListView.setEmptyView(emptyView);
            }
        }

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // super runs last, so isViewLoaded becomes true only once the list is fully set up.
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract ArrayAdapter<T> createAdapter(Context context, List<T> data);

    /**
     * Passing null leaves the list empty. Items are copied into mData, so later changes to the
     * passed collection are not seen until setData is called again.
     */
    public void setData(final Collection<T> data) {
        mData.clear();
        if (data != null) {
            Log.i(TAG, "[setData] Adding " + data.size() + " items");
            mData.addAll(data);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean shouldSetInsets() {
        return true;
    }

    public boolean shouldSetInsetsWithActionBar() {
        return true;
    }

    /**
     * Does nothing by default; the position counts any header view as well as the items.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

    }

    /**
     * Get the header view for the list.
     * @return The {@link View}, or null if none is required.
     */
    public View getHeaderView() {
        return null;
    }

    /**
     * Get the empty view for the list.
     * @see ListView#setEmptyView(android.view.View)
     * @return The {@link View}, or null if none is required.
     */
    public View getEmptyView() {
        return null;
    }
}
