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

    /** A home channel as the background refresh keeps it: its labels are Video2. */
    public static class Video1 implements Serializable {
        public final int channelId;
        public final String channelName;
        public final boolean first;
        public final boolean show;
        public final Video2[] labels;
        public final String banner;
        public final String tags;

        public Video1(int channelId, String channelName, boolean first, boolean show, Video2[] labels,
                      String banner, String tags) {
            this.channelId = channelId;
            this.channelName = channelName;
            this.first = first;
            this.show = show;
            this.labels = labels;
            this.banner = banner;
            this.tags = tags;
        }
    }

    /** A label of a channel: its title, its heading and its search query ("field=value&..."). */
    public static class Video2 implements Serializable {
        public final String title;
        public final String heading;
        public final String query;

        public Video2(String title, String heading, String query) {
            this.title = title;
            this.heading = heading;
            this.query = query;
        }
    }
}
