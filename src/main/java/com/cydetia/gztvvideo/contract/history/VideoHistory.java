/*
 * Holds one history entry as a serialisable bean: the ids, titles, stream and cover URLs, the
 * saved position and the length. The video field has no setter, so an entry built through the
 * setters keeps it null; the history screen then builds a Video from videoId and title.
 */
package com.cydetia.gztvvideo.contract.history;

import com.cydetia.gztvvideo.model.video.Video;

import java.io.Serializable;

/**
 * One entry of the on-demand play history. The player keeps a LinkedList of these under
 * "video_history" in the app's files; lastPosition and duration are in seconds.
 */
public class VideoHistory implements Serializable {

    /**
     * When non-null it is written out with the entry, which then needs Video to be serialisable as
     * well.
     */
    private Video video;
    private int videoId;
    private int chapterId;
    private String title;
    private String subTitle;
    private String url;
    private String picUrl;
    /**
     * Example: a lastPosition of 125 shows as 02:05 on the history screen.
     */
    private int lastPosition;
    private int duration;

    public VideoHistory() {
    }

    public Video getVideo() {
        return video;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
