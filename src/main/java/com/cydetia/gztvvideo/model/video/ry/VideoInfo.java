/*
 * Read-only record of one on-demand video from the server. Its display fields are strings, and it
 * has two lists. The actors list holds ry.Actor entries whose type separates actors from
 * directors. The chapters list holds VideoChapter entries, each with its own sources and time
 * marks.
 */
package com.cydetia.gztvvideo.model.video.ry;

import java.util.List;

/**
 * An on-demand video as listed by the server.
 */
public class VideoInfo {

    private int video_id;
    private String video_name;
    private String flag;
    private String category;
    private String intro;
    private String cover;
    private String year;
    private String area;
    private List<Actor> actors;
    private List<VideoChapter> chapters;

    public int getVideo_id() {
        return video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getFlag() {
        return flag;
    }

    public String getCategory() {
        return category;
    }

    public String getIntro() {
        return intro;
    }

    public String getCover() {
        return cover;
    }

    public String getYear() {
        return year;
    }

    public String getArea() {
        return area;
    }

    public List<Actor> getActors() {
        return actors;
    }

    public List<VideoChapter> getChapters() {
        return chapters;
    }
}
