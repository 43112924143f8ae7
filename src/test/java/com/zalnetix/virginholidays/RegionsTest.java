/*
 * Drives the Destinations section of MainActivity under Robolectric against the stub API server.
 * The tests cover the region list and when it syncs, a region's texts and its destinations dialog,
 * a destination's pages and web link, and recovery after a failed refresh. Tests change seed rows
 * through Screen.change, which also stamps updated_at, and the @After method puts every touched
 * row back through Screen.restore. Regions open from the drawer list or by id through
 * MainActivity. Destinations open from the dialog that RegionFragment keeps in its child fragment
 * manager under the DIALOG tag. Waits cover syncs and gallery loads that finish later.
 */
package com.zalnetix.virginholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.zalnetix.virginholidays.fetcher.Constants;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.net.SyncHelper;
import com.zalnetix.virginholidays.ui.activities.MainActivity;
import com.zalnetix.virginholidays.ui.fragments.DestinationFragment;
import com.zalnetix.virginholidays.ui.fragments.RegionFragment;
import com.zalnetix.virginholidays.ui.fragments.RegionsFragment;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegionsTest extends StubApi {

    /**
     * Tag under which the region's destinations dialog sits in RegionFragment's child fragment
     * manager; dialog() looks it up by this tag.
     */
    private static final String DIALOG = "regionDestinationsFragment";

    /**
     * Each listed row is changed or soft-deleted by some test here. Restoring all of them after
     * every test keeps the tests independent of their order, and restoring an untouched row just
     * puts the seed row again.
     */
    @After
    public void restoreServer() {
        Screen.restore("regions", 2);
        Screen.restore("destinations", 2);
        Screen.restore("destinations", 5);
        Screen.restore("destination-images", 1);
        Screen.restore("destination-images", 2);
    }

    /** Opens Destinations from the drawer and waits for the three regions. */
    private static RegionsFragment openRegions(MainActivity activity) {
        Screen.openSection(activity, "Destinations");
        RegionsFragment regions = (RegionsFragment) Screen.shown(activity);
        // Exactly three regions are expected, so a count of 3 means the first sync has filled the
        // list.
        Wait.until(() -> list(regions).getCount() == 3);
        return regions;
    }

    private static ListView list(RegionsFragment regions) {
        return (ListView) regions.getView().findViewById(android.R.id.list);
    }

    private static boolean spinning(RegionsFragment regions) {
        return ((SwipeRefreshLayout) regions.getView()).isRefreshing();
    }

    private static boolean showsIslands(RegionsFragment regions) {
        // The spinner check means the renamed region is read only after the refresh has ended.
        return !spinning(regions) && Screen.texts(list(regions), R.id.region_item_name).contains("Indian Ocean Islands");
    }

    /**
     * Gives null when the dialog has not been shown or has been dismissed.
     */
    private static DialogFragment dialog(RegionFragment region) {
        return (DialogFragment) region.getChildFragmentManager().findFragmentByTag(DIALOG);
    }

    /** Taps a destination in the region's destinations dialog, showing the dialog first if needed. */
    private static View openDestination(MainActivity activity, String name) {
        RegionFragment region = (RegionFragment) Screen.shown(activity);
        // The button is pressed only when no dialog is attached, so calling this again after going
        // back from a destination does not press it a second time.
        if (dialog(region) == null) {
            region.getView().findViewById(R.id.region_destinations).performClick();
            Screen.settle();
        }
        // Rows are matched by their destination_item_name text. Screen.tap clicks that index and
        // settles, so the fragment shown afterwards is the destination.
        Screen.tap((ListView) dialog(region).getView().findViewById(android.R.id.list), R.id.destination_item_name, name);
        return Screen.shown(activity).getView();
    }

    private static String webLink(MainActivity activity, View destination) {
        // Returns the data URI of the intent that the web button starts.
        return Screen.click(activity, destination.findViewById(R.id.cta_web)).getDataString();
    }

    @Test
    public void emptyListSyncsAndPullingDownSyncsAgain() {
        RegionsFragment regions = openRegions(Screen.start());
        // Order matters here: the list must show the regions in exactly this sequence.
        assertEquals(Arrays.asList("North America", "Caribbean", "Indian Ocean"), Screen.texts(list(regions), R.id.region_item_name));
        assertFalse(spinning(regions));

        // Screen.change sets the name and stamps updated_at with the current time, so the server's
        // row is newer than the one fetched before.
        Screen.change("regions", 2, "name", "Indian Ocean Islands");
        Screen.pull(regions.getView());
        // Checked right after the pull, with no wait: Screen.pull calls the refresh listener
        // directly, and the spinner must already be on.
        assertTrue(spinning(regions));
        Wait.until(() -> showsIslands(regions));
    }

    @Test
    public void storedRegionsShowAndSyncOnlyWhenOutOfDate() {
        // The regions are stored before the server-side rename, so the first open has recent data.
        VirginHolidays.refreshRegions();
        Screen.change("regions", 2, "name", "Indian Ocean Islands");

        RegionsFragment fresh = openRegions(Screen.start());
        // The stored name still shows and nothing spins: with recently refreshed data, opening the
        // section does not sync.
        assertEquals("Indian Ocean", Screen.texts(list(fresh), R.id.region_item_name).get(2));
        assertFalse(spinning(fresh));

        // Marking the regions as last refreshed two days ago makes them out of date, so the next
        // open syncs and picks up the rename.
        SyncHelper.modelRefreshed(Region.class, DateTime.now().minusDays(2));
        RegionsFragment stale = openRegions(Screen.start());
        Wait.until(() -> showsIslands(stale));
    }

    @Test
    public void regionShowsItsTextsAndItsDestinationsWhichOpen() {
        // Fields come as name, value pairs: an empty short description, and an HTML description
        // with an ordered list.
        Screen.change("regions", 2, "short_description", "", "description", "<p>Islands.</p><ol><li>Villas</li><li>Reefs</li></ol>");
        MainActivity activity = Screen.start();
        ListView list = list(openRegions(activity));

        // No short description; an ordered list
        Screen.tap(list, R.id.region_item_name, "Indian Ocean");
        View region = Screen.shown(activity).getView();
        assertEquals("Indian Ocean", Screen.text(region, R.id.region_name));
        assertEquals(View.GONE, region.findViewById(R.id.region_short_description).getVisibility());
        // The rendered text must be the paragraph followed by the items numbered 1. and 2., with
        // any whitespace, including line breaks, between them.
        assertTrue(Screen.text(region, R.id.region_description).matches("(?s)Islands\\.\\s+1\\. Villas\\s+2\\. Reefs\\s*"));
        // Back returns to the region list, which is tapped again below through the same list
        // reference.
        activity.onBackPressed();
        Screen.settle();

        Screen.tap(list, R.id.region_item_name, "Caribbean");
        RegionFragment caribbean = (RegionFragment) Screen.shown(activity);
        region = caribbean.getView();
        assertEquals("Caribbean", Screen.text(region, R.id.region_name));
        assertEquals("White sand, rum punch and warm turquoise sea.", Screen.text(region, R.id.region_short_description));
        assertEquals(View.VISIBLE, region.findViewById(R.id.region_short_description).getVisibility());
        assertTrue(Screen.text(region, R.id.region_description).matches("(?s)Island hop across the Caribbean\\.\\s+Beaches for every taste\\s+Year-round sunshine\\s*"));

        // The destinations button fades out and shows the region's destinations by name, no web button
        View button = region.findViewById(R.id.region_destinations);
        button.performClick();
        Screen.settle();
        // After the one-second settle the fade has run, so the alpha is 0 within 0.01.
        assertEquals(0f, button.getAlpha(), 0.01f);
        View dialog = dialog(caribbean).getView();
        ListView destinations = (ListView) dialog.findViewById(android.R.id.list);
        // The fourth row has no destination_item_name view, so Screen.texts reports null for it.
        assertEquals(Arrays.asList("Antigua", "Barbados", "St Lucia", null), Screen.texts(destinations, R.id.destination_item_name));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cta_find_a_store).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cta_web).getVisibility());

        // Hide dismisses it and the button fades back
        dialog.findViewById(R.id.region_destinations_hide).performClick();
        Screen.settle();
        // Hide removes the dialog fragment, so the tag lookup gives null.
        assertNull(dialog(caribbean));
        assertEquals(1f, button.getAlpha(), 0.01f);

        // The dialog is gone, so openDestination presses the button again before tapping St Lucia.
        assertEquals("St Lucia", Screen.text(openDestination(activity, "St Lucia"), R.id.destination_name));
    }

    @Test
    public void destinationShowsItsPagesAndWebLink() {
        // Row 2 loses only its mobile URL and row 5 loses both URLs; the Barbados and Antigua
        // checks below depend on these changes.
        Screen.change("destinations", 2, "mobile_url", null);
        Screen.change("destinations", 5, "mobile_url", null, "desktop_url", null);
        MainActivity activity = Screen.start();
        Screen.tap(list(openRegions(activity)), R.id.region_item_name, "Caribbean");

        // Thumbnail and gallery are paged
        View destination = openDestination(activity, "St Lucia");
        ViewPager pager = (ViewPager) destination.findViewById(R.id.destination_image_pager);
        // The gallery arrives after the destination opens, so the test waits for all three pages.
        Wait.until(() -> pager.getAdapter().getCount() == 3);
        assertEquals("St Lucia", Screen.text(destination, R.id.destination_name));
        assertTrue(Screen.text(destination, R.id.destination_description).startsWith("St Lucia: Eastern Caribbean."));
        assertEquals("https://m.example.com/holidays/st-lucia", webLink(activity, destination));

        // Without a mobile URL the desktop one; without either, no web button
        activity.onBackPressed();
        Screen.settle();
        assertEquals("https://www.example.com/holidays/barbados", webLink(activity, openDestination(activity, "Barbados")));
        activity.onBackPressed();
        Screen.settle();
        assertEquals(View.GONE, openDestination(activity, "Antigua").findViewById(R.id.cta_web).getVisibility());
    }

    @Test
    public void regionOpensByItsId() {
        assertTrue(VirginHolidays.refreshRegions());
        MainActivity activity = Screen.start();
        // Region id 3 must show North America; the regions were stored first by the refresh above.
        activity.onRegionSelected(3);
        Wait.until(() -> "North America".equals(Screen.text(Screen.shown(activity).getView(), R.id.region_name)));
    }

    @Test
    public void destinationFetchesItsGalleryAgainAfterAFailedRefresh() throws Exception {
        // St Lucia has no gallery when the regions sync, and the refresh it starts fails
        StubApi.server().softDelete("destination-images", 1, null);
        StubApi.server().softDelete("destination-images", 2, null);
        MainActivity activity = Screen.start();
        Screen.tap(list(openRegions(activity)), R.id.region_item_name, "Caribbean");
        // The working endpoint is saved so the client can be initialised with it again after the
        // failure.
        String endpoint = VirginHolidays.getApiEndpoint();
        // With the client pointed at an unreachable endpoint, the destination's own refresh fails,
        // and the fragment reports this with a toast.
        VirginHolidays.init(RuntimeEnvironment.getApplication(), unreachableEndpoint(), Constants.API_CLIENT);
        View destination = openDestination(activity, "St Lucia");
        Wait.until(() -> "Couldn't refresh destination".equals(ShadowToast.getTextOfLatestToast()));

        // The rows and the endpoint are put back before the manual refresh, so this time the
        // gallery can be fetched. Restoring the same rows again in restoreServer only re-puts the
        // seed rows.
        Screen.restore("destination-images", 1);
        Screen.restore("destination-images", 2);
        VirginHolidays.init(RuntimeEnvironment.getApplication(), endpoint, Constants.API_CLIENT);
        ((DestinationFragment) Screen.shown(activity)).refreshDestination();
        ViewPager pager = (ViewPager) destination.findViewById(R.id.destination_image_pager);
        // The view captured before the failure is reused, because the same fragment must fill its
        // pager once refreshDestination succeeds.
        Wait.until(() -> pager.getAdapter().getCount() == 3);
    }

    @Test
    public void leavingADestinationAfterATripToTheBackgroundRemovesItsCallToAction() {
        assertTrue(VirginHolidays.refreshRegions());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Destination id 1 must show St Lucia, and its call-to-action fragment must then sit in
        // destination_cta_container.
        activity.onDestinationSelected(1);
        Wait.until(() -> "St Lucia".equals(Screen.text(Screen.shown(activity).getView(), R.id.destination_name)));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.destination_cta_container));

        // State is saved between pause and stop, as when the app goes to the background, and then
        // the activity comes back.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        activity.onBackPressed();
        Screen.settle();
        // Going back after that round trip must still remove the call-to-action fragment from its
        // container.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.destination_cta_container));
    }
}
