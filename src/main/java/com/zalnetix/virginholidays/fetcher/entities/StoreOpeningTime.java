/*
 * Maps one row of the store_opening_times table to an object and builds that object from JSON.
 * ORMLite annotations bind each field to a column, and the store is stored as its id in store_id.
 * The nested Transformer is a Gson deserializer: it unwraps an optional "data" object, reads each
 * value through JsonUtil, and passes them to the full constructor. getHelper lazily creates one
 * ModelHelper in a static field that every instance shares. The day is held as a numeric index
 * that getDay turns into an English weekday name.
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

@DatabaseTable(tableName = "store_opening_times")
public class StoreOpeningTime extends AbstractEntity<Integer> {
    private static final String TAG = StoreOpeningTime.class.getSimpleName();

    private static ModelHelper<StoreOpeningTime, Integer> sHelper;

    /**
     * Database column names used in the field annotations below.
     */
    public static class Column {
        public static final String id = "id";
        public static final String store_id = "store_id";
        public static final String store = "store";
        public static final String day = "day";
        public static final String open = "open";
        public static final String close = "close";
    }

    /**
     * JSON keys read by Transformer; both store and store_id are handed to JsonUtil.getStore.
     */
    public static class Key {
        public static final String id = "id";
        public static final String store_id = "store_id";
        public static final String store = "store";
        public static final String day = "day";
        public static final String open = "open";
        public static final String close = "close";
    }

    /**
     * id = true makes the id taken from JSON the primary key, so ORMLite generates no id of its
     * own.
     */
    @DatabaseField(columnName = Column.id, canBeNull = false, id = true)
    private Integer id;

    /**
     * Only the Store's id is written to store_id; foreignAutoRefresh has ORMLite load the rest of
     * the Store when this row is read.
     */
    @DatabaseField(columnName = Column.store_id, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Store store;

    /**
     * Index from 0 (Monday) to 6 (Sunday), as decoded by getDay.
     */
    @DatabaseField(columnName = Column.day, canBeNull = false)
    private int day;

    /**
     * Opening and closing times are kept as the strings received, with no parsing here.
     */
    @DatabaseField(columnName = Column.open, canBeNull = true)
    private String open;

    @DatabaseField(columnName = Column.close, canBeNull = true)
    private String close;

    /**
     * ORMLite needs a no-argument constructor to create instances when it reads rows.
     */
    public StoreOpeningTime() {
        super();
    }

    /**
     * Sets only the key; store stays null, day stays 0 and the times stay null.
     */
    public StoreOpeningTime(Integer key) {
        super(true);
        this.id = key;
    }

    /**
     * Used by Transformer; the argument order must match the values it reads.
     */
    public StoreOpeningTime(Integer id, Store store, int day, String open, String close) {
        this.id = id;
        this.store = store;
        this.day = day;
        this.open = open;
        this.close = close;
    }

    @Override
    public Integer getKey() {
        return this.id;
    }

    /**
     * Only the context passed on the first call is used to build the shared helper; later contexts
     * are ignored once sHelper is set.
     */
    @Override
    public ModelHelper<StoreOpeningTime, Integer> getHelper(Context context) {
        if (sHelper == null)
            sHelper = new ModelHelper<>(context, StoreOpeningTime.class);

        return sHelper;
    }

    public Integer getId() {
        return id;
    }

    public Store getStore() {
        return this.store;
    }

    public int getDayIndex() {
        return this.day;
    }

    /**
     * Maps the stored index to a name, e.g. day 4 gives "Friday"; any value outside 0 to 6, such
     * as 7 or -1, returns null.
     */
    public String getDay() {
        String returnValue = null;

        switch (this.day) {
            case 0:
                returnValue = "Monday";
                break;

            case 1:
                returnValue = "Tuesday";
                break;

            case 2:
                returnValue = "Wednesday";
                break;

            case 3:
                returnValue = "Thursday";
                break;

            case 4:
                returnValue = "Friday";
                break;

            case 5:
                returnValue = "Saturday";
                break;

            case 6:
                returnValue = "Sunday";
                break;
        }

        return returnValue;
    }

    public String getOpen() {
        return this.open;
    }

    public String getClose() {
        return this.close;
    }

    public static class Transformer implements JsonDeserializer<StoreOpeningTime> {
        private static final String TAG = StoreOpeningTime.class.getSimpleName() + ".Transformer";

        @Override
        public StoreOpeningTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonObject throws IllegalStateException if the element is not a JSON object.
            JsonObject obj = json.getAsJsonObject();
            // Accepts both an enveloped {"data": {...}} object and a bare one, so
            // {"data":{"id":3}} and {"id":3} both yield id 3.
            obj = ((obj.has("data")) ? obj.getAsJsonObject("data") : obj);

            return new StoreOpeningTime(
                    JsonUtil.getInt(obj, Key.id),
                    JsonUtil.getStore(obj, Key.store, Key.store_id),
                    JsonUtil.getInt(obj, Key.day),
                    JsonUtil.getString(obj, Key.open),
                    JsonUtil.getString(obj, Key.close));
        }
    }
}
