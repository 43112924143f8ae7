package com.zalnetix.virginholidays;

import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.DatabaseHelper;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubs.api.StubApiServer;

/**
 * Base of the tests: starts the stub API server once and points the app's API host at it before the app's
 * classes read it, and gives each test empty tables and no sync timestamps (the database helper outlives a test).
 */
public abstract class StubApi {

    private static StubApiServer sServer;

    @BeforeClass
    public static void startServer() {
        server();
    }

    public static synchronized StubApiServer server() {
        if (sServer == null) {
            try {
                sServer = new StubApiServer(0).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("api.server", sServer.url());
        }
        return sServer;
    }

    @Before
    public void emptyDatabase() {
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
        VirginHolidays.clearSyncTimestamps();
    }

    /** An API endpoint on a local port nothing listens on. */
    static String unreachableEndpoint() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api/android";
        }
    }
}
