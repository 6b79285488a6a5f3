package com.cydetia.gztvvideo.model.video.ry;

import java.io.Serializable;

/**
 * One filter (field=value) of a channel label.
 */
public class RecommendSearch implements Serializable {

    private String field;
    private String value;

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }
}
