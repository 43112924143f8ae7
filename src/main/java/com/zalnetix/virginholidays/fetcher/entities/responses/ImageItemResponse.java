/*
 * Fixes ItemResponse's type parameter to Image; the constructor passes the single image to the
 * superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Image;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

public class ImageItemResponse extends ItemResponse<Image> {
    public ImageItemResponse(Image item) {
        super(item);
    }
}
