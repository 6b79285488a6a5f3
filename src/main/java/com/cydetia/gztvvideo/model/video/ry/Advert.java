package com.cydetia.gztvvideo.model.video.ry;

import java.io.Serializable;

/**
 * One advert: an image, or an mp4 video ("ad_type") shown for ad_time seconds.
 */
public class Advert implements Serializable {

    private String ad_title;
    private String ad_image;
    private String ad_type;
    private int ad_time;

    public String getAd_title() {
        return ad_title;
    }

    public String getAd_image() {
        return ad_image;
    }

    public String getAd_type() {
        return ad_type;
    }

    public int getAd_time() {
        return ad_time;
    }
}
