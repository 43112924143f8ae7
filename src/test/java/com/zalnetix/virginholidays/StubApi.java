package com.zalnetix.virginholidays;

import java.io.IOException;

import stubs.api.StubApiServer;

/**
 * Starts the stub API server once and points the app's API host at it, before the app's classes read it.
 */
public final class StubApi {

    private static StubApiServer sServer;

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

    private StubApi() {
    }
}
