/*
 * Maps one row of the videos table to an object and builds that object from JSON. ORMLite
 * annotations bind each field to a column, and the thumbnail image is stored as its id in
 * thumbnail_id. The nested Transformer is a Gson deserializer: it unwraps an optional "data"
 * object, reads each value through JsonUtil, and passes all eighteen values to the full
 * constructor in declaration order. getHelper lazily creates one ModelHelper in a static field
 * shared by all instances. isDeleted reports a video as deleted from its deleted_at timestamp
 * alone, and isDeletable always answers true.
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

@DatabaseTable(tableName = "videos")
public class Video extends AbstractEntity<Integer> {
    private static final String TAG = Video.class.getSimpleName();

    private static ModelHelper<Video, Integer> sHelper;

    /**
     * Contains only the thumbnail key, the one nested object this class reads from JSON, through
     * JsonUtil.getImage.
     */
    public static final String[] EMBEDS = new String[]{Key.thumbnail};

    /**
     * Column names for the field annotations; there is no thumbnail column, only thumbnail_id,
     * because the image is stored by id.
     */
    public static class Column {
        public static final String id = "id";
        public static final String name = "name";
        public static final String description = "description";
        public static final String file_name = "file_name";
        public static final String file_size = "file_size";
        public static final String file_mime = "file_mime";
        public static final String file_md5 = "file_md5";
        public static final String duration = "duration";
        public static final String width = "width";
        public static final String height = "height";
        public static final String active = "active";
        public static final String use_dates = "use_dates";
        public static final String start = "start";
        public static final String end = "end";
        public static final String thumbnail_id = "thumbnail_id";
        public static final String created_at = "created_at";
        public static final String updated_at = "updated_at";
        public static final String deleted_at = "deleted_at";
    }

    /**
     * JSON keys read by Transformer; both thumbnail and thumbnail_id are given to
     * JsonUtil.getImage.
     */
    public static class Key {
        public static final String id = "id";
        public static final String name = "name";
        public static final String description = "description";
        public static final String file_name = "file_name";
        public static final String file_size = "file_size";
        public static final String file_mime = "file_mime";
        public static final String file_md5 = "file_md5";
        public static final String duration = "duration";
        public static final String width = "width";
        public static final String height = "height";
        public static final String active = "active";
        public static final String use_dates = "use_dates";
        public static final String start = "start";
        public static final String end = "end";
        public static final String thumbnail = "thumbnail";
        public static final String thumbnail_id = "thumbnail_id";
        public static final String created_at = "created_at";
        public static final String updated_at = "updated_at";
        public static final String deleted_at = "deleted_at";
    }

    /**
     * id = true makes the id from JSON the primary key rather than a generated one.
     */
    @DatabaseField(columnName = Column.id, canBeNull = false, id = true)
    private Integer id;

    @DatabaseField(columnName = Column.name, canBeNull = false)
    private String name;

    @DatabaseField(columnName = Column.description, canBeNull = true)
    private String description;

    @DatabaseField(columnName = Column.file_name, canBeNull = false)
    private String fileName;

    /**
     * Primitive int, so the column default of 0 is also what a new object holds before it is set.
     */
    @DatabaseField(columnName = Column.file_size, canBeNull = true, defaultValue = "0")
    private int fileSize;

    @DatabaseField(columnName = Column.file_mime, canBeNull = true)
    private String fileMime;

    @DatabaseField(columnName = Column.file_md5, canBeNull = true)
    private String fileMd5;

    @DatabaseField(columnName = Column.duration, canBeNull = true)
    private int duration;

    /**
     * Boxed Integer, so width and height can stay null when the size is unknown.
     */
    @DatabaseField(columnName = Column.width, canBeNull = true)
    private Integer width;

    @DatabaseField(columnName = Column.height, canBeNull = true)
    private Integer height;

    /**
     * Stored as 0 or 1; both flags default to 0 (false) in the column definition.
     */
    @DatabaseField(columnName = Column.active, canBeNull = false, defaultValue = "0")
    private boolean active;

    @DatabaseField(columnName = Column.use_dates, canBeNull = false, defaultValue = "0")
    private boolean useDates;

    /**
     * start and end are read with JsonUtil.getDate, while the three audit times below use
     * getTimestamp.
     */
    @DatabaseField(columnName = Column.start, canBeNull = true)
    private DateTime start;

    @DatabaseField(columnName = Column.end, canBeNull = true)
    private DateTime end;

    /**
     * Only the Image id is written to thumbnail_id; foreignAutoRefresh has ORMLite load the full
     * Image when a Video row is read.
     */
    @DatabaseField(columnName = Column.thumbnail_id, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private Image thumbnail;

    @DatabaseField(columnName = Column.created_at, canBeNull = false)
    private DateTime createdAt;

    @DatabaseField(columnName = Column.updated_at, canBeNull = false)
    private DateTime updatedAt;

    /**
     * A non-null value marks the video as deleted; see isDeleted.
     */
    @DatabaseField(columnName = Column.deleted_at, canBeNull = true)
    private DateTime deletedAt;

    /**
     * ORMLite needs a no-argument constructor to create instances when it reads rows.
     */
    public Video() {
        super();
    }

    /**
     * Sets only the key; every other field keeps its Java default (null, 0 or false).
     */
    public Video(Integer id) {
        super(true);
        this.id = id;
    }

    /**
     * Used by Transformer; the order of its eighteen parameters must match the values it reads.
     */
    public Video(Integer id, String name, String description, String fileName, int fileSize, String fileMime, String fileMd5, int duration, Integer width, Integer height, boolean active, boolean useDates, DateTime start, DateTime end, Image thumbnail, DateTime createdAt, DateTime updatedAt, DateTime deletedAt) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileMime = fileMime;
        this.fileMd5 = fileMd5;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.active = active;
        this.useDates = useDates;
        this.start = start;
        this.end = end;
        this.thumbnail = thumbnail;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.deletedAt = deletedAt;
    }

    @Override
    public Integer getKey() {
        return this.id;
    }

    /**
     * Every Video reports itself as deletable, whatever its state.
     */
    @Override
    public boolean isDeletable() {
        return true;
    }

    /**
     * Depends only on deletedAt, e.g. JSON with deleted_at set gives true and a null deleted_at
     * gives false; no other field is checked.
     */
    @Override
    public boolean isDeleted() {
        return this.deletedAt != null;
    }

    /**
     * Only the context from the first call is used to build the shared helper; later contexts are
     * ignored.
     */
    @Override
    public ModelHelper<Video, Integer> getHelper(Context context) {
        if (sHelper == null)
            sHelper = new ModelHelper<>(context, Video.class);

        return sHelper;
    }

    public static class Transformer implements JsonDeserializer<Video> {
        private static final String TAG = Video.class.getSimpleName() + ".Transformer";

        @Override
        public Video deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonObject throws IllegalStateException if the element is not a JSON object.
            JsonObject obj = json.getAsJsonObject();
            // Accepts both an enveloped {"data": {...}} object and a bare one, so either form of
            // the same video gives the same fields.
            obj = ((obj.has("data")) ? obj.getAsJsonObject("data") : obj);

            // Values are read in the constructor's parameter order; swapping two lines of the same
            // type, such as width and height, would still compile but store wrong data.
            return new Video(JsonUtil.getInt(obj, Key.id),
                    JsonUtil.getString(obj, Key.name),
                    JsonUtil.getString(obj, Key.description),
                    JsonUtil.getString(obj, Key.file_name),
                    JsonUtil.getInt(obj, Key.file_size),
                    JsonUtil.getString(obj, Key.file_mime),
                    JsonUtil.getString(obj, Key.file_md5),
                    JsonUtil.getInt(obj, Key.duration),
                    JsonUtil.getInt(obj, Key.width),
                    JsonUtil.getInt(obj, Key.height),
                    JsonUtil.getBoolean(obj, Key.active),
                    JsonUtil.getBoolean(obj, Key.use_dates),
                    JsonUtil.getDate(obj, Key.start),
                    JsonUtil.getDate(obj, Key.end),
                    JsonUtil.getImage(obj, Key.thumbnail, Key.thumbnail_id),
                    JsonUtil.getTimestamp(obj, Key.created_at),
                    JsonUtil.getTimestamp(obj, Key.updated_at),
                    JsonUtil.getTimestamp(obj, Key.deleted_at));
        }
    }
}
