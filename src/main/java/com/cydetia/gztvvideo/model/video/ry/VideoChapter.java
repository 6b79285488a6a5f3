/*
 * Read-only chapter from the server. It carries playable addresses in two forms: a resource_url
 * map from string keys to strings, and a source_list of VideoSource entries. It also holds the
 * duration and the intro and credits marks. The getter getSourceList reads the field source_list,
 * so the two names differ.
 */
package com.cydetia.gztvvideo.model.video.ry;

import java.util.List;
import java.util.Map;

/**
 * A chapter (episode) of an on-demand video: its sources, and its length and intro/credits marks
 * in seconds.
 */
public class VideoChapter {

    private int chapter_id;
    private String title;
    private Map<String, String> resource_url;
    private List<VideoSource> source_list;
    private int duration_time;
    private int begin_time;
    private int end_time;

    public int getChapter_id() {
        return chapter_id;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, String> getResource_url() {
        return resource_url;
    }

    public List<VideoSource> getSourceList() {
        return source_list;
    }

    public int getDuration_time() {
        return duration_time;
    }

    public int getBegin_time() {
        return begin_time;
    }

    public int getEnd_time() {
        return end_time;
    }
}
