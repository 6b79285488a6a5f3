/*
 * Fills the three view fields of a ChannelPresenter.ViewHolder from a row layout by id, and later
 * clears them. The constructor does the lookups, and each one fails if its view is missing or has
 * the wrong type. unbind nulls the fields and works only once for each binding instance.
 */
package com.cydetia.gztvvideo.contract.home.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hrsptv.hrtvvideo.R;

public class ChannelPresenter$ViewHolder_ViewBinding implements Unbinder {
  private ChannelPresenter.ViewHolder target;

  public ChannelPresenter$ViewHolder_ViewBinding(ChannelPresenter.ViewHolder target, View source) {
    this.target = target;

    target.channel_box = Utils.findRequiredViewAsType(source, R.id.channel_box, "field 'channel_box'", RelativeLayout.class);
    target.channel_title = Utils.findRequiredViewAsType(source, R.id.channel_title, "field 'channel_title'", TextView.class);
    target.channel_img = Utils.findRequiredViewAsType(source, R.id.channel_img, "field 'channel_img'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChannelPresenter.ViewHolder target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.channel_box = null;
    target.channel_title = null;
    target.channel_img = null;
  }
}
