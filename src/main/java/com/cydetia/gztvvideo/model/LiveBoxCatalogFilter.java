/*
 * Builds a set of "parentId|subId" keys from the live catalog and uses it to keep only the saved
 * live favorites that still appear in that catalog. Callers first turn catalog data into keys with
 * buildValidEntryKeys, then pass the set to filterFavorites or to isValidFavorite for single
 * videos. entryKey builds the same key format from a video's video_id and chapter_id.
 */
package com.cydetia.gztvvideo.model;

import android.text.TextUtils;

import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.model.video.ry.LiveVideo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用 {@link TvLiveNewBean} 目录中的 id|sub_id 组合校验直播收藏，剔除目录中不存在的条目。
 */
public final class LiveBoxCatalogFilter {

    private LiveBoxCatalogFilter() {
    }

    /**
     * Skips null categories, categories without an id or sub list, and subs without sub_id, so no
     * key has an empty half; null data gives an empty set.
     */
    public static Set<String> buildValidEntryKeys(List<TvLiveNewBean.DataBean> data) {
        Set<String> keys = new HashSet<>();
        if (data == null) {
            return keys;
        }
        for (TvLiveNewBean.DataBean category : data) {
            if (category == null || TextUtils.isEmpty(category.getId()) || category.getSub() == null) {
                continue;
            }
            String pid = category.getId();
            for (TvLiveNewBean.DataBean.SubBean sub : category.getSub()) {
                if (sub == null || TextUtils.isEmpty(sub.getSub_id())) {
                    continue;
                }
                keys.add(pid + "|" + sub.getSub_id());
            }
        }
        return keys;
    }

    public static String entryKey(String parentId, String chapterId) {
        // Returns null instead of a half-empty key such as "12|", so such a video never matches a
        // full key.
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(chapterId)) {
            return null;
        }
        return parentId + "|" + chapterId;
    }

    public static boolean isValidFavorite(LiveVideo video, Set<String> validKeys) {
        // An empty key set rejects every video, so filtering against an empty or unloaded catalog
        // keeps no favorites.
        if (video == null || validKeys == null || validKeys.isEmpty()) {
            return false;
        }
        String k = entryKey(video.getVideo_id(), video.getChapter_id());
        if (k != null && validKeys.contains(k)) {
            return true;
        }
        // 完整 key 不匹配时，按 chapter_id（sub_id）后缀兜底匹配
        String cid = video.getChapter_id();
        if (TextUtils.isEmpty(cid)) {
            return false;
        }
        // The leading pipe anchors the match to the whole sub part: with keys {"12|7"}, video_id
        // "99" and chapter "7" miss "99|7" but match through "|7", while a key like "12|17" does
        // not end with "|7".
        String suffix = "|" + cid;
        for (String valid : validKeys) {
            if (valid.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static List<LiveVideo> filterFavorites(List<LiveVideo> source, Set<String> validKeys) {
        List<LiveVideo> out = new ArrayList<>();
        // A null key set yields an empty result here, and an empty set does the same through
        // isValidFavorite.
        if (source == null || validKeys == null) {
            return out;
        }
        for (LiveVideo v : source) {
            if (isValidFavorite(v, validKeys)) {
                out.add(v);
            }
        }
        return out;
    }
}
