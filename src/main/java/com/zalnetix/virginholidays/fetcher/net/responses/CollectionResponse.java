package com.zalnetix.virginholidays.fetcher.net.responses;

import android.util.Log;

import com.zalnetix.virginholidays.fetcher.db.models.AbstractEntity;
import com.zalnetix.virginholidays.fetcher.providers.GsonProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Wrapper for API responses whose payload is a JSON array held under the top-level "data" key.
 */
public class CollectionResponse<T> {

	public List<T> data;

	public CollectionResponse(List<T> data) {
		this.data = data;
	}

	public List<T> getData() {
		return data;
	}

	public static class Transformer<T extends AbstractEntity> implements
			JsonDeserializer<CollectionResponse> {

		private static final String TAG = "ApiResponse.Transformer";

		@Override
		public CollectionResponse deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// Only the "data" array is read; any other top-level fields in the response are
			// ignored.
			JsonArray array = json.getAsJsonObject().getAsJsonArray("data");
			Type type = new TypeToken<List<T>>() {}.getType();

			Log.i(TAG, "typeOfT: " + typeOfT.getClass().getSimpleName());
			Log.i(TAG, "Type: " + type.getClass().getSimpleName());

			// Elements are parsed with the shared Gson instance, not with the passed context.
			List<T> data = GsonProvider.getInstance().fromJson(array, type);

			Log.i(TAG, "Data type: " + data.getClass().getSimpleName());

			return new CollectionResponse<T>(data);
		}

	}

}
