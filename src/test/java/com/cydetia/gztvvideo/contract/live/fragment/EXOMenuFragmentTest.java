/*
 * Checks that choosing a row on a settings menu page reports it to the listener with the page key
 * and repaints the rows in place. The listener plays the hosting activity's part: it logs each
 * click as "position:key" and calls setCurrentSourcePosition on the page. The fragment gets its
 * rows and the in-use row before it is attached. After that, the test works only on the same row
 * views it first read, so any change in them must come from repainting those views, not from
 * building new ones.
 */
package com.cydetia.gztvvideo.contract.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetia.gztvvideo.bean.TvLiveNewBean.DataBean.SubBean.ResourceList;
import com.cydetia.gztvvideo.contract.live.SourceAdapter;
import com.hrsptv.hrtvvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** L4: a settings page reports the chosen row with its key and marks it in use without a rebind. */
@RunWith(RobolectricTestRunner.class)
public class EXOMenuFragmentTest {

    @Test
    public void choosingARowReportsItWithThePageKeyAndMarksItInUseInPlace() {
        List<String> clicks = new ArrayList<>();
        // A one-slot array lets the anonymous listener reach the fragment, which is assigned only
        // after the listener has been built.
        EXOMenuFragment[] page = new EXOMenuFragment[1];
        // As the activity does: a click is saved and marked as the row in use.
        page[0] = new EXOMenuFragment(new SourceAdapter.OnClickListener() {
            @Override
            public void onSourceFocus(int position) {
            }

            @Override
            public void onSourceClick(int position, int key) {
                // The key is the third constructor argument (3 here), so clicking row 2 logs
                // "2:3".
                clicks.add(position + ":" + key);
                page[0].setCurrentSourcePosition(position);
            }
        }, "ratio", 3);
        page[0].setDataList(Arrays.asList(new ResourceList("0", "原始比例"), new ResourceList("1", "16:9"),
                new ResourceList("2", "4:3")));
        // Set before attachment so that the first bind already paints row 0 in the in-use colour.
        page[0].setCurrentSourcePosition(0);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page[0]).commitNow();
        // Runs the pending layout pass so that the RecyclerView has child rows to read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page[0].getView().findViewById(R.id.menu_list);
        assertEquals(3, list.getChildCount());
        // Each row is itself the TextView; if the item layout wrapped its label, this cast would
        // fail.
        TextView row0 = (TextView) list.getChildAt(0);
        TextView row2 = (TextView) list.getChildAt(2);
        int inUse = activity.getResources().getColor(R.color.tv_live_title1_program_select);
        assertEquals(inUse, row0.getCurrentTextColor());

        assertTrue(row2.requestFocusFromTouch());
        row2.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("2:3"), clicks);
        assertTrue(row2.isFocused());
        // row0 is still the view read before the click, so its turn to white proves the old in-use
        // row was repainted in place.
        assertEquals(activity.getResources().getColor(R.color.white), row0.getCurrentTextColor());
    }
}
