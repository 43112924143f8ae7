/*
 * Maps a region to a row of the "regions" table and builds one from API JSON.
 * Transformer.deserialize reads each field through JsonUtil into the full constructor. If the JSON
 * embeds destinations, it gives the region an empty foreign collection and syncs each destination
 * through it. saveForeign writes the region's non-stub images before deferring to AbstractEntity.
 * Every instance shares one lazily created ModelHelper.
 */
package com.zalnetix.virginholidays.fetcher.entities;

import android.content.Context;
import android.text.TextUtils;

import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
import com.zalnetix.virginholidays.fetcher.db.helpers.RegionHelper;
import com.zalnetix.virginholidays.fetcher.db.models.AbstractEntity;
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
import java.util.List;

import org.joda.time.DateTime;

/**
 * ORMLite maps the annotated fields to the columns named by the Column constants.
 */
@DatabaseTable(tableName = "regions")
public class Region extends AbstractEntity<Integer> {
	private static final String TAG = "Region";

	/**
	 * Keys of embedded objects: the three image keys, which Transformer passes to
	 * JsonUtil.getImage, and the optional destinations embed.
	 */
	public static final String[] EMBEDS = {Key.background, Key.thumb_phone, Key.thumb_tablet};
	public static final String[] OPTIONAL_EMBEDS = {Key.destinations};

	/**
	 * JSON property names that Transformer reads. They are separate from the Column names even
	 * where the strings match.
	 */
	public static class Key {
		public static final String destinations = "destinations";

		public static final String id = "id";
		public static final String name = "name";
		public static final String short_description = "short_description";
		public static final String description = "description";
		public static final String show_on_pos = "show_on_pos";
		public static final String show_on_public = "show_on_public";
		public static final String sort_priority = "sort_priority";
		public static final String thumb_phone = "thumb_phone";
		public static final String thumb_phone_id = "thumb_phone_id";
		public static final String thumb_tablet = "thumb_tablet";
		public static final String thumb_tablet_id = "thumb_tablet_id";
		public static final String background = "background";
		public static final String background_id = "background_id";
		public static final String channel_mobile = "channel_mobile";
		public static final String channel_pos = "channel_pos";
		public static final String channel_mojomatcher = "channel_mojomatcher";
		public static final String created_at = "created_at";
		public static final String updated_at = "updated_at";
		public static final String deleted_at = "deleted_at";
	}

	/**
	 * Database column names used by the field annotations. destinations is also the name passed to
	 * assignEmptyForeignCollection.
	 */
	public static class Column {
		public static final String id = "id";
		public static final String name = "name";
		public static final String short_description = "short_description";
		public static final String description = "description";
		public static final String show_on_pos = "show_on_pos";
		public static final String show_on_public = "show_on_public";
		public static final String thumb_phone_id = "thumb_phone_id";
		public static final String thumb_tablet_id = "thumb_tablet_id";
		public static final String background_id = "background_id";
		public static final String channel_mobile = "channel_mobile";
		public static final String channel_pos = "channel_pos";
		public static final String channel_mojomatcher = "channel_mojomatcher";
		public static final String sort_priority = "sort_priority";
		public static final String created_at = "created_at";
		public static final String updated_at = "updated_at";
		public static final String deleted_at = "deleted_at";

		public static final String destinations = "destinations";

		public static final String vhols_region_id = "vhols_region_id";
	}

	/**
	 * Shared by all Region instances and built on the first getHelper call, using the context
	 * given then.
	 */
	private static ModelHelper<Region, Integer> sHelper;

	/**
	 * Primary key taken from the server's id: it is not generated locally, so two parses with the
	 * same id address the same row.
	 */
	@DatabaseField(columnName = Column.id, canBeNull = false, id = true)
	private Integer id;

	@DatabaseField(columnName = Column.name, canBeNull = false)
	private String name;

	@DatabaseField(columnName = Column.short_description, canBeNull = true)
	private String shortDescription;

	@DatabaseField(columnName = Column.description, canBeNull = true)
	private String description;

	/**
	 * defaultValue gives existing rows 0 (false) when the column is added. The Java field defaults
	 * to false anyway.
	 */
	@DatabaseField(columnName = Column.show_on_pos, canBeNull = false, defaultValue = "0")
	private boolean showOnPos;

