/*
 * Connects IJKLiveActivity's view fields to widgets found by resource id and releases them later.
 * The constructor assigns each field from a root view and checks it against the field's widget
 * class. unbind nulls the same fields in the same order. No click handlers are attached, so unbind
 * has no listener to remove. this.target is the only state: the constructor sets it, and unbind
 * clears it and may run only once.
 */
package com.cydetia.gztvvideo.contract.live;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydetia.gztvvideo.ui.view.FocusLeftRightRecyclerView;
import com.cydetia.gztvvideo.ui.view.FocusUpDownRecyclerView;
import com.hrsptv.hrtvvideo.R;

public class IJKLiveActivity_ViewBinding implements Unbinder {
    /**
     * Bound activity; null once unbind has run, which the guard in unbind uses to refuse a second
     * call.
     */
    private IJKLiveActivity target;

    /**
     * Searches from the window's decor view, so the activity's content layout must already be set
     * or every required lookup below fails.
     */
    public IJKLiveActivity_ViewBinding(IJKLiveActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    /**
     * Required lookups throw instead of returning null when an id is missing under source or the
     * view has the wrong class, so a mismatched layout fails at binding time.
     */
    public IJKLiveActivity_ViewBinding(IJKLiveActivity target, View source) {
        this.target = target;
        // Here surface_play must be a SurfaceView or subclass; the EXO binding expects a different
        // video view class for the same id.
        target.surface_play = Utils.findRequiredViewAsType(source, R.id.surface_play, "field 'surface_play'", SurfaceView.class);
        // progress and tv_live_menu are bound without a type check, so their fields accept any
        // View.
        target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
        target.id_tv_loadingmsg = Utils.findRequiredViewAsType(source, R.id.id_tv_loadingmsg, "field 'id_tv_loadingmsg'", TextView.class);
        target.tv_live_menu = Utils.findRequiredView(source, R.id.tv_live_menu, "field 'tv_live_menu'");
        target.tv_live_recycler_view_title = Utils.findRequiredViewAsType(source, R.id.tv_live_recycler_view_title, "field 'tv_live_recycler_view_title'", RecyclerView.class);
        target.tv_live_recycler_view_sub_title = Utils.findRequiredViewAsType(source, R.id.tv_live_recycler_view_sub_title, "field 'tv_live_recycler_view_sub_title'", FocusUpDownRecyclerView.class);
        target.bottom_tv_box = Utils.findRequiredViewAsType(source, R.id.bottom_tv_box, "field 'bottom_tv_box'", RelativeLayout.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_live_menu_box = Utils.findRequiredViewAsType(source, R.id.tv_live_menu_box, "field 'tv_live_menu_box'", RelativeLayout.class);
        target.tv_live_menu_frame = Utils.findRequiredViewAsType(source, R.id.tv_live_menu_frame, "field 'tv_live_menu_frame'", FrameLayout.class);
        target.liveleft = Utils.findRequiredViewAsType(source, R.id.liveleft, "field 'liveleft'", ImageView.class);
        target.liveright = Utils.findRequiredViewAsType(source, R.id.liveright, "field 'liveright'", ImageView.class);
        // A plain RecyclerView is enough here, whereas the EXO binding requires a focus-scrolling
        // subclass for the same id.
        target.tv_live_recycler_view_current_program = Utils.findRequiredViewAsType(source, R.id.tv_live_recycler_view_current_program, "field 'tv_live_recycler_view_current_program'", RecyclerView.class);
        target.tv_live_recycler_view_week = Utils.findRequiredViewAsType(source, R.id.tv_live_recycler_view_week, "field 'tv_live_recycler_view_week'", RecyclerView.class);
        target.tv_title_index = Utils.findRequiredViewAsType(source, R.id.tv_title_index, "field 'tv_title_index'", TextView.class);
        target.current_title_time = Utils.findRequiredViewAsType(source, R.id.current_title_time, "field 'current_title_time'", TextView.class);
        target.current_title_name = Utils.findRequiredViewAsType(source, R.id.current_title_name, "field 'current_title_name'", TextView.class);
        target.next_title_time = Utils.findRequiredViewAsType(source, R.id.next_title_time, "field 'next_title_time'", TextView.class);
        target.next_title_name = Utils.findRequiredViewAsType(source, R.id.next_title_name, "field 'next_title_name'", TextView.class);
        // Checked as an ImageView, so this layout must use an image view for can_lookback; the EXO
        // binding expects a TextView.
        target.can_lookback = Utils.findRequiredViewAsType(source, R.id.can_lookback, "field 'can_lookback'", ImageView.class);
        target.right_top_title_box = Utils.findRequiredViewAsType(source, R.id.right_top_title_box, "field 'right_top_title_box'", RelativeLayout.class);
        target.right_top_title_index = Utils.findRequiredViewAsType(source, R.id.right_top_title_index, "field 'right_top_title_index'", TextView.class);
        target.right_top_title = Utils.findRequiredViewAsType(source, R.id.right_top_title, "field 'right_top_title'", TextView.class);
        target.right_top_network = Utils.findRequiredViewAsType(source, R.id.right_top_network, "field 'right_top_network'", TextView.class);
        target.img_loading = Utils.findRequiredViewAsType(source, R.id.img_loading, "field 'img_loading'", ImageView.class);
        target.img_run = Utils.findRequiredViewAsType(source, R.id.img_run, "field 'img_run'", ImageView.class);
        // No favorite or player-switch views are bound for this activity; the option labels start
        // with the source switch.
        target.tv_change_source = Utils.findRequiredViewAsType(source, R.id.tv_change_source, "field 'tv_change_source'", TextView.class);
        target.tv_change_decode = Utils.findRequiredViewAsType(source, R.id.tv_change_decode, "field 'tv_change_decode'", TextView.class);
        target.tv_change_screen = Utils.findRequiredViewAsType(source, R.id.tv_change_screen, "field 'tv_change_screen'", TextView.class);
        target.tv_live_recycler_bottom_week = Utils.findRequiredViewAsType(source, R.id.tv_live_recycler_bottom_week, "field 'tv_live_recycler_bottom_week'", RecyclerView.class);
        target.tv_live_recycler_bottom_program = Utils.findRequiredViewAsType(source, R.id.tv_live_recycler_bottom_program, "field 'tv_live_recycler_bottom_program'", FocusLeftRightRecyclerView.class);
        target.bottom_lookback_have = Utils.findRequiredViewAsType(source, R.id.bottom_lookback_have, "field 'bottom_lookback_have'", RelativeLayout.class);
        target.bottom_lookback_no = Utils.findRequiredViewAsType(source, R.id.bottom_lookback_no, "field 'bottom_lookback_no'", RelativeLayout.class);
        target.ijk_play = Utils.findRequiredViewAsType(source, R.id.ijk_play, "field 'ijk_play'", ImageView.class);
        target.ijk_pause = Utils.findRequiredViewAsType(source, R.id.ijk_pause, "field 'ijk_pause'", ImageView.class);
        target.play_seekbar = Utils.findRequiredViewAsType(source, R.id.play_seekbar, "field 'play_seekbar'", SeekBar.class);
        target.title_lookback_box = Utils.findRequiredViewAsType(source, R.id.title_lookback_box, "field 'title_lookback_box'", RelativeLayout.class);
        target.lookback_seekbar_box = Utils.findRequiredViewAsType(source, R.id.lookback_seekbar_box, "field 'lookback_seekbar_box'", LinearLayout.class);
        // The lookups end at the alert text; the replay-end and ad views bound by the EXO binding
        // are absent, so this layout need not contain them.
        target.live_bottom_alert_text = Utils.findRequiredViewAsType(source, R.id.live_bottom_alert_text, "field 'live_bottom_alert_text'", TextView.class);
    }

    /**
     * May run at most once; a second call throws because target is already null.
     */
    @Override
    public void unbind() {
        IJKLiveActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so the guard above rejects any later call.
        this.target = null;
        // Every field set in the constructor is nulled here; a field added to the constructor
        // needs a matching line, or the activity keeps a view reference after unbind.
        target.surface_play = null;
        target.progress = null;
        target.id_tv_loadingmsg = null;
        target.tv_live_menu = null;
        target.tv_live_recycler_view_title = null;
        target.tv_live_recycler_view_sub_title = null;
        target.bottom_tv_box = null;
        target.tv_title = null;
        target.tv_live_menu_box = null;
        target.tv_live_menu_frame = null;
        target.liveleft = null;
        target.liveright = null;
        target.tv_live_recycler_view_current_program = null;
        target.tv_live_recycler_view_week = null;
        target.tv_title_index = null;
        target.current_title_time = null;
        target.current_title_name = null;
        target.next_title_time = null;
        target.next_title_name = null;
        target.can_lookback = null;
        target.right_top_title_box = null;
        target.right_top_title_index = null;
        target.right_top_title = null;
        target.right_top_network = null;
        target.img_loading = null;
        target.img_run = null;
        target.tv_change_source = null;
        target.tv_change_decode = null;
        target.tv_change_screen = null;
        target.tv_live_recycler_bottom_week = null;
        target.tv_live_recycler_bottom_program = null;
        target.bottom_lookback_have = null;
        target.bottom_lookback_no = null;
        target.ijk_play = null;
        target.ijk_pause = null;
        target.play_seekbar = null;
        target.title_lookback_box = null;
        target.lookback_seekbar_box = null;
        // No listener cleanup follows because the constructor registers none.
        target.live_bottom_alert_text = null;
    }
}
