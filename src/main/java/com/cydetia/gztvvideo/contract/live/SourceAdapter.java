/*
 * Binds a list of ResourceList options to rows that style themselves by focus and by whether they
 * match currentPosition. It reports focus with the row index, and clicks with the index and this
 * adapter's page key. The adapter keeps the RecyclerView it is attached to, so setCurrentPosition
 * can restyle the visible rows directly; rows bound later pick up the new position in
 * onBindViewHolder.
 */
package com.cydetia.gztvvideo.contract.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.hrsptv.hrtvvideo.R;

import java.util.List;

/**
 * Rows of one settings page of the menu box (source, player, decoder or screen ratio). The row at
 * currentPosition is the one in use; focus and click are reported with the page's key.
 */
public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.ViewHolder> {
    private Context mContext;
    private List<TvLiveNewBean.DataBean.SubBean.ResourceList> mData;
    /**
     * Fixed per instance and returned with each click, so one listener can serve several pages.
     */
    private int key;
    private OnClickListener listener;
    /**
     * -1 marks no row in use, so every unfocused row is white until a position is set.
     */
    private int currentPosition = -1;
    /**
     * Null until the adapter is attached; until then setCurrentPosition only records the value.
     */
    private RecyclerView mRecyclerView;

    /** key: 0 source, 1 player, 2 decoder, 3 screen ratio. */
    public interface OnClickListener {
        void onSourceFocus(int position);

        void onSourceClick(int position, int key);
    }

    public SourceAdapter(Context context, List<TvLiveNewBean.DataBean.SubBean.ResourceList> data, int key, OnClickListener listener) {
        this.mContext = context;
        this.mData = data;
        this.key = key;
        this.listener = listener;
    }

    /**
     * Replaces the list reference and rebinds every row. currentPosition is kept, so if it lies
     * past the new list it matches no row.
     */
    public void setData(List<TvLiveNewBean.DataBean.SubBean.ResourceList> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * Restyles the rows shown in place instead of rebinding them, so a focused row keeps focus
     * (the screen-ratio page stays open after a click).
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        if (mRecyclerView == null) {
            return;
        }
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            ViewHolder holder = (ViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            // Skips holders with no known position, such as rows being removed.
            if (holder.getAdapterPosition() >= 0) {
                applyStyle(holder, holder.getAdapterPosition(), holder.itemView.isFocused());
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tv_live_source_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.source_text.setText(mData.get(position).getResource_name());
        // Reads the row's current focus, so a rebound row that has focus keeps its focus style.
        applyStyle(holder, position, holder.itemView.isFocused());
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int adapterPosition = holder.getAdapterPosition();
                // The position is read when the event fires, not captured at bind time, so
                // listeners stay correct after rows move; a negative value means the row is
                // leaving.
                if (adapterPosition < 0) {
                    return;
                }
                applyStyle(holder, adapterPosition, hasFocus);
                // Only gaining focus is reported; losing focus just restyles the row.
                if (hasFocus) {
                    listener.onSourceFocus(adapterPosition);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() >= 0) {
                    listener.onSourceClick(holder.getAdapterPosition(), key);
                }
            }
        });
    }

    /** Focus: light background and focus colour; otherwise the row in use is selected colour. */
    private void applyStyle(ViewHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            holder.itemView.setBackgroundResource(R.drawable.tv_live_source_bg);
            holder.source_text.setTextColor(mContext.getResources().getColor(R.color.colorTextFocusNew));
        } else {
            holder.itemView.setBackground(null);
            // Example: with currentPosition 2, unfocused row 2 takes the selected colour and rows
            // 0, 1 and 3 are white.
            holder.source_text.setTextColor(mContext.getResources().getColor(position == currentPosition
                    ? R.color.tv_live_title1_program_select : R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView source_text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            source_text = itemView.findViewById(R.id.source_text);
        }
    }
}
