// Stand-in for the GSYVideoPlayer library (not served by any registry here): a plain replacement
// written from the app's calls, not the library's code.
package com.shuyu.gsyvideoplayer.utils;

/** Global display settings: render type, show type (picture ratio) and hardware decoding. */
public class GSYVideoType {
    /** Render into a SurfaceView (the spelling is the one the app uses). */
    public static final int SUFRACE = 1;

    private static int sRenderType;
    private static int sShowType;
    private static boolean sMediaCodec;
    private static boolean sMediaCodecTexture;

    public static void setRenderType(int renderType) {
        sRenderType = renderType;
    }

    /** The app passes 0 (original), 1 (16:9), 2 (4:3), 6 (18:9), -4 (stretch), 4 (crop). */
    public static void setShowType(int showType) {
        sShowType = showType;
    }

    public static void enableMediaCodec() {
        sMediaCodec = true;
    }

    public static void disableMediaCodec() {
        sMediaCodec = false;
    }

    public static void enableMediaCodecTexture() {
        sMediaCodecTexture = true;
    }

    public static void disableMediaCodecTexture() {
        sMediaCodecTexture = false;
    }
}
