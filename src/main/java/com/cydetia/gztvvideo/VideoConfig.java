package com.cydetia.gztvvideo;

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
}
