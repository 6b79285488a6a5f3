package com.cydetia.gztvvideo.bean;

import java.util.List;

/**
 * Answer of the replay guide request: the programme days of one channel with their replay segments.
 */
public class TvLiveReplayProgramBean {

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
        private List<TvLiveNewBean.DataBean.SubBean.ProgramList> programlist;

        public List<TvLiveNewBean.DataBean.SubBean.ProgramList> getProgramlist() {
            return programlist;
        }
    }
}
