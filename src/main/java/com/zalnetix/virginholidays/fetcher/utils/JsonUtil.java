/*
 * Reads typed values out of JSON objects, for both the org.json JSONObject and the Gson
 * JsonObject, and turns nested entity data into entity objects. In both families a missing key or
 * a JSON null yields null, false or a caller default instead of an exception, while a present
 * value that cannot be converted still throws. Date strings are parsed with Joda patterns. The
 * entity getters either parse an embedded object through GsonProvider's shared Gson or fall back
 * to a bare entity built from an id field.
 */
package com.zalnetix.virginholidays.fetcher.utils;

import com.zalnetix.virginholidays.fetcher.db.models.AbstractEntity;
import com.zalnetix.virginholidays.fetcher.entities.Company;
import com.zalnetix.virginholidays.fetcher.entities.Concession;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.DestinationCategory;
import com.zalnetix.virginholidays.fetcher.entities.Image;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.entities.StoreOpeningTime;
import com.zalnetix.virginholidays.fetcher.entities.Video;
import com.zalnetix.virginholidays.fetcher.providers.GsonProvider;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	@SuppressWarnings("unused")
	private static final String TAG = "JsonUtil";

	/**
	 * JSONObject.isNull is true both for an absent key and for JSONObject.NULL, so either case
	 * gives null here.
	 */
	public static Integer getInt(JSONObject object, String key)
			throws JSONException {
		return object.isNull(key) ? null : object.getInt(key);
	}

	public static Long getLong(JSONObject object, String key)
			throws JSONException {
		return object.isNull(key) ? null : object.getLong(key);
	}

	public static String getString(JSONObject object, String key)
			throws JSONException {
		return object.isNull(key) ? null : object.getString(key);
	}

	/**
	 * Keeps only the first character; an empty string throws StringIndexOutOfBoundsException.
	 */
	public static Character getChar(JSONObject object, String key)
			throws JSONException {
		return object.isNull(key) ? null : object.getString(key).charAt(0);
	}

	public static boolean getBoolean(JSONObject object, String key,
			boolean defaultValue) throws JSONException {
		return object.isNull(key) ? defaultValue : object.getBoolean(key);
	}

	/**
	 * Same as the three-argument form with a default of false.
	 */
	public static boolean getBoolean(JSONObject object, String key)
			throws JSONException {
		return object.isNull(key) ? false : object.getBoolean(key);
	}

	public static Double getDouble(JSONObject object, String key)
			throws JSONException {
		return object.isNull(key) ? null : object.getDouble(key);
	}

	public static BigDecimal getBigDecimal(JSONObject object, String key)
			throws JSONException {
		Double dbl = getDouble(object, key);
		// The value goes through double, so the decimal text is already rounded to binary: 2.675
		// becomes 2.67499999…, which HALF_EVEN at two places turns into 2.67, while the JsonObject
		// overload gives 2.68 for the same text.
		return dbl == null ? null
				: new BigDecimal(dbl).setScale(2, RoundingMode.HALF_EVEN);
	}

	/**
	 * Text that TimeUtil cannot parse prints a stack trace and gives null, the same result as a
	 * missing key, so callers cannot tell the two apart.
	 */
	public static Long getTimestampMillis(JSONObject object, String key)
			throws JSONException {
		Long time = null;
		String timestamp = getString(object, key);
		if (timestamp != null) {
			try {
				time = TimeUtil.timestampToMillis(timestamp);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	/**
	 * Treats null and a zero-length array alike, so callers need one check before iterating.
	 */
	public static boolean isEmpty(JSONArray array) {
		return array == null || array.length() == 0;
	}

	/**
	 * JsonObject.get returns Java null for an absent key, so the has check must come first or
	 * isJsonNull would be called on null.
	 */
	public static boolean isNull(JsonObject object, String key) {
		return !object.has(key) || object.get(key).isJsonNull();
	}

	public static Integer getInt(JsonObject object, String key) {
		return isNull(object, key) ? null : object.get(key).getAsInt();
	}

	public static Long getLong(JsonObject object, String key) {
		return isNull(object, key) ? null : object.get(key).getAsLong();
	}

	public static String getString(JsonObject object, String key) {
		return isNull(object, key) ? null : object.get(key).getAsString();
	}

	/**
	 * As with the JSONObject form, an empty string throws StringIndexOutOfBoundsException.
	 */
	public static Character getChar(JsonObject object, String key) {
		return isNull(object, key) ? null : object.get(key).getAsString().charAt(0);
	}

	/**
	 * Returns a boxed Boolean so a caller can pass null as the default and learn that the value
	 * was absent.
	 */
	public static Boolean getBoolean(JsonObject object, String key, Boolean defaultValue) {
		return isNull(object, key) ? defaultValue : Boolean.valueOf(object.get(key).getAsBoolean());
	}

	/**
	 * Unboxes the false default, so an absent key reads as false.
	 */
	public static boolean getBoolean(JsonObject object, String key) {
		return getBoolean(object, key, false);
	}

	public static Double getDouble(JsonObject object, String key) {
		return isNull(object, key) ? null : object.get(key).getAsDouble();
	}

	/**
	 * getAsBigDecimal parses the JSON number text directly, so 2.675 stays exact and HALF_EVEN
	 * rounds it to 2.68, because the digit before the 5 is odd.
	 */
	public static BigDecimal getBigDecimal(JsonObject object, String key) {
		return isNull(object, key) ? null
				: object.get(key).getAsBigDecimal().setScale(2, RoundingMode.HALF_EVEN);
	}

	/**
	 * Same handling as the JSONObject overload: a parse failure prints a stack trace and returns
	 * null.
	 */
	public static Long getTimestampMillis(JsonObject object, String key) {
		Long time = null;
		String timestamp = getString(object, key);
		if (timestamp != null) {
			try {
				time = TimeUtil.timestampToMillis(timestamp);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return time;
	}	

	// Joda
	
	public static DateTime getDate(JsonObject object, String key) {
		DateTime res = null;
		if (!isNull(object, key)) {
			String val = getString(object, key);
			// The all-zero date is mapped to null rather than parsed; any other text not in
			// yyyy-MM-dd form makes Joda throw IllegalArgumentException. The formatter carries no
			// zone, so the result is the start of that day in the default time zone.
			if (!val.equals("0000-00-00")) {
				res = DateTime.parse(val,
						DateTimeFormat.forPattern("yyyy-MM-dd"));
			}
		}
		return res;
	}
	
	public static DateTime getTimestamp(JsonObject object, String key) {
		DateTime res = null;
		if (!isNull(object, key)) {
			// There is no all-zero check here: any value not matching yyyy-MM-dd HH:mm:ss makes
			// the parse throw, and the time is read in the default time zone.
			res = DateTime.parse(getString(object, key),
					DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
		}
		return res;
	}

	/**
	 * Parsing relies on the adapter GsonProvider registers for the exact class classOfT.
	 */
	public static <T extends AbstractEntity> T getEntity(Class<T> classOfT,
			JsonObject json, String key) {

		T object = null;

		// A missing key or an explicit JSON null gives a null result. Otherwise the object is
		// parsed through the adapter registered for classOfT.
		if (!isNull(json, key)) {
			object = GsonProvider.getInstance().fromJson(json.get(key), classOfT);
		}

		return object;
	}

	/**
	 * Example: {"company": null, "company_id": 7} yields new Company(7); with both keys absent or
	 * null, or with companyIdKey passed as null, the result is null.
	 */
	public static Company getCompany(JsonObject object, String companyKey,
			String companyIdKey) {
		// Always prefer object rather than id, even if the id is present.
		Company object_ = getEntity(Company.class, object, companyKey);
		if (object_ != null) {
			return object_;
		} else if (companyIdKey != null && !isNull(object, companyIdKey)) {
			// isNull has already excluded null, so unboxing is fine, but a non-numeric value such
			// as "x" throws NumberFormatException.
			int id = getInt(object, companyIdKey);
			return new Company(id);
		} else {
			return null;
		}
	}

	/**
	 * Same object-then-id rule as getCompany; passing null for concessionIdKey disables the id
	 * fallback.
	 */
	public static Concession getConcession(JsonObject object,
			String concessionKey, String concessionIdKey) {
		// Always prefer object rather than id, even if the id is present.
		Concession object_ = getEntity(Concession.class, object, concessionKey);
		if (object_ != null) {
			return object_;
		} else if (concessionIdKey != null && !isNull(object, concessionIdKey)) {
			int id = getInt(object, concessionIdKey);
			return new Concession(id);
		} else {
			return null;
		}
	}

	/**
	 * An exception from parsing the embedded object propagates instead of falling back to the id.
	 */
	public static Destination getDestination(JsonObject object,
			String destinationKey, String destinationIdKey) {
		// Always prefer object rather than id, even if the id is present.
		Destination object_ = getEntity(Destination.class, object,
				destinationKey);
		if (object_ != null) {
			return object_;
		} else if (destinationIdKey != null && !isNull(object, destinationIdKey)) {
			int id = getInt(object, destinationIdKey);
			return new Destination(id);
		} else {
			return null;
		}
	}

	public static DestinationCategory getDestinationCategory(JsonObject object,
			String destinationCategoryKey, String destinationCategoryIdKey) {
		// Always prefer object rather than id, even if the id is present.
		DestinationCategory object_ = getEntity(DestinationCategory.class, object,
				destinationCategoryKey);
		if (object_ != null) {
			return object_;
		} else if (destinationCategoryIdKey != null && !isNull(object, destinationCategoryIdKey)) {
			int id = getInt(object, destinationCategoryIdKey);
			return new DestinationCategory(id);
		} else {
			return null;
		}
	}

	public static Image getImage(JsonObject object, String imageKey,
			String imageIdKey) {
		// Always prefer object rather than id, even if the id is present.
		Image object_ = getEntity(Image.class, object, imageKey);
		if (object_ != null) {
			return object_;
		} else if (imageIdKey != null && !isNull(object, imageIdKey)) {
			int id = getInt(object, imageIdKey);
			return new Image(id);
		} else {
			return null;
		}
	}

	public static Offer getOffer(JsonObject object, String offerKey,
			String offerIdKey) {
		// Always prefer object rather than id, even if the id is present.
		Offer object_ = getEntity(Offer.class, object, offerKey);
		if (object_ != null) {
			return object_;
		} else if (offerIdKey != null && !isNull(object, offerIdKey)) {
			int id = getInt(object, offerIdKey);
			return new Offer(id);
		} else {
			return null;
		}
	}

	public static Region getRegion(JsonObject object, String regionKey,
			String regionIdKey) {
		// Always prefer object rather than id, even if the id is present.
		Region object_ = getEntity(Region.class, object, regionKey);
		if (object_ != null) {
			return object_;
		} else if (regionIdKey != null && !isNull(object, regionIdKey)) {
			int id = getInt(object, regionIdKey);
			return new Region(id);
		} else {
			return null;
		}
	}

	public static Store getStore(JsonObject object, String storeKey,
			String storeIdKey) {
		// Always prefer object rather than id, even if the id is present.
		Store object_ = getEntity(Store.class, object, storeKey);
		if (object_ != null) {
			return object_;
		} else if (storeIdKey != null && !isNull(object, storeIdKey)) {
			int id = getInt(object, storeIdKey);
			return new Store(id);
		} else {
			return null;
		}
	}

	public static StoreOpeningTime getStoreOpeningTime(JsonObject object,
			String storeOpeningTimeKey, String storeOpeningTimeIdKey) {
		// Always prefer object rather than id, even if the id is present.
		StoreOpeningTime object_ = getEntity(StoreOpeningTime.class, object,
				storeOpeningTimeKey);
		if (object_ != null) {
			return object_;
		} else if (storeOpeningTimeIdKey != null && !isNull(object, storeOpeningTimeIdKey)) {
			int id = getInt(object, storeOpeningTimeIdKey);
			return new StoreOpeningTime(id);
		} else {
			return null;
		}
	}

	public static Video getVideo(JsonObject object, String videoKey,
			String videoIdKey) {
		// Always prefer object rather than id, even if the id is present.
		Video object_ = getEntity(Video.class, object, videoKey);
		if (object_ != null) {
			return object_;
		} else if (videoIdKey != null && !isNull(object, videoIdKey)) {
			int id = getInt(object, videoIdKey);
			return new Video(id);
		} else {
			return null;
		}
	}

}
