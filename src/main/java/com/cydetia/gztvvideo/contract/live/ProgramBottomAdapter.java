/*
 * Shows the program list for a bottom strip: each row has a name and an HH:mm start-end time in
 * GMT+8, and no rows appear when there is no data. In live mode, binding stores the first on-air
 * program it meets in currentProgramid if none is set; in replay mode currentProgramid is the
 * played-back program, shown in green. On focus, every box in boxSet is repainted normally before
 * the focused row is styled. A D-pad up press is handed to onDpadUpListener, and one layout
 * listener per holder moves focus to the currentProgramid row after setRedraw(true).
 */
package com.cydetia.gztvvideo.contract.live;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.hrsptv.hrtvvideo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ProgramBottomAdapter extends RecyclerView.Adapter<ProgramBottomAdapter.ViewHolder> {

    private Context mContext;
    private OnProgramBottomListener listener;
    private List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> mData;
    /**
     * Every box bound since the last refresh(); setAllTabTextColorDefault repaints them all when
     * any row gains focus.
     */
    private ArrayList<RelativeLayout> boxSet = new ArrayList<RelativeLayout>();
    /**
     * -1 means unset; in live mode binding fills it once, and in replay mode the caller sets it to
     * the program being played back.
     */
    private int currentProgramid = -1;
    private boolean highlightPlayingReplay = false;
    /**
     * While true, the next layout of the row holding currentProgramid requests focus and clears
     * the flag.
     */
    private boolean isRedraw = false;
    /**
     * When null, the up key is not consumed and the default focus search handles it.
     */
    private Runnable onDpadUpListener;

    public ProgramBottomAdapter(Context context, OnProgramBottomListener listener) {
        this.mContext = context;
        this.listener = listener;
        this.isRedraw = false;
    }

    /**
     * Does not notify; call refresh() afterwards so the rows are rebound.
     */
    public void setData(List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> mData) {
        this.mData = mData;
    }

    public int getCurrentProgramid() {
        return currentProgramid;
    }

    public void setCurrentProgramid(int currentProgramid) {
        this.currentProgramid = currentProgramid;
    }

    public void setHighlightPlayingReplay(boolean highlightPlayingReplay) {
        this.highlightPlayingReplay = highlightPlayingReplay;
    }

    public void setRedraw(boolean isRedraw) {
        this.isRedraw = isRedraw;
    }

    public void setOnDpadUpListener(Runnable listener) {
        this.onDpadUpListener = listener;
    }

    /**
     * boxSet is replaced before the notify, so the rebinding that follows refills it from scratch.
     */
    public void refresh() {
        this.boxSet = new ArrayList<RelativeLayout>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tv_live_program_item2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // No null check is needed because getItemCount returns 0 for null or empty data, so
        // binding never runs then.
        holder.program_box.setTag(mData.get(position).getProgram_id());
        holder.program_title.setText(mData.get(position).getName());
        holder.program_title.setSelected(false);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Epoch seconds are turned into milliseconds in long arithmetic; 0 seconds formats as
        // "08:00" in GMT+8.
        String date_start = sdf.format(new Date(mData.get(position).getStarttime() * 1000L));
        String date_end = sdf.format(new Date(mData.get(position).getEndtime() * 1000L));
        holder.program_time.setText(date_start + "-" + date_end);
        // 仅直播态且尚未确定时，记录当前正在直播的节目
        int now = (int) (System.currentTimeMillis() / 1000);
        // For example, with start 100, end 200, now 150 and no id yet, this program becomes
        // current; once set, the id stays until the caller resets it to -1.
        if (!highlightPlayingReplay && currentProgramid < 0
                && mData.get(position).getStarttime() <= now
                && now <= mData.get(position).getEndtime()) {
            currentProgramid = mData.get(position).getProgram_id();
        }
        int programId = mData.get(position).getProgram_id();
        // 仅回看态标当前正在播放的回看节目
        boolean isCurrentProgram = highlightPlayingReplay
                && (currentProgramid >= 0 && programId == currentProgramid);
        // Passing the real focus state keeps the focus colour when the focused row is rebound.
        applyBottomProgramStyle(holder, isCurrentProgram, holder.program_box.isFocused());
        boxSet.add(holder.program_box);
        // The listener closes over isCurrentProgram from this bind, so a later mode change shows
        // only after a rebind.
        holder.program_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The reset comes first because this box is also in boxSet and would otherwise
                    // be repainted white or green.
                    setAllTabTextColorDefault();
                    view.setBackgroundResource(R.drawable.bg_bottom_live_program_focus);
                    holder.program_title.setTextColor(mContext.getResources().getColor(R.color.colorTextFocusNew));
                    holder.program_time.setTextColor(mContext.getResources().getColor(R.color.colorTextFocusNew));
                    holder.program_title.setSelected(true);
                    listener.onProgramBottomFocus(holder.getAdapterPosition());
                } else {
                    view.setBackgroundResource(R.drawable.bg_bottom_live_program_normal);
                    holder.program_title.setSelected(false);
                    applyBottomProgramStyle(holder, isCurrentProgram, false);
                }
            }
        });

        holder.program_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Can report NO_POSITION (-1) if the holder has left the adapter.
                listener.onProgramBottomClick(holder.getAdapterPosition());
            }
        });
        // 按上键时交给 onDpadUpListener 处理
        holder.program_box.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is consumed; the matching key-up returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && onDpadUpListener != null) {
                        onDpadUpListener.run();
                        return true;
                    }
                }
                return false;
            }
        });
        // This runs on every layout pass. While isRedraw is set, the row holding currentProgramid
        // takes focus once and clears the flag, so later layouts leave focus alone. Each holder
        // adds its listener once, at its first bind; it reads the holder's current position.
        if (holder.layoutListener != null) {
            return;
        }
        holder.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int adapterPosition = holder.getAdapterPosition();
                // The bounds check filters NO_POSITION and positions past a list that has shrunk.
                if (isRedraw && currentProgramid >= 0 && adapterPosition >= 0 && mData.size() > adapterPosition) {
                    if (mData.get(adapterPosition).getProgram_id() == currentProgramid) {
                        holder.itemView.requestFocus();
                        // The flag is cleared only when the matching row is found; if that row is
                        // never laid out, the flag stays set for later layouts.
                        isRedraw = false; // 重置
                    }
                }
            }
        };
        // Registered on the box's tree observer, so it fires on layout passes of the whole window
        // it is attached to.
        holder.program_box.getViewTreeObserver().addOnGlobalLayoutListener(holder.layoutListener);
    }

    /** 获焦时用焦点色；否则当前回看节目用选中色，其余为白色 */
    private void applyBottomProgramStyle(ViewHolder holder, boolean isPlayingProgram, boolean isFocused) {
        if (isFocused) {
            holder.program_title.setTextColor(mContext.getResources().getColor(R.color.colorTextFocusNew));
            holder.program_time.setTextColor(mContext.getResources().getColor(R.color.colorTextFocusNew));
            return;
        }
        if (isPlayingProgram) {
            int green = mContext.getResources().getColor(R.color.tv_live_title1_program_select);
            holder.program_title.setTextColor(green);
            holder.program_time.setTextColor(green);
        } else {
            holder.program_title.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.program_time.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * Paints every collected box with the normal background, green text for the replay-mode
     * current program and white text for the rest; a non-Integer tag counts as -1 and never
     * matches, a box without a title is skipped, and a missing time view only leaves the title
     * painted.
     */
    private void setAllTabTextColorDefault() {
        int green = mContext.getResources().getColor(R.color.tv_live_title1_program_select);
        int white = mContext.getResources().getColor(R.color.white);
        for (RelativeLayout v : boxSet) {
            v.setBackgroundResource(R.drawable.bg_bottom_live_program_normal);
            TextView title = v.findViewById(R.id.program_title);
            TextView time = v.findViewById(R.id.program_time);
            if (title == null) {
                continue;
            }
            title.setSelected(false);
            Object tagObj = v.getTag();
            int tagProgramId = -1;
            if (tagObj instanceof Integer) {
                tagProgramId = (Integer) tagObj;
            }
            boolean isCurrent = highlightPlayingReplay
                    && (currentProgramid >= 0 && tagProgramId == currentProgramid);
            int defaultColor = isCurrent ? green : white;
            title.setTextColor(defaultColor);
            if (time != null) {
                time.setTextColor(defaultColor);
            }
        }
    }

    @Override
    public int getItemCount() {
        // No empty-state row: with null or empty data the list has no items at all.
        if (mData != null && mData.size() > 0) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops selection on views leaving the screen, so a recycled row never comes back
        // selected.
        holder.program_title.setSelected(false);
    }

    interface OnProgramBottomListener {
        /**
         * 当用户点击某个节目时回调，参数为该节目所在列表的索引
         */
        void onProgramBottomClick(int position);

        /**
         * 当某个节目获得焦点时回调，参数为该节目所在列表的索引
         */
        void onProgramBottomFocus(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView program_title;
        TextView program_time;
        RelativeLayout program_box;
        /**
         * Null until the first bind; it is kept across rebinds, so the guard in onBindViewHolder
         * adds exactly one listener per holder.
         */
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        public ViewHolder(View itemView) {
            super(itemView);
            program_title = (TextView) itemView.findViewById(R.id.program_title);
            program_time = (TextView) itemView.findViewById(R.id.program_time);
            program_box = (RelativeLayout) itemView.findViewById(R.id.program_box);
        }
    }
}
