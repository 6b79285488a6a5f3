package com.cydetia.gztvvideo.bean;

/**
 * Answer of the watch log request; data tells whether the entry was stored.
 */
public class WatchlogBean {

    private int code;
    private String msg;
    private boolean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean getData() {
        return data;
    }
}
