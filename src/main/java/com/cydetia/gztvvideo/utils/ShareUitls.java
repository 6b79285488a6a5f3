/*
 * Wraps one private SharedPreferences file, "share_data", in static helpers that read and write
 * values under keys the caller supplies. Every write uses apply(), which updates the in-memory
 * copy at once and writes the file in the background. The live-history and user-string pairs are
 * separate names over the same string store, so equal keys collide. The decoder is stored as its
 * enum constant name.
 */
package com.cydetia.gztvvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydetia.gztvvideo.VideoConfig;

/**
 * The app's small settings, in one private SharedPreferences file.
 */
public class ShareUitls {

    private static final String PREF_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's uid.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    /** The last live group and channel watched. */
    public static void putLiveHistory(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getLiveHistory(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /** The logged-in account's values, such as its authcode ("UserAutoCode"). */
    public static void putUserString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getUserString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /** The decoder, kept as its name; defOrdinal gives the default. */
    public static VideoConfig.DECODER getUsingMediaCodec(Context context, String key, int defOrdinal) {
        String name = prefs(context).getString(key, null);
        // Example: with nothing stored and defOrdinal 0, the first DECODER constant is returned. A
        // stored name matching no constant makes valueOf throw IllegalArgumentException, and an
        // out-of-range defOrdinal throws ArrayIndexOutOfBoundsException.
        return name == null ? VideoConfig.DECODER.values()[defOrdinal] : VideoConfig.DECODER.valueOf(name);
    }

    public static void putUsingMediaCodec(Context context, String key, VideoConfig.DECODER decoder) {
        // Storing name() rather than ordinal() keeps the saved choice valid if the constants are
        // reordered.
        prefs(context).edit().putString(key, decoder.name()).apply();
    }
}
