/*
 * Maps a holiday offer to the "offers" table with foreign links to a Destination, a Company, two
 * thumbnail Images and an ordered collection of OfferImage link rows, and builds offers from JSON.
 * The Transformer reads the scalar fields through JsonUtil into the full constructor. When the
 * JSON carries an "images" embed, it then brings the stored OfferImage links into line with that
 * list: it deletes links whose image is absent, saves each listed Image and adds or updates its
 * link. So deserializing writes to the database through the app-wide context, while the offer row
 * itself is written elsewhere, with saveForeign storing its non-stub linked entities.
 */
package com.zalnetix.virginholidays.fetcher.entities;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.ImageHelper;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.db.helpers.OfferHelper;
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
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "offers")
public class Offer extends AbstractEntity<Integer> {

    private static final String TAG = "Offer";

    /**
     * Shared by all Offer instances and created on the first getHelper call with that call's
     * context.
     */
    private static ModelHelper<Offer, Integer> sHelper;

    // ---------------------------------------------------
    // Constants
    // ---------------------------------------------------

    public static final String[] EMBEDS = {"background", "images", "thumb_phone", "thumb_tablet"};

    public static final String[] OPTIONAL_EMBEDS = {"company", "destination"};

    /**
     * JSON key names; destination, company and the two thumbnails each have an embedded-object key
     * and an id key, and the Transformer passes both to JsonUtil.
     */
    public static class Key {
        public static final String id = "id";
        public static final String destination = "destination";
        public static final String destination_id = "destination_id";
        public static final String company = "company";
        public static final String company_id = "company_id";
        public static final String hotel = "hotel";
        public static final String description = "description";
        public static final String v_rating = "v_rating";
        public static final String duration_nights = "duration_nights";
        public static final String room_type = "room_type";
        public static final String price = "price";
        public static final String price_saving = "price_saving";
        public static final String departure_date = "departure_date";
        public static final String departure_airport = "departure_airport";
        public static final String arrival_airport = "arrival_airport";
        public static final String thumb_phone = "thumb_phone";
        public static final String thumb_phone_id = "thumb_phone_id";
        public static final String thumb_tablet = "thumb_tablet";
        public static final String thumb_tablet_id = "thumb_tablet_id";
        public static final String desktop_url = "desktop_url";
        public static final String mobile_url = "mobile_url";
        public static final String use_dates = "use_dates";
        public static final String start = "start";
        public static final String end = "end";
        public static final String active = "active";
        public static final String channel_mobile = "channel_mobile";
        public static final String channel_pos = "channel_pos";
        public static final String channel_mojomatcher = "channel_mojomatcher";
        public static final String created_at = "created_at";
        public static final String updated_at = "updated_at";
        public static final String deleted_at = "deleted_at";
        public static final String images = "images";
    }

    /**
     * Has no entries for the embedded-object keys (destination, company, thumb_phone,
     * thumb_tablet), since each foreign link is stored only in its *_id column.
     */
    public static class Column {
        public static final String id = Key.id;
        public static final String destination_id = Key.destination_id;
        public static final String company_id = Key.company_id;
        public static final String hotel = Key.hotel;
        public static final String description = Key.description;
        public static final String v_rating = Key.v_rating;
        public static final String duration_nights = Key.duration_nights;
        public static final String room_type = Key.room_type;
        public static final String price = Key.price;
        public static final String price_saving = Key.price_saving;
        public static final String departure_date = Key.departure_date;
        public static final String departure_airport = Key.departure_airport;
        public static final String arrival_airport = Key.arrival_airport;
        public static final String thumb_phone_id = Key.thumb_phone_id;
        public static final String thumb_tablet_id = Key.thumb_tablet_id;
        public static final String desktop_url = Key.desktop_url;
        public static final String mobile_url = Key.mobile_url;
        public static final String use_dates = Key.use_dates;
        public static final String start = Key.start;
        public static final String end = Key.end;
        public static final String active = Key.active;
        public static final String channel_mobile = Key.channel_mobile;
        public static final String channel_pos = Key.channel_pos;
        public static final String channel_mojomatcher = Key.channel_mojomatcher;
        public static final String created_at = Key.created_at;
        public static final String updated_at = Key.updated_at;
        public static final String deleted_at = Key.deleted_at;
        public static final String images = Key.images;
    }

