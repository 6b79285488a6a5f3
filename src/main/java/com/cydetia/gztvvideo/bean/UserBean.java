package com.cydetia.gztvvideo.bean;

import com.cydetia.gztvvideo.model.video.ry.User;

/**
 * Answer of the login and e-mail code requests.
 */
public class UserBean {

    private int code;
    private String msg;
    private User data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getData() {
        return data;
    }
}
