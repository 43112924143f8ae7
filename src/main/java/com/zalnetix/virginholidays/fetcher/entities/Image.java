/*
 * Maps an image record (id, url, width, height) to the "images" table through ORMLite annotations
 * and builds instances from JSON through a Gson deserializer. The Transformer reads JSON with the
 * same strings that Column uses for table columns, so a JSON field and its column always share a
 * name. A single static ModelHelper is created on the first getHelper call and then returned to
 * every instance.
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

@DatabaseTable(tableName = "images")
public class Image extends AbstractEntity<Integer> {

    private static final String TAG = "Image";

    /**
     * Shared by all Image instances; it is built with the context passed on the first getHelper
     * call, and contexts passed on later calls are ignored.
     */
    private static ModelHelper<Image, Integer> sHelper;

    // ---------------------------------------------------
    // Constants
    // ---------------------------------------------------

    public static class Key {
        public static final String id = "id";
        public static final String url = "url";
        public static final String width = "width";
        public static final String height = "height";
    }

    /**
     * Each column name is the JSON key itself, so renaming a Key also renames the database column
     * and breaks existing tables.
     */
    public static class Column {
        public static final String id = Key.id;
        public static final String url = Key.url;
        public static final String width = Key.width;
        public static final String height = Key.height;
    }

    // ---------------------------------------------------
    // Database Mappings
    // ---------------------------------------------------

    @DatabaseField(canBeNull = false, columnName = Column.id, id = true)
    private Integer id;

    @DatabaseField(canBeNull = true, columnName = Column.url)
    private String url;

    @DatabaseField(canBeNull = true, columnName = Column.width)
    private Integer width;

    @DatabaseField(canBeNull = true, columnName = Column.height)
    private Integer height;

    // ---------------------------------------------------
    // Class Implementation
    // ---------------------------------------------------
    public Image() {
        super();
    }

    /**
     * Holds only the id; Offer.saveForeign checks isStub and skips saving such images, so a stub
     * never overwrites a stored row's url or size.
     */
    public Image(Integer id) {
        super(true);                // Its a stub
        this.id = id;
    }

    /**
     * Used by the Transformer to build a full, non-stub image.
     */
    public Image(Integer id, String url, Integer width, Integer height) {
        // Set all the fields
        this.id = id;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    public Integer getKey() {
        return id;
    }

    @Override
    public ModelHelper<Image, Integer> getHelper(Context context) {
        // Lazy creation: the first caller's context builds the helper, and every later call
        // returns that same helper.
        if (sHelper == null) {
            sHelper = new ModelHelper<Image, Integer>(context, Image.class);
        }
        return sHelper;
    }

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    // ---------------------------------------------------
    // JSON Transformer
    // ---------------------------------------------------

    public static class Transformer implements JsonDeserializer<Image> {

        private static final String TAG = "Image.Transformer";

        @Override
        public Image deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonObject root = element.getAsJsonObject();
            // Both a bare object and one wrapped in "data" are accepted, so
            // {"data":{"id":5,"url":"u"}} and {"id":5,"url":"u"} give the same Image.
            if (root.has("data")) root = root.getAsJsonObject("data");

            // Values go into the full constructor, so a deserialized image is never marked as a
            // stub.
            return new Image(
                    JsonUtil.getInt(root, Key.id),
                    JsonUtil.getString(root, Key.url),
                    JsonUtil.getInt(root, Key.width),
                    JsonUtil.getInt(root, Key.height));
        }
    }

}
