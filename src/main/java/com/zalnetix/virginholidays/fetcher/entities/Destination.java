/*
 * Maps a holiday destination onto the ORMLite table destinations and builds it from server JSON
 * through the nested Gson deserializer. The Transformer unwraps an optional "data" object and
 * fills every field through JsonUtil. When the JSON carries an "images" block, parsing also writes
 * to the database: it loads the stored destination_images links, deletes those whose image is
 * missing from the JSON, saves each image, inserts or updates its link, and reloads the
 * collection. saveForeign persists attached media, and one lazily created ModelHelper is shared by
 * all instances.
 */
package com.zalnetix.virginholidays.fetcher.entities;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.DestinationHelper;
import com.zalnetix.virginholidays.fetcher.db.helpers.ImageHelper;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.db.models.AbstractEntity;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.fetcher.providers.GsonProvider;
import com.zalnetix.virginholidays.fetcher.utils.JsonUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Object representation of destinations table
 */
@DatabaseTable(tableName = "destinations")
public class Destination extends AbstractEntity<Integer> {
    private static final String TAG = "Destination";

    public static class Column {
        public static final String id = "id";
        public static final String region = "region";
        public static final String region_id = "region_id";
        public static final String category_id = "category_id";
        public static final String company_id = "company_id";
        public static final String vhols_location_id = "vhols_location_id";
        public static final String name = "name";
        public static final String location = "location";
        public static final String description = "description";
        public static final String flight_details = "flight_details";
        public static final String flight_duration = "flight_duration";
        public static final String time_difference = "time_difference";
        public static final String language = "language";
        public static final String currency = "currency";
        public static final String check_in_chill_out = "check_in_chill_out";
        public static final String v_room = "v_room";
        public static final String concierge = "concierge";
        public static final String thumb_phone_id = "thumb_phone_id";
        public static final String thumb_tablet_id = "thumb_tablet_id";
        public static final String background_id = "background_id";
        public static final String video_id = "video_id";
        public static final String mobile_url = "mobile_url";
        public static final String desktop_url = "desktop_url";
        public static final String channel_mobile = "channel_mobile";
        public static final String channel_pos = "channel_pos";
        public static final String channel_mojomatcher = "channel_mojomatcher";
        public static final String images = "images";
        public static final String climate_id = "climate_id";
        public static final String created_at = "created_at";
        public static final String updated_at = "updated_at";
        public static final String deleted_at = "deleted_at";
    }

    /**
     * JSON key names read by the Transformer. Each reference has two keys, such as region and
     * region_id, and both are passed to JsonUtil, so a payload may give either the embedded object
     * or only its id.
     */
    public static class Key {
        public static final String id = "id";
        public static final String region = "region";
        public static final String region_id = "region_id";
        public static final String category = "category";
        public static final String category_id = "category_id";
        public static final String company = "company";
        public static final String company_id = "company_id";
        public static final String vhols_location_id = "vhols_location_id";
        public static final String name = "name";
        public static final String location = "location";
        public static final String description = "description";
        public static final String flight_details = "flight_details";
        public static final String flight_duration = "flight_duration";
        public static final String time_difference = "time_difference";
        public static final String language = "language";
        public static final String currency = "currency";
        public static final String check_in_chill_out = "check_in_chill_out";
        public static final String v_room = "v_room";
        public static final String concierge = "concierge";
        public static final String thumb_phone = "thumb_phone";
        public static final String thumb_phone_id = "thumb_phone_id";
        public static final String thumb_tablet = "thumb_tablet";
        public static final String thumb_tablet_id = "thumb_tablet_id";
        public static final String background = "background";
        public static final String background_id = "background_id";
        public static final String video = "video";
        public static final String video_id = "video_id";
        public static final String mobile_url = "mobile_url";
        public static final String desktop_url = "desktop_url";
        public static final String channel_mobile = "channel_mobile";
        public static final String channel_pos = "channel_pos";
        public static final String channel_mojomatcher = "channel_mojomatcher";
        public static final String images = "images";
        public static final String climate = "climate";
        public static final String climate_id = "climate_id";
        public static final String created_at = "created_at";
        public static final String updated_at = "updated_at";
        public static final String deleted_at = "deleted_at";
    }

    /**
     * Embedded fields that need to be fetched from the server.
     */
    public static final String[] EMBEDS = {
        "background",
        "images",
        "thumb_phone",
        "thumb_tablet"
    };
    
