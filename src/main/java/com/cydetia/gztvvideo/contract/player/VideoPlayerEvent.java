/*
 * Carries what EXOplayerActivity needs to start playing: either a video or a history entry, the
 * adverts, the title and subtitle, and the part index. The constructor stores each argument as
 * given, without null checks, and each getter returns the stored value, so the event is read-only
 * after it is built.
 */
package com.cydetia.gztvvideo.contract.player;

import com.cydetia.gztvvideo.contract.history.VideoHistory;
import com.cydetia.gztvvideo.model.video.Video;
import com.cydetia.gztvvideo.model.video.ry.AdvertData;

/**
 * Sticky event that starts EXOplayerActivity: the video (or the history holding it), its adverts,
 * the titles and the part to play.
 */
public class VideoPlayerEvent {

    private Video video;
    private VideoHistory videoHistory;
    private AdvertData advertList;
    private String title;
    private String subtitle;
    /**
     * The index of the part to play, returned by getPosition.
     */
    private int position;

    public VideoPlayerEvent(Video video, VideoHistory videoHistory, AdvertData advertList, String title, String subtitle, int position) {
        this.video = video;
        this.videoHistory = videoHistory;
        this.advertList = advertList;
        this.title = title;
        this.subtitle = subtitle;
        this.position = position;
    }

    public Video getVideo() {
        return video;
    }

    public VideoHistory getVideoHistory() {
        return videoHistory;
    }

    public AdvertData getAdvertList() {
        return advertList;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getPosition() {
        return position;
    }
}
