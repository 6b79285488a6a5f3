package com.cydetia.gztvvideo.model.video.ry;

import java.io.Serializable;
import java.util.List;

/**
 * A label of a channel: a title and the filters that list its videos.
 */
public class Recommend implements Serializable {

    private String title;
    private List<RecommendSearch> search;

    public String getTitle() {
        return title;
    }

    public List<RecommendSearch> getSearch() {
        return search;
    }
}
