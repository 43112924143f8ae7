/*
 * Maps a store to a row of the "stores" table, builds one from API JSON, and ranks stores by
 * distance from a location. Transformer.deserialize reads each field through JsonUtil into the
 * full constructor. If the JSON embeds opening times, it gives the store an empty foreign
 * collection and adds or updates each time through it. sortByDistance orders a list using
 * getDistanceMiles, which turns Location.distanceBetween's metres into miles. Every instance
 * shares one lazily created ModelHelper.
 */
package com.zalnetix.virginholidays.fetcher.entities;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.zalnetix.virginholidays.fetcher.VirginHolidays;
import com.zalnetix.virginholidays.fetcher.db.helpers.ModelHelper;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

/**
 * ORMLite maps the annotated fields to the columns named by the Column constants.
 */
@DatabaseTable(tableName = "stores")
public class Store extends AbstractEntity<Integer> {
	private static final String TAG = "Store";

	/**
	 * Opening times are the embedded relation read by Transformer, and concession is the optional
	 * one.
	 */
	public static final String[] EMBEDS = {Key.opening_times};
	public static final String[] OPTIONAL_EMBEDS = {Key.concession};

	/**
	 * JSON property names read by Transformer. concession and concession_id let JsonUtil take
	 * either the embedded object or its id.
	 */
	public static class Key {
		public static final String concession = "concession";
		public static final String opening_times = "opening_times";

		public static final String id = "id";
		public static final String concession_id = "concession_id";
		public static final String name = "name";
		public static final String email = "email";
		public static final String floor = "floor";
		public static final String address1 = "address1";
		public static final String address2 = "address2";
		public static final String town = "town";
		public static final String county = "county";
		public static final String post_code = "post_code";
		public static final String phone_number = "phone_number";
		public static final String lat = "lat";
		public static final String lng = "lng";
		public static final String image = "image";
		public static final String image_id = "image_id";
		public static final String external_url = "external_url";
		public static final String active = "active";
		public static final String created_at = "created_at";
		public static final String updated_at = "updated_at";
		public static final String deleted_at = "deleted_at";
	}


	/**
	 * Database column names. opening_times is also passed to assignEmptyForeignCollection in
	 * Transformer.
	 */
	public static class Column {
		public static final String id = "id";
		public static final String concession_id = "concession_id";
		public static final String name = "name";
		public static final String email = "email";
		public static final String floor = "floor";
		public static final String address1 = "address1";
		public static final String address2 = "address2";
		public static final String town = "town";
		public static final String county = "county";
		public static final String post_code = "post_code";
		public static final String phone_number = "phone_number";
		public static final String lat = "lat";
		public static final String lng = "lng";
		public static final String image_id = "image_id";
		public static final String external_url = "external_url";
		public static final String active = "active";
		public static final String created_at = "created_at";
		public static final String updated_at = "updated_at";
		public static final String deleted_at = "deleted_at";

		public static final String opening_times = "opening_times";
	}

	/**
	 * Shared by all Store instances and built on the first getHelper call, using the context given
	 * then.
	 */
	private static ModelHelper<Store, Integer> sHelper;

	/**
	 * Primary key taken from the server's id rather than generated, so re-parsing a store
	 * addresses the same row.
	 */
	@DatabaseField(columnName = Column.id, canBeNull = false, id = true)
	private Integer id;

