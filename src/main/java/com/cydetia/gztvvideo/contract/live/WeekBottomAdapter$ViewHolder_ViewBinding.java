/*
 * Looks up the week box, weekday text, date text and underline image in an item view by id and
 * stores them in the matching fields of a WeekBottomAdapter.ViewHolder, failing at once if a
 * required view is missing or has the wrong type. unbind() nulls those fields and drops the
 * holder.
 */
package com.cydetia.gztvvideo.contract.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hrsptv.hrtvvideo.R;

public class WeekBottomAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WeekBottomAdapter.ViewHolder target;

  @UiThread
  public WeekBottomAdapter$ViewHolder_ViewBinding(WeekBottomAdapter.ViewHolder target, View source) {
    this.target = target;

    target.week_box = Utils.findRequiredViewAsType(source, R.id.week_box, "field 'week_box'", RelativeLayout.class);
    target.week_text = Utils.findRequiredViewAsType(source, R.id.week_text, "field 'week_text'", TextView.class);
    target.date_text = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'date_text'", TextView.class);
    target.week_line = Utils.findRequiredViewAsType(source, R.id.week_line, "field 'week_line'", ImageView.class);
  }

  @Override
  public void unbind() {
    WeekBottomAdapter.ViewHolder target = this.target;
    // Because target is cleared first, a second unbind on the same binding throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.week_box = null;
    target.week_text = null;
    target.date_text = null;
    target.week_line = null;
  }
}