    /**
     * Embed names that may be requested in addition to EMBEDS. The dotted entries name embeds
     * inside the embedded region, such as region.background.
     */
    public static final String[] OPTIONAL_EMBEDS = {
        "category",
        "company",
        "region",
        "region.background",
        "region.thumb_phone",
        "region.thumb_tablet"
    };

    /**
     * The primary key comes from the server id (id = true, not generatedId), so a destination with
     * the same id maps to the same row.
     */
    @DatabaseField(canBeNull = false, columnName = Column.id, id = true)
    private Integer id;

    /**
     * foreignAutoRefresh makes ORMLite load the whole Region when a Destination is queried, not
     * just its id. The same holds for category, company and the media references below.
     */
    @DatabaseField(canBeNull = false, columnName = Column.region_id, foreign = true, foreignAutoRefresh = true)
    private Region region;

    @DatabaseField(canBeNull = false, columnName = Column.category_id, foreign = true, foreignAutoRefresh = true)
    private DestinationCategory category;

    @DatabaseField(canBeNull = false, columnName = Column.company_id, foreign = true, foreignAutoRefresh = true)
    private Company company;

    /**
     * Nullable and stored as a String, unlike the integer id.
     */
    @DatabaseField(canBeNull = true, columnName = Column.vhols_location_id)
    private String vholsLocationId;

    @DatabaseField(canBeNull = false, columnName = Column.name)
    private String name;

    @DatabaseField(canBeNull = false, columnName = Column.location)
    private String location;

    @DatabaseField(canBeNull = false, columnName = Column.description)
    private String description;

    @DatabaseField(canBeNull = false, columnName = Column.flight_details)
    private String flightDetails;

    @DatabaseField(canBeNull = false, columnName = Column.flight_duration)
    private String flightDuration;

    @DatabaseField(canBeNull = false, columnName = Column.time_difference)
    private String timeDifference;

    @DatabaseField(canBeNull = false, columnName = Column.language)
    private String language;

    @DatabaseField(canBeNull = false, columnName = Column.currency)
    private String currency;

    /**
     * defaultValue "0" sets the default in the table schema, and the field initializer gives false
     * to objects built by the no-arg constructor. The same pattern is used for vRoom and
     * concierge.
     */
    @DatabaseField(canBeNull = false, columnName = Column.check_in_chill_out, defaultValue = "0")
    private boolean checkInChillOut = false;

    @DatabaseField(canBeNull = false, columnName = Column.v_room, defaultValue = "0")
    private boolean vRoom = false;

    @DatabaseField(canBeNull = false, columnName = Column.concierge, defaultValue = "0")
    private boolean concierge = false;

    /**
     * The three channel flags are non-null but have no schema default, so every insert must supply
     * a value. The Transformer always passes one.
     */
    @DatabaseField(canBeNull = false, columnName = Column.channel_mobile)
    private boolean channelMobile = false;

    @DatabaseField(canBeNull = false, columnName = Column.channel_pos)
    private boolean channelPos = false;

    @DatabaseField(canBeNull = false, columnName = Column.channel_mojomatcher)
    private boolean channelMojoMatcher = false;

    /**
     * Nullable foreign key, so a destination can exist without this image. The same holds for
     * thumbTablet, background, video and climate.
     */
    @DatabaseField(canBeNull = true, columnName = Column.thumb_phone_id, foreign = true, foreignAutoRefresh = true)
    private Image thumbPhone;

    @DatabaseField(canBeNull = true, columnName = Column.thumb_tablet_id, foreign = true, foreignAutoRefresh = true)
    private Image thumbTablet;

    @DatabaseField(canBeNull = true, columnName = Column.background_id, foreign = true, foreignAutoRefresh = true)
    private Image background;

    @DatabaseField(canBeNull = true, columnName = Column.video_id, foreign = true, foreignAutoRefresh = true)
    private Video video;
    
    @DatabaseField(canBeNull = true, columnName = Column.climate_id, foreign = true, foreignAutoRefresh = true)
    private Image climate;

    /**
     * Eager foreign collection of link rows: foreignFieldName must equal the Java field name
     * destination in DestinationImage, and orderColumnName makes the loaded links follow
     * sort_order. Objects built by the constructors leave this field null until the Transformer
     * assigns a collection.
     */
    @ForeignCollectionField(columnName = Column.images, eager = true, foreignFieldName = DestinationImage.Column.destination, orderColumnName = DestinationImage.Column.sort_order) 
    public ForeignCollection<DestinationImage> images;

