package com.cydetia.gztvvideo;

import java.io.Serializable;

/**
 * Player settings shared by the live and on-demand screens.
 */
public class VideoConfig {

    /** Value of the "referer" header sent with every stream request. */
    public static String REFERER_VALUE = "http://hrtvvideo.app/";

    /** Decoder choice of the live player; the ordinal is the position in its menu. */
    public enum DECODER {
        AUTO, MEDIACODEC, AVCODEC
    }

    /** A channel of the on-demand list ("video_list_index"): its label tabs, banner and tags. */
    public static class Video1 implements Serializable {
        public final int channelId;
        public final String channelName;
        public final boolean first;
        public final boolean show;
        public final Video2[] labels;
        public final String banner;
        public final String tags;

        public Video1(int channelId, String channelName, boolean first, boolean show, Video2[] labels, String banner, String tags) {
            this.channelId = channelId;
            this.channelName = channelName;
            this.first = first;
            this.show = show;
            this.labels = labels;
            this.banner = banner;
            this.tags = tags;
        }
    }

    /** A label tab of a channel: its title, name and the query ("field=value&...") that lists it. */
    public static class Video2 implements Serializable {
        public final String title;
        public final String name;
        public final String query;

        public Video2(String title, String name, String query) {
            this.title = title;
            this.name = name;
            this.query = query;
        }
    }
}
