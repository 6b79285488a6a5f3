/*
 * Gives the app one shared DataModel whose getters and setters each open the private preferences
 * file from the Context passed in, so any Context of the app reaches the same values. Writes go
 * through apply, which updates memory at once and saves to disk in the background.
 */
package com.cydetia.gztvvideo.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's local settings, kept in one private SharedPreferences file.
 */
public class DataModel {

    private static final String PREF_NAME = "data_model_prefs";
    private static final DataModel INSTANCE = new DataModel();

    public static DataModel getInstance() {
        return INSTANCE;
    }

    /**
     * Android returns the same cached SharedPreferences object for a given name within a process,
     * so opening it again on each call is cheap.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Whether intros and credits are skipped; on unless the setting says otherwise. */
    public boolean getChapterPass(Context context) {
        return prefs(context).getBoolean("chapter_pass", true);
    }

    public void setLastPlayUrl(Context context, String url) {
        prefs(context).edit().putString("last_play_url", url).apply();
    }

    public void setLastPlayName(Context context, String name) {
        prefs(context).edit().putString("last_play_name", name).apply();
    }

    public void setAccount(Context context, String account) {
        prefs(context).edit().putString("account", account).apply();
    }

    public void setPassword(Context context, String password) {
        prefs(context).edit().putString("password", password).apply();
    }

    /** "live_ijk" or "live_EXO". */
    public String getLivePlayerIndex(Context context) {
        // Falls back to live_ijk when nothing has been stored.
        return prefs(context).getString("live_player_index", "live_ijk");
    }

    public void setLivePlayerIndex(Context context, String index) {
        prefs(context).edit().putString("live_player_index", index).apply();
    }
}
