/*
 * Carries the detail answer as a code and message around a DataBean with the chapter list and the
 * player's advert data. The fields are read only through getters.
 */
package com.cydetia.gztvvideo.bean;

import com.cydetia.gztvvideo.model.video.ry.AdvertData;
import com.cydetia.gztvvideo.model.video.ry.VideoChapter;

import java.util.List;

/**
 * Answer of the on-demand detail request: the chapters and the player's adverts.
 */
public class DetailListBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Either part is null when the answer left it out.
     */
    public static class DataBean {
        private AdvertData detailadvert;
        private List<VideoChapter> chapters;

        public AdvertData getDetailadvert() {
            return detailadvert;
        }

        public List<VideoChapter> getChapters() {
            return chapters;
        }
    }
}
