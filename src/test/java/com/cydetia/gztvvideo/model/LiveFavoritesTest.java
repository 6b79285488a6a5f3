/*
 * Checks the live favourites and watch log that LiveManager keeps for the test application's
 * context. Also checks how LiveBoxCatalogFilter tests favourites against a channel catalogue that
 * Gson parses from JSON. Entries come from video(), whose names derive from the ids, so only the
 * group and chapter ids take part in the checks.
 */
package com.cydetia.gztvvideo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.model.video.ry.LiveVideo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LiveFavoritesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static LiveVideo video(String group, String chapter) {
        return new LiveVideo(group, "g" + group, chapter, "c" + chapter, new ArrayList<>());
    }

    @Test
    public void favouritesKeepOneEntryPerChapterNewestFirst() {
        // The third add repeats chapter 10 under another group and adds no row, so two remain.
        // Chapter 11, the newest row added, comes first. isFavorite matches on the chapter alone,
        // which is why group 9 with chapter 10 counts.
        LiveManager.addFavorite(context, video("1", "10"));
        LiveManager.addFavorite(context, video("1", "11"));
        LiveManager.addFavorite(context, video("2", "10"));
        List<LiveVideo> favorites = LiveManager.getFavorites(context);
        assertEquals(2, favorites.size());
        assertEquals("11", favorites.get(0).getChapter_id());
        assertTrue(LiveManager.isFavorite(context, video("9", "10")));

        LiveManager.removeFavorite(context, video("1", "10"));
        assertFalse(LiveManager.isFavorite(context, video("1", "10")));
        // replaceFavorites swaps out the whole list, so only chapter 30 is left.
        LiveManager.replaceFavorites(context, Arrays.asList(video("3", "30")));
        assertEquals("30", LiveManager.getFavorites(context).get(0).getChapter_id());
        assertEquals(1, LiveManager.getFavorites(context).size());
    }

    @Test
    public void anEntryWithoutAChapterLeavesTheListsWorking() {
        // An entry with a null chapter must not break later adds, lookups or removal. After
        // chapter 10 is removed, the null-chapter row is the one left.
        LiveManager.addFavorite(context, video("1", null));
        LiveManager.addFavorite(context, video("1", "10"));
        assertTrue(LiveManager.isFavorite(context, video("1", "10")));
        LiveManager.removeFavorite(context, video("1", "10"));
        assertEquals(1, LiveManager.getFavorites(context).size());

        LiveManager.addWatchlog(context, video("1", null));
        LiveManager.addWatchlog(context, video("1", "10"));
        assertTrue(LiveManager.isWatchlog(context, video("1", "10")));
    }

    @Test
    public void favouritesAreCheckedAgainstTheCatalogue() {
        // The catalogue has group 3 with channels 12 and "", plus a group with an empty id holding
        // channel 40. Only channel 12 yields a key, so an empty group id or sub_id gives none.
        List<TvLiveNewBean.DataBean> catalogue = Arrays.asList(new Gson().fromJson(
                "[{\"id\":\"3\",\"sub\":[{\"sub_id\":\"12\"},{\"sub_id\":\"\"}]},{\"id\":\"\",\"sub\":[{\"sub_id\":\"40\"}]}]",
                TvLiveNewBean.DataBean[].class));
        Set<String> keys = LiveBoxCatalogFilter.buildValidEntryKeys(catalogue);
        assertEquals(1, keys.size());
        assertTrue(LiveBoxCatalogFilter.isValidFavorite(video("3", "12"), keys));
        assertTrue("a channel moved to another group still counts",
                LiveBoxCatalogFilter.isValidFavorite(video("7", "12"), keys));
        assertFalse(LiveBoxCatalogFilter.isValidFavorite(video("3", "40"), keys));
        // A null catalogue gives keys that accept no favourite.
        assertFalse(LiveBoxCatalogFilter.isValidFavorite(video("3", "12"), LiveBoxCatalogFilter.buildValidEntryKeys(null)));
        // Only entries whose chapter is among the keys are kept: 12 stays and 99 is dropped.
        List<LiveVideo> kept = LiveBoxCatalogFilter.filterFavorites(
                Arrays.asList(video("3", "12"), video("3", "99")), keys);
        assertEquals(1, kept.size());
    }
}
