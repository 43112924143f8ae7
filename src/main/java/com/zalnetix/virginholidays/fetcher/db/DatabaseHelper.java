/*
 * Manages the local SQLite database that holds the synced entities, through ORMLite. Constructing
 * the helper opens the file named by Constants.DATABASE_NAME at a fixed schema version. ORMLite
 * then calls onCreate for a new file, which creates one table per entity class, or onUpgrade when
 * the stored version differs, which rebuilds every table and asks VirginHolidays to resync.
 * createTables and dropTables share the same list of twelve entity classes, so a new entity must
 * be added to both. Because onUpgrade calls VirginHolidays.refresh, which uses the client set up
 * by VirginHolidays.init, init must have run before the database is first opened after a version
 * change.
 */
package com.zalnetix.virginholidays.fetcher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.zalnetix.virginholidays.fetcher.Constants;
import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.entities.Company;
import com.zalnetix.virginholidays.fetcher.entities.Concession;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.DestinationCategory;
import com.zalnetix.virginholidays.fetcher.entities.DestinationImage;
import com.zalnetix.virginholidays.fetcher.entities.Image;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.entities.OfferImage;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.entities.StoreOpeningTime;
import com.zalnetix.virginholidays.fetcher.entities.Video;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.fetcher.net.VirginHolidaysClient.SyncCallback;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    /**
     * Raising this number, say from 7 to 8, makes onUpgrade run on existing installs, and
     * onUpgrade discards all stored rows rather than migrating them.
     */
    private static final int DATABASE_VERSION = 7;

    private Context mContext = null;

    public DatabaseHelper(Context context) {
        super(context, Constants.DATABASE_NAME, null, DATABASE_VERSION);

        // setWriteAheadLoggingEnabled only exists from API 16 (JELLY_BEAN), hence the version
        // check; older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setWriteAheadLoggingEnabled(false);
        }

        mContext = context;
    }

    public static DatabaseHelper getInstance(Context context) {
        // OpenHelperManager keeps one reference-counted helper per process, so callers share a
        // connection instead of each opening the file; each getInstance is meant to be paired with
        // OpenHelperManager.releaseHelper.
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * This callback is used to create the tables when the database is first created
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        Logger.i(TAG, "[onCreate] Creating database tables");

        try {
            // A SQLException here is only logged, so the file can end up with the tables created
            // before the failing call and none after it.
            createTables(connectionSource);
        } catch (SQLException e) {
            Logger.e(TAG, "[onCreate] Couldn't create tables", e);
        }
    }

    /**
     * This callback is used to drop and/or recreate tables when the database version has been changed and onUpgrade
     * has been called by ORMlite.
     *
     * In this case we re-create the database by dropping the existing tables, creating them again, clearing all our
     * sync timestamps, and finally re-fetching all data from the remote endpoints.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Logger.i(TAG, "[onUpgrade] Upgrading database from " + oldVersion + " to " + newVersion);

        // Order matters here: tables are dropped before createTables, whose plain CREATE TABLE
        // would fail on existing tables. Timestamps are cleared before the refresh starts, so it
        // runs with no saved timestamps for the now empty tables. If a drop or create throws, the
        // later steps are skipped and the exception is only printed.
        try {
            // Drop all our tables
            dropTables(connectionSource);

            // Recreate all our tables
            createTables(connectionSource);

            // Clear all our sync timestamps
            VirginHolidays.clearSyncTimestamps();

            // Re-fetch all data from the remote endpoints
            VirginHolidays.refresh(new SyncCallback() {
                // Neither callback changes any state; the outcome of the refresh is only logged.
                @Override
                public void success() {
                    Logger.i(TAG, "[onUpgrade] Refresh finished");
                }

                @Override
                public void error(String message) {
                    Logger.e(TAG, "[onUpgrade] Refresh failed: " + message);
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the database tables for our models
     */
    private void createTables(ConnectionSource connectionSource) throws SQLException {
        // Each call issues a plain CREATE TABLE, which fails if the table already exists; onCreate
        // runs on a new file, and the other callers drop the tables first.
        TableUtils.createTable(connectionSource, Company.class);
        TableUtils.createTable(connectionSource, Concession.class);
        TableUtils.createTable(connectionSource, Destination.class);
        TableUtils.createTable(connectionSource, DestinationCategory.class);
        TableUtils.createTable(connectionSource, DestinationImage.class);
        TableUtils.createTable(connectionSource, Image.class);
        TableUtils.createTable(connectionSource, Offer.class);
        TableUtils.createTable(connectionSource, OfferImage.class);
        TableUtils.createTable(connectionSource, Region.class);
        TableUtils.createTable(connectionSource, Store.class);
        TableUtils.createTable(connectionSource, StoreOpeningTime.class);
        TableUtils.createTable(connectionSource, Video.class);
    }

    /**
     * Drops all the database tables
     */
    protected void dropTables(ConnectionSource connectionSource) throws SQLException {
        // The true argument tells ORMLite to ignore errors on each drop, such as a table that does
        // not exist, so one missing table does not stop the others from being dropped.
        TableUtils.dropTable(connectionSource, Company.class, true);
        TableUtils.dropTable(connectionSource, Concession.class, true);
        TableUtils.dropTable(connectionSource, Destination.class, true);
        TableUtils.dropTable(connectionSource, DestinationCategory.class, true);
        TableUtils.dropTable(connectionSource, DestinationImage.class, true);
        TableUtils.dropTable(connectionSource, Image.class, true);
        TableUtils.dropTable(connectionSource, Offer.class, true);
        TableUtils.dropTable(connectionSource, OfferImage.class, true);
        TableUtils.dropTable(connectionSource, Region.class, true);
        TableUtils.dropTable(connectionSource, Store.class, true);
        TableUtils.dropTable(connectionSource, StoreOpeningTime.class, true);
        TableUtils.dropTable(connectionSource, Video.class, true);
    }

    /**
     * Clears the database through dropping and/or recreating all the tables.
     */
    public void clearDatabase() {
        try {
            // If dropping throws, the method returns without trying to recreate the tables. A
            // failure while creating them afterwards is likewise only logged, so callers get no
            // signal either way.
            dropTables(getConnectionSource());
        } catch (SQLException e) {
            Logger.e(TAG, "Couldn't drop tables", e);
            return;
        }

        try {
            createTables(getConnectionSource());
        } catch (SQLException e) {
            Logger.e(TAG, "Couldn't create tables", e);
        }
    }
}
