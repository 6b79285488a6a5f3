/*
 * Read-only pair of source_name, which ChapterSourceAdapter shows as a row's text, and source_url.
 */
package com.cydetia.gztvvideo.model.video.ry;

import java.io.Serializable;

/**
 * One play source of a chapter.
 */
public class VideoSource implements Serializable {

    private String source_name;
    private String source_url;

    public String getSource_name() {
        return source_name;
    }

    public String getSource_url() {
        return source_url;
    }
}
