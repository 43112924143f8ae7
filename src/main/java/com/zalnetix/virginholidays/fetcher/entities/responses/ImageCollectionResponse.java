/*
 * Fixes CollectionResponse's type parameter to Image; the constructor passes the list of images to
 * the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Image;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;

import java.util.List;

public class ImageCollectionResponse extends CollectionResponse<Image> {
    public ImageCollectionResponse(List<Image> items) {
        super(items);
    }
}
