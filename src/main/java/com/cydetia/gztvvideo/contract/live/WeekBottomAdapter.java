/*
 * Shows a bottom row of day tabs from per-day program data, each labelled today, yesterday or by
 * weekday, with a month-day date and an underline image. Styling depends on currentPosition,
 * playingWeekPosition and highlightPlayingReplay. Bound boxes are collected in boxSet with their
 * positions as tags so that all tabs can be restyled together. Focusing a tab makes it current,
 * restyles the rest and notifies the listener. While isRedraw is on, only the current tab accepts
 * focus, and a global layout listener on each holder requests focus for that tab and then turns
 * isRedraw off.
 */
package com.cydetia.gztvvideo.contract.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.hrsptv.hrtvvideo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WeekBottomAdapter extends RecyclerView.Adapter<WeekBottomAdapter.ViewHolder> {
    private Context mContext;
    private OnWeekBottomListener listener;
    private List<TvLiveNewBean.DataBean.SubBean.ProgramList> mData;
    /** 当前选中的星期位置 */
    private int currentPosition;
    /** 当前正在观看上一个回看时间点在 week 列表中的位置，-1 表示未命中 */
    private int playingWeekPosition = -1;
    /** 为 true 时，正在观看的回看对应星期也会高亮 */
    private boolean highlightPlayingReplay = false;
    /**
     * Same role as the tagged box list elsewhere: each bind appends its box, and the restyling
     * loop walks every entry.
     */
    private ArrayList<RelativeLayout> boxSet = new ArrayList<>();
    /**
     * While true, focus events on tabs other than currentPosition are ignored and the layout
     * listener pulls focus to the current tab. It is false at construction and is cleared as soon
     * as that focus request is made.
     */
    private boolean isRedraw;

    interface OnWeekBottomListener {
        void onWeekBottomFocus(int position);
    }

    public WeekBottomAdapter(Context context, OnWeekBottomListener listener) {
        this.mContext = context;
        this.listener = listener;
        this.isRedraw = false;
    }

    public void setData(List<TvLiveNewBean.DataBean.SubBean.ProgramList> data) {
        this.mData = data;
    }

    public void setRedraw(boolean redraw) {
        isRedraw = redraw;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setPlayingWeekPosition(int playingWeekPosition) {
        this.playingWeekPosition = playingWeekPosition;
    }

    public void setHighlightPlayingReplay(boolean highlightPlayingReplay) {
        this.highlightPlayingReplay = highlightPlayingReplay;
    }

    public void changeFocusPosition(int position) {
        // Returns early when the position is already current. Otherwise it restyles the bound tabs
        // in place, or rebinds everything when none are bound yet.
        if (currentPosition == position) {
            return;
        }
        currentPosition = position;
        if (boxSet == null || boxSet.isEmpty()) {
            notifyDataSetChanged();
        } else {
            setAllTabTextColorDefault();
        }
    }

    /**
     * Drops only the tracked boxes; changeFocusPosition then triggers a full rebind until binds
     * refill the list.
     */
    public void refresh() {
        boxSet = new ArrayList<>();
    }

    @NonNull
    @Override
    public WeekBottomAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tv_live_week_item2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final WeekBottomAdapter.ViewHolder holder, final int position) {
        // The tag lets setAllTabTextColorDefault map a box in boxSet back to its position.
        holder.week_box.setTag(position);
        boxSet.add(holder.week_box);

        // 设置今天、昨天为特殊日期
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String today = df.format(new Date());
        // Yesterday is now minus 86,400,000 ms, formatted in the same GMT+8 zone, so it matches
        // dates kept in that zone.
        String yestoday = df.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));

        if (today.equals(mData.get(position).getDate())) {
            holder.week_text.setText(mContext.getString(R.string.today));
        } else if (yestoday.equals(mData.get(position).getDate())) {
            holder.week_text.setText(mContext.getString(R.string.yesterday));
        } else {
            holder.week_text.setText(mData.get(position).getWeek());
        }
        String date = mData.get(position).getDate();
        // Keeps the text after the first hyphen, so a yyyy-MM-dd date becomes MM-dd.
        date = date.substring(date.indexOf("-") + 1);
        holder.date_text.setText(date);

        // Restyles on every bind so that a recycled holder loses the state of its previous
        // position.
        applyWeekBottomStyle(holder, position, holder.week_box.isFocused());
        holder.week_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition < 0) {
                    return;
                }
                if (hasFocus) {
                    // In redraw mode, focus landing on any other tab is ignored entirely:
                    // currentPosition, colours and the listener stay as they were until the
                    // current tab takes focus.
                    if(isRedraw&&adapterPosition!=currentPosition){
                        return;
                    }
                    currentPosition = adapterPosition;
                    // This clears every tab's background, so the focused tab's background is set
                    // after it.
                    setAllTabTextColorDefault();
                    v.setBackground(mContext.getResources().getDrawable(R.drawable.tv_live_source_bg));
                    //修改文字颜色
                    holder.week_text.setTextColor(mContext.getResources().getColor(R.color.colorTextFocusNew));
                    holder.date_text.setTextColor(mContext.getResources().getColor(R.color.colorTextFocusNew));
                    holder.week_line.setVisibility(View.VISIBLE);
                    // The listener is called after currentPosition and the styling are updated, so
                    // it sees the new current tab.
                    listener.onWeekBottomFocus(adapterPosition);
                } else {
                    v.setBackground(null);
                    // Falls back to playing, current or default styling; a tab that is still
                    // current stays white and keeps its underline after losing focus.
                    applyWeekBottomStyle(holder, adapterPosition, false);
                }
            }
        });
        // 处理重绘问题，如果为重绘模式,并且当前adapter位置和current一致，直接触发requestFocus
        if (holder.layoutListener != null) {
            // Each holder registers its layout listener only once; later binds of a recycled
            // holder reuse it because it reads the holder's position at each layout instead of
            // capturing one.
            return;
        }
        holder.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int adapterPosition = holder.getAdapterPosition();
                // This runs on every global layout of the tree, and each holder adds its observer
                // once, at its first bind. Only the holder at currentPosition acts, and only while
                // redraw mode is on.
                if (isRedraw && currentPosition >= 0 && adapterPosition == currentPosition) {
                    // Skips a currentPosition past the end of the data. isRedraw is cleared right
                    // after the request so later layouts leave focus alone.
                    if (currentPosition < mData.size()) {
                        holder.itemView.requestFocus();
                        isRedraw = false;
                    }
                }
            }
        };
        holder.week_box.getViewTreeObserver().addOnGlobalLayoutListener(holder.layoutListener);
    }

    /**
     * Precedence is focus, then the playing replay, then the current tab, then the default; only
     * the default hides the underline. Example: with highlighting on, current 1 and playing 3, tab
     * 3 gets the select colour, tab 1 white, and the rest the default colour without an underline.
     */
    private void applyWeekBottomStyle(ViewHolder holder, int position, boolean hasFocus) {
        int defaultColor = mContext.getResources().getColor(R.color.tv_live_title_program);
        int selectedColor = mContext.getResources().getColor(R.color.tv_live_title1_program_select);
        int currentColor = mContext.getResources().getColor(R.color.white);
        int focusColor = mContext.getResources().getColor(R.color.colorTextFocusNew);
        boolean isPlayingPosition = highlightPlayingReplay && playingWeekPosition >= 0 && position == playingWeekPosition;
        boolean isCurrent = position == currentPosition;
        if (hasFocus) {
            holder.week_text.setTextColor(focusColor);
            holder.date_text.setTextColor(focusColor);
            holder.week_line.setVisibility(View.VISIBLE);
        } else if (isPlayingPosition) {
            holder.week_text.setTextColor(selectedColor);
            holder.date_text.setTextColor(selectedColor);
            holder.week_line.setVisibility(View.VISIBLE);
        } else if (isCurrent) {
            holder.week_text.setTextColor(currentColor);
            holder.date_text.setTextColor(currentColor);
            holder.week_line.setVisibility(View.VISIBLE);
        } else {
            holder.week_text.setTextColor(defaultColor);
            holder.date_text.setTextColor(defaultColor);
            holder.week_line.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 清除所有 Tab 的背景，并按回看/当前状态重设文字颜色和下划线
     */
    private void setAllTabTextColorDefault() {
        int defaultColor = mContext.getResources().getColor(R.color.tv_live_title_program);
        int selectedColor = mContext.getResources().getColor(R.color.tv_live_title1_program_select);
        int currentColor = mContext.getResources().getColor(R.color.white);
        // Resets every tracked box, including one that holds focus; the focus listener restores
        // the focused tab's look right after its own call.
        for (RelativeLayout weekBox : boxSet) {
            weekBox.setBackground(null);//清除选中背景色
            Object position = weekBox.getTag();
            int tabPosition = (position instanceof Integer) ? (int) position : -1;
            // Reads children by index: 0 and 1 must be the weekday and date texts and 2 the
            // underline image, matching the ids the holder binds.
            TextView week_text = (TextView) weekBox.getChildAt(0);
            TextView date_text = (TextView) weekBox.getChildAt(1);
            ImageView week_line = (ImageView) weekBox.getChildAt(2);

            boolean isPlayingPosition = highlightPlayingReplay && playingWeekPosition >= 0 && tabPosition == playingWeekPosition;
            boolean isCurrent = tabPosition == currentPosition;
            if (isPlayingPosition) {
                week_text.setTextColor(selectedColor);
                date_text.setTextColor(selectedColor);
                week_line.setVisibility(View.VISIBLE);
            } else if (isCurrent) {
                week_text.setTextColor(currentColor);
                date_text.setTextColor(currentColor);
                week_line.setVisibility(View.VISIBLE);
            } else {
                week_text.setTextColor(defaultColor);
                date_text.setTextColor(defaultColor);
                week_line.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows; this adapter has no placeholder row.
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.week_box)
        RelativeLayout week_box;
        @BindView(R.id.week_text)
        TextView week_text;
        @BindView(R.id.date_text)
        TextView date_text;
        @BindView(R.id.week_line)
        ImageView week_line;
        /**
         * Starts null and is set at the holder's first bind, which is how onBindViewHolder knows
         * not to register a second listener.
         */
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
