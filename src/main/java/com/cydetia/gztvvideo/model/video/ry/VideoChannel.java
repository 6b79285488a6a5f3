/*
 * Read-only home-screen channel: an id and a name, two tile images for the normal and focused
 * states, a banner, tags as a single string, and label, a list of Recommend entries whose filters
 * select the channel's videos.
 */
package com.cydetia.gztvvideo.model.video.ry;

import java.util.List;

/**
 * A channel of the home screen: its tile images, labels, banner image and tags.
 */
public class VideoChannel {

    private int channel_id;
    private String channel_name;
    private String img_normal;
    private String img_focus;
    private String banner;
    private String tags;
    private List<Recommend> label;

    public int getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getImg_normal() {
        return img_normal;
    }

    public String getImg_focus() {
        return img_focus;
    }

    public String getBanner() {
        return banner;
    }

    public String getTags() {
        return tags;
    }

    public List<Recommend> getLabel() {
        return label;
    }
}
