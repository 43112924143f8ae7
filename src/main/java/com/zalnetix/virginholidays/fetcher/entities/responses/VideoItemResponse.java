/*
 * Fixes ItemResponse's type parameter to Video; the constructor passes the single video to the
 * superclass.
 */
package com.zalnetix.virginholidays.fetcher.entities.responses;

import com.zalnetix.virginholidays.fetcher.entities.Video;
import com.zalnetix.virginholidays.fetcher.net.responses.ItemResponse;

public class VideoItemResponse extends ItemResponse<Video> {
    public VideoItemResponse(Video item) {
        super(item);
    }
}
