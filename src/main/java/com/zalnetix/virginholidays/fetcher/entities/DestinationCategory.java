/*
 * Maps a destination category (id, name and timestamps) onto the ORMLite table
 * destination_categories, which Destination references through its non-null category_id foreign
 * key. The nested Transformer builds a category from JSON and unwraps an optional "data" object
 * first. Each instance hands out one shared, lazily created ModelHelper.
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

/**
 * Object representation of destination_categories table
 *
 */
@DatabaseTable(tableName = "destination_categories")
public class DestinationCategory extends AbstractEntity<Integer> {
    private static final String TAG = "DestinationCategory";

    /**
     * Table column names, which here match the JSON keys in Key one for one.
     */
    public static class Column {
        public static final String id = "id";
        public static final String name = "name";
        public static final String created_at = "created_at";
        public static final String updated_at = "updated_at";
        public static final String deleted_at = "deleted_at";
    }

    public static class Key {
        public static final String id = "id";
        public static final String name = "name";
        public static final String created_at = "created_at";
        public static final String updated_at = "updated_at";
        public static final String deleted_at = "deleted_at";
    }

    /**
     * The server id is the primary key (id = true, not generated), so saving a category with a
     * known id refers to the same row.
     */
    @DatabaseField(canBeNull = false, columnName = Column.id, id = true)
    private Integer id;

    @DatabaseField(canBeNull = false, columnName = Column.name)
    private String name;

    @DatabaseField(canBeNull = false, columnName = Column.created_at)
    private DateTime createdAt;

    @DatabaseField(canBeNull = false, columnName = Column.updated_at)
    private DateTime updatedAt;

    /**
     * The only nullable column. A non-null value marks the category as soft-deleted in isDeleted.
     */
    @DatabaseField(canBeNull = true, columnName = Column.deleted_at)
    private DateTime deletedAt;

    /**
     * Static and shared by all instances. It holds the Context passed on the first getHelper call.
     */
    private static ModelHelper<DestinationCategory, Integer> sHelper;

    public DestinationCategory() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Builds a category that carries only its id and passes true to the parent constructor.
     */
    public DestinationCategory(Integer id) {
        super(true);
        this.id = id;
    }

    public DestinationCategory(Integer id, String name, DateTime createdAt, DateTime updatedAt, DateTime deletedAt) {
        super();
        this.id = id;
        this.name = name;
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
        return deletedAt != null;
    }

    @Override
    public ModelHelper<DestinationCategory, Integer> getHelper(Context context) {
        if (sHelper == null) {
            sHelper = new ModelHelper<DestinationCategory, Integer>(context, DestinationCategory.class);
        }

        return sHelper;
    }

    /**
     * Accepts both {"data": {...}} and a bare category object. Every field is read through
     * JsonUtil by its Key name, and nothing is written to the database.
     */
    public static class Transformer implements JsonDeserializer<DestinationCategory> {

        private static final String TAG = DestinationCategory.TAG + ".Transformer";

        @Override
        public DestinationCategory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject root = json.getAsJsonObject();
            if (root.has("data")) {
                root = root.getAsJsonObject("data");
            }

            return new DestinationCategory(
                    JsonUtil.getInt(root, Key.id),
                    JsonUtil.getString(root, Key.name),
                    JsonUtil.getTimestamp(root, Key.created_at),
                    JsonUtil.getTimestamp(root, Key.updated_at),
                    JsonUtil.getTimestamp(root, Key.deleted_at)
                    );
        }
    }

}
