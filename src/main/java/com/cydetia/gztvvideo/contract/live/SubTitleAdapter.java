/*
 * Shows the channels of one group as rows of display order and title, and reports each row's focus
 * and click to the listener by adapter position. The playing channel is found by comparing
 * currentSubid with each row's sub id whenever a row is styled. Focus changes restyle only the row
 * that changed, while setCurrentSubid and refresh restyle all rows. For a redraw, set
 * titlePosition and the redraw flag first; a global layout after that makes the matching holder
 * request focus.
 */
package com.cydetia.gztvvideo.contract.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.hrsptv.hrtvvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel column of the channel menu: number and name of each channel of the browsed group. The
 * channel playing (currentSubid) is highlighted in whatever group is shown; in redraw mode the row
 * at titlePosition takes focus after the next layout.
 */
public class SubTitleAdapter extends RecyclerView.Adapter<SubTitleAdapter.ViewHolder> {
    private Context mContext;
    private List<TvLiveNewBean.DataBean.SubBean> mData;
    private OnClickListener listener;
    /**
     * -1 means no target row. The layout check needs a value of 0 or more, so no row takes focus
     * while it is -1.
     */
    private int titlePosition = -1;
    /**
     * Null marks no row as playing, because applyStyle tests for null before equals.
     */
    private String currentSubid;
    /**
     * One flag is shared by every holder's layout listener. The first holder whose focus request
     * succeeds clears it, so later layouts move focus no more.
     */
    private boolean isRedraw = false;

    /**
     * Both callbacks get the holder's adapter position at the time of the event, not the position
     * it was bound at.
     */
    interface OnClickListener {
        void onProgramSubTitleFocus(int position);

        void onProgramSubTitleClick(int position);
    }

    /**
     * The list is kept by reference. A null list gives zero rows.
     */
    public SubTitleAdapter(Context context, ArrayList<TvLiveNewBean.DataBean.SubBean> data, OnClickListener listener) {
        this.mContext = context;
        this.mData = data;
        this.listener = listener;
    }

    public void refresh(List<TvLiveNewBean.DataBean.SubBean> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * This does not rebind. The new value is read on the next global layout and in applyStyle, so
     * a redraw needs a layout pass after this call, for example one from refresh or
     * setCurrentSubid.
     */
    public void setTitlePosition(int titlePosition) {
        this.titlePosition = titlePosition;
    }

    /**
     * Rebinds every row so the old playing row loses its colour and the new one gains it. A row
     * that has focus keeps the focus colour.
     */
    public void setCurrentSubid(String currentSubid) {
        this.currentSubid = currentSubid;
        notifyDataSetChanged();
    }

    /**
     * While true, the row at titlePosition requests focus once it is laid out.
     */
    public void setRedraw(boolean redraw) {
        this.isRedraw = redraw;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tv_live_sub_title_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        TvLiveNewBean.DataBean.SubBean sub = mData.get(position);
        // Appending "" turns the numeric display order into text; for example 7 becomes "7".
        holder.sub_title_index.setText(sub.getDisplay_order() + "");
        holder.sub_title_name.setText(sub.getTitle());
        // A recycled view can still have focus, so its real focus state decides the style rather
        // than assuming no focus.
        applyStyle(holder, position, holder.itemView.isFocused());
        // Listeners are replaced on each bind. They read getAdapterPosition when they fire,
        // because the bound position can be stale after the list changes.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION (-1) appears while a change is pending. The upper bound guards
                // against a shorter list set by refresh before rows are rebound, which would make
                // mData.get fail in applyStyle.
                if (adapterPosition < 0 || adapterPosition >= mData.size()) {
                    return;
                }
                applyStyle(holder, adapterPosition, hasFocus);
                holder.sub_title_name.setSelected(hasFocus);
                if (hasFocus) {
                    listener.onProgramSubTitleFocus(adapterPosition);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only -1 is rejected here; no upper bound is checked.
                if (holder.getAdapterPosition() >= 0) {
                    listener.onProgramSubTitleClick(holder.getAdapterPosition());
                }
            }
        });
    }

    /** Focus: border and focus colour; otherwise the playing channel is selected colour. */
    private void applyStyle(ViewHolder holder, int position, boolean hasFocus) {
        int color;
        if (hasFocus) {
            holder.itemView.setBackgroundResource(R.drawable.bg_title_border);
            color = R.color.tv_live_title2_program_select;
        } else {
            holder.itemView.setBackground(null);
            // Example: with currentSubid "12" and a row whose sub id is "12", the row gets the
            // title1 colour; every other unfocused row gets the plain colour.
            boolean playing = currentSubid != null && currentSubid.equals(mData.get(position).getSub_id());
            color = playing ? R.color.tv_live_title1_program_select : R.color.tv_live_title_program;
        }
        holder.sub_title_index.setTextColor(mContext.getResources().getColor(color));
        holder.sub_title_name.setTextColor(mContext.getResources().getColor(color));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView sub_title_index;
        TextView sub_title_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            sub_title_index = itemView.findViewById(R.id.sub_title_index);
            sub_title_name = itemView.findViewById(R.id.sub_title_name);
            // One listener per holder: in redraw mode the row at titlePosition takes focus, and
            // the flag clears only once the request succeeds (the list may still be hidden).
            itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (isRedraw && titlePosition >= 0 && getAdapterPosition() == titlePosition
                            && ViewHolder.this.itemView.requestFocus()) {
                        isRedraw = false;
                    }
                }
            });
        }
    }
}
