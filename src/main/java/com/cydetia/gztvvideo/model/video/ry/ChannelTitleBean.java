package com.cydetia.gztvvideo.model.video.ry;

/**
 * A title of the home screen's title row; id 99 shows its image.
 */
public class ChannelTitleBean {

    private int id;
    private String title;

    public ChannelTitleBean(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
