/*
 * Fixes CollectionResponse's type parameter to Video; the constructor passes the list of videos to
 * the superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Video;
import com.zalnetix.virginholidays.fetcher.net.responses.CollectionResponse;

import java.util.List;

public class VideoCollectionResponse extends CollectionResponse<Video> {
    public VideoCollectionResponse(List<Video> items) {
        super(items);
    }
}
