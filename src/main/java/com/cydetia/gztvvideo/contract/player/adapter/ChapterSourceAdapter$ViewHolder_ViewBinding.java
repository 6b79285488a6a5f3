/*
 * Fills the two view fields of ChapterSourceAdapter's row holder from the row view when the holder
 * is built, and clears them in unbind. Each lookup fails at once when its id is missing, and the
 * title view must also be a TextView.
 */
package com.cydetia.gztvvideo.contract.player.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hrsptv.hrtvvideo.R;

public class ChapterSourceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChapterSourceAdapter.ViewHolder target;

  public ChapterSourceAdapter$ViewHolder_ViewBinding(ChapterSourceAdapter.ViewHolder target, View source) {
    this.target = target;

    target.chapter_source_root = Utils.findRequiredView(source, R.id.chapter_source_root, "field 'chapter_source_root'");
    target.chapter_source_title = Utils.findRequiredViewAsType(source, R.id.chapter_source_title, "field 'chapter_source_title'", TextView.class);
  }

  @Override
  public void unbind() {
    ChapterSourceAdapter.ViewHolder target = this.target;
    // Only one unbind is allowed: target is cleared before the fields, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chapter_source_root = null;
    target.chapter_source_title = null;
  }
}
