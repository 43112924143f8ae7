package com.zalnetix.virginholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.DatabaseHelper;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.entities.Company;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.events.SyncFinishedEvent;
import com.zalnetix.virginholidays.fetcher.net.SyncHelper;
import com.zalnetix.virginholidays.fetcher.net.VirginHolidaysClient.SyncCallback;
import com.zalnetix.virginholidays.fetcher.providers.BusProvider;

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
        String outcome;

        @Override
        public void success() {
            outcome = "success";
        }

        @Override
        public void error(String error) {
            outcome = error;
        }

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
        assertFalse(stores.contains("Bristol Cabot Circus"));
        assertEquals(4, stores.size());
    }

    @Test
    public void modelSyncWithOptionalEmbedsStoresARegionsDestinationsByName() {
        Result result = new Result();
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
        VirginHolidays.refreshDestination("4", result);
        assertEquals("success", result.await());
        assertEquals("Orlando", VirginHolidays.destination(4).getName());
        assertNull(VirginHolidays.destination(3));
    }

    @Test
    public void secondSyncSinceRemovesARowTheServerSoftDeleted() {
        assertTrue(VirginHolidays.client().refresh(Company.class));
        ModelHelper<Company, Integer> companies = new ModelHelper<>(RuntimeEnvironment.getApplication(), Company.class);
        assertNotNull(companies.get(2));

        assertTrue(StubApi.server().softDelete("companies", 2, null));
        assertTrue(VirginHolidays.client().refresh(Company.class));
        companies.clearObjectCache();
        assertNull(companies.get(2));
        assertNotNull(companies.get(1));
    }

    @Test
    public void refreshExpiresAfterTheExpiryWindow() {
        assertTrue(SyncHelper.hasRefreshExpired(Offer.class));
        SyncHelper.modelRefreshed(Offer.class, DateTime.now(DateTimeZone.UTC).minusHours(30));
        assertTrue(SyncHelper.hasRefreshExpired(Offer.class));
        SyncHelper.modelRefreshed(Offer.class, DateTime.now(DateTimeZone.UTC).minusHours(2));
        assertFalse(SyncHelper.hasRefreshExpired(Offer.class));
    }

    @Test
    public void clearTimestampsForgetsEveryModel() {
        assertTrue(VirginHolidays.refreshOffers());
        assertNotNull(SyncHelper.modelRefreshed(Offer.class));
        assertTrue(VirginHolidays.clearSyncTimestamps());
        assertNull(SyncHelper.modelRefreshed(Offer.class));
        assertTrue(SyncHelper.hasRefreshExpired(Offer.class));
    }

    @Test
    public void upgradeDropsCreatesClearsAndRefreshes() {
        assertTrue(VirginHolidays.refreshRegions());
        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 6, 7);

        assertNull(SyncHelper.modelRefreshed(Region.class));
        Wait.until(() -> VirginHolidays.regions().size() == 3 && VirginHolidays.stores().size() == 4);

        helper.clearDatabase();
        assertEquals(0, VirginHolidays.regions().size());
    }

    @Test
    public void unreachableServerReportsTheError() throws Exception {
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
    public void channelsDecideWhatAnObjectIsShownOn() {
        JsonObject posOnly = new JsonObject();
        posOnly.addProperty(VirginHolidays.CHANNEL_MOBILE, false);
        posOnly.addProperty(VirginHolidays.CHANNEL_POS, true);
        assertFalse(VirginHolidays.hasChannel(posOnly));
        VirginHolidays.addChannel(VirginHolidays.CHANNEL_POS);
        assertTrue(VirginHolidays.hasChannel(posOnly));
        VirginHolidays.removeChannel(VirginHolidays.CHANNEL_POS);
        assertFalse(VirginHolidays.hasChannel(VirginHolidays.CHANNEL_POS));
    }
}
