/*
 * Builds, once, the single Gson instance that the response deserializers and JsonUtil all parse
 * through. Each concrete collection and item response class is tied to a CollectionResponse or
 * ItemResponse transformer, and each entity class to its own Transformer. A response therefore
 * parses in two stages: the response transformer unwraps "data" and hands the content back to this
 * same instance, which then picks the entity adapter. Because the transformers fetch this instance
 * while deserializing, nested parsing uses the same registrations as the outer call.
 */
package com.zalnetix.virginholidays.fetcher.providers;

import com.zalnetix.virginholidays.fetcher.entities.Company;
import com.zalnetix.virginholidays.fetcher.entities.Concession;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.DestinationCategory;
import com.zalnetix.virginholidays.fetcher.entities.DestinationImage;
import com.zalnetix.virginholidays.fetcher.entities.Image;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.entities.OfferImage;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.entities.StoreOpeningTime;
import com.zalnetix.virginholidays.fetcher.entities.Video;
import com.zalnetix.virginholidays.fetcher.entities.responses.CompanyCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.CompanyItemResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.ConcessionCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.ConcessionItemResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.DestinationCategoryCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.DestinationCategoryItemResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.DestinationCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.DestinationImageCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.DestinationImageItemResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.DestinationItemResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.ImageCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.ImageItemResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.OfferCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.OfferImageCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.OfferImageItemResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.OfferItemResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.RegionCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.RegionItemResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.StoreCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.StoreItemResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.StoreOpeningTimeCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.StoreOpeningTimeItemResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.VideoCollectionResponse;
import com.zalnetix.virginholidays.fetcher.entities.responses.VideoItemResponse;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The configuration is fixed when the class is first loaded, and Gson instances may be shared
 * across threads. A type with no entry here, such as the base CollectionResponse, falls back to
 * Gson's own reflective handling under the underscore naming policy.
 */
public class GsonProvider {

	/**
	 * registerTypeAdapter with a Class binds only that exact type, not its subclasses, so every
	 * concrete response class is listed separately; adding an entity in the same pattern means
	 * three entries: its collection response, its item response and the entity itself. The type
	 * argument written on each transformer does not steer parsing, since the element type comes
	 * from the registered class at run time. LOWER_CASE_WITH_UNDERSCORES maps a field such as
	 * storeId to "store_id" wherever Gson maps fields by reflection, and serializeNulls writes
	 * null fields as JSON null instead of omitting them.
	 */
	private static final Gson GSON = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.registerTypeAdapter(CompanyCollectionResponse.class,
					new CollectionResponse.Transformer<Company>())
			.registerTypeAdapter(ConcessionCollectionResponse.class,
					new CollectionResponse.Transformer<Concession>())
			.registerTypeAdapter(DestinationCollectionResponse.class,
					new CollectionResponse.Transformer<Destination>())
			.registerTypeAdapter(DestinationCategoryCollectionResponse.class,
					new CollectionResponse.Transformer<DestinationCategory>())
			.registerTypeAdapter(DestinationImageCollectionResponse.class,
					new CollectionResponse.Transformer<DestinationImage>())
			.registerTypeAdapter(ImageCollectionResponse.class,
					new CollectionResponse.Transformer<Image>())
			.registerTypeAdapter(OfferCollectionResponse.class,
					new CollectionResponse.Transformer<Offer>())
			.registerTypeAdapter(OfferImageCollectionResponse.class,
					new CollectionResponse.Transformer<OfferImage>())
			.registerTypeAdapter(RegionCollectionResponse.class,
					new CollectionResponse.Transformer<Region>())
			.registerTypeAdapter(StoreCollectionResponse.class,
					new CollectionResponse.Transformer<Store>())
			.registerTypeAdapter(StoreOpeningTimeCollectionResponse.class,
					new CollectionResponse.Transformer<StoreOpeningTime>())
			.registerTypeAdapter(VideoCollectionResponse.class,
					new CollectionResponse.Transformer<Video>())
			.registerTypeAdapter(CompanyItemResponse.class,
					new ItemResponse.Transformer<Company>())
			.registerTypeAdapter(ConcessionItemResponse.class,
					new ItemResponse.Transformer<Concession>())
			.registerTypeAdapter(DestinationItemResponse.class,
					new ItemResponse.Transformer<Destination>())
			.registerTypeAdapter(DestinationCategoryItemResponse.class,
					new ItemResponse.Transformer<DestinationCategory>())
			.registerTypeAdapter(DestinationImageItemResponse.class,
					new ItemResponse.Transformer<DestinationImage>())
			.registerTypeAdapter(ImageItemResponse.class,
					new ItemResponse.Transformer<Image>())
			.registerTypeAdapter(OfferItemResponse.class,
					new ItemResponse.Transformer<Offer>())
			.registerTypeAdapter(OfferImageItemResponse.class,
					new ItemResponse.Transformer<OfferImage>())
			.registerTypeAdapter(RegionItemResponse.class,
					new ItemResponse.Transformer<Region>())
			.registerTypeAdapter(StoreItemResponse.class,
					new ItemResponse.Transformer<Store>())
			.registerTypeAdapter(StoreOpeningTimeItemResponse.class,
					new ItemResponse.Transformer<StoreOpeningTime>())
			.registerTypeAdapter(VideoItemResponse.class,
					new ItemResponse.Transformer<Video>())
			.registerTypeAdapter(Company.class, new Company.Transformer())
			.registerTypeAdapter(Concession.class, new Concession.Transformer())
			.registerTypeAdapter(Destination.class, new Destination.Transformer())
			.registerTypeAdapter(DestinationCategory.class,
					new DestinationCategory.Transformer())
			.registerTypeAdapter(DestinationImage.class,
					new DestinationImage.Transformer())
			.registerTypeAdapter(Image.class, new Image.Transformer())
			.registerTypeAdapter(Offer.class, new Offer.Transformer())
			.registerTypeAdapter(OfferImage.class, new OfferImage.Transformer())
			.registerTypeAdapter(Region.class, new Region.Transformer())
			.registerTypeAdapter(Store.class, new Store.Transformer())
			.registerTypeAdapter(StoreOpeningTime.class,
					new StoreOpeningTime.Transformer())
			.registerTypeAdapter(Video.class, new Video.Transformer())
			.serializeNulls()
			.create();

	/**
	 * Returns the same instance on every call; the deserializers call this only while parsing,
	 * which happens after create() has returned, so GSON is already built.
	 */
	public static Gson getInstance() {
		return GSON;
	}

	/**
	 * Private so the class serves only as a holder for the shared instance.
	 */
	private GsonProvider() {
	}
}
