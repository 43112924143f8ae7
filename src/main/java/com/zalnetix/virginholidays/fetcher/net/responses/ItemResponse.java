/*
 * Wraps one entity read from the "data" object of an API response. Its deserializer resolves the
 * entity type from the concrete response class requested, parses the object with the shared Gson
 * through that entity's adapter, and builds the requested class around the result.
 */
package com.zalnetix.virginholidays.fetcher.net.responses;

import com.zalnetix.virginholidays.fetcher.db.models.AbstractEntity;
import com.zalnetix.virginholidays.fetcher.log.Logger;
import com.zalnetix.virginholidays.fetcher.providers.GsonProvider;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public class ItemResponse<T> {

	public T data;

	public ItemResponse(T data) {
		this.data = data;
	}

	public static class Transformer<T extends AbstractEntity> implements
			JsonDeserializer<ItemResponse> {

		private static final String TAG = "ApiResponse.Transformer";

		@Override
		public ItemResponse deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			JsonObject object = json.getAsJsonObject().getAsJsonObject("data");
			// T is erased at run time; the requested response class, such as CompanyItemResponse,
			// names the entity type.
			Type type = $Gson$Types.resolve(typeOfT, $Gson$Types.getRawType(typeOfT),
					ItemResponse.class.getTypeParameters()[0]);

			Logger.i(TAG, "typeOfT: " + typeOfT.getClass().getSimpleName());
			Logger.i(TAG, "Type: " + type.getClass().getSimpleName());

			// The shared Gson parses the object instead of context, so the entity adapter
			// registered in GsonProvider handles it.
			T data = GsonProvider.getInstance().fromJson(object, type);

			Logger.i(TAG, "Data type: " + data.getClass().getSimpleName());

			// An instance of the requested class, so the caller's cast to it holds.
			try {
				// getConstructor matches parameter types exactly, so the concrete class needs a
				// public constructor taking precisely the entity class, e.g. Company for
				// CompanyItemResponse; reflective failures become JsonParseException.
				return (ItemResponse) $Gson$Types.getRawType(typeOfT).getConstructor($Gson$Types.getRawType(type)).newInstance(data);
			} catch (Exception e) {
				throw new JsonParseException(e);
			}
		}

	}

}
