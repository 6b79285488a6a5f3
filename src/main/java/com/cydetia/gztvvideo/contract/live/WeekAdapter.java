/*
 * Shows one tab per day of program data, labelling today and yesterday specially and other days by
 * weekday, with a month-day date under each, and shows a single placeholder row when there is no
 * data. Tab colours come from three pieces of shared state: the selected day, the day of the
 * replay being watched, and whether that replay is highlighted. Every bound tab box is kept in
 * boxSet and tagged with its position, so a focus change or changeFocusPosition can recolour all
 * bound tabs without a rebind. When a tab gains focus it becomes the selected day, the other tabs
 * are restyled, and the listener receives the position.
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

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.ViewHolder> {
    private Context mContext;
    private OnWeekListener listener;
    private List<TvLiveNewBean.DataBean.SubBean.ProgramList> mData;
    /**
     * Holds every box bound since the last refresh(), in bind order. A recycled box is added again
     * on each bind, so the loops over this list may visit one view more than once; they only set
     * colours and backgrounds, so a repeat visit gives the same result.
     */
    private ArrayList<RelativeLayout> boxSet = new ArrayList<>();
    /** 当前正在观看上一个回看时间点在 week 列表中的位置，-1 表示未命中 */
    private int playingWeekPosition = -1;
    /** 当前选中/展开的星期位置，-1 表示未选中 */
    private int selectedWeekPosition = -1;
    /** 为 true 时，正在观看的回看对应星期也会高亮 */
    private boolean highlightPlayingReplay = false;

    /**
     * TYPE_EMPTY marks the single placeholder row used while isEmptyData() is true; TYPE_NORMAL
     * marks every day row otherwise.
     */
    public final int TYPE_EMPTY = 0;
    public final int TYPE_NORMAL = 1;

    interface OnWeekListener {
        void onWeekFocus(int position);
    }

    public WeekAdapter(Context context, OnWeekListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    public void setData(List<TvLiveNewBean.DataBean.SubBean.ProgramList> data) {
        this.mData = data;
    }

    /**
     * True for a null list as well as an empty one; getItemCount and getItemViewType both switch
     * to the one-row placeholder on it.
     */
    public boolean isEmptyData() {
        return mData == null || mData.isEmpty();
    }

    public void setPlayingWeekPosition(int playingWeekPosition) {
        this.playingWeekPosition = playingWeekPosition;
    }

    public void setSelectedWeekPosition(int selectedWeekPosition) {
        this.selectedWeekPosition = selectedWeekPosition;
    }

    public int getSelectedWeekPosition() {
        return selectedWeekPosition;
    }

    public void setHighlightPlayingReplay(boolean highlightPlayingReplay) {
        this.highlightPlayingReplay = highlightPlayingReplay;
    }

    /**
     * 更新选中的星期，并重设未聚焦 Tab 的文字颜色：
     * 正在观看的回看 Tab（开启高亮时）与新选中的 Tab 高亮，其余恢复默认。
     */
    public void changeFocusPosition(int position) {
        // With no data, or when the position is already selected, nothing changes, so repeating
        // the same position does no work.
        if (isEmptyData() || selectedWeekPosition == position) {
            return;
        }

        selectedWeekPosition = position;
        // With no boxes bound yet there is nothing to recolour in place, so a full rebind lets
        // applyWeekStyle pick up the new selection.
        if (boxSet == null || boxSet.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        int defaultColor = mContext.getResources().getColor(R.color.tv_live_title_program);
        int selectedColor = mContext.getResources().getColor(R.color.tv_live_title1_program_select);
        for (RelativeLayout weekBox : boxSet) {
            // The focused tab keeps the colour its focus listener gave it.
            if (weekBox.isFocused()) {
                continue;
            }
            Object tag = weekBox.getTag();
            // Reuses the parameter for this box's tagged position. An untagged box gets -1, which
            // matches neither state because both checks require a non-negative target.
            position = (tag instanceof Integer) ? (int) tag : -1;
            // Reads the text views by child index, so week_text must be child 0 and date_text
            // child 1 of the box layout.
            TextView week_text = (TextView) weekBox.getChildAt(0);
            TextView date_text = (TextView) weekBox.getChildAt(1);

            // Example: with highlighting on, playing day 4 and selected day 2, the unfocused boxes
            // tagged 2 and 4 get the select colour and the rest get the default.
            boolean positionPlaying = highlightPlayingReplay && playingWeekPosition >= 0 && position == playingWeekPosition;
            boolean isSelected = selectedWeekPosition >= 0 && position == selectedWeekPosition;
            int textColor = positionPlaying || isSelected ? selectedColor : defaultColor;
            week_text.setTextColor(textColor);
            date_text.setTextColor(textColor);
        }
    }

    /**
     * Drops the tracked boxes without touching the views; until binds refill the list,
     * changeFocusPosition falls back to notifyDataSetChanged.
     */
    public void refresh() {
        boxSet = new ArrayList<>();
    }

    @NonNull
    @Override
    public WeekAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.tv_live_empty_program_item, parent, false);
            return new ViewHolder(view, true);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.tv_live_week_item, parent, false);
        return new ViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(@NonNull final WeekAdapter.ViewHolder holder, final int position) {
        if (holder.isEmpty || isEmptyData()) {
            return;
        }

        // The tag is the only link from a box in boxSet back to its position, and the recolouring
        // loops read it.
        holder.week_box.setTag(position);

        boxSet.add(holder.week_box);

        // 设置今天、昨天为特殊日期
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Today and yesterday are computed in the fixed GMT+8 zone, whatever the device zone, and
        // compared as yyyy-MM-dd strings with the day's date.
        df.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String today = df.format(new Date());
        // 24 * 3600 * 1000 = 86,400,000 ms, one day, which fits in an int; a fixed-offset zone has
        // no daylight shifts, so this gives the previous calendar day.
        String yestoday = df.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));

        if (today.equals(mData.get(position).getDate())) {
            holder.week_text.setText(mContext.getString(R.string.today));
        } else if (yestoday.equals(mData.get(position).getDate())) {
            holder.week_text.setText(mContext.getString(R.string.yesterday));
        } else {
            holder.week_text.setText(mData.get(position).getWeek());
        }
        String date = mData.get(position).getDate();
        // Drops everything up to the first hyphen, so a yyyy-MM-dd date shows as MM-dd. With no
        // hyphen, indexOf returns -1 and the whole string is kept.
        date = date.substring(date.indexOf("-") + 1);
        holder.date_text.setText(date);

        // Restyles on every bind because a recycled holder still carries the colours of its
        // previous position.
        applyWeekStyle(holder, position, holder.week_box.isFocused());
        holder.week_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The position is read when the event fires rather than taken from the bind, which
                // may be stale after items move. -1 means the holder has no valid position.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition < 0) {
                    return;
                }
                if (hasFocus) {
                    // The selection must be updated before setAllTabTextColorDefault runs, so that
                    // the loop marks the new tab as selected rather than the old one.
                    selectedWeekPosition = adapterPosition;
                    setAllTabTextColorDefault();
                    // setAllTabTextColorDefault has just cleared every background, so only the
                    // focused tab ends up with the border.
                    v.setBackgroundResource(R.drawable.bg_title_border);//聚焦代码
                    //修改文字颜色
                    holder.week_text.setTextColor(mContext.getResources().getColor(R.color.tv_live_title1_program_select));
                    holder.date_text.setTextColor(mContext.getResources().getColor(R.color.tv_live_title1_program_select));
                    listener.onWeekFocus(adapterPosition);
                } else {
                    v.setBackground(null);//未聚焦时背景自动设为null
                    applyWeekStyle(holder, adapterPosition, false);
                }
            }
        });
    }

    /**
     * Colour precedence is focus first, then the playing replay (when highlighting is on) or the
     * selection, then the default. Both highlighted cases use the same select colour.
     */
    private void applyWeekStyle(WeekAdapter.ViewHolder holder, int position, boolean hasFocus) {
        int defaultColor = mContext.getResources().getColor(R.color.tv_live_title_program);
        int selectedColor = mContext.getResources().getColor(R.color.tv_live_title1_program_select);
        boolean isPlayingPosition = highlightPlayingReplay && playingWeekPosition >= 0 && position == playingWeekPosition;
        boolean isSelected = selectedWeekPosition >= 0 && position == selectedWeekPosition;
        if (hasFocus) {
            holder.week_text.setTextColor(selectedColor);
            holder.date_text.setTextColor(selectedColor);
        } else if (isPlayingPosition || isSelected) {
            holder.week_text.setTextColor(selectedColor);
            holder.date_text.setTextColor(selectedColor);
        } else {
            holder.week_text.setTextColor(defaultColor);
            holder.date_text.setTextColor(defaultColor);
        }
    }

    /**
     * 清除所有 Tab 的背景，并按回看/选中状态重设文字颜色
     */
    private void setAllTabTextColorDefault() {
        int defaultColor = mContext.getResources().getColor(R.color.tv_live_title_program);
        int selectedColor = mContext.getResources().getColor(R.color.tv_live_title1_program_select);
        // Unlike changeFocusPosition, this clears backgrounds and does not skip the focused box;
        // the focus listener sets that box's background and colour again right after the call.
        for (RelativeLayout weekBox : boxSet) {
            weekBox.setBackground(null);//清除选中背景色
            Object position = weekBox.getTag();
            int tabPosition = (position instanceof Integer) ? (int) position : -1;
            TextView week_text = (TextView) weekBox.getChildAt(0);
            TextView date_text = (TextView) weekBox.getChildAt(1);

            boolean isPlayingPosition = highlightPlayingReplay && playingWeekPosition >= 0 && tabPosition == playingWeekPosition;
            boolean isSelected = selectedWeekPosition >= 0 && tabPosition == selectedWeekPosition;
            int color = isPlayingPosition || isSelected ? selectedColor : defaultColor;
            week_text.setTextColor(color);
            date_text.setTextColor(color);
        }
    }

    @Override
    public int getItemCount() {
        // Empty data still yields one row, so the placeholder layout is shown.
        return isEmptyData() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyData() ? TYPE_EMPTY : TYPE_NORMAL;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout week_box;
        TextView week_text, date_text;
        final boolean isEmpty;

        public ViewHolder(@NonNull View itemView, boolean isEmpty) {
            super(itemView);
            this.isEmpty = isEmpty;
            if (isEmpty) {
                return;
            }
            week_box = itemView.findViewById(R.id.week_box);
            week_text = (TextView) itemView.findViewById(R.id.week_text);
            date_text = (TextView) itemView.findViewById(R.id.date_text);
        }
    }
}