	@DatabaseField(columnName = Column.show_on_public, canBeNull = false, defaultValue = "0")
	private boolean showOnPublic;

	@DatabaseField(columnName = Column.sort_priority, canBeNull = false, defaultValue = "0")
	private int sortPriority;

	/**
	 * The foreign Image is stored as its id in thumb_phone_id. foreignAutoRefresh loads the full
	 * Image when a Region is read back.
	 */
	@DatabaseField(columnName = Column.thumb_phone_id, canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Image thumbPhone;

	@DatabaseField(columnName = Column.thumb_tablet_id, canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Image thumbTablet;

	@DatabaseField(columnName = Column.background_id, canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Image background;

	/**
	 * The channel flags have a Java default of false but no column default, unlike showOnPos and
	 * showOnPublic.
	 */
	@DatabaseField(columnName = Column.channel_mobile, canBeNull = false)
	private boolean channelMobile = false;

	@DatabaseField(columnName = Column.channel_pos, canBeNull = false)
	private boolean channelPos = false;

	@DatabaseField(columnName = Column.channel_mojomatcher, canBeNull = false)
	private boolean channelMojoMatcher = false;

	@DatabaseField(columnName = Column.created_at, canBeNull = false)
	private DateTime createdAt;

	@DatabaseField(columnName = Column.updated_at, canBeNull = false)
	private DateTime updatedAt;

	/**
	 * Null means the region is live. isDeleted depends only on this field.
	 */
	@DatabaseField(columnName = Column.deleted_at, canBeNull = true)
	private DateTime deletedAt;


	// Relations
	@ForeignCollectionField(columnName = Column.destinations, eager = false, foreignFieldName = "region")
	public ForeignCollection<Destination> destinations;


	/**
	 * No-argument constructor that ORMLite needs to create instances from query results.
	 */
	public Region() {
	}

	/**
	 * Key-only instance. Every other field keeps its Java default.
	 */
	public Region(Integer id) {
		super(true);
		this.id = id;
	}

	/**
	 * Used by Transformer. It leaves destinations null; only ORMLite or Transformer assigns that
	 * collection.
	 */
	@SuppressWarnings("unused")
	public Region(
		Integer id,
		String name,
		String shortDescription,
		String description,
		boolean showOnPos,
		boolean showOnPublic,
		int sortPriority,
		Image thumb_phone,
		Image thumb_tablet,
		Image background,
		boolean channelMobile,
		boolean channelPos,
		boolean channelMojoMatcher,
		DateTime createdAt,
		DateTime updatedAt,
		DateTime deletedAt
	) {
		this.id = id;
		this.name = name;
		this.shortDescription = shortDescription;
		this.description = description;
		this.showOnPos = showOnPos;
		this.showOnPublic = showOnPublic;
		this.sortPriority = sortPriority;
		this.thumbPhone = thumb_phone;
		this.thumbTablet = thumb_tablet;
		this.background = background;
		this.channelMobile = channelMobile;
		this.channelPos = channelPos;
		this.channelMojoMatcher = channelMojoMatcher;

		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.deletedAt = deletedAt;
	}

	/**
	 * Always true for regions.
	 */
	@Override
	public boolean shouldRetrieveFromServer() {
		return true;
	}

	@Override
	public Integer getKey() {
		return id;
	}

	/**
	 * Lazy and not synchronized. Later calls ignore their context and return the helper built
	 * first.
	 */
	@Override
	public ModelHelper<Region, Integer> getHelper(Context appContext) {
		if (sHelper == null) {
			sHelper = new ModelHelper<>(appContext, Region.class);
		}
		return sHelper;
	}

	/**
	 * Saves each image that is non-null and not a stub, then delegates. Only super.saveForeign
	 * decides the return value, so the images' save results are dropped.
	 */
	@Override
	public boolean saveForeign(Context context) {
		// re-saving the images
		if (this.thumbPhone != null) {
			if (!this.thumbPhone.isStub()) {
				this.thumbPhone.save(context);
			}
		}
		if (this.thumbTablet != null) {
			if (!this.thumbTablet.isStub()) {
				this.thumbTablet.save(context);
			}
		}
		if (this.background != null) {
			if (!this.background.isStub()) {
				this.background.save(context);
			}
		}
		return super.saveForeign(context);
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public boolean isShowOnPos() {
		return showOnPos;
	}

	public boolean isShowOnPublic() {
		return showOnPublic;
	}

	public int getSortPriority() {
		return sortPriority;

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
	 * False for both null and "".
	 */
	public boolean hasDescription() {
		return !TextUtils.isEmpty(this.description);
	}

	public boolean hasShortDescription() {
		return !TextUtils.isEmpty(this.shortDescription);
	}

	@Override
	public boolean isDeletable() {
		return true;
	}

	@Override
	public boolean isDeleted() {
		// Soft delete: a region counts as deleted once the server sends a deleted_at timestamp.
		return this.deletedAt != null;
	}

	/**
	 * Null until a query or Transformer assigns the collection. Because the collection is lazy
	 * (eager = false), it reads rows as it is iterated.
	 */
	public ForeignCollection<Destination> destinations() {
		return destinations;
	}

	/**
	 * Gson deserializer that turns a region object from the API into a Region. It also writes its
	 * destinations to the database as a side effect.
	 */
	public static class Transformer implements JsonDeserializer<Region> {
		private static final String TAG = "Region.Transformer";

		@Override
		public Region deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Accepts a bare region object or one wrapped as {"data": {...}}.
			JsonObject root = json.getAsJsonObject();
			if (root.has("data")) {
				root = root.getAsJsonObject("data");
			}
			// Each image takes both the embedded-object key and its id key, so JsonUtil can use
			// whichever form is present.
			Region region = new Region(
				JsonUtil.getInt(root, Key.id),
				JsonUtil.getString(root, Key.name),
				JsonUtil.getString(root, Key.short_description),
				JsonUtil.getString(root, Key.description),
				JsonUtil.getBoolean(root, Key.show_on_pos),
				JsonUtil.getBoolean(root, Key.show_on_public),
				JsonUtil.getInt(root, Key.sort_priority),
				JsonUtil.getImage(root, Key.thumb_phone, Key.thumb_phone_id),
				JsonUtil.getImage(root, Key.thumb_tablet, Key.thumb_tablet_id),
				JsonUtil.getImage(root, Key.background, Key.background_id),
				JsonUtil.getBoolean(root, Key.channel_mobile),
				JsonUtil.getBoolean(root, Key.channel_pos),
				JsonUtil.getBoolean(root, Key.channel_mojomatcher),
				JsonUtil.getTimestamp(root, Key.created_at),
				JsonUtil.getTimestamp(root, Key.updated_at),
				JsonUtil.getTimestamp(root, Key.deleted_at)
			);

			// The destinations embed is expected to be an object holding a "data" array. Any other
			// shape makes the getAs calls throw.
			if (root.has(Key.destinations)) {
				Type collectionType = new TypeToken<List<Destination>>() {
				}.getType();
				List<Destination> list = GsonProvider.getInstance().fromJson(root.getAsJsonObject(Key.destinations).getAsJsonArray("data"), collectionType);
				// An empty list skips all database work and leaves region.destinations null.
				if (list.size() > 0) {
					// Helper built from the application context held by VirginHolidays, separate
					// from sHelper.
					RegionHelper helper = RegionHelper.newInstance(VirginHolidays.getContext());
					try {

						// Must run before the loop. Without it, destinations is null. With it,
						// each add stores a row whose foreign key points at this region.
						helper.getDao().assignEmptyForeignCollection(region, Column.destinations);
						for (Destination entry : list) {
							if (entry != null) {
								// A destination the server marks deleted is removed from the
								// collection, with any failure only printed, and then deleted from
								// the database.
								if (entry.isDeleted()) {
									try {
										region.destinations.remove(entry);
									} catch (Exception e) {
										e.printStackTrace();
									}

									entry.delete(VirginHolidays.getContext());
								} else {
									// add inserts the row. If it throws IllegalStateException, the
									// entry is written with update instead.
									try {
										region.destinations.add(entry);
									} catch (IllegalStateException e) {
										region.destinations.update(entry);
									}
								}
							}
						}
					} catch (SQLException e) {
						// An SQL error fails the parse, so the sync reports it instead of a region
						// with only some destinations stored.
						throw new JsonParseException(e);
					}
				}
			}
			// The destination rows may already be stored at this point, even though the region
			// itself has not been saved here.
			return region;
		}
	}
}
