/*
 * Connects the title TextView of an EXOPlayListAdapter.ViewHolder to the view with id video_item
 * in the item view, and drops that reference when unbind is called.
 */
package com.cydetia.gztvvideo.contract.player.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hrsptv.hrtvvideo.R;

public class EXOPlayListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EXOPlayListAdapter.ViewHolder target;

  public EXOPlayListAdapter$ViewHolder_ViewBinding(EXOPlayListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.video_item = Utils.findRequiredViewAsType(source, R.id.video_item, "field 'video_item'", TextView.class);
  }

  @Override
  public void unbind() {
    EXOPlayListAdapter.ViewHolder target = this.target;
    // A cleared target is null, so unbinding the same holder twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.video_item = null;
  }
}
