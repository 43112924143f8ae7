/*
 * Wraps a list of entities read from the "data" array of an API response. Its deserializer
 * resolves the element type from the concrete response class Gson was asked for, parses the array
 * with the shared Gson so each element passes through its entity adapter, and then builds that
 * concrete class through its List constructor.
 */
package com.zalnetix.virginholidays.fetcher.net.responses;

import android.util.Log;

import com.zalnetix.virginholidays.fetcher.db.models.AbstractEntity;
import com.zalnetix.virginholidays.fetcher.providers.GsonProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CollectionResponse<T> {

	public List<T> data;

	public CollectionResponse(List<T> data) {
		this.data = data;
	}

	public List<T> getData() {
		return data;
	}

	/**
	 * Each concrete response class needs its own registration, because the type argument here is
	 * erased and typeOfT alone fixes the element type.
	 */
	public static class Transformer<T extends AbstractEntity> implements
			JsonDeserializer<CollectionResponse> {

		private static final String TAG = "ApiResponse.Transformer";

		@Override
		public CollectionResponse deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			JsonArray array = json.getAsJsonObject().getAsJsonArray("data");
			// T is erased at run time; the requested response class, such as
			// CompanyCollectionResponse, names the element type.
			Type elementType = $Gson$Types.resolve(typeOfT, $Gson$Types.getRawType(typeOfT),
					CollectionResponse.class.getTypeParameters()[0]);
			Type type = TypeToken.getParameterized(List.class, elementType).getType();

			Log.i(TAG, "typeOfT: " + typeOfT.getClass().getSimpleName());
			Log.i(TAG, "Type: " + type.getClass().getSimpleName());

			// The shared Gson parses the array instead of context, so each element goes through
			// the entity adapter registered in GsonProvider.
			List<T> data = GsonProvider.getInstance().fromJson(array, type);

			Log.i(TAG, "Data type: " + data.getClass().getSimpleName());

			// An instance of the requested class, so the caller's cast to it holds.
			try {
				// getConstructor needs a public constructor declared with exactly one List
				// parameter, and any reflective failure becomes a JsonParseException.
				return (CollectionResponse) $Gson$Types.getRawType(typeOfT).getConstructor(List.class).newInstance(data);
			} catch (Exception e) {
				throw new JsonParseException(e);
			}
		}

	}

}
