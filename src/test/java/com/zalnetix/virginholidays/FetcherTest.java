/*
 * Robolectric tests for the data layer behind VirginHolidays, run against the StubApi server.
 * Syncs start either with a SyncCallback, whose outcome the Result class records and awaits, or
 * through synchronous client calls that return a boolean. After a sync the tests read data back
 * through VirginHolidays queries, ModelHelper and the SyncHelper timestamps. Some tests also
 * listen on the shared Otto bus, registering before the sync and unregistering in time for the
 * next test. The last tests check Gson parsing from GsonProvider and the global channel set
 * without touching the server.
 */
package com.zalnetix.virginholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.DatabaseHelper;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.entities.Company;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.entities.responses.CompanyCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.CompanyItemResponse;
import com.zalnetix.virginholidays.fetcher.events.SyncFinishedEvent;
import com.zalnetix.virginholidays.fetcher.events.SyncUpdateEvent;
import com.zalnetix.virginholidays.fetcher.net.SyncHelper;
import com.zalnetix.virginholidays.fetcher.net.VirginHolidaysClient.SyncCallback;
import com.zalnetix.virginholidays.fetcher.providers.BusProvider;
import com.zalnetix.virginholidays.fetcher.providers.GsonProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FetcherTest extends StubApi {

    /** Records what a SyncCallback was told. */
    static class Result implements SyncCallback {
        /**
         * Stays null until a callback fires, then holds "success" or the error message passed to
         * error.
         */
        String outcome;

        @Override
        public void success() {
            outcome = "success";
        }

        @Override
        public void error(String error) {
            outcome = error;
        }

        /**
         * Blocks in Wait.until until a callback has set outcome, then returns it, so a test
         * compares the result against "success" or an error string.
         */
        String await() {
            Wait.until(() -> outcome != null);
            return outcome;
        }
    }

    private static List<String> regionNames(List<Region> regions) {
        List<String> names = new ArrayList<>();
        for (Region region : regions) {
            names.add(region.getName());
        }
        return names;
    }

    @Test
    public void fullSyncStoresEveryModelSetsTimestampsAndAnswersQueries() {
        final List<Object> finished = new ArrayList<>();
        // The subscriber is registered on the shared bus before refreshing so it catches the
        // SyncFinishedEvent; exactly one must arrive for the full sync.
        Object subscriber = new Object() {
            @Subscribe
            public void onFinished(SyncFinishedEvent event) {
                finished.add(event);
            }
        };
        BusProvider.getInstance().register(subscriber);
        Result result = new Result();
        VirginHolidays.refresh(result);
        assertEquals("success", result.await());
        BusProvider.getInstance().unregister(subscriber);

        assertEquals(1, finished.size());
        assertTrue(VirginHolidays.hasSynced());
        assertNotNull(SyncHelper.lastFinished());
        assertNotNull(SyncHelper.modelRefreshed(Store.class));
        // Counts expected after a full refresh: two companies, six destinations, three regions in
        // the order regions() returns them, offers 1 and 2, and four stores.
        assertEquals(2, new ModelHelper<>(RuntimeEnvironment.getApplication(), Company.class).count());
        assertEquals(6, VirginHolidays.destinations().size());

        assertEquals(Arrays.asList("North America", "Caribbean", "Indian Ocean"), regionNames(VirginHolidays.regions()));
        List<Integer> offers = new ArrayList<>();
        for (Offer offer : VirginHolidays.offers()) {
            offers.add(offer.getId());
        }
        assertEquals(Arrays.asList(1, 2), offers);
        List<String> stores = new ArrayList<>();
        for (Store store : VirginHolidays.stores()) {
            stores.add(store.getName());
        }
        // stores() must leave out Bristol Cabot Circus and return four names.
        assertFalse(stores.contains("Bristol Cabot Circus"));
        assertEquals(4, stores.size());
    }

    @Test
    public void modelSyncWithOptionalEmbedsStoresARegionsDestinationsByName() {
        Result result = new Result();
        // refreshRegions alone must be enough to fill the destinations, since the region response
        // can embed them; forRegion(1) must then list region 1's destinations in name order.
        VirginHolidays.refreshRegions(result);
        assertEquals("success", result.await());

        List<String> names = new ArrayList<>();
        for (Destination destination : VirginHolidays.getDestinationHelper().forRegion(1)) {
            names.add(destination.getName());
        }
        assertEquals(Arrays.asList("Antigua", "Barbados", "St Lucia"), names);
    }

    @Test
    public void singleItemSyncByKey() {
        Result result = new Result();
        // Refreshing one destination by its key stores just that row: destination 4 is present
        // afterwards, and destination 3, which was not requested, stays absent.
        VirginHolidays.refreshDestination("4", result);
        assertEquals("success", result.await());
        assertEquals("Orlando", VirginHolidays.destination(4).getName());
        assertNull(VirginHolidays.destination(3));
    }

    @Test
    public void secondSyncSinceRemovesARowTheServerSoftDeleted() {
        // client().refresh(Class) runs synchronously and returns true on success; the first call
        // stores companies 1 and 2.
        assertTrue(VirginHolidays.client().refresh(Company.class));
        ModelHelper<Company, Integer> companies = new ModelHelper<>(RuntimeEnvironment.getApplication(), Company.class);
        assertNotNull(companies.get(2));

        // The server then soft-deletes company 2, and the second refresh must remove that row
        // locally while keeping company 1.
        assertTrue(StubApi.server().softDelete("companies", 2, null));
        assertTrue(VirginHolidays.client().refresh(Company.class));
        // The helper's cached objects are cleared first, so that get(2) reflects the table after
        // the second sync.
        companies.clearObjectCache();
        assertNull(companies.get(2));
        assertNotNull(companies.get(1));
    }

    @Test
    public void aSyncThatThrowsStillFinishesSoTheNextOneRuns() {
        // The counter is an array so that the anonymous subscriber can change it.
        final int[] finished = new int[1];
        Object subscriber = new Object() {
            @Subscribe
            public void onUpdate(SyncUpdateEvent event) {
                // Throwing from the SyncUpdateEvent handler makes the sync fail part-way through.
                throw new IllegalStateException("subscriber failed");
            }

            @Subscribe
            public void onFinished(SyncFinishedEvent event) {
                finished[0]++;
            }
        };
        BusProvider.getInstance().register(subscriber);
        try {
            // The exception must reach the caller of refresh, yet SyncFinishedEvent must still
            // have been posted exactly once; the final refresh returning true shows the failed
            // sync did not block the next one.
            VirginHolidays.client().refresh(new Class[] {Company.class});
            fail("The subscriber's exception should reach the caller");
        } catch (RuntimeException expected) {
            assertEquals(1, finished[0]);
        } finally {
            BusProvider.getInstance().unregister(subscriber);
        }
        assertTrue(VirginHolidays.client().refresh(new Class[] {Company.class}));
    }

    @Test
    public void refreshExpiresAfterTheExpiryWindow() {
        // With no timestamp, Offer counts as expired. A refresh time 30 hours back is still
        // expired, while 2 hours back is not, so the expiry window lies between those two ages.
        assertTrue(SyncHelper.hasRefreshExpired(Offer.class));
        SyncHelper.modelRefreshed(Offer.class, DateTime.now(DateTimeZone.UTC).minusHours(30));
        assertTrue(SyncHelper.hasRefreshExpired(Offer.class));
        SyncHelper.modelRefreshed(Offer.class, DateTime.now(DateTimeZone.UTC).minusHours(2));
        assertFalse(SyncHelper.hasRefreshExpired(Offer.class));
    }

    @Test
    public void clearTimestampsForgetsEveryModel() {
        // model(Offer) is empty until refreshOffers stores a record; clearSyncTimestamps must
        // remove that record along with the refresh time, leaving Offer expired again.
        assertNull(SyncHelper.model(Offer.class));
        assertTrue(VirginHolidays.refreshOffers());
        assertNotNull(SyncHelper.modelRefreshed(Offer.class));
        assertNotNull(SyncHelper.model(Offer.class));
        assertTrue(VirginHolidays.clearSyncTimestamps());
        assertNull(SyncHelper.modelRefreshed(Offer.class));
        assertNull(SyncHelper.model(Offer.class));
        assertTrue(SyncHelper.hasRefreshExpired(Offer.class));
    }

    @Test
    public void upgradeDropsCreatesClearsAndRefreshes() {
        assertTrue(VirginHolidays.refreshRegions());
        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Calling onUpgrade from version 6 to 7 must drop the Region timestamp. Regions and stores
        // come back on their own afterwards, so the test waits for three regions and four stores
        // rather than checking at once.
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 6, 7);

        assertNull(SyncHelper.modelRefreshed(Region.class));
        Wait.until(() -> VirginHolidays.regions().size() == 3 && VirginHolidays.stores().size() == 4);

        // clearDatabase empties the tables without resyncing, so regions() must be empty straight
        // away.
        helper.clearDatabase();
        assertEquals(0, VirginHolidays.regions().size());
    }

    @Test
    public void unreachableServerReportsTheError() throws Exception {
        // Against an unreachable endpoint the synchronous refresh returns false, and the callback
        // form reports "Unknown error".
        VirginHolidays.init(RuntimeEnvironment.getApplication(), unreachableEndpoint(), "test");
        assertFalse(VirginHolidays.refreshOffers());
        Result result = new Result();
        VirginHolidays.refreshOffers(result);
        assertEquals("Unknown error", result.await());
    }

    @Test
    public void queriesDeliverThroughCallbacks() {
        assertTrue(VirginHolidays.refreshRegions());
        final List<Region> found = new ArrayList<>();
        final String[] error = new String[1];
        // region(id, callback) answers asynchronously. Id 3 must succeed with North America, and
        // id 99 must call error with "Couldn't load regions"; the wait needs both answers before
        // asserting.
        VirginHolidays.region(3, new ModelHelper.Callback<Region>() {
            @Override
            public void success(Region result) {
                found.add(result);
            }

            @Override
            public void error(String message) {
            }
        });
        VirginHolidays.region(99, new ModelHelper.Callback<Region>() {
            @Override
            public void success(Region result) {
            }

            @Override
            public void error(String message) {
                error[0] = message;
            }
        });
        Wait.until(() -> found.size() == 1 && error[0] != null);
        assertEquals("North America", found.get(0).getName());
        assertEquals("Couldn't load regions", error[0]);
    }

    @Test
    public void liveOffersAreOnlyMobileOnesDatedOrNot() throws Exception {
        assertTrue(VirginHolidays.refreshOffers());
        // Offer 2's channel_mobile column is switched off directly in the table with an ORMLite
        // UpdateBuilder, without the server; offers() must then return only offer 1.
        UpdateBuilder<Offer, Integer> update = VirginHolidays.getOfferHelper().getDao().updateBuilder();
        update.updateColumnValue(Offer.Column.channel_mobile, false).where().eq(Offer.Column.id, 2);
        update.update();

        List<Offer> live = VirginHolidays.offers();
        assertEquals(1, live.size());
        assertEquals(Integer.valueOf(1), live.get(0).getId());
    }

    @Test
    public void storesSortNearestFirstAndThoseWithoutCoordinatesLast() {
        Gson gson = GsonProvider.getInstance();
        Store glasgow = gson.fromJson("{\"id\": 1, \"lat\": 55.86, \"lng\": -4.25}", Store.class);
        Store unplaced = gson.fromJson("{\"id\": 2}", Store.class);
        Store reading = gson.fromJson("{\"id\": 3, \"lat\": 51.45, \"lng\": -0.97}", Store.class);
        Location london = new Location("test");
        london.setLatitude(51.51);
        london.setLongitude(-0.13);

        // From London (51.51, -0.13) Reading lies about 58 km away and Glasgow about 555 km, so
        // Reading sorts first. The store with no lat and lng must go last even though it sits
        // between them in the input.
        List<Store> sorted = Store.sortByDistance(new ArrayList<>(Arrays.asList(glasgow, unplaced, reading)), london);
        assertEquals(Arrays.asList(reading, glasgow, unplaced), sorted);
    }

    @Test
    public void registeredResponseClassesParseIntoThemselvesAndTheirEntities() {
        Gson gson = GsonProvider.getInstance();
        // Collection responses parse their data array into entities, and item responses parse
        // their data object into the data field.
        CompanyCollectionResponse companies = gson.fromJson(
                "{\"data\": [{\"id\": 1, \"name\": \"Atlas Holidays\"}]}", CompanyCollectionResponse.class);
        assertEquals("Atlas Holidays", companies.getData().get(0).getName());

        CompanyItemResponse company = gson.fromJson(
                "{\"data\": {\"id\": 2, \"name\": \"Blue Horizon Cruises\"}}", CompanyItemResponse.class);
        assertEquals("Blue Horizon Cruises", company.data.getName());
    }

    @Test
    public void aNullEmbedFallsBackToTheId() {
        // An explicit null concession alongside concession_id 2 must still yield a concession
        // whose key is 2.
        Store store = GsonProvider.getInstance().fromJson(
                "{\"id\": 9, \"concession\": null, \"concession_id\": 2}", Store.class);
        assertEquals(Integer.valueOf(2), store.getConcession().getKey());
    }

    @Test
    public void channelsDecideWhatAnObjectIsShownOn() {
        JsonObject posOnly = new JsonObject();
        posOnly.addProperty(VirginHolidays.CHANNEL_MOBILE, false);
        posOnly.addProperty(VirginHolidays.CHANNEL_POS, true);
        // An object flagged mobile false and pos true is not shown until CHANNEL_POS is added to
        // the active channels.
        assertFalse(VirginHolidays.hasChannel(posOnly));
        VirginHolidays.addChannel(VirginHolidays.CHANNEL_POS);
        assertTrue(VirginHolidays.hasChannel(posOnly));
        // Removing the channel again restores the global channel set for later tests, and
        // hasChannel with the channel's name must then be false.
        VirginHolidays.removeChannel(VirginHolidays.CHANNEL_POS);
        assertFalse(VirginHolidays.hasChannel(VirginHolidays.CHANNEL_POS));
    }
}
