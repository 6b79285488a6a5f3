/*
 * Models a column play response: an outer code and msg with a DataBean that describes what to
 * play. The DataBean holds ids, title, display order, play kind, next video id, playlist start
 * index, loop flag, resume data, and playlist and resource lists. These reuse nested types from
 * TvLiveNewBean.DataBean.SubBean. Every field is private and read through getters only, with no
 * setters.
 */
package com.cydetia.gztvvideo.bean;

import java.util.List;

public class TvLiveBoxColumnPlayBean {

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
     * Carries its own success flag, message and code, separate from the outer envelope; this code
     * is a String, while the outer code is an int.
     */
    public static class DataBean {

        private boolean success;
        private String code;
        private String message;
        private int parent_video_id;
        private int column_id;
        private String sub_id;
        private String title;
        private int display_order;
        private String play_kind;
        private int video_id;
        private int next_video_id;
        /**
         * Read alongside the playlist list below, as a position within it.
         */
        private int playlist_start_index;
        private boolean loop;
        /**
         * Shares the resume, playlist item and resource types with TvLiveNewBean, so both
         * responses yield the same objects for playback code.
         */
        private TvLiveNewBean.DataBean.SubBean.ResumeBean resume;
        private List<TvLiveNewBean.DataBean.SubBean.PlaylistItem> playlist;
        private List<TvLiveNewBean.DataBean.SubBean.ResourceList> resource;

        public boolean isSuccess() {
            return success;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public int getParent_video_id() {
            return parent_video_id;
        }

        public int getColumn_id() {
            return column_id;
        }

        public String getSub_id() {
            return sub_id;
        }

        public String getTitle() {
            return title;
        }

        public int getDisplay_order() {
            return display_order;
        }

        public String getPlay_kind() {
            return play_kind;
        }

        public int getVideo_id() {
            return video_id;
        }

        public int getNext_video_id() {
            return next_video_id;
        }

        public int getPlaylist_start_index() {
            return playlist_start_index;
        }

        public List<TvLiveNewBean.DataBean.SubBean.PlaylistItem> getPlaylist() {
            return playlist;
        }

        public List<TvLiveNewBean.DataBean.SubBean.ResourceList> getResource() {
            return resource;
        }

        public TvLiveNewBean.DataBean.SubBean.ResumeBean getResume() {
            return resume;
        }

        public boolean isLoop() {
            return loop;
        }
    }
}
