/*
 * Wraps the settings answer as a result code, a message and an AppUpdate payload, read through
 * getters only.
 */
package com.cydetia.gztvvideo.bean;

import com.cydetia.gztvvideo.model.video.ry.AppUpdate;

/**
 * Answer of the settings request.
 */
public class CheckSettingBean {

    private int code;
    private String msg;
    private AppUpdate data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AppUpdate getData() {
        return data;
    }
}
