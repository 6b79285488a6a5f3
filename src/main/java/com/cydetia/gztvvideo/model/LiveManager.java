/*
 * Keeps two lists of live videos, favorites and watch history, as Gson JSON arrays in two private
 * SharedPreferences files, identifying videos by chapter_id. Each public operation loads the whole
 * list, changes it in memory and writes the whole list back. New favorites and watched videos go
 * to index 0, so both lists are newest first. replaceFavorites writes a given list as is, such as
 * the output of LiveBoxCatalogFilter.filterFavorites.
 */
package com.cydetia.gztvvideo.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydetia.gztvvideo.model.video.ry.LiveVideo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LiveManager {

    /**
     * Each list lives in its own preference file under one key holding the JSON array.
     */
    private static final String LIVE_FAVORITE_PREF_NAME = "live_favorite_prefs";
    private static final String LIVE_FAVORITE_KEY_LIST = "live_favorite_list";
    private static final String LIVE_WATCHLOG_PREF_NAME = "live_watchlog_prefs";
    private static final String LIVE_WATCHLOG_KEY_LIST = "live_watchlog_list";

    // Load the favorite live list
    private static List<LiveVideo> loadLiveFavoriteList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LIVE_FAVORITE_PREF_NAME, Context.MODE_PRIVATE);
        // A missing key defaults to "[]", so on first use Gson yields an empty list rather than
        // null.
        String videoListAsString = sharedPreferences.getString(LIVE_FAVORITE_KEY_LIST, "[]");
        // The anonymous TypeToken subclass keeps the generic element type so Gson builds LiveVideo
        // objects, not maps.
        Type type = new TypeToken<List<LiveVideo>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(videoListAsString, type);
    }

    // Save the favorite live list
    private static void saveLiveFavoriteList(Context context, List<LiveVideo> favorites) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LIVE_FAVORITE_PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String videoListAsString = gson.toJson(favorites);
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        sharedPreferences.edit().putString(LIVE_FAVORITE_KEY_LIST, videoListAsString).apply();
    }

    // Clear the favorite live list
    public static void clearFavorites(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LIVE_FAVORITE_PREF_NAME, Context.MODE_PRIVATE);
        // Removing the key makes the next load fall back to the "[]" default.
        sharedPreferences.edit().remove(LIVE_FAVORITE_KEY_LIST).apply();
    }

    // Add a video to the favorite live list
    public static void addFavorite(Context context, LiveVideo video) {
        List<LiveVideo> favorites = loadLiveFavoriteList(context);
        // isFavorite reads the stored list again; a video with null or empty chapter_id never
        // counts as a favorite, so each such add inserts another copy at the front.
        if (!isFavorite(context, video)) {
            favorites.add(0, video);
            saveLiveFavoriteList(context, favorites);
        }
    }

    // Remove a video from the favorite live list
    public static void removeFavorite(Context context, LiveVideo video) {
        List<LiveVideo> favorites = loadLiveFavoriteList(context);
        if (favorites != null && favorites.size() > 0) {
            for (int i = 0; i < favorites.size(); i++) {
                // Only the first entry with an equal non-empty chapter_id is removed, and the list
                // is saved even when nothing matched.
                if ((video.getChapter_id() != null)
                        && (video.getChapter_id().length() > 0)
                        && (video.getChapter_id().equals(favorites.get(i).getChapter_id()))) {
                    favorites.remove(i);
                    break;
                }
            }
        }
        saveLiveFavoriteList(context, favorites);
    }

    // Retrieve a list of favorite live videos
    public static List<LiveVideo> getFavorites(Context context) {
        List<LiveVideo> list = loadLiveFavoriteList(context);
        // Gson returns null if the stored string is "null", so callers always get a list here.
        return list != null ? list : new ArrayList<>();
    }

    /**
     * 整表替换收藏列表（不触发 addFavorite 的 add(0) 逻辑）。
     */
    public static void replaceFavorites(Context context, List<LiveVideo> filtered) {
        // A null argument is stored as an empty array, so later loads return an empty list.
        if (filtered == null) {
            filtered = new ArrayList<>();
        }
        saveLiveFavoriteList(context, filtered);
    }

    // Check if a video is in the favorites list
    public static boolean isFavorite(Context context, LiveVideo video) {
        List<LiveVideo> favorites = loadLiveFavoriteList(context);
        if (favorites != null && favorites.size() > 0) {
            for (int i = 0; i < favorites.size(); i++) {
                // Matching uses chapter_id alone and ignores video_id, unlike the parent|sub keys
                // in LiveBoxCatalogFilter.
                if ((video.getChapter_id() != null)
                        && (video.getChapter_id().length() > 0)
                        && (video.getChapter_id().equals(favorites.get(i).getChapter_id()))) {
                    return true;
                }
            }
        }
        return false;
    }

    // Load the watched live loglist
    private static List<LiveVideo> loadLiveWatchlogList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LIVE_WATCHLOG_PREF_NAME, Context.MODE_PRIVATE);
        String videoListAsString = sharedPreferences.getString(LIVE_WATCHLOG_KEY_LIST, "[]");
        Type type = new TypeToken<List<LiveVideo>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(videoListAsString, type);
    }

    // Save the watched live loglist
    private static void saveLiveWatchlogList(Context context, List<LiveVideo> watchlog) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LIVE_WATCHLOG_PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String videoListAsString = gson.toJson(watchlog);
        sharedPreferences.edit().putString(LIVE_WATCHLOG_KEY_LIST, videoListAsString).apply();
    }

    // Clear the watched live loglist
    public static void clearWatchlog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LIVE_WATCHLOG_PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(LIVE_WATCHLOG_KEY_LIST).apply();
    }

    // Add a video to the watched live loglist
    public static void addWatchlog(Context context, LiveVideo video) {
        List<LiveVideo> watchlog = loadLiveWatchlogList(context);
        if (watchlog != null && watchlog.size() > 0) {
            for (int i = 0; i < watchlog.size(); i++) {
                // Entries with the same non-empty chapter_id are removed before the video goes to
                // index 0, so a rewatched channel moves to the front; the shown code sets no size
                // limit on the history.
                if (video.getChapter_id() != null && video.getChapter_id().length() > 0) {
                    if (video.getChapter_id().equals(watchlog.get(i).getChapter_id())) {
                        watchlog.remove(i);
                    }
                }
            }
        }

        watchlog.add(0, video);
        saveLiveWatchlogList(context, watchlog);
    }

    // Remove a video from the watched live loglist
    public static void removeWatchlog(Context context, LiveVideo video) {
        List<LiveVideo> watchlog = loadLiveWatchlogList(context);
        if (watchlog != null && watchlog.size() > 0) {
            for (int i = 0; i < watchlog.size(); i++) {
                if ((video.getChapter_id() != null)
                        && (video.getChapter_id().length() > 0)
                        && (video.getChapter_id().equals(watchlog.get(i).getChapter_id()))) {
                    watchlog.remove(i);
                    break;
                }
            }
        }
        saveLiveWatchlogList(context, watchlog);
    }

    // Retrieve a list of watched live videos
    public static List<LiveVideo> getWatchlogs(Context context) {
        // Unlike getFavorites, this returns Gson's result without a null check.
        return loadLiveWatchlogList(context);
    }

    // Check if a video is in the watched live loglist
    public static boolean isWatchlog(Context context, LiveVideo video) {
        List<LiveVideo> watchlog = loadLiveWatchlogList(context);
        if (watchlog != null && watchlog.size() > 0) {
            for (int i = 0; i < watchlog.size(); i++) {
                // Same chapter_id-only rule as isFavorite, applied to the watch history.
                if ((video.getChapter_id() != null)
                        && (video.getChapter_id().length() > 0)
                        && (video.getChapter_id().equals(watchlog.get(i).getChapter_id()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
