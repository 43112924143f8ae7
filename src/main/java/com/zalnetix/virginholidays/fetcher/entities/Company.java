/*
 * Maps a company record between the server's JSON and the local ORMLite table "companies".
 * Transformer reads the JSON through the Key names, unwraps an optional "data" envelope and fills
 * the full constructor. ORMLite stores and loads the fields through the Column names. getHelper
 * hands every instance one static ModelHelper, which is built on first use. A company counts as
 * deleted once deleted_at holds a value, so rows are soft-deleted rather than removed.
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

@DatabaseTable(tableName = "companies")
public class Company extends AbstractEntity<Integer> {
    private final static String TAG = "Company";

    /**
     * These are the JSON member names that Transformer reads; they are kept apart from Column even
     * though the strings match, so the server format and the table schema can change
     * independently.
     */
    public static class Key {
        public final static String id = "id";
        public final static String name = "name";
        public final static String badge_url = "badge_url";
        public final static String created_at = "created_at";
        public final static String updated_at = "updated_at";
        public final static String deleted_at = "deleted_at";
    }

    public static class Column {
        public final static String id = "id";
        public final static String name = "name";
        public final static String badge_url = "badge_url";
        public final static String created_at = "created_at";
        public final static String updated_at = "updated_at";
        public final static String deleted_at = "deleted_at";
    }

    /**
     * This id is the table's primary key (id = true) and is also the value getKey returns to the
     * superclass.
     */
    @DatabaseField(columnName = Column.id, canBeNull = false, id = true) private Integer id;
    @DatabaseField(columnName = Column.name, canBeNull = false) private String name;
    @DatabaseField(columnName = Column.badge_url, canBeNull = true) private String badgeUrl;
    @DatabaseField(columnName = Column.created_at, canBeNull = false) private DateTime createdAt;
    @DatabaseField(columnName = Column.updated_at, canBeNull = false) private DateTime updatedAt;
    @DatabaseField(columnName = Column.deleted_at, canBeNull = true) private DateTime deletedAt;

    /**
     * This helper is shared by all Company instances; it stays null until the first getHelper
     * call.
     */
    private static ModelHelper<Company, Integer> sHelper;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows it loads.
     */
    public Company() {}
    /**
     * Builds an instance that holds only its id and passes true to the superclass constructor;
     * name and the timestamps stay null.
     */
    public Company(Integer id) {
        super(true);
        this.id = id;
    }

    /**
     * Transformer uses this constructor; it does not call super(true), so the superclass's
     * no-argument constructor runs instead.
     */
    public Company(Integer id, String name, String badgeUrl, DateTime createdAt, DateTime updatedAt,
                   DateTime deletedAt) {
        this.id = id;
        this.name = name;
        this.badgeUrl = badgeUrl;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.deletedAt = deletedAt;
    }

    @Override
    public boolean shouldRetrieveFromServer() {
        return true;
    }

    @Override
    public Integer getKey() {
        return id;
    }

    @Override
    public ModelHelper<Company, Integer> getHelper(Context context) {
        // The Context from the first call is the one the helper keeps; later calls return the same
        // helper whatever Context they pass.
        if (sHelper == null) {
            sHelper = new ModelHelper<Company, Integer>(context, Company.class);
        }
        return  sHelper;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public DateTime getUpdatedAt() {
        return updatedAt;
    }

    public DateTime getDeletedAt() {
        return deletedAt;
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public boolean isDeleted() {
        // For example, JSON with a deleted_at timestamp yields true, while a missing or null
        // deleted_at yields false.
        return deletedAt != null;
    }

    public static class Transformer implements JsonDeserializer<Company> {
        private static final String TAG = "Company.Transformer";

        @Override
        public Company deserialize(
                JsonElement json,
                Type typeOfT,
                JsonDeserializationContext context
        ) throws JsonParseException {
            JsonObject jobj = json.getAsJsonObject();

            // The bare object {"id":3,"name":"X"} and the wrapped {"data":{"id":3,"name":"X"}}
            // give the same Company, but only one level of "data" is unwrapped.
            if (jobj.has("data")) {
                jobj = jobj.getAsJsonObject("data");
            }

            // The arguments must stay in the constructor's parameter order; badge_url and
            // deleted_at map to nullable columns, but the other values must be present for the row
            // to satisfy its not-null columns.
            return new Company(
                    JsonUtil.getInt(jobj, Key.id),
                    JsonUtil.getString(jobj, Key.name),
                    JsonUtil.getString(jobj, Key.badge_url),

                    JsonUtil.getTimestamp(jobj, Key.created_at),
                    JsonUtil.getTimestamp(jobj, Key.updated_at),
                    JsonUtil.getTimestamp(jobj, Key.deleted_at)
            );
        }
    }
}