    // ---------------------------------------------------
    // Database Mappings
    // ---------------------------------------------------

    @DatabaseField(canBeNull = false, columnName = Column.id, id = true)
    private Integer id;

    /**
     * With foreignAutoRefresh, ORMLite loads the destination row whenever an offer is read; the
     * column is not nullable, so every stored offer needs a destination.
     */
    @DatabaseField(canBeNull = false, columnName = Column.destination_id, foreign = true, foreignAutoRefresh = true)
    private Destination destination;

    @DatabaseField(canBeNull = false, columnName = Column.company_id, foreign = true, foreignAutoRefresh = true)
    private Company company;

    @DatabaseField(canBeNull = false, columnName = Column.hotel)
    private String hotel;

    @DatabaseField(canBeNull = false, columnName = Column.description)
    private String description;

    /**
     * Nullable, unlike most fields here; hasRating tests it before display.
     */
    @DatabaseField(canBeNull = true, columnName = Column.v_rating)
    private Integer vRating;

    /**
     * A primitive int, so it always holds a value, unlike the nullable vRating.
     */
    @DatabaseField(canBeNull = false, columnName = Column.duration_nights)
    private int durationNights;

    @DatabaseField(canBeNull = false, columnName = Column.room_type)
    private String roomType;

    /**
     * BigDecimal keeps exact decimal amounts for price and saving, with no binary rounding.
     */
    @DatabaseField(canBeNull = false, columnName = Column.price)
    private BigDecimal price;

    @DatabaseField(canBeNull = false, columnName = Column.price_saving)
    private BigDecimal priceSaving;

    /**
     * Kept as the raw JSON string, while start and end are parsed into DateTime.
     */
    @DatabaseField(canBeNull = false, columnName = Column.departure_date)
    private String departureDate;

    @DatabaseField(canBeNull = false, columnName = Column.departure_airport)
    private String departureAirport;

    @DatabaseField(canBeNull = false, columnName = Column.arrival_airport)
    private String arrivalAirport;

    /**
     * The default of "0" stores false when a row is written without this column.
     */
    @DatabaseField(canBeNull = false, columnName = Column.active, defaultValue = "0")
    private boolean active = false;

    @DatabaseField(canBeNull = false, columnName = Column.use_dates, defaultValue = "0")
    private boolean useDates = false;

    @DatabaseField(canBeNull = true, columnName = Column.start)
    private DateTime start;

    @DatabaseField(canBeNull = true, columnName = Column.end)
    private DateTime end;

    /**
     * Nullable foreign images; saveForeign stores them only when they carry full data.
     */
    @DatabaseField(canBeNull = true, columnName = Column.thumb_phone_id, foreign = true, foreignAutoRefresh = true)
    private Image thumbPhone;

    @DatabaseField(canBeNull = true, columnName = Column.thumb_tablet_id, foreign = true, foreignAutoRefresh = true)
    private Image thumbTablet;

    @DatabaseField(canBeNull = true, columnName = Column.desktop_url)
    private String desktopUrl;

    @DatabaseField(canBeNull = true, columnName = Column.mobile_url)
    private String mobileUrl;

    @DatabaseField(canBeNull = false, columnName = Column.channel_mobile)
    private boolean channelMobile = false;

    @DatabaseField(canBeNull = false, columnName = Column.channel_pos)
    private boolean channelPos = false;

    @DatabaseField(canBeNull = false, columnName = Column.channel_mojomatcher)
    private boolean channelMojoMatcher = false;

