/*
 * Fills EXOplayerActivity's five view fields from a root view, and unbind clears them again. The
 * one-argument constructor uses the window's decor view as the root, so the layout must be set
 * first. There are no click listeners. unbind may run only once; a second call throws.
 */
package com.cydetia.gztvvideo.contract.player;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydetia.gztvvideo.ui.view.AsControlPlayer;
import com.hrsptv.hrtvvideo.R;

/**
 * Binds the view fields of EXOplayerActivity by id. buffer_loading and id_tv_loadingmsg are the
 * player's own loading view, found inside player_view.
 */
public class EXOplayerActivity_ViewBinding implements Unbinder {
    private EXOplayerActivity target;

    public EXOplayerActivity_ViewBinding(EXOplayerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EXOplayerActivity_ViewBinding(EXOplayerActivity target, View source) {
        this.target = target;
        target.player_view = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'player_view'", AsControlPlayer.class);
        // Found as a plain View with no type check, the same as loadingViewRoot.
        target.buffer_loading = Utils.findRequiredView(source, R.id.buffer_loading, "field 'buffer_loading'");
        target.id_tv_loadingmsg = Utils.findRequiredViewAsType(source, R.id.id_tv_loadingmsg, "field 'id_tv_loadingmsg'", TextView.class);
        target.loadingViewRoot = Utils.findRequiredView(source, R.id.loading_view_root, "field 'loadingViewRoot'");
        target.loadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'loadingText'", TextView.class);
    }

    @Override
    public void unbind() {
        EXOplayerActivity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields stops the activity from holding its views after unbind.
        target.player_view = null;
        target.buffer_loading = null;
        target.id_tv_loadingmsg = null;
        target.loadingViewRoot = null;
        target.loadingText = null;
    }
}