    @DatabaseField(canBeNull = true, columnName = Column.desktop_url)
    private String desktopUrl;

    @DatabaseField(canBeNull = true, columnName = Column.mobile_url)
    private String mobileUrl;

    /**
     * created_at and updated_at must be present, while a non-null deleted_at marks the row as
     * soft-deleted (see isDeleted).
     */
    @DatabaseField(canBeNull = false, columnName = Column.created_at)
    private DateTime createdAt;

    @DatabaseField(canBeNull = false, columnName = Column.updated_at)
    private DateTime updatedAt;

    @DatabaseField(canBeNull = true, columnName = Column.deleted_at)
    private DateTime deletedAt;

    /**
     * Static, so every Destination shares one helper, and it is built with whichever Context
     * reaches getHelper first.
     */
    private static ModelHelper<Destination, Integer> sHelper;

    public Destination() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Builds an object that carries only the key and passes true to the parent constructor, unlike
     * the full constructor, which calls super() with no argument.
     */
    public Destination(Integer id) {
        super(true);
        this.id = id;
    }

    /**
     * Takes every column except the images collection, which stays null here; the Transformer
     * binds it afterwards through the DAO.
     */
    public Destination(Integer id, Region region, DestinationCategory category, Company company, String vholsLocationId, String name,
            String location, String description, String flightDetails, String flightDuration, String timeDifference, String language,
            String currency, boolean checkInChillOut, boolean vRoom, boolean concierge, Image thumbPhone, Image thumbTablet,
            Image background, Video video, Image climate, String desktopUrl, String mobileUrl, boolean channelMobile, boolean channelPos,
            boolean channelMojoMatcher, DateTime createdAt, DateTime updatedAt, DateTime deletedAt) {
        super();
        this.id = id;
        this.region = region;
        this.category = category;
        this.company = company;
        this.vholsLocationId = vholsLocationId;
        this.name = name;
        this.location = location;
        this.description = description;
        this.flightDetails = flightDetails;
        this.flightDuration = flightDuration;
        this.timeDifference = timeDifference;
        this.language = language;
        this.currency = currency;
        this.checkInChillOut = checkInChillOut;
        this.vRoom = vRoom;
        this.concierge = concierge;
        this.thumbPhone = thumbPhone;
        this.thumbTablet = thumbTablet;
        this.background = background;
        this.video = video;
        this.climate = climate;
        this.desktopUrl = desktopUrl;
        this.mobileUrl = mobileUrl;
        this.channelMobile = channelMobile;
        this.channelPos = channelPos;
        this.channelMojoMatcher = channelMojoMatcher;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.deletedAt = deletedAt;
    }

    /**
     * Always returns true, so callers that consult it always fetch this entity from the server
     * again.
     */
    @Override
    public boolean shouldRetrieveFromServer() {
        // TODO if updated_at has changed since when this is in the DB
        return true;
    }
    
    /**
     * Saves each attached Image or Video that is non-null and not a stub, then the image behind
     * each gallery link, and returns true whatever the individual saves return.
     */
    @Override
    public boolean saveForeign(Context context) {
        
        if (thumbPhone != null && !thumbPhone.isStub()) {
            thumbPhone.save(context);
        }

        if (thumbTablet != null && !thumbTablet.isStub()) {
            thumbTablet.save(context);
        }

        if (background != null && !background.isStub()) {
            background.save(context);
        }

        if(video != null && !video.isStub()) {
            video.save(context);
        }
        
        // images is null for objects that were never given a collection, such as one built by a
        // constructor and not loaded from the database.
        if (images != null) {
            for (DestinationImage img:images) {
                if (img.getImage() != null && !img.getImage().isStub()) {
                    img.getImage().save(context);
                }
            }
        }
        
        return true;
    }

    @Override
    public Integer getKey() {
        return id;
    }

    /**
     * Lazily creates the shared helper on first use and returns the same instance on every later
     * call.
     */
    @Override
    public ModelHelper<Destination, Integer> getHelper(Context context) {
        if (sHelper == null) {
            sHelper = new ModelHelper<Destination, Integer>(context, Destination.class);
        }

        return sHelper;
    }

    public Integer getId() {
        return id;
    }

    public Region getRegion() {
        return region;
    }

