/*
 * Connects VipNewActivity's seven view fields to its layout when built, and sets them all back to
 * null on unbind. The one-argument constructor searches the activity's window, while the
 * two-argument one searches whatever root view it is given.
 */
package com.cydetia.gztvvideo.contract.vip;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hrsptv.hrtvvideo.R;

/**
 * Binds VipNewActivity's views by id. Each lookup throws when the id is absent or the view has
 * another type.
 */
public class VipNewActivity_ViewBinding implements Unbinder {
    private VipNewActivity target;

    public VipNewActivity_ViewBinding(VipNewActivity target) {
        // Uses the window's decor view as the root, so the activity's content must already be set
        // or every lookup fails.
        this(target, target.getWindow().getDecorView());
    }

    public VipNewActivity_ViewBinding(VipNewActivity target, View source) {
        this.target = target;

        target.btn_pay_wait = Utils.findRequiredViewAsType(source, R.id.btn_pay_wait, "field 'btn_pay_wait'", Button.class);
        target.tv_countdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'tv_countdown'", TextView.class);
        target.recycler_view_viplist = Utils.findRequiredViewAsType(source, R.id.recycler_view_viplist, "field 'recycler_view_viplist'", RecyclerView.class);
        target.vip_qrcode = Utils.findRequiredViewAsType(source, R.id.vip_qrcode, "field 'vip_qrcode'", ImageView.class);
        target.vip_tv_title = Utils.findRequiredViewAsType(source, R.id.vip_tv_title, "field 'vip_tv_title'", TextView.class);
        target.vip_qrcode_error = Utils.findRequiredViewAsType(source, R.id.vip_qrcode_error, "field 'vip_qrcode_error'", TextView.class);
        // The field mPbLoading is bound to id pb_loading; the quoted name only feeds the error
        // message.
        target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        VipNewActivity target = this.target;
        // Only one unbind is allowed: the reference is cleared before the fields, so a second call
        // throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btn_pay_wait = null;
        target.tv_countdown = null;
        target.recycler_view_viplist = null;
        target.vip_qrcode = null;
        target.vip_tv_title = null;
        target.vip_qrcode_error = null;
        target.mPbLoading = null;
    }
}
