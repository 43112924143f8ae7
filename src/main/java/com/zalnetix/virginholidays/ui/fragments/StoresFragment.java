/*
 * Shows stores on a map as clustered markers, with a scrollable store list that slides in over the
 * map and a sliding-up panel holding a child fragment with the chosen store's details. Each resume
 * loads the stores, feeds them to the list adapter and the cluster manager, and starts one network
 * refresh when the data is empty or expired, loading again after it succeeds. The map arrives
 * asynchronously in onMapReady, which builds the cluster manager, adds stores loaded before it,
 * and turns on location after the coarse-location permission check. Choosing a store from the
 * list, a marker or an info window all go through setCurrentStore, and the back key closes the
 * list first, then the panel.
 */
package com.zalnetix.virginholidays.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalnetix.virginholidays.R;
import com.zalnetix.virginholidays.adapters.StoresAdapter;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.fetcher.net.SyncHelper;
import com.zalnetix.virginholidays.fetcher.net.VirginHolidaysClient;
import com.zalnetix.virginholidays.ui.OnBackPressedListener;
import com.zalnetix.virginholidays.ui.activities.MainActivity;
import com.zalnetix.virginholidays.ui.dialogs.PermissionRationaleDialogFragment;
import com.zalnetix.virginholidays.utils.Font;
import com.zalnetix.virginholidays.utils.SystemBarUtils;
import com.zalnetix.virginholidays.utils.Views;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StoresFragment extends AbstractFragment implements ClusterManager.OnClusterClickListener<StoresFragment.ClusteredStore>, ClusterManager.OnClusterItemClickListener<StoresFragment.ClusteredStore>, ClusterManager.OnClusterItemInfoWindowClickListener<StoresFragment.ClusteredStore>, AdapterView.OnItemClickListener, GoogleMap.OnMyLocationChangeListener, OnBackPressedListener, PermissionRationaleDialogFragment.Callbacks, OnMapReadyCallback {
    private static final String TAG = "StoresFragment";

    /**
     * Created once in the constructor and reused each time the view is rebuilt, so the selected
     * store survives view recreation.
     */
    protected StoreFragment mStoreFragment;
    protected SupportMapFragment mMapFragment;
    protected StoresAdapter mStoresAdapter;
    /**
     * The same list object is handed to the adapter in onCreate, so setStores clears and refills
     * it rather than replacing it.
     */
    protected List<Store> mStores = new ArrayList<>();
    /**
     * Only stores with coordinates; kept here so onMapReady can add them when stores load before
     * the map is ready.
     */
    protected List<ClusteredStore> mClusteredStores = new ArrayList<>();
    protected ClusterManager<ClusteredStore> mClusterManager;
    protected GoogleMap mMap;
    /**
     * Set while a network refresh runs, so a second refreshStores call does not start another one.
     */
    boolean mRefreshInProgress = false;
    /**
     * Becomes true after the first refresh finishes, success or error, and then blocks further
     * refreshes for this instance.
     */
    boolean mHasPerformedRefresh = false;
    /**
     * Only the first location fix moves the camera; later fixes are ignored.
     */
    boolean mLocationAcquired = false;
    InputMethodManager mInputManager;
    /**
     * True between onSaveInstanceState and the next onResume; onDestroyView checks it before
     * removing child fragments.
     */
    private boolean hasSavedInstanceState = false;
    private boolean mStoresListVisible = false;
    /**
     * System bar insets in pixels, measured in onViewCreated and used for the list padding and the
     * map padding.
     */
    private int mTopPadding = 0;
    private int mBottomPadding = 0;

    @Bind(R.id.stores_sliding_list) protected SlidingUpPanelLayout mSlidingPanel;
    @Bind(R.id.stores_list_container) protected RelativeLayout mStoresListContainer;
    @Bind(R.id.stores_list_title) protected TextView mStoresListTitleView;
    @Bind(R.id.stores_list) protected ListView mStoresListView;

    public static StoresFragment newInstance() {
        return new StoresFragment();
    }

    public StoresFragment() {
        // Built here, not in onCreateView, so the one detail fragment instance is the one later
        // placed in the panel container.
        mStoreFragment = StoreFragment.newInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers for back presses only when hosted by MainActivity; onDetach removes the
        // registration under the same check.
        if(activity instanceof MainActivity) {
            ((MainActivity)activity).addOnBackPressedListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        // The adapter wraps mStores, which is still empty here and filled by setStores.
        mStoresAdapter = new StoresAdapter(getActivity(), mStores);
        // Pan mode moves the window instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mInputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Transactions can be committed again once resumed.
        hasSavedInstanceState = false;
        // Runs on every resume, so returning to the screen reloads stores and may trigger the one
        // allowed refresh.
        loadStores();
    }

    /**
     * This has a side effect: when permission is missing, it starts the request (after the
     * rationale dialog when Android asks for one) and returns false.
     * Location is enabled later from onRequestPermissionsResult.
     */
    private boolean checkLocationPermission() {
        // Check for coarse location permissions
        boolean hasCoarseLocationPermission = (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // When permission is granted this returns true at once and enableMyLocation goes on to
        // turn location on.
        Log.i(TAG, "[checkLocationPermission] Has permission: " + hasCoarseLocationPermission);

        if (!hasCoarseLocationPermission) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // The dialog calls back onRationaleAccepted or onRationaleRefused; only acceptance
                // leads to the system request.
                PermissionRationaleDialogFragment.newInstance("Your location", "Your location lets the map and the list show the stores nearest to you.", this)
                        .show(getFragmentManager(), "permissionRationaleDialog");
            } else {
                askForCoarseLocationPermission();
            }
            // Returns false in both branches, so the caller does nothing now and waits for the
            // permission result.
            return false;
        }

        return true;
    }

    private void askForCoarseLocationPermission() {
        Log.i(TAG, "[askForCoarseLocationPermission]");
        // Asked through this fragment, so the activity hands the result to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_COARSE_LOCATION_PERMISSION);
    }

    @Override
    public void onRationaleAccepted() {
        askForCoarseLocationPermission();
    }

    @Override
    public void onRationaleRefused() {
        // Refusing leaves the map without location; nothing asks again until
        // checkLocationPermission runs again.
        Log.i(TAG, "[onRationaleRefused]");
    }

    /**
     * Matched in onRequestPermissionsResult to pick out the answer to the request made in
     * askForCoarseLocationPermission.
     */
    private static final int REQUEST_CODE_COARSE_LOCATION_PERMISSION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case REQUEST_CODE_COARSE_LOCATION_PERMISSION: {
                // Only the first result is checked since only one permission is requested; an
                // empty array, as when the request is cancelled, or a denial leaves location off.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "[onRequestPermissionsResult] Coarse location permission granted");
                    // Calls checkLocationPermission again, which now returns true and lets the map
                    // enable location.
                    enableMyLocation();
                }
            }
        }
    }

    @Override
    protected void setUpToolbar(Toolbar toolbar) {
        super.setUpToolbar(toolbar);
        toolbar.inflateMenu(R.menu.menu_stores);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = true;
                switch(item.getItemId()) {
                    // Toggles the store list and collapses the detail panel so the two are not
                    // both open.
                    case R.id.stores_list:
                        setStoresListVisible(!mStoresListVisible);
                        mSlidingPanel.collapsePanel();
                        break;
                    default:
                        // Unknown items return false so the toolbar can pass them on to other
                        // handlers.
                        handled = false;
                }
                return handled;
            }
        });
    }

    @Override
    protected void resetToolbar(Toolbar toolbar) {
        super.resetToolbar(toolbar);
        // Removes the listener and menu added in setUpToolbar so they do not remain on a toolbar
        // shared with other screens.
        toolbar.setOnMenuItemClickListener(null);
        toolbar.getMenu().clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).removeOnBackPressedListener(this);
        }
        // Clear the child fragment manager so a stale one isn't reused after re-attaching
        try {
            // Sets the support Fragment's private child manager field to null by reflection; any
            // failure, such as the field not existing, is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mSlidingPanel != null) {
            // Null when detached before the view was bound; otherwise the panel starts collapsed
            // when the user returns.
            mSlidingPanel.collapsePanel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stores_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Views.setWindowBackgroundColor(view);
        // Must come before any use of the bound views below, which are null until bind assigns
        // them.
        ButterKnife.bind(this, view);

        // Uses the detail fragment made in the constructor, so the store set on it earlier is
        // shown again.
        replaceFragment(R.id.stores_store_container, mStoreFragment, "storeFragment");

        mMapFragment = SupportMapFragment.newInstance();
        // The callback arrives later in onMapReady; until then mMap and mClusterManager stay null
        // and the code that touches them checks for null.
        mMapFragment.getMapAsync(this);
        replaceFragment(R.id.stores_map_container, mMapFragment, "mapFragment");

        mStoresListView.setAdapter(mStoresAdapter);
        mStoresListView.setOnItemClickListener(this);

        mTopPadding = SystemBarUtils.getPixelInsetTop(getActivity());
        mBottomPadding = SystemBarUtils.getPixelInsetBottom(getActivity());
        // Top padding keeps the list title below the status bar area.
        mStoresListContainer.setPadding(0, mTopPadding, 0, 0);
        // Starts invisible so the list does not flash on screen before the pre-draw listener moves
        // it down.
        mStoresListContainer.setAlpha(0);
        mStoresListContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Position the panel off screen
                mStoresListContainer.setTranslationY(mStoresListContainer.getHeight());
                // Removed after the first call so later layouts do not push the list away again.
                mStoresListContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                // True lets this frame be drawn.
                return true;
            }
        });

        mSlidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelExpanded(View panel) {
                super.onPanelExpanded(panel);
                if(mMap != null) {
                    // Centres on the store currently shown in the panel at street-level zoom 15
                    // over 500 ms; nothing happens if no store has been set or the map is not
                    // ready.
                    Store currentStore = mStoreFragment.getStore();
                    if(currentStore != null) {
                        LatLng latLng = new LatLng(currentStore.getLat(), currentStore.getLng());
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), 500, null);
                    }
                }
            }
        });

        // Set fonts
        Font.bebasNeueBold(mStoresListTitleView);

        // Track view
        trackScreen("Stores map");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_stores, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void replaceFragment(int containerId, Fragment fragment, String tag) {
        // Skipped when not attached, since the child fragment manager needs a host.
        if(getActivity() != null) {
            getChildFragmentManager().beginTransaction().replace(containerId, fragment, tag).commit();
        }
    }

    private void enableMyLocation() {
        // mMap is always set before this runs, because it is only called from onMapReady and from
        // the permission result that onMapReady's check started.
        if(checkLocationPermission()) {
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationChangeListener(this);
            // A location already known at enable time is applied at once instead of waiting for
            // the next change.
            if(mMap.getMyLocation() != null) {
                onMyLocationChange(mMap.getMyLocation());
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        enableMyLocation();
        // Padding keeps the map's controls and camera centre clear of the system bars.
        mMap.setPadding(0, mTopPadding, 0, mBottomPadding);
        // Starting view at a fixed point and zoom 6 until the first location fix moves the camera.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(53.758, -1.574), 6));
        mClusterManager = new ClusterManager<ClusteredStore>(getActivity(), map);
        mClusterManager.setRenderer(new StoreRenderer(getActivity(), mMap, mClusterManager));
        // The cluster manager listens for camera idle so it can recluster after each pan or zoom,
        // and for marker and info window clicks so it can route them to the cluster and item
        // callbacks below.
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(StoresFragment.this);
        mClusterManager.setOnClusterItemClickListener(StoresFragment.this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(StoresFragment.this);
        // Stores that loaded before the map was ready are already built
        mClusterManager.addItems(mClusteredStores);
        // Needed after addItems, since items are not drawn until clustering runs.
        mClusterManager.cluster();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records that state is saved so onDestroyView does not commit a transaction that could
        // fail after saving.
        hasSavedInstanceState = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Remove fragments here if onSaveInstanceState wasn't called. They belong to the child
        // manager, which counts as saved once this fragment has stopped, so state loss is allowed.
        if(!hasSavedInstanceState) {
            getChildFragmentManager().beginTransaction().remove(mMapFragment).remove(mStoreFragment).commitAllowingStateLoss();
        }
    }

    private void setStoresListVisible(boolean storesListVisible) {
        Log.i(TAG, "[setStoresListVisible] " + storesListVisible + " : " + mStoresListVisible);
        // Asking for the current state does nothing, so repeated hides do not restart the
        // animation.
        if(storesListVisible != mStoresListVisible) {
            mStoresListVisible = storesListVisible;
            if(mStoresListVisible) {
                // Scroll resets to the top each time the list is opened.
                mStoresListView.setSelectionFromTop(0, 0);
                mStoresListContainer.setAlpha(0);
                // Starts 70% of its height down and slides to 0 while fading in; with a height of
                // 1000 px it starts at 700 px.
                mStoresListContainer.setTranslationY(0.7f * mStoresListContainer.getHeight());
                mStoresListContainer.animate()
                        .setDuration(300)
                        .setInterpolator(new DecelerateInterpolator())
                        .translationY(0)
                        .alpha(1)
                        .start();
            } else {
                // Slides down by the full height while fading out, back to the off-screen spot set
                // by the pre-draw listener.
                mStoresListContainer.animate()
                        .setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .translationY(mStoresListContainer.getHeight())
                        .alpha(0)
                        .start();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Order of what back closes: the list first, then the expanded panel; only when neither is
        // open does it return false so the activity handles back itself.
        boolean handled = true;
        if(mStoresListVisible) {
            setStoresListVisible(false);
        } else if(mSlidingPanel != null && mSlidingPanel.isPanelExpanded()) {
            mSlidingPanel.collapsePanel();
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (!mLocationAcquired) {
            mLocationAcquired = true;
            // Zooms to 10 around the first fix and gives it to the adapter for ordering or
            // distances; the flag keeps later fixes from moving the camera while the user browses.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10));
            if(mStoresAdapter != null) {
                mStoresAdapter.setCurrentLocation(location);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items in the list are Store objects from the adapter; a null item is ignored.
        Store store = (Store)parent.getItemAtPosition(position);
        if(store != null) {
            setCurrentStore(store);
        }
    }

    protected void setCurrentStore(Store store) {
        Log.i(TAG, "[setCurrentStore] " + store.getName());
        mStoreFragment.setStore(store);
        // Expanding the panel fires onPanelExpanded, which centres the map on this store.
        mSlidingPanel.expandPanel();
        setStoresListVisible(false);
    }

    private void setStores(List<Store> storeCollection) {
        mStores.clear();
        // Every store goes into the list, but only those with coordinates reach the map through
        // setClusterItems.
        mStores.addAll(storeCollection);
        setClusterItems(storeCollection);
        if(mStoresAdapter != null) {
            mStoresAdapter.setData(storeCollection);
        }
    }

    private void setClusterItems(List<Store> storeCollection) {
        Log.i(TAG, "[setClusterItems] " + storeCollection.size());
        mClusteredStores.clear();
        for(Store store : storeCollection) {
            // Stores without coordinates are skipped, so the map may show fewer items than the
            // list.
            if(store.hasLatLng()) {
                mClusteredStores.add(new ClusteredStore(store));
            }
        }
        // Null until onMapReady; the built list then waits in mClusteredStores and is added there.
        if(mClusterManager != null) {
            // Clearing first keeps a reload from adding duplicate markers for the same stores.
            mClusterManager.clearItems();
            mClusterManager.addItems(mClusteredStores);
            Log.i(TAG, "[setClusterItems] Clustered: " + mClusterManager.getAlgorithm().getItems().size());
            mClusterManager.cluster();
        }
    }

    private void loadStores() {
        // Loads what is already stored; success fills the screen and then checks whether a network
        // refresh is needed, an error is shown as a toast.
        VirginHolidays.stores(new ModelHelper.Callback<List<Store>>() {
            @Override
            public void success(List<Store> storeCollection) {
                setStores(storeCollection);
                refreshStoresIfNeeded(storeCollection);
            }

            @Override
            public void error(String error) {
                toast(error);
            }
        });
    }

    private void refreshStoresIfNeeded(List<Store> storeCollection) {
        Log.i(TAG, "[refreshStoresIfNeeded]");
        // Refreshes only when none has run yet in this instance and the loaded list is null, empty
        // or expired. After a successful refresh loadStores runs again and reaches this check, but
        // the flag now stops a second refresh, so the load does not loop.
        if (!mHasPerformedRefresh && (storeCollection == null || storeCollection.size() == 0 || SyncHelper.hasRefreshExpired(Store.class))) {
            Logger.i(TAG, "[refreshStoresIfNeeded] Refresh needed!");
            refreshStores();
        }
    }

    private void refreshStores() {
        setRefreshing(true);
        if (!mRefreshInProgress) {
            mRefreshInProgress = true;
            // Both callbacks clear the in-progress flag and mark the refresh as done; only success
            // loads the stores again, so an error keeps what was already shown.
            VirginHolidays.refreshStores(new VirginHolidaysClient.SyncCallback() {
                @Override
                public void success() {
                    setRefreshing(false);
                    mHasPerformedRefresh = true;
                    mRefreshInProgress = false;
                    loadStores();
                }

                @Override
                public void error(String error) {
                    setRefreshing(false);
                    mHasPerformedRefresh = true;
                    mRefreshInProgress = false;
                }
            });
        }
    }

    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public boolean onClusterClick(Cluster<ClusteredStore> clusteredStoreCluster) {
        // Returning false before the map is ready leaves the click to the default behaviour.
        if(mMap == null) {
            return false;
        }
        LatLng latLng = clusteredStoreCluster.getPosition();
        // Zooms in one step towards the cluster centre, for example from 6 to 7, so repeated
        // clicks split the cluster gradually.
        float zoom = mMap.getCameraPosition().zoom + 1;
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), 500, null);
        // True consumes the click so no info window opens for the cluster marker.
        return true;
    }

    @Override
    public boolean onClusterItemClick(ClusteredStore item) {
        setCurrentStore(item.store);
        // True stops the default marker handling; the store opens in the panel instead.
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(ClusteredStore item) {
        setCurrentStore(item.store);
    }

    /**
     * Draws single stores with a fixed marker icon and groups with a count drawn on a custom view.
     */
    protected class StoreRenderer extends DefaultClusterRenderer<ClusteredStore> {
        private final LayoutInflater mInflater;
        private final IconGenerator mClusterIconGenerator;
        private final View mClusterView;
        private final TextView mClusterLabelView;
        private BitmapDescriptor mClusterIcon;
        private BitmapDescriptor mMarkerIcon;

        public StoreRenderer(Context context, GoogleMap map, ClusterManager<ClusteredStore> clusterManager) {
            super(context, map, clusterManager);
            mInflater = LayoutInflater.from(context);
            mClusterIconGenerator = new IconGenerator(context);
            // No background, so only the inflated cluster view makes up the icon.
            mClusterIconGenerator.setBackground(null);
            mClusterView = mInflater.inflate(R.layout.marker_store_cluster, null);
            mClusterLabelView = (TextView)mClusterView.findViewById(R.id.label);
            Font.focoBold(mClusterLabelView);
            mClusterIconGenerator.setContentView(mClusterView);
            mClusterIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_store_cluster);
            mMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_store);
        }

        @Override
        protected void onBeforeClusterItemRendered(ClusteredStore clusteredStore, MarkerOptions markerOptions) {
            // Title and snippet give single markers an info window with name and county; clicks on
            // it reach onClusterItemInfoWindowClick.
            markerOptions.icon(mMarkerIcon)
                .title(clusteredStore.store.getName())
                .snippet(clusteredStore.store.getCounty());
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<ClusteredStore> cluster, MarkerOptions markerOptions) {
            // The count is written into the shared view and a fresh bitmap is drawn from it for
            // each cluster, so each cluster marker shows its own size.
            mClusterLabelView.setText(String.valueOf(cluster.getSize()));
            mClusterIcon = BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize())));
            markerOptions.icon(mClusterIcon);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any group of two or more stores is drawn as a cluster; a group of one is drawn as a
            // single store marker.
            return cluster.getSize() > 1;
        }
    }

    /**
     * Adapts a Store to the clustering library, which only needs a position.
     */
    protected class ClusteredStore implements ClusterItem {
        public Store store;
        public LatLng position;

        private ClusteredStore(Store store) {
            this.store = store;
            // Position is computed once from the store's coordinates; setClusterItems only builds
            // these for stores that have them.
            this.position = new LatLng(store.getLat(), store.getLng());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }
    }
}
