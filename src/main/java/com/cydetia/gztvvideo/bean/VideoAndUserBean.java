package com.cydetia.gztvvideo.bean;

import com.cydetia.gztvvideo.model.video.ry.User;
import com.cydetia.gztvvideo.model.video.ry.VideoChannel;

import java.util.List;

/**
 * Answer of the channel list request: the home channels and the logged-in account (null when
 * none).
 */
public class VideoAndUserBean {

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

    public static class DataBean {
        private User user;
        private List<VideoChannel> videolist;

        public User getUser() {
            return user;
        }

        public List<VideoChannel> getVideolist() {
            return videolist;
        }
    }
}
