/*
 * Converts between pixels and dp using the display density, adding 0.5 before the int cast so
 * positive results round to nearest.
 */
package com.cydetia.gztvvideo.utils;

import android.content.Context;

public class ImageUtil {

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
