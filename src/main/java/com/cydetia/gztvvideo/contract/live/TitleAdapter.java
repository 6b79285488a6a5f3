package com.cydetia.gztvvideo.contract.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hrsptv.hrtvvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Group column of the channel menu: one row per group title. The row at titlePosition (the group
 * playing) is highlighted; in redraw mode that row takes focus after the next layout.
 */
public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.ViewHolder> {
    private Context mContext;
    private List<String> mData;
    private TYPE type;
    private OnClickListener listener;
    private int titlePosition = -1;
    private boolean isRedraw = false;

    public enum TYPE {
        /** Focus reports onTitleFocus. */
        TITLE,
        /** Focus and click report onSubTitleFocus and onSubTitleClick. */
        SUB_TITLE
    }

    interface OnClickListener {
        void onTitleFocus(int position);

        void onSubTitleFocus(int position);

        void onSubTitleClick(int position);
    }

    public TitleAdapter(Context context, ArrayList<String> titles, TYPE type, OnClickListener listener) {
        this.mContext = context;
        this.mData = titles;
        this.type = type;
        this.listener = listener;
    }

    public void refresh(List<String> titles) {
        this.mData = titles;
        notifyDataSetChanged();
    }

    public void setTitlePosition(int titlePosition) {
        this.titlePosition = titlePosition;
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.tv_live_title_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.title_text.setText(mData.get(position));
        applyStyle(holder, position, holder.itemView.isFocused());
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition < 0) {
                    return;
                }
                applyStyle(holder, adapterPosition, hasFocus);
                if (hasFocus) {
                    if (type == TYPE.TITLE) {
                        listener.onTitleFocus(adapterPosition);
                    } else {
                        listener.onSubTitleFocus(adapterPosition);
                    }
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TYPE.SUB_TITLE && holder.getAdapterPosition() >= 0) {
                    listener.onSubTitleClick(holder.getAdapterPosition());
                }
            }
        });
    }

    /** Focus: border and focus colour; otherwise the playing group is selected colour. */
    private void applyStyle(ViewHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            holder.itemView.setBackgroundResource(R.drawable.bg_title_border);
            holder.title_text.setTextColor(mContext.getResources().getColor(R.color.tv_live_title2_program_select));
        } else {
            holder.itemView.setBackground(null);
            holder.title_text.setTextColor(mContext.getResources().getColor(position == titlePosition
                    ? R.color.tv_live_title1_program_select : R.color.tv_live_title_program));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title_text = itemView.findViewById(R.id.title_text);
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
