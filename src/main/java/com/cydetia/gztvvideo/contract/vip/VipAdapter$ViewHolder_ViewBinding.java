/*
 * Binds the nine view fields of a VipAdapter.ViewHolder to children of its inflated item view, and
 * clears them again on unbind. The constructor looks up each id under source with ButterKnife's
 * Utils helpers, which throw when a required view is missing or has the wrong type, so a layout
 * lacking any of these ids fails when the holder is created. unbind nulls every field and drops
 * the target.
 */
package com.cydetia.gztvvideo.contract.vip;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hrsptv.hrtvvideo.R;

public class VipAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VipAdapter.ViewHolder target;

  public VipAdapter$ViewHolder_ViewBinding(VipAdapter.ViewHolder target, View source) {
    this.target = target;

    target.viptext1 = Utils.findRequiredViewAsType(source, R.id.viptext1, "field 'viptext1'", TextView.class);
    target.viptext2 = Utils.findRequiredViewAsType(source, R.id.viptext2, "field 'viptext2'", TextView.class);
    target.viptext3 = Utils.findRequiredViewAsType(source, R.id.viptext3, "field 'viptext3'", TextView.class);
    target.viptext4 = Utils.findRequiredViewAsType(source, R.id.viptext4, "field 'viptext4'", TextView.class);
    target.viptext5 = Utils.findRequiredViewAsType(source, R.id.viptext5, "field 'viptext5'", TextView.class);
    target.viptext6 = Utils.findRequiredViewAsType(source, R.id.viptext6, "field 'viptext6'", TextView.class);
    target.viptext7 = Utils.findRequiredViewAsType(source, R.id.viptext7, "field 'viptext7'", TextView.class);
    // vipline is kept as a plain View, so no type check is made for it.
    target.vipline = Utils.findRequiredView(source, R.id.vipline, "field 'vipline'");
    target.vip_detail_box = Utils.findRequiredViewAsType(source, R.id.vip_detail_box, "field 'vip_detail_box'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VipAdapter.ViewHolder target = this.target;
    // Clearing target first makes unbind one-shot: a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viptext1 = null;
    target.viptext2 = null;
    target.viptext3 = null;
    target.viptext4 = null;
    target.viptext5 = null;
    target.viptext6 = null;
    target.viptext7 = null;
    target.vipline = null;
    target.vip_detail_box = null;
  }
}