    @DatabaseField(canBeNull = false, columnName = Column.created_at)
    private DateTime createdAt;

    @DatabaseField(canBeNull = false, columnName = Column.updated_at)
    private DateTime updatedAt;

    /**
     * The soft-delete marker: isDeleted returns true whenever it is set.
     */
    @DatabaseField(canBeNull = true, columnName = Column.deleted_at)
    private DateTime deletedAt;

    /**
     * Link rows whose "offer" field points back here, ordered by their sort_order column; eager
     * loading fills it when the offer is read, so images() and saveForeign iterate it with no
     * extra query.
     */
    @ForeignCollectionField(columnName = Column.images, eager = true, foreignFieldName = "offer", orderColumnName = "sort_order")
    public ForeignCollection<OfferImage> images;

    // ---------------------------------------------------
    // Class Implementation
    // ---------------------------------------------------
    public Offer() {
        super();
    }

    /**
     * Holds only the id; saveForeign in another entity would skip it as a stub.
     */
    public Offer(Integer id) {
        super(true);                // Its a stub
        this.id = id;
    }

    /**
     * The images collection is not set here, so it stays null until the DAO assigns it, as the
     * Transformer does, or the offer is read from the database.
     */
    public Offer(Integer id, Destination destination, Company company, String hotel, String description, Integer vRating, int durationNights, String roomType, BigDecimal price, BigDecimal priceSaving, String departureDate, String departureAirport, String arrivalAirport, boolean active, boolean useDates, DateTime start, DateTime end, Image thumbPhone, Image thumbTablet, String desktopUrl, String mobileUrl, boolean channelMobile, boolean channelPos, boolean channelMojoMatcher, DateTime createdAt, DateTime updatedAt, DateTime deletedAt) {
        // Set all the fields
        this.id = id;
        this.destination = destination;
        this.company = company;
        this.hotel = hotel;
        this.description = description;
        this.vRating = vRating;
        this.durationNights = durationNights;
        this.roomType = roomType;
        this.price = price;
        this.priceSaving = priceSaving;
        this.departureDate = departureDate;
        this.departureAirport = departureAirport;
        this.arrivalAirport = arrivalAirport;
        this.active = active;
        this.useDates = useDates;
        this.start = start;
        this.end = end;
        this.thumbPhone = thumbPhone;
        this.thumbTablet = thumbTablet;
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
     * Returns true for every offer, whatever its state.
     */
    @Override
    public boolean shouldRetrieveFromServer() {
        return true;
    }

    @Override
    public Integer getKey() {
        return id;
    }

    @Override
    public ModelHelper<Offer, Integer> getHelper(Context context) {
        if (sHelper == null) {
            sHelper = new ModelHelper<Offer, Integer>(context, Offer.class);
        }
        return sHelper;
    }

    /**
     * Only linked entities that carry full data are saved; stubs, which hold just an id, are
     * skipped. The result is always true.
     */
    @Override
    public boolean saveForeign(Context context) {

        if (destination != null && !destination.isStub()) {
            destination.save(context);
        }

        if (company != null && !company.isStub()) {
            company.save(context);
        }

        if (thumbPhone != null && !thumbPhone.isStub()) {
            thumbPhone.save(context);
        }

        if (thumbTablet != null && !thumbTablet.isStub()) {
            thumbTablet.save(context);
        }

        // The collection is null for an offer built by a constructor and never assigned a DAO
        // collection.
        if (images != null) {
            for (OfferImage offerImage : images) {
                // Only the Image of each link is saved; the OfferImage rows themselves are written
                // by the Transformer, not here.
                if (offerImage.getImage() != null && !offerImage.getImage().isStub()) {
                    offerImage.getImage().save(context);
                }
            }
        }

        return true;
    }

    public Integer getId() {
        return id;
    }

    public Destination getDestination() {
        return destination;
    }

    public Company getCompany() {
        return company;
    }

    public String getHotel() {
        return hotel;
    }

    public String getDescription() {
        return description;
    }

    /**
     * May return null; check hasRating first.
     */
    public Integer getRating() {
        return vRating;
    }

    public int getDurationNights() {
        return durationNights;
    }

    public String getRoomType() {
        return roomType;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getPriceSaving() {
        return priceSaving;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public String getDepartureAirport() {
        return departureAirport;
    }

    public String getArrivalAirport() {
        return arrivalAirport;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isUseDates() {
        return useDates;
    }

    public DateTime getStart() {
        return start;
    }

    public DateTime getEnd() {
        return end;
    }

    public Image getThumbPhone() {
        return thumbPhone;
    }

    public Image getThumbTablet() {
        return thumbTablet;
    }

    public String getDesktopUrl() {
        return desktopUrl;
    }

    public String getMobileUrl() {
        return mobileUrl;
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

    /**
     * Set deletedAt means deleted, so a row is kept but flagged, not removed.
     */
    @Override
    public boolean isDeleted() {
        return deletedAt != null;
    }

    // ---------------------------------------------------
    // Handy Methods
    // ---------------------------------------------------

    public List<Image> images() {
        List<Image> out;
        // Both branches make a new list, so callers can change it without touching the stored
        // collection; with no collection the result is empty, and a link with no image adds a null
        // entry.
        if (images == null) {
            out = new ArrayList<Image>();
        } else {
            out = new ArrayList<Image>();
            for (OfferImage offerImage : images) {
                out.add(offerImage.getImage());
            }
        }
        return out;
    }

    public boolean hasRating() {
        return vRating != null;
    }

    public boolean hasThumbPhone() {
        return thumbPhone != null;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give false.
     */
    public boolean hasDesktopUrl() {
        return !TextUtils.isEmpty(desktopUrl);
    }

    public boolean hasMobileUrl() {
        return !TextUtils.isEmpty(mobileUrl);
    }

    // ---------------------------------------------------
    // JSON Transformer
    // ---------------------------------------------------

    public static class Transformer implements JsonDeserializer<Offer> {

        private static final String TAG = "Offer.Transformer";

        @Override
        public Offer deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonObject root = element.getAsJsonObject();
            // Accepts both a bare offer object and one wrapped in a "data" member.
            if (root.has("data")) root = root.getAsJsonObject("data");

            // Each foreign value gets both its embedded-object key and its id key, so JsonUtil can
            // build the linked entity from whichever form the JSON carries.
            Offer offer = new Offer(JsonUtil.getInt(root, Key.id),
                    JsonUtil.getDestination(root, Key.destination, Key.destination_id),
                    JsonUtil.getCompany(root, Key.company, Key.company_id),
                    JsonUtil.getString(root, Key.hotel),
                    JsonUtil.getString(root, Key.description),
                    JsonUtil.getInt(root, Key.v_rating),
                    JsonUtil.getInt(root, Key.duration_nights),
                    JsonUtil.getString(root, Key.room_type),
                    JsonUtil.getBigDecimal(root, Key.price),
                    JsonUtil.getBigDecimal(root, Key.price_saving),
                    JsonUtil.getString(root, Key.departure_date),
                    JsonUtil.getString(root, Key.departure_airport),
                    JsonUtil.getString(root, Key.arrival_airport),
                    JsonUtil.getBoolean(root, Key.active),
                    JsonUtil.getBoolean(root, Key.use_dates),
                    JsonUtil.getDate(root, Key.start),
                    JsonUtil.getDate(root, Key.end),
                    JsonUtil.getImage(root, Key.thumb_phone, Key.thumb_phone_id),
                    JsonUtil.getImage(root, Key.thumb_tablet, Key.thumb_tablet_id),
                    JsonUtil.getString(root, Key.desktop_url),
                    JsonUtil.getString(root, Key.mobile_url),
                    JsonUtil.getBoolean(root, Key.channel_mobile),
                    JsonUtil.getBoolean(root, Key.channel_pos),
                    JsonUtil.getBoolean(root, Key.channel_mojomatcher),
                    JsonUtil.getTimestamp(root, Key.created_at),
                    JsonUtil.getTimestamp(root, Key.updated_at),
                    JsonUtil.getTimestamp(root, Key.deleted_at));

            // Deal with embeds
            if (root.has(Key.images)) {
                // The TypeToken keeps the List<OfferImage> element type, which type erasure would
                // otherwise lose, so Gson builds OfferImage objects.
                Type imagesType = new TypeToken<List<OfferImage>>() {}.getType();
                // The images embed is an object whose "data" member holds the array. An empty
                // array still runs the sync below, so every stored link is deleted.
                List<OfferImage> images = GsonProvider.getInstance().fromJson(root.getAsJsonObject(Key.images).getAsJsonArray("data"), imagesType);

                // Now remove any images that are not in the list
                if (images != null) {
                    // The helpers use the application context from VirginHolidays, because a
                    // deserializer receives no Android context.
                    OfferHelper offersHelper = OfferHelper.newInstance(VirginHolidays.getContext());
                    ImageHelper imagesHelper = ImageHelper.newInstance(VirginHolidays.getContext());
                    // A new helper is made on each call, not kept in a static field as getHelper
                    // does.
                    ModelHelper<OfferImage, Integer> offerImageHelper = new ModelHelper<OfferImage, Integer>(VirginHolidays.getContext(), OfferImage.class);

                    try {
                        // This gives offer.images a DAO-backed collection for this offer's id, and
                        // refreshCollection loads the stored links; without it offer.images would
                        // be null and the loops below would fail.
                        offersHelper.getDao().assignEmptyForeignCollection(offer, Key.images);
                        offer.images.refreshCollection();
                        Log.i(TAG, "[deserialize] " + offer.images.size());

                        // Loop and remove
                        for (OfferImage offerImage : offer.images) {
                            // Links are matched by image key. For example, stored links to images
                            // 3 and 7 with JSON listing 7 and 9: the link to 3 is deleted and the
                            // link to 7 is kept.
                            boolean isFound = false;
                            for (OfferImage o : images) {
                                if (o != null && o.getImage() != null && offerImage.getImage().getKey().equals(o.getImage().getKey())) {
                                    isFound = true;
                                    break;
                                }
                            }
                            if (!isFound) {
                                Logger.i(TAG, "[deserialize] Deleting: " + offerImage);
                                offerImageHelper.delete(offerImage);
                            }
                        }

                        // Now save the images only
                        for (OfferImage offerImage : images) {
                            // Null entries and entries without an image are skipped.
                            if (offerImage != null && offerImage.getImage() != null) {
                                // The image is saved before its link, so the link's foreign id
                                // points at a stored row.
                                imagesHelper.save(offerImage.getImage());
                                // ORMLite's add inserts a new link row and wraps a failing insert
                                // in IllegalStateException; that failure is retried as an update.
                                // Continuing the example, the link to 7 already exists and is
                                // updated, while the link to 9 is inserted.
                                try {
                                    offer.images.add(offerImage);
                                } catch (IllegalStateException e) {
                                    offer.images.update(offerImage);
                                }
                            }
                        }

                    } catch (SQLException e) {
                        // An SQL failure fails the parse, so the sync reports it instead of an
                        // offer whose image links are only partly synced.
                        throw new JsonParseException(e);
                    }

                    // A second refresh makes offer.images reflect the deletions and inserts; a
                    // failure here is only printed, and the offer is still returned.
                    try {
                        offer.images.refreshCollection();
                        Log.i(TAG, offer.images.size() + " offer images");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                Log.i(TAG, "Images: " + images);
            } else {
                // Without an images embed, stored links are left alone and offer.images stays
                // null.
                Log.i(TAG, "No images in root element");
            }

            // Only images and their link rows were written; the offer row itself is not saved
            // here.
            return offer;
        }
    }

}