    public DestinationCategory getCategory() {
        return category;
    }

    public Company getCompany() {
        return company;
    }

    public String getVholsLocationId() {
        return vholsLocationId;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getFlightDetails() {
        return flightDetails;
    }

    public String getFlightDuration() {
        return flightDuration;
    }

    public String getTimeDifference() {
        return timeDifference;
    }

    public String getLanguage() {
        return language;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isCheckInChillOut() {
        return checkInChillOut;
    }

    public boolean isvRoom() {
        return vRoom;
    }

    public boolean isConcierge() {
        return concierge;
    }

    public Image getThumbPhone() {
        return thumbPhone;
    }

    public Image getThumbTablet() {
        return thumbTablet;
    }

    public Image getBackground() {
        return background;
    }

    public Video getVideo() {
        return video;
    }

    public String getDesktopUrl() {
        return desktopUrl;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public boolean isChannelMobile() {
        return channelMobile;
    }

    public boolean isChannelPos() {
        return channelPos;
    }

    public boolean isChannelMojoMatcher() {
        return channelMojoMatcher;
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

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a stored empty string counts as
     * having no URL. hasMobileUrl follows the same rule.
     */
    public boolean hasDesktopUrl() {
        return !TextUtils.isEmpty(desktopUrl);
    }

    public boolean hasMobileUrl() {
        return !TextUtils.isEmpty(mobileUrl);
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    /**
     * Soft delete: the row counts as deleted once deleted_at holds any timestamp.
     */
    @Override
    public boolean isDeleted() {
        return deletedAt != null;
    }

    /**
     * Gson deserializer for Destination. Besides building the object, it rewrites the
     * destination_images rows for this destination in the database, so parsing needs a working
     * database through VirginHolidays.getContext().
     */
    public static class Transformer implements JsonDeserializer<Destination> {

        private static final String TAG = Destination.TAG + ".Transformer";
        
        @Override
        public Destination deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Accepts both a bare destination object and one wrapped as {"data": {...}}, so a
            // response envelope and an embedded object parse the same way.
            JsonObject root = json.getAsJsonObject();
            if (root.has("data")) {
                root = root.getAsJsonObject("data");
            }

            // The three amenity flags pass an explicit default of false when absent. The channel
            // flags are read with the Column constants, which hold the same strings as the
            // matching Key constants.
            Destination destination = new Destination(
                    JsonUtil.getInt(root, Key.id),
                    JsonUtil.getRegion(root, Key.region, Key.region_id),
                    JsonUtil.getDestinationCategory(root, Key.category, Key.category_id),
                    JsonUtil.getCompany(root, Key.company, Key.company_id),
                    JsonUtil.getString(root, Key.vhols_location_id),
                    JsonUtil.getString(root, Key.name),
                    JsonUtil.getString(root, Key.location),
                    JsonUtil.getString(root, Key.description),
                    JsonUtil.getString(root, Key.flight_details),
                    JsonUtil.getString(root, Key.flight_duration),
                    JsonUtil.getString(root, Key.time_difference),
                    JsonUtil.getString(root, Key.language),
                    JsonUtil.getString(root, Key.currency),
                    JsonUtil.getBoolean(root, Key.check_in_chill_out, false),
                    JsonUtil.getBoolean(root, Key.v_room, false),
                    JsonUtil.getBoolean(root, Key.concierge, false),
                    JsonUtil.getImage(root, Key.thumb_phone, Key.thumb_phone_id),
                    JsonUtil.getImage(root, Key.thumb_tablet, Key.thumb_tablet_id),
                    JsonUtil.getImage(root, Key.background, Key.background_id),
                    JsonUtil.getVideo(root, Key.video, Key.video_id),
                    JsonUtil.getImage(root, Key.climate, Key.climate_id),
                    JsonUtil.getString(root, Key.desktop_url),
                    JsonUtil.getString(root, Key.mobile_url),
                    JsonUtil.getBoolean(root, Column.channel_mobile),
                    JsonUtil.getBoolean(root, Column.channel_pos),
                    JsonUtil.getBoolean(root, Column.channel_mojomatcher),
                    JsonUtil.getTimestamp(root, Key.created_at),
                    JsonUtil.getTimestamp(root, Key.updated_at),
                    JsonUtil.getTimestamp(root, Key.deleted_at)
                    );

            // Without an "images" key the stored links are left untouched and destination.images
            // stays null.
            if (root.has(Key.images)) {

                // The anonymous TypeToken subclass keeps the generic List<DestinationImage> type,
                // which a class literal cannot express after erasure.
                Type imagesType = new TypeToken<List<DestinationImage>>(){}.getType();
                // The elements sit in the "data" array inside the images object, e.g. {"images":
                // {"data": [...]}}. Each one is parsed by the shared Gson instance into a
                // DestinationImage.
                List<DestinationImage> images = GsonProvider.getInstance().fromJson(
                        root.getAsJsonObject(Key.images).getAsJsonArray("data"), imagesType);
                
                Log.i(TAG, "[deserialize] " + GsonProvider.getInstance().toJson(images));

                // and link them to the destination object; an empty list deletes every stored link
                if (images != null) {
                    // The helpers are built with the application-wide context, since a
                    // deserializer receives no Context of its own.
                    DestinationHelper destinationsHelper = DestinationHelper.newInstance(VirginHolidays.getContext());
                    ImageHelper imagesHelper = ImageHelper.newInstance(VirginHolidays.getContext());
                    ModelHelper<DestinationImage, Integer> destinationImageHelper = new ModelHelper<DestinationImage, Integer>(VirginHolidays.getContext(), DestinationImage.class);
                    
                    // Assign empty foreign collection to the collection field
                    try {
                        // Binds an empty collection to destination. The refresh that follows
                        // loads the rows already stored under this destination's id.
                        destinationsHelper.getDao().assignEmptyForeignCollection(destination, Key.images);
                        // force loading of the collection
                        destination.images.refreshCollection();

                        Log.i(TAG,"[deserialize] "+destination.images.size());
                        
                        // if any of the existing images aren't in the collection, we need to delete them
                        for(DestinationImage i1 : destination.images) {
                            // A stored link survives only if some incoming entry points at an
                            // image with the same key. For example, with stored images 5 and 7 and
                            // incoming images 7 and 9, the link to 5 is deleted here, while 7 and
                            // 9 are handled by the save loop below.
                            boolean exists = false;
                            for(DestinationImage i2 : images) {
                                // Null entries and entries without an image never count as a
                                // match.
                                if(i2 != null && i2.getImage() != null && i1.getImage().getKey().equals(i2.getImage().getKey())) {
                                    exists = true;
                                    break;
                                }
                            }
                            
                            // Only the link row is deleted; the Image it points to stays in its
                            // own table.
                            if(!exists) {
                                Logger.i(TAG, "[deserialize] Deleting: " + i1);
                                destinationImageHelper.delete(i1);
                            }
                        }
                        
                        // save all images in the table and collection
                        for (DestinationImage i : images) {
                            // Entries with no image are skipped, so they neither create a link nor
                            // keep an old one alive.
                            if(i != null && i.getImage() != null) {
                                // The image row is saved before the link is added, so the link's
                                // image_id refers to a stored image.
                                imagesHelper.save(i.getImage());
                                try {
                                    // Adding through the collection inserts the link row under
                                    // destination. A pair that is already stored falls through to
                                    // update.
                                    destination.images.add(i);                                
                                }
                                catch(IllegalStateException ex) {
                                    // already exists
                                    destination.images.update(i);
                                }
                            }
                        }
                        
                    } catch (SQLException e) {
                        // Fails the parse, so the sync reports it instead of stale links
                        throw new JsonParseException(e);
                    }
                    // Reloads the collection so destination.images reflects the deletions, inserts
                    // and updates made above.
                    try {
                        // A failure here is only printed, so the method still returns the
                        // destination, whose collection may not yet reflect the changes.
                        destination.images.refreshCollection();
                        Log.i(TAG, destination.images.size() + " destination images");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                Log.i(TAG, "Images: " + images);

            }
            else {
                Log.i(TAG, "No images in root element");
            }
            
            return destination;
        }

    }

    /**
     * Flattens the link collection into its images, in the collection's iteration order
     * (sort_order for a collection loaded by ORMLite). Links with no image are dropped.
     */
    public List<Image> images() {
        
        List<Image> out;
        // A destination with no bound collection yields a new empty list instead of null.
        if(images == null) {
            out = new ArrayList<Image>();
        }
        else {
            out = new ArrayList<Image>();
            for(DestinationImage di : images) {
                if(di.getImage() != null) {
                    out.add(di.getImage());
                }
            }
        }
        
        
        return out;
    }
}
