/*
 * Shows the sources of one part as rows, colours each row by focus and by which row is current,
 * and passes clicks to the listener as positions. The owner moves the highlight through
 * setCurrentPosition, which rebinds every row. Binding and the focus listener both pick colours
 * through applySourceTextColor, so a row that loses focus goes back to the highlight or the plain
 * colour.
 */
package com.cydetia.gztvvideo.contract.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cydetia.gztvvideo.model.video.ry.VideoSource;
import com.hrsptv.hrtvvideo.R;

import java.util.List;

/**
 * Source menu of the player: one row per source of the current part, named by its source_name.
 * The current source is highlighted, and a click reports the row's position.
 */
public class ChapterSourceAdapter extends RecyclerView.Adapter<ChapterSourceAdapter.ViewHolder> {
    private Context mContext;
    private List<VideoSource> sourceList;
    /**
     * Index of the highlighted source; it starts at 0, so the first row is highlighted until the
     * owner sets it.
     */
    private int currentPosition;
    private OnSourceClickListener listener;

    public ChapterSourceAdapter(Context context, List<VideoSource> sourceList, OnSourceClickListener listener) {
        this.mContext = context;
        // The list is held, not copied, and getItemCount reads its size on each call.
        this.sourceList = sourceList;
        this.listener = listener;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        // Rebinds all rows, so the old current row turns white and the new one takes the highlight
        // colour.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.chapter_source_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.chapter_source_title.setText(sourceList.get(position).getSource_name());
        applySourceTextColor(holder, position, holder.chapter_source_root.isFocused());
        // Reads the position at click time, so a row that moved since it was bound reports where
        // it is now.
        holder.chapter_source_root.setOnClickListener(view -> listener.onChangeSourceClick(holder.getAdapterPosition()));
        holder.chapter_source_root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    holder.chapter_source_title.setTextColor(mContext.getResources().getColor(R.color.colorTextFocusNew));
                } else {
                    applySourceTextColor(holder, holder.getAdapterPosition(), false);
                }
            }
        });
    }

    private void applySourceTextColor(ViewHolder holder, int position, boolean focused) {
        // A focused row keeps the focus colour that its listener set, and only unfocused rows get
        // a state colour. Example: with currentPosition 2, unfocused row 2 gets
        // colorTextNormalFirst and row 0 gets white.
        if (focused) {
            return;
        }
        if (position == currentPosition) {
            holder.chapter_source_title.setTextColor(mContext.getResources().getColor(R.color.colorTextNormalFirst));
        } else {
            holder.chapter_source_title.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return sourceList.size();
    }

    public interface OnSourceClickListener {
        void onChangeSourceClick(int currentSourcePosition);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.chapter_source_root)
        View chapter_source_root;
        @BindView(R.id.chapter_source_title)
        TextView chapter_source_title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the two annotated fields through ChapterSourceAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }
}
