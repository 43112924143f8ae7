/*
 * Base for stored entities: each subclass supplies its key and its ModelHelper, and save, create,
 * delete and refresh pass the call on to that helper. The flag methods give the defaults that
 * ModelHelper.save(list) reads: an entity is never deletable or deleted, and saveForeign succeeds
 * without doing anything, so a batch only saves unless a subclass overrides them.
 */
package com.zalnetix.virginholidays.fetcher.db.models;

import android.content.Context;

import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;

public abstract class AbstractEntity<ID> {
    protected static final String TAG = "AbstractEntity";
    /**
     * Column name that ModelHelper.get(id) filters on through getKeyField().
     */
    protected static String COLUMN_KEY = "id";

    public static final String[] EMBEDS = new String[] {};
    public static final String[] OPTIONAL_EMBEDS = new String[] {};

    /**
     * Set only through the boolean constructor; otherwise false.
     */
    private boolean stub = false;

    protected AbstractEntity() {
    }

    protected AbstractEntity(boolean stub) {
        this.stub = stub;
    }

    public static String[] getEmbeds() {
        return EMBEDS;
    }

    public static String[] getOptionalEmbeds() {
        return OPTIONAL_EMBEDS;
    }

    public boolean shouldRetrieveFromServer() {
        return false;
    }

    public static String getKeyField() {
        return COLUMN_KEY;
    }

    public abstract ID getKey();

    public String getTag() {
        return getClass().getSimpleName();
    }

    public abstract <T extends ModelHelper> T getHelper(Context context);

    public boolean save(Context context) {
        return getHelper(context).save(this);
    }

    public boolean saveForeign(Context context) {
        return true;
    }

    public boolean create(Context context) {
        return getHelper(context).create(this);
    }

    public boolean delete(Context context) {
        return getHelper(context).delete(this);
    }

    public void refresh(Context context) {
        getHelper(context).refresh(this);
    }

    public boolean isDeletable() {
        return false;
    }

    public boolean isDeleted() {
        return false;
    }

    public boolean isStub() {
        return stub;
    }
}
