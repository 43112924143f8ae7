/*
 * Declares the Retrofit endpoints that VirginHolidaysClient calls by reflection. Each entity has a
 * collection method and a single-item method that share one name and differ only in parameter
 * types. The client derives the name from the entity class and picks the overload by the third
 * parameter type: Boolean for the collection and String for the item. A new entity therefore needs
 * both overloads with exactly these types. Null query values are left out of the URL by Retrofit.
 */
package com.zalnetix.virginholidays.fetcher.net;

import com.zalnetix.virginholidays.fetcher.entities.Company;
import com.zalnetix.virginholidays.fetcher.entities.Concession;
import com.zalnetix.virginholidays.fetcher.entities.Destination;
import com.zalnetix.virginholidays.fetcher.entities.DestinationCategory;
import com.zalnetix.virginholidays.fetcher.entities.Offer;
import com.zalnetix.virginholidays.fetcher.entities.Region;
import com.zalnetix.virginholidays.fetcher.entities.Store;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * API endpoints
 */
public interface VirginHolidaysService {

    /**
     * all=true is fixed in the path. The client sends its last refresh time as since, comma-joined
     * embeds as with, and false on the first run and true afterwards as with_deleted.
     */
    @GET("/companies?all=true")
    public CollectionResponse<Company> companies(@Query("since") String since,
                                                 @Query("with") String embeds,
                                                 @Query("with_deleted") Boolean withDeleted);

    /**
     * key fills the path segment, and since and with are filled as for the collection call.
     */
    @GET("/companies/{key}")
    public ItemResponse<Company> companies(@Path("key") String key,
                                           @Query("since") String since,
                                           @Query("with") String embeds);

    @GET("/concessions?all=true")
    public CollectionResponse<Concession> concessions(@Query("since") String since,
                                                      @Query("with") String embeds,
                                                      @Query("with_deleted") Boolean withDeleted);

    @GET("/concessions/{key}")
    public ItemResponse<Concession> concessions(@Path("key") String key,
                                                @Query("since") String since,
                                                @Query("with") String embeds);

    /**
     * The method name is what the client derives from DestinationCategory by lowercasing the first
     * letter and pluralizing; only the URL path uses the hyphenated form.
     */
    @GET("/destination-categories?all=true")
    public CollectionResponse<DestinationCategory> destinationCategories(@Query("since") String since,
                                                                         @Query("with") String embeds,
                                                                         @Query("with_deleted") Boolean withDeleted);

    @GET("/destination-categories/{key}")
    public ItemResponse<DestinationCategory> destinationCategories(@Path("key") String key,
                                                                   @Query("since") String since,
                                                                   @Query("with") String embeds);

    @GET("/destinations?all=true")
    public CollectionResponse<Destination> destinations(@Query("since") String since,
                                                        @Query("with") String embeds,
                                                        @Query("with_deleted") Boolean withDeleted);

    @GET("/destinations/{key}")
    public ItemResponse<Destination> destinations(@Path("key") String key,
                                                  @Query("since") String since,
                                                  @Query("with") String embeds);

    @GET("/offers?all=true")
    public CollectionResponse<Offer> offers(@Query("since") String since,
                                            @Query("with") String embeds,
                                            @Query("with_deleted") Boolean withDeleted);

    @GET("/offers/{key}")
    public ItemResponse<Offer> offers(@Path("key") String key,
                                      @Query("since") String since,
                                      @Query("with") String embeds);

    @GET("/regions?all=true")
    public CollectionResponse<Region> regions(@Query("since") String since,
                                              @Query("with") String embeds,
                                              @Query("with_deleted") Boolean withDeleted);

    @GET("/regions/{key}")
    public ItemResponse<Region> regions(@Path("key") String key,
                                        @Query("since") String since,
                                        @Query("with") String embeds);

    /**
     * Each pair keeps the same order of since, with and then with_deleted or key, because the
     * client invokes by position.
     */
    @GET("/stores?all=true")
    public CollectionResponse<Store> stores(@Query("since") String since,
                                            @Query("with") String embeds,
                                            @Query("with_deleted") Boolean withDeleted);

    @GET("/stores/{key}")
    public ItemResponse<Store> stores(@Path("key") String key,
                                      @Query("since") String since,
                                      @Query("with") String embeds);
}
