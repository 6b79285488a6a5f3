/*
 * Shows a list of live programs as RecyclerView rows: the name, the HH:mm start-end time in GMT+8,
 * and a right-hand button whose label depends on replay mode and the current time. When the list
 * is null or empty, one empty-layout row is shown instead. In replay mode the row matching
 * playingProgramId is highlighted; otherwise currentProgramid is highlighted, and binding itself
 * sets it to the program on air now. Every bound box goes into boxSet so that a focus change can
 * reset the colours of all of them, and refresh() clears that set. Clicks and focus changes reach
 * the listener as adapter positions.
 */
package com.cydetia.gztvvideo.contract.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.ViewHolder> {

    private Context mContext;
    /**
     * A null or empty list makes the adapter show a single empty-state row.
     */
    private List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> mData;
    private OnProgramListener listener;
    /**
     * TYPE_EMPTY is returned by getItemViewType when there is no data, and getItemCount then
     * reports one row.
     */
    public final int TYPE_EMPTY = 0, TYPE_NORMAL = 1;
    /**
     * Holds each program_box bound since the last refresh(), in bind order; a recycled box that is
     * bound again is added again, so the same view can appear more than once.
     */
    private ArrayList<RelativeLayout> boxSet = new ArrayList<>();
    /**
     * -1 means no program; in live mode each bind of an on-air row overwrites it.
     */
    private int currentProgramid = -1;
    /**
     * Read only while highlightPlayingReplay is true; -1 disables the replay highlight.
     */
    private int playingProgramId = -1;
    private boolean highlightPlayingReplay = false;

    public ProgramAdapter(Context context, OnProgramListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * Does not notify the RecyclerView, so the rows only change after the caller triggers a
     * rebind.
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

    public void setPlayingProgramId(int playingProgramId) {
        this.playingProgramId = playingProgramId;
    }

    public void setHighlightPlayingReplay(boolean highlightPlayingReplay) {
        this.highlightPlayingReplay = highlightPlayingReplay;
    }


    /**
     * Only drops the collected boxes, so later focus resets touch only the boxes bound after this
     * call.
     */
    public void refresh() {
        this.boxSet = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, so an empty list inflates the empty layout in
        // place of a program row.
        if (viewType == TYPE_EMPTY) {
            return new ViewHolder(getEmptyView(parent));
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.tv_live_program_item, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The empty-state row also passes through here at position 0, and this guard makes it bind
        // nothing.
        if (mData != null && mData.size() > 0) {
            // setAllTabTextColorDefault compares this tag with the highlighted id to repaint boxes
            // it holds no holder for.
            holder.program_box.setTag(mData.get(position).getProgram_id());
            holder.program_title.setText(mData.get(position).getName());
            // Selection is turned on only while the row has focus; it is cleared here because
            // holders are reused.
            holder.program_title.setSelected(false);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            // Times are epoch seconds, and the L suffix keeps the multiplication in long
            // arithmetic; for example 0 seconds formats as "08:00" in GMT+8.
            String date_start = sdf.format(new Date(mData.get(position).getStarttime() * 1000L));
            String date_end = sdf.format(new Date(mData.get(position).getEndtime() * 1000L));
            holder.program_time.setText(date_start + "-" + date_end);
            // 右边按钮：回看态标当前播放的节目，直播态标正在直播的节目，已结束的节目标回看，其余不显示
            int now = (int) (System.currentTimeMillis() / 1000L);
            int programId = mData.get(position).getProgram_id();
            // In replay mode only the program being played back gets the lookback label, in white
            // text on the live-style background.
            if (highlightPlayingReplay && playingProgramId >= 0 && programId == playingProgramId) {
                holder.program_btn.setText(mContext.getString(R.string.lookback));
                holder.program_btn.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.program_btn.setBackgroundResource(R.drawable.btn_live);
                holder.program_btn.setVisibility(View.VISIBLE);
            } else if (!highlightPlayingReplay && mData.get(position).getStarttime() <= now && now <= mData.get(position).getEndtime()) {
                currentProgramid = programId;
                holder.program_btn.setText(mContext.getString(R.string.live));
                holder.program_btn.setTextColor(mContext.getResources().getColor(R.color.tv_live_title2_program_select));
                holder.program_btn.setBackgroundResource(R.drawable.btn_live);
                holder.program_btn.setVisibility(View.VISIBLE);
            } else if (mData.get(position).getEndtime() <= now) {
                holder.program_btn.setText(mContext.getString(R.string.lookback));
                holder.program_btn.setTextColor(mContext.getResources().getColor(R.color.tv_live_title_program));
                holder.program_btn.setBackgroundResource(R.drawable.btn_lookback);
                holder.program_btn.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so future programs keep the button's space and the
                // row layout stays aligned.
                holder.program_btn.setVisibility(View.INVISIBLE);
            }

            // Chosen the same way as in the focus listener and in setAllTabTextColorDefault, so
            // all three paint the same row; -1 means no row.
            int highlightProgramId = highlightPlayingReplay ? playingProgramId : currentProgramid;
            if (highlightProgramId >= 0 && programId == highlightProgramId) {
                holder.program_title.setTextColor(mContext.getResources().getColor(R.color.tv_live_title1_program_select));
                holder.program_time.setTextColor(mContext.getResources().getColor(R.color.tv_live_title1_program_select));
            } else {
                holder.program_title.setTextColor(mContext.getResources().getColor(R.color.tv_live_title_program));
                holder.program_time.setTextColor(mContext.getResources().getColor(R.color.tv_live_title_program));
            }
            boxSet.add(holder.program_box);
            holder.program_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The position is read when the event fires, not at bind time, because the
                    // holder may have moved; NO_POSITION (-1) and indexes past a shrunk list are
                    // skipped.
                    int position = holder.getAdapterPosition();
                    if (position >= 0 && position < mData.size()) {
                        int pid = mData.get(position).getProgram_id();
                        // Worked out on each focus change, so a mode or id set after binding takes
                        // effect.
                        int highlightPid = highlightPlayingReplay ? playingProgramId : currentProgramid;
                        if (hasFocus) {
                            // The reset runs before this row is painted, because this box is also
                            // in boxSet and would otherwise lose its focus colour.
                            setAllTabTextColorDefault();
                            view.setBackgroundResource(R.drawable.bg_title_border);
                            holder.program_title.setTextColor(mContext.getResources().getColor(R.color.tv_live_title2_program_select));
                            holder.program_time.setTextColor(mContext.getResources().getColor(R.color.tv_live_title2_program_select));
                            holder.program_title.setSelected(true);
                            listener.onProgramFocus(position);
                        } else {
                            // On blur the row goes back to the highlight colour if it is the
                            // highlighted program, otherwise to the default colour.
                            view.setBackground(null);
                            holder.program_title.setSelected(false);
                            if (highlightPid >= 0 && pid == highlightPid) {
                                holder.program_title.setTextColor(mContext.getResources().getColor(R.color.tv_live_title1_program_select));
                                holder.program_time.setTextColor(mContext.getResources().getColor(R.color.tv_live_title1_program_select));
                            } else {
                                holder.program_title.setTextColor(mContext.getResources().getColor(R.color.tv_live_title_program));
                                holder.program_time.setTextColor(mContext.getResources().getColor(R.color.tv_live_title_program));
                            }
                        }
                    }
                }
            });
            holder.program_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Can pass NO_POSITION (-1) if the holder has left the adapter, so the
                    // listener must check the index.
                    listener.onProgramClick(holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * 获焦时先重置所有 Tab 的背景与文字色。
     * 回放态按 playingProgramId、直播态按 currentProgramid 高亮。
     */
    private void setAllTabTextColorDefault() {
        int highlightProgramId = highlightPlayingReplay ? playingProgramId : currentProgramid;
        for (RelativeLayout v : boxSet) {
            v.setBackground(null);
            // Views are looked up by id inside each stored box, and a box missing either view is
            // skipped.
            TextView title = v.findViewById(R.id.program_title);
            TextView time = v.findViewById(R.id.program_time);
            if (title != null && time != null) {
                title.setSelected(false);
                // The int is boxed before equals, so only an Integer tag with the same value
                // matches.
                if (highlightProgramId >= 0 && v.getTag() != null && v.getTag().equals(highlightProgramId)) {
                    title.setTextColor(mContext.getResources().getColor(R.color.tv_live_title1_program_select));
                    time.setTextColor(mContext.getResources().getColor(R.color.tv_live_title1_program_select));
                } else {
                    title.setTextColor(mContext.getResources().getColor(R.color.tv_live_title_program));
                    time.setTextColor(mContext.getResources().getColor(R.color.tv_live_title_program));
                }
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // The holder may come from the empty layout, where findViewById returns null for this
        // view.
        if (holder.program_title != null) {
            holder.program_title.setSelected(false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The empty type is used for every position while the data is null or empty.
        int viewType = TYPE_EMPTY;
        if (mData != null && mData.size() > 0) {
            viewType = TYPE_NORMAL;
        }
        return viewType;
    }

    interface OnProgramListener {
        /**
         * 当用户点击某个节目时回调，参数为该节目所在列表的索引
         */
        void onProgramClick(int position);

        /**
         * 当某个节目获得焦点时回调，参数为该节目所在列表的索引
         */
        void onProgramFocus(int position);
    }

    @Override
    public int getItemCount() {
        // Returns 1 for no data so the empty-state row has a slot.
        if (mData != null && mData.size() > 0) {
            return mData.size();
        }
        return 1;
    }

    private View getEmptyView(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.tv_live_empty_program_item, parent, false);
    }

    /**
     * One holder class serves both layouts; views absent from the empty layout stay null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView program_title;
        TextView program_time;
        TextView program_btn;
        RelativeLayout program_box;

        public ViewHolder(View itemView) {
            super(itemView);
            program_title = itemView.findViewById(R.id.program_title);
            program_time = itemView.findViewById(R.id.program_time);
            program_btn = itemView.findViewById(R.id.program_btn);
            program_box = itemView.findViewById(R.id.program_box);
        }
    }
}
