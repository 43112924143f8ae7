/*
 * Maps a concession record between the server's JSON and the local ORMLite table "concessions".
 * Transformer reads the JSON through the Key names, unwraps an optional "data" envelope and fills
 * the full constructor, which includes an active flag. ORMLite stores and loads the fields through
 * the Column names. getHelper gives every instance one lazily built static ModelHelper. A
 * concession counts as deleted once deleted_at is set, not when its row is removed.
 */
package com.zalnetix.virginholidays.fetcher.entities;

import android.content.Context;

import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.db.models.AbstractEntity;
import com.zalnetix.virginholidays.fetcher.utils.JsonUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "concessions")
public class Concession extends AbstractEntity<Integer> {
    private final static String TAG = "Concession";

    /**
     * These are the JSON member names that Transformer reads, kept apart from the Column names
     * used by the table.
     */
    public static class Key {
        public final static String id = "id";
        public final static String name = "name";
        public final static String logo = "logo";
        public final static String background = "background";
        public final static String active = "active";
        public final static String created_at = "created_at";
        public final static String updated_at = "updated_at";
        public final static String deleted_at = "deleted_at";
    }

    public static class Column {
        public final static String id = "id";
        public final static String name = "name";
        public final static String logo = "logo";
        public final static String background = "background";
        public final static String active = "active";
        public final static String created_at = "created_at";
        public final static String updated_at = "updated_at";
        public final static String deleted_at = "deleted_at";
    }

    @DatabaseField(columnName = Column.id, canBeNull = false, id = true) private Integer id;
    @DatabaseField(columnName = Column.name, canBeNull = false) private String name;
    @DatabaseField(columnName = Column.logo, canBeNull = true) private String logo;
    @DatabaseField(columnName = Column.background, canBeNull = true) private String background;
    /**
     * active is a primitive boolean, so it can never hold null in memory; an absent JSON value
     * becomes false through the default passed in Transformer.
     */
    @DatabaseField(columnName = Column.active, canBeNull = false) private boolean active;

    @DatabaseField(columnName = Column.created_at, canBeNull = false) private DateTime createdAt;
    @DatabaseField(columnName = Column.updated_at, canBeNull = false) private DateTime updatedAt;
    @DatabaseField(columnName = Column.deleted_at, canBeNull = true) private DateTime deletedAt;

    /**
     * This helper is shared by all Concession instances and stays null until getHelper first runs.
     */
    private static ModelHelper<Concession, Integer> sHelper;

    /**
     * ORMLite needs a no-argument constructor to instantiate rows it reads.
     */
    public Concession() {}
    /**
     * Builds an instance that holds only its id and passes true to the superclass; the other
     * reference fields stay null and active stays false.
     */
    public Concession(Integer id) {
        super(true);
        this.id = id;
    }

    /**
     * Transformer uses this constructor; it skips super(true), so the superclass's no-argument
     * constructor runs.
     */
    public Concession(Integer id, String name, String logo, String background, boolean active,
                      DateTime createdAt, DateTime updatedAt, DateTime deletedAt) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.background = background;
        this.active = active;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.deletedAt = deletedAt;
    }

    @Override
    public Integer getKey() {
        return id;
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public boolean isDeleted() {
        // Soft deletion: for example, a deleted_at timestamp from the server gives true, and a
        // null deleted_at gives false.
        return deletedAt != null;
    }

    @Override
    public ModelHelper<Concession, Integer> getHelper(Context context) {
        // The helper is built from the first Context passed in and is reused for all later calls.
        if (sHelper == null) {
            sHelper = new ModelHelper<Concession, Integer>(context, Concession.class);
        }
        return sHelper;
    }

    public static class Transformer implements JsonDeserializer<Concession> {
        private static final String TAG = "Concession.Transformer";

        @Override
        public Concession deserialize(
                JsonElement json,
                Type typeOfT,
                JsonDeserializationContext context
        ) throws JsonParseException {
            JsonObject jobj = json.getAsJsonObject();
            // The bare object {"id":5,"active":true} and the wrapped
            // {"data":{"id":5,"active":true}} produce the same Concession, but only one level of
            // "data" is removed.
            if (jobj.has("data")) {
                jobj = jobj.getAsJsonObject("data");
            }

            // The arguments follow the constructor's parameter order; getBoolean is given false as
            // its default for active, and logo, background and deleted_at map to nullable columns.
            return new Concession(
                    JsonUtil.getInt(jobj, Key.id),
                    JsonUtil.getString(jobj, Key.name),
                    JsonUtil.getString(jobj, Key.logo),
                    JsonUtil.getString(jobj, Key.background),
                    JsonUtil.getBoolean(jobj, Key.active, false),

                    JsonUtil.getTimestamp(jobj, Key.created_at),
                    JsonUtil.getTimestamp(jobj, Key.updated_at),
                    JsonUtil.getTimestamp(jobj, Key.deleted_at)
            );
        }
    }
}
