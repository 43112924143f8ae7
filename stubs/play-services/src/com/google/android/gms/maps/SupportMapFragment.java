// Stand-in for Google Play services' SupportMapFragment: the real one needs the Play services app
// and never calls back under Robolectric. This one shows a plain placeholder view and hands a
// stand-in GoogleMap to every getMapAsync callback once its view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private static final int PLACEHOLDER_COLOUR = 0xFFE3EBDA;

    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private GoogleMap mMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /** Called at once when the map exists, otherwise when the view is created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap != null) {
            callback.onMapReady(mMap);
        } else {
            mPendingCallbacks.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout placeholder = new FrameLayout(inflater.getContext());
        placeholder.setBackgroundColor(PLACEHOLDER_COLOUR);
        return placeholder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMap = new GoogleMap(view);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(mPendingCallbacks);
        mPendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(mMap);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map goes with its view; it stops listening for my-location fixes.
        mMap.setMyLocationEnabled(false);
        mMap = null;
    }
}
