/*
 * Maps one row of destination_images, linking a Destination to an Image together with a sort
 * order; Destination loads these rows as its ordered images collection. The Transformer builds
 * both the link and its Image from a single JSON element. The unique combination of destination
 * and image means a second row for the same pair fails to insert, which Destination's deserializer
 * handles by catching the IllegalStateException from the collection add and updating the row
 * instead.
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

@DatabaseTable(tableName="destination_images")
public class DestinationImage extends AbstractEntity<Integer> {

    private static final String TAG = "DestinationImage";

    public static class Column {
        public static final String id = "id";
        public static final String destination = "destination";
        public static final String destination_id = "destination_id";
        public static final String image = "image";
        public static final String image_id = "image_id";
        public static final String sort_order = "sort_order";
    }

    public static class Key {
        public static final String destination = "destination";
        public static final String destination_id = "destination_id";
        public static final String image = "image";
        public static final String image_id = "image_id";
        public static final String sort_order = "sort_order";
    }

    /**
     * The database assigns the id on insert, so getKey returns null for a link that has not been
     * saved.
     */
    @DatabaseField(canBeNull=false, columnName=Column.id, generatedId=true)
    private Integer id;

    /**
     * uniqueCombo on both foreign keys forbids two rows for the same destination and image pair.
     */
    @DatabaseField(canBeNull=false, columnName=Column.destination_id, foreign=true, foreignAutoRefresh=true, uniqueCombo=true)
    private Destination destination;

    @DatabaseField(canBeNull=false, columnName=Column.image_id, foreign=true, foreignAutoRefresh=true, uniqueCombo=true)
    private Image image;

    /**
     * Schema default 0, but links built by the constructor keep whatever sort value they are
     * given, including null.
     */
    @DatabaseField(canBeNull=false, columnName=Column.sort_order, defaultValue = "0")
    private Integer sortOrder;

    private static ModelHelper<DestinationImage, Integer> sHelper;

    /**
     * Lets callers attach the owning destination after construction, since JSON built links may
     * lack it.
     */
    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public DestinationImage() {
        // ORMLite needs a no-arg constructor
    }

    public DestinationImage(Destination destination, Image image, Integer sort) {
        this.destination = destination;
        this.image = image;
        this.sortOrder = sort;
    }

    @Override
    public Integer getKey() {
        return id;
    }

    @Override
    public ModelHelper<DestinationImage, Integer> getHelper(Context context) {
        if (sHelper == null) {
            sHelper = new ModelHelper<DestinationImage, Integer>(context, DestinationImage.class);
        }

        return sHelper;
    }

    public Destination getDestination() {
        return destination;
    }

    public Image getImage() {
        return image;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    /**
     * Reads one image element: id, url, width and height become the Image, while destination,
     * destination_id and sort_order in the same object describe the link.
     */
    public static class Transformer implements JsonDeserializer<DestinationImage> {

        private static final String TAG = DestinationImage.TAG + ".Transformer";

        @Override
        public DestinationImage deserialize(JsonElement json, Type typeOfT,	JsonDeserializationContext context) throws JsonParseException {

            // Unwraps an optional {"data": {...}} wrapper, as the other entity deserializers do.
            JsonObject root = json.getAsJsonObject();
            if (root.has("data")) {
                root = root.getAsJsonObject("data");
            }

            Image img = new Image(JsonUtil.getInt(root, "id"),
                    JsonUtil.getString(root, "url"),
                    JsonUtil.getInt(root, "width"),
                    JsonUtil.getInt(root, "height"));

            return new DestinationImage(JsonUtil.getDestination(root, Key.destination, Key.destination_id),
                    img,
                    JsonUtil.getInt(root, Key.sort_order));
        }

    }

}