	/**
	 * Stored as the concession's id. foreignAutoRefresh loads the full Concession when a Store is
	 * read back.
	 */
	@DatabaseField(columnName = Column.concession_id, canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Concession concession;

	@DatabaseField(columnName = Column.name, canBeNull = false)
	private String name;

	/**
	 * The column is NOT NULL, as are name, address1, town, county, post_code and phone_number. A
	 * Store whose JSON lacked any of these cannot be stored.
	 */
	@DatabaseField(columnName = Column.email, canBeNull = false)
	private String email;

	@DatabaseField(columnName = Column.floor, canBeNull = true)
	private String floor;

	@DatabaseField(columnName = Column.address1, canBeNull = false)
	private String address1;

	@DatabaseField(columnName = Column.address2, canBeNull = true)
	private String address2;

	@DatabaseField(columnName = Column.town, canBeNull = false)
	private String town;

	@DatabaseField(columnName = Column.county, canBeNull = false)
	private String county;

	@DatabaseField(columnName = Column.post_code, canBeNull = false)
	private String postCode;

	@DatabaseField(columnName = Column.phone_number, canBeNull = false)
	private String phoneNumber;

	/**
	 * Nullable. Both lat and lng must be set for hasLatLng or any distance to be available.
	 */
	@DatabaseField(columnName = Column.lat, canBeNull = true)
	private Double lat;

	@DatabaseField(columnName = Column.lng, canBeNull = true)
	private Double lng;

	@DatabaseField(columnName = Column.image_id, canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Image image;

	@DatabaseField(columnName = Column.external_url, canBeNull = true)
	private String externalUrl;

	/**
	 * Unlike the other flags here, active has both a Java default and a column default of false.
	 */
	@DatabaseField(columnName = Column.active, canBeNull = false, defaultValue = "0")
	private boolean active = false;

	@DatabaseField(columnName = Column.created_at, canBeNull = false)
	private DateTime createdAt;

	@DatabaseField(columnName = Column.updated_at, canBeNull = false)
	private DateTime updatedAt;

	/**
	 * Null means the store is live. isDeleted depends only on this field.
	 */
	@DatabaseField(columnName = Column.deleted_at, canBeNull = true)
	private DateTime deletedAt;

	// relations

	@ForeignCollectionField(columnName = Column.opening_times, eager = true, foreignFieldName = "store", orderColumnName = "day")
	private ForeignCollection<StoreOpeningTime> openingTimes;


	/**
	 * No-argument constructor that ORMLite needs to create instances from query results.
	 */
	public Store() {
	}

	/**
	 * Key-only instance. Every other field keeps its Java default.
	 */
	public Store(Integer id) {
		super(true);
		this.id = id;
	}

	/**
	 * Used by Transformer. openingTimes stays null until ORMLite or Transformer assigns it.
	 */
	@SuppressWarnings("unused")
	public Store(
		Integer id,
		Concession concession,
		String name,
		String email,
		String floor,
		String address1,
		String address2,
		String town,
		String county,
		String postCode,
		String phoneNumber,
		Double lat,
		Double lng,
		Image image,
		String externalUrl,
		boolean active,
		DateTime createdAt,
		DateTime updatedAt,
		DateTime deletedAt
	) {
		this.id = id;
		this.concession = concession;
		this.name = name;
		this.email = email;
		this.floor = floor;
		this.address1 = address1;
		this.address2 = address2;
		this.town = town;
		this.county = county;
		this.postCode = postCode;
		this.phoneNumber = phoneNumber;
		this.lat = lat;
		this.lng = lng;
		this.image = image;
		this.externalUrl = externalUrl;
		this.active = active;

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

	/**
	 * Lazy and not synchronized. Later calls ignore their context and return the helper built
	 * first.
	 */
	@Override
	public ModelHelper<Store, Integer> getHelper(Context appContext) {
		if (sHelper == null) {
			sHelper = new ModelHelper<>(appContext, Store.class);
		}
		return sHelper;
	}

	public Integer getId() {
		return id;
	}

	public Concession getConcession() {
		return concession;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getFloor() {
		return floor;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getTown() {
		return town;
	}

	public String getCounty() {
		return county;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public Image getImage() {
		return image;
	}

	public boolean isActive() {
		return active;
	}

	public String getExternalUrl() {
		return externalUrl;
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
	public boolean hasExternalUrl() {
		return !TextUtils.isEmpty(this.externalUrl);
	}

	@Override
	public boolean isDeletable() {
		return true;
	}

	@Override
	public boolean isDeleted() {
		return this.deletedAt != null;
	}

	/**
	 * When loaded by a query, the collection is filled eagerly and ordered by the "day" column.
	 * Otherwise it is null until Transformer assigns it.
	 */
	public ForeignCollection<StoreOpeningTime> openingTimes() {
		return this.openingTimes;
	}

	/**
	 * Checks that both coordinates exist, which is exactly when getDistanceMiles can return a
	 * value for a non-null location.
	 */
	public boolean hasLatLng() {
		return this.lat != null && this.lng != null;
	}

	/**
	 * Returns the name, which may be null for a key-only Store.
	 */
	@Override
	public String toString() {
		return this.getName();
	}

	/**
	 * Sorts the given list in place and returns that same list, nearest first. Stores whose distance
	 * is unknown come last. With a null location every pair is equal, and the stable sort keeps the
	 * input order.
	 */
	public static List<Store> sortByDistance(List<Store> stores, final Location location) {

		// Worked example: distances 2.5 and 1.0 give a positive result, so the 1.0 store goes
		// first. A null distance against 3.0 gives 1, so the null store goes after it.
		Collections.sort(stores, new Comparator<Store>() {
			@Override
			public int compare(Store store, Store store2) {
				// Distances are recomputed on each comparison rather than cached, so a sort calls
				// distanceBetween about twice per comparison.
				Float distance = getDistanceMiles(location, store), distance1 = getDistanceMiles(location, store2);
				int distanceMetric = 0;
				if (distance != null && distance1 != null) {
					distanceMetric = Float.compare(distance, distance1);
				} else if (distance != null || distance1 != null) {
					distanceMetric = (distance == null) ? 1 : -1;
				}
				return distanceMetric;
			}
		});
		return stores;
	}

	/**
	 * Returns null when the store, the location, lat or lng is null. Otherwise it returns the
	 * straight-line distance in miles.
	 */
	public static Float getDistanceMiles(Location location, Store store) {
		Float distance = null;
		if (store != null) {
			if (location != null) {
				// distanceBetween writes the distance in metres to index 0. A one-element array
				// asks for only that value, without bearings.
				float[] results = new float[1];
				Double lat = store.getLat(), lng = store.getLng();
				if (lat != null && lng != null) {
					// Example: a result of 5000 m divided by 1609.344 gives about 3.107 miles.
					Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lng, results);
					// metres to miles
					distance = results[0] / 1609.344f;
				}
			}
		}
		return distance;
	}

	public static class Transformer implements JsonDeserializer<Store> {
		private static final String TAG = "Store.Transformer";

		/**
		 * Gson entry point for a single store. It also writes the store's opening times to the
		 * database as a side effect.
		 */
		@Override
		public Store deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Accepts a bare store object or one wrapped as {"data": {...}}.
			JsonObject root = json.getAsJsonObject();
			if (root.has("data")) {
				root = root.getAsJsonObject("data");
			}
			// The concession and the image are each resolved from either an embedded object or an
			// id key.
			Store store = new Store(JsonUtil.getInt(root, Key.id),
				JsonUtil.getConcession(root, Key.concession, Key.concession_id),
				JsonUtil.getString(root, Key.name),
				JsonUtil.getString(root, Key.email),
				JsonUtil.getString(root, Key.floor),
				JsonUtil.getString(root, Key.address1),
				JsonUtil.getString(root, Key.address2),
				JsonUtil.getString(root, Key.town),
				JsonUtil.getString(root, Key.county),
				JsonUtil.getString(root, Key.post_code),
				JsonUtil.getString(root, Key.phone_number),
				JsonUtil.getDouble(root, Key.lat),
				JsonUtil.getDouble(root, Key.lng),
				JsonUtil.getImage(root, Key.image, Key.image_id),
				JsonUtil.getString(root, Key.external_url),
				JsonUtil.getBoolean(root, Key.active),
				JsonUtil.getTimestamp(root, Key.created_at),
				JsonUtil.getTimestamp(root, Key.updated_at),
				JsonUtil.getTimestamp(root, Key.deleted_at)
			);

			// The opening_times embed is an object whose "data" member Gson turns into a list of
			// StoreOpeningTime.
			if (root.has(Key.opening_times)) {
				Type collectionType = new TypeToken<List<StoreOpeningTime>>() {
				}.getType();
				List<StoreOpeningTime> times = GsonProvider.getInstance().fromJson(root.getAsJsonObject(Key.opening_times).get("data"), collectionType);
				// An empty list skips all database work and leaves store.openingTimes null.
				if (times.size() > 0) {
					// A new raw ModelHelper for each parse, separate from sHelper, used only for
					// its DAO.
					ModelHelper helper = new ModelHelper(VirginHolidays.getContext(), Store.class);
					try {
						// Must precede the loop. Without it, openingTimes is null. With it, each
						// add stores a row whose foreign key points at this store.
						helper.getDao().assignEmptyForeignCollection(store, Store.Column.opening_times);
						for (StoreOpeningTime time : times) {
							if (time != null) {
								try {
									// add inserts the time. If it throws IllegalStateException,
									// the time is written with update instead.
									store.openingTimes.add(time);
								} catch (IllegalStateException e) {
									store.openingTimes.update(time);
								}
							}
						}
					} catch (SQLException e) {
						// An SQL error fails the parse, so the sync reports it instead of a store
						// with some or none of its opening times.
						throw new JsonParseException(e);
					}
					// Logs how many opening times the collection holds after the sync.
					Log.i(TAG, store.openingTimes.size() + " store opening times");
				}
				// Logs the parsed list, including when it is empty.
				Log.i(TAG, "Opening times: " + times);
			} else {
				Log.i(TAG, "No opening times in root element");
			}
			// The opening-time rows may already be stored, even though the store itself has not
			// been saved here.
			return store;
		}
	}
}
