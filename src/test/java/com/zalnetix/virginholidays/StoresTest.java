/*
 * Drives the Stores section of MainActivity under Robolectric against the StubApi server, which
 * gives each test empty tables. Each test first calls openStores, which fills mActivity, mStores
 * and mMap; every helper reads these fields, so none may run before it. The helpers find views
 * inside the Stores fragment's own view and act on them, and the helpers that change the UI
 * (toggleList, tapListRow, back, tap) call settle before returning. Map actions go straight to the
 * GoogleMap. Intents started by the panel's buttons are read back one at a time from the
 * application's shadow.
 */
package com.zalnetix.virginholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.ui.activities.MainActivity;
import com.zalnetix.virginholidays.ui.fragments.StoresFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/** Stores (drawer → Stores): the map with its markers and clusters, the list, the store panel and my-location. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest extends StubApi {

    private MainActivity mActivity;
    private StoresFragment mStores;
    /**
     * Set only by a getMapAsync callback, so it stays null until that callback runs; it is set
     * again after the map fragment is rebuilt.
     */
    private GoogleMap mMap;

    /** Starts the app, taps Stores in the drawer and waits for the synced stores on the map. */
    private void openStores() {
        mActivity = Screen.start();
        // Position and id 3 pick the Stores entry of the drawer; no row view is passed.
        Screen.drawer(mActivity).performItemClick(null, 3, 3);
        settle();
        // Looked up only after settle, so the drawer click's fragment change has taken effect.
        mStores = (StoresFragment) mActivity.getSupportFragmentManager().findFragmentByTag("storesFragment");
        ((SupportMapFragment) mStores.getChildFragmentManager().findFragmentByTag("mapFragment")).getMapAsync(map -> mMap = map);
        // Markers appear only after the synced stores reach the main thread, so the main looper is
        // idled until the map has at least one.
        Wait.until(() -> !mMap.getMarkers().isEmpty());
    }

    private void settle() {
        // Each UI step goes through this call, so the activity is drawn before the next assertion.
        Screen.draw(mActivity);
    }

    /**
     * Matches titles exactly; a null title matches the first untitled marker, which here is the
     * cluster, and null comes back when nothing matches.
     */
    private Marker marker(String title) {
        for (Marker marker : mMap.getMarkers()) {
            if (title == null ? marker.getTitle() == null : title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    private View view(int id) {
        // Ids are resolved inside the Stores fragment's view, not across the whole activity.
        return mStores.getView().findViewById(id);
    }

    private String text(int id) {
        // Reads from within the store panel container, so a name or location comes from the panel
        // and not from a list row with the same id.
        return ((TextView) view(R.id.stores_store_container).findViewById(id)).getText().toString();
    }

    private boolean panelExpanded() {
        return ((SlidingUpPanelLayout) view(R.id.stores_sliding_list)).isPanelExpanded();
    }

    private boolean listShown() {
        // The list counts as shown only at full alpha, so a list that is partly faded reads as
        // hidden.
        return view(R.id.stores_list_container).getAlpha() == 1;
    }

    private void toggleList() {
        // Fires the stores_list toolbar item as a tap would; the tests use it to open the list.
        mStores.getToolbar().getMenu().performIdentifierAction(R.id.stores_list, 0);
        settle();
    }

    private void tapListRow(String name) {
        ListView list = (ListView) view(R.id.stores_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((Store) list.getItemAtPosition(i)).getName())) {
                // The row view comes from the adapter and not from a laid-out child; the first
                // Store with that name is clicked, and a missing name fails the test.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("No row " + name);
    }

    private void back() {
        // In these tests each back press undoes one level: the list, then the panel, then the
        // section.
        mActivity.onBackPressed();
        settle();
    }

    private void tap(int id) {
        view(R.id.stores_store_container).findViewById(id).performClick();
        settle();
    }

    private Intent started() {
        // Each call takes one Intent off the queue, so each button tap below is read with exactly
        // one call; it returns null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void storesShowAsMarkersAndClustersAndTapsOpenThePanel() {
        openStores();

        // The four active stores: London and Glasgow alone, the two Manchester stores close together as one
        // untitled cluster marker at their mean position, its count drawn into its icon.
        assertEquals(3, mMap.getMarkers().size());
        // A lone store keeps the plain store icon resource, whereas the cluster below gets a drawn
        // bitmap.
        assertEquals(R.drawable.ic_marker_store, marker("Glasgow Buchanan Street").getIcon().resourceId);
        Marker cluster = marker(null);
        // The mean of the two Manchester latitudes: (53.4839 + 53.4816) / 2 = 53.48275.
        assertEquals((53.4839 + 53.4816) / 2, cluster.getPosition().latitude, 1e-9);
        assertNotNull(cluster.getIcon().bitmap);

        // A cluster tap zooms in one level on it.
        mMap.performMarkerClick(cluster);
        // A zoom-in of one level that lands on 7 means the map started at zoom 6.
        assertEquals(7, mMap.getCameraPosition().zoom, 0);
        assertEquals(cluster.getPosition().longitude, mMap.getCameraPosition().target.longitude, 1e-9);

        // A store marker tap puts the store in the expanded panel, which centres the camera on it.
        mMap.performMarkerClick(marker("London Oxford Street"));
        // The panel is filled only after a settle, so the text is read after it.
        settle();
        assertEquals("London Oxford Street", text(R.id.name));
        assertTrue(panelExpanded());
        // The camera target is exactly the London store's latitude.
        assertEquals(51.5152, mMap.getCameraPosition().target.latitude, 1e-9);

        // So does a tap on a marker's info window.
        mMap.performInfoWindowClick(marker("Glasgow Buchanan Street"));
        settle();
        assertEquals("Glasgow Buchanan Street", text(R.id.name));

        // The toolbar's list item shows the list of the four and collapses the panel.
        toggleList();
        assertTrue(listShown());
        assertFalse(panelExpanded());
        // The list has four rows while the map has three markers, because only the map merges the
        // two Manchester stores.
        assertEquals(4, ((ListView) view(R.id.stores_list)).getCount());

        // Back closes the list; a row tap hides the list and opens the panel; back closes that; back leaves.
        back();
        assertFalse(listShown());
        // The first back closes only the list; the section stays resumed.
        assertTrue(mStores.isResumed());
        toggleList();
        tapListRow("Manchester St Ann's Square");
        assertFalse(listShown());
        assertTrue(panelExpanded());
        assertEquals("Manchester St Ann's Square", text(R.id.name));
        back();
        assertFalse(panelExpanded());
        assertTrue(mStores.isResumed());
        back();
        assertFalse(mStores.isAdded());
        // The last back removes the section itself and leaves the back stack empty.
        assertEquals(0, mActivity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void leavingForAnotherSectionRemovesTheMapAndPanelAndBackBuildsThemAgain() {
        openStores();
        // The old map fragment is kept to check afterwards that it was removed and not just
        // hidden.
        SupportMapFragment map = (SupportMapFragment) mStores.getChildFragmentManager().findFragmentByTag("mapFragment");
        Screen.openSection(mActivity, "Offers");
        assertFalse(map.isAdded());
        // The panel's child fragment is gone as well, not only the map.
        assertNull(mStores.getChildFragmentManager().findFragmentByTag("storeFragment"));

        back();
        assertTrue(mStores.isResumed());
        ((SupportMapFragment) mStores.getChildFragmentManager().findFragmentByTag("mapFragment")).getMapAsync(m -> mMap = m);
        // The rebuilt map gets its markers only after the stores are delivered again, so the test
        // waits a second time.
        Wait.until(() -> !mMap.getMarkers().isEmpty());
        // A marker tap on the new map still opens the panel, so the click listener was set up
        // again.
        mMap.performMarkerClick(marker("London Oxford Street"));
        settle();
        assertEquals("London Oxford Street", text(R.id.name));
        assertTrue(panelExpanded());
    }

    @Test
    public void grantedLocationTurnsOnMyLocationAndTheFirstFixMovesTheCameraAndSortsTheList() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow reports that a rationale should be shown, so opening Stores puts up the
        // dialog before any permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        openStores();

        // Android asks for a rationale: the dialog comes first and its Accept asks for the permission.
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
        // My-location stays off until the permission is granted.
        assertFalse(mMap.isMyLocationEnabled());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        // The user grants it: my-location is on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The result goes to the activity by hand, using the request's own code and permissions,
        // with the single grant matching the one permission asked for.
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(mMap.isMyLocationEnabled());

        // The first fix (Edinburgh) moves the camera there and lists the stores nearest first.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(55.9533, -3.1883));
        settle();
        LatLng target = mMap.getCameraPosition().target;
        assertEquals(55.9533, target.latitude, 1e-9);
        // The first fix also sets zoom 10, apart from the cluster tap's one-level change.
        assertEquals(10, mMap.getCameraPosition().zoom, 0);
        ListView list = (ListView) view(R.id.stores_list);
        // From Edinburgh (55.95) Glasgow (55.86) is nearest and London (51.5) is farthest, so the
        // four sorted stores run from index 0 to index 3.
        assertEquals("Glasgow Buchanan Street", ((Store) list.getItemAtPosition(0)).getName());
        assertEquals("London Oxford Street", ((Store) list.getItemAtPosition(3)).getName());

        // A later fix leaves the camera where it is.
        shadowOf(locationManager).simulateLocation(fix(51.45, -2.58));
        settle();
        // A second fix at 51.45 leaves the target latitude at 55.9533, so only the first fix moves
        // the camera.
        assertEquals(55.9533, mMap.getCameraPosition().target.latitude, 1e-9);
    }

    /**
     * Builds a GPS-provider Location stamped with the current time for simulateLocation.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void storePanelShowsTheStoreAndItsButtonsStartTheirIntents() {
        // Glasgow has no appointment link on the server.
        JsonObject glasgow = new JsonParser().parse("{\"id\": 4, \"concession_id\": 2, \"name\": \"Glasgow Buchanan Street\", \"email\": \"glasgow@example.com\", \"floor\": \"First Floor\", \"address1\": \"220 Buchanan Street\", \"address2\": null, \"town\": \"Glasgow\", \"county\": \"Lanarkshire\", \"post_code\": \"G1 2GF\", \"phone_number\": \"0141 000 0004\", \"lat\": 55.8616, \"lng\": -4.2530, \"image_id\": null, \"external_url\": null, \"active\": true, \"created_at\": \"2026-01-05 09:00:00\", \"updated_at\": \"2026-01-11 09:00:00\", \"deleted_at\": null}").getAsJsonObject();
        // put replaces the stores row with id 4 before the app syncs, so Glasgow is served with a
        // null external_url.
        StubApi.server().put("stores", glasgow);
        openStores();
        toggleList();
        tapListRow("Manchester Arndale");

        assertEquals("Manchester Arndale", text(R.id.name));
        // Location is the town and county joined with a comma.
        assertEquals("Manchester, Greater Manchester", text(R.id.location));

        // The opening-times page lists the week from Monday; back returns to the buttons and keeps the panel.
        tap(R.id.action_opening_times);
        ViewPager pager = (ViewPager) view(R.id.pager);
        // Page 1 of the panel's pager is the opening times; page 0 holds the buttons.
        assertEquals(1, pager.getCurrentItem());
        ListView times = (ListView) view(R.id.stores_store_container).findViewById(android.R.id.list);
        assertEquals(7, times.getCount());
        View monday = times.getAdapter().getView(0, null, times);
        assertEquals("Monday", Screen.text(monday, R.id.opening_time_day));
        // Hours read as start - end in 24-hour time.
        assertEquals("09:00 - 17:30", Screen.text(monday, R.id.opening_time_hours));
        back();
        // Back turns the pager to page 0 without collapsing the panel.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(panelExpanded());

        tap(R.id.action_directions);
        Intent directions = started();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions Intent puts the store's lat,lng into the daddr parameter.
        assertEquals("http://maps.google.com/maps?daddr=53.4839,-2.2393", directions.getDataString());
        tap(R.id.action_call);
        Intent call = started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The tel: URI keeps the number's spaces as they are stored.
        assertEquals("tel:0161 000 0001", call.getData().toString());
        assertEquals(View.VISIBLE, view(R.id.action_appointment).getVisibility());
        tap(R.id.action_appointment);
        Intent appointment = started();
        assertEquals(Intent.ACTION_VIEW, appointment.getAction());
        // The appointment Intent opens the store's external_url.
        assertEquals("https://www.example.com/appointments/store-1", appointment.getDataString());

        // A store without a link has no appointment button.
        mMap.performMarkerClick(marker("Glasgow Buchanan Street"));
        settle();
        assertEquals("Glasgow, Lanarkshire", text(R.id.location));
        // GONE means the missing button takes no room in the panel.
        assertEquals(View.GONE, view(R.id.action_appointment).getVisibility());
    }
}
