/*
 * Connects both views of a SpeedAdapter.ViewHolder, the clickable root with id
 * player_function_root and its title TextView with id player_function_title, and drops both
 * references when unbind is called.
 */
package com.cydetia.gztvvideo.contract.player.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hrsptv.hrtvvideo.R;

public class SpeedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SpeedAdapter.ViewHolder target;

  public SpeedAdapter$ViewHolder_ViewBinding(SpeedAdapter.ViewHolder target, View source) {
    this.target = target;

    // The root is bound as a plain View because only its focus and click events are used, while
    // the title needs TextView for text and colour.
    target.player_function_root = Utils.findRequiredView(source, R.id.player_function_root, "field 'player_function_root'");
    target.player_function_title = Utils.findRequiredViewAsType(source, R.id.player_function_title, "field 'player_function_title'", TextView.class);
  }

  @Override
  public void unbind() {
    SpeedAdapter.ViewHolder target = this.target;
    // A cleared target is null, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.player_function_root = null;
    target.player_function_title = null;
  }
}
