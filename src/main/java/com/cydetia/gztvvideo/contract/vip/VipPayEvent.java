package com.cydetia.gztvvideo.contract.vip;

import com.cydetia.gztvvideo.contract.history.VideoHistory;
import com.cydetia.gztvvideo.model.video.Video;
import com.cydetia.gztvvideo.model.video.ry.AdvertData;

/**
 * Sticky event the player posts before it opens VipNewActivity: the player's state, which the VIP
 * page hands back in a VideoPlayerEvent when it returns to the player.
 */
public class VipPayEvent {

    private Video video;
    private VideoHistory videoHistory;
    private AdvertData advertList;
    private String title;
    private String subtitle;
    private int position;

    public VipPayEvent(Video video, VideoHistory videoHistory, AdvertData advertList, String title, String subtitle, int position) {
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
