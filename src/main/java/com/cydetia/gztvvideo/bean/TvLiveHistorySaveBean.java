/*
 * Models the response to saving history: an int code, a message, and a nested success flag.
 */
package com.cydetia.gztvvideo.bean;

public class TvLiveHistorySaveBean {

    private int code;
    private String msg;
    private ResultData data;

    public int getCode() {
        return code;
    }

    /**
     * Returns false when data is missing, so callers need no null check.
     */
    public boolean isSuccess() {
        return data != null && data.isSuccess();
    }

    public static class ResultData {
        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
