/*
 * Feeds a RecyclerView of playback speed labels drawn from a String array. currentPosition, which
 * starts at 0, marks the selected speed in colorTextNormalFirst, and other labels are white. The
 * root view of each item handles focus and clicks. setCurrentPosition triggers a full rebind, and
 * applySpeedTextColor skips the focused item so that its focus colour survives.
 */
package com.cydetia.gztvvideo.contract.player.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hrsptv.hrtvvideo.R;

public class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.ViewHolder> {
    private Activity activity;
    private String[] mFunctions;
    private int currentPosition;
    private OnSpeedClickListener listener;

    public SpeedAdapter(Activity activity, String[] datas, OnSpeedClickListener listener) {
        this.activity = activity;
        this.mFunctions = datas;
        this.listener = listener;
    }

    public void setCurrentPosition(int position){
        this.currentPosition = position;
        // The rebind recolours every visible label against the new selection.
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public SpeedAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.player_function_item1, parent, false);
        return new SpeedAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SpeedAdapter.ViewHolder holder, final int position) {
        holder.player_function_title.setText(mFunctions[position]);
        // Focus is read from the root view, the one that carries the listeners, because the title
        // is never focused itself.
        applySpeedTextColor(holder, position, holder.player_function_root.isFocused());
        // The click reads the holder's adapter position at click time, not the position captured
        // at bind, and passes that position's label with it.
        holder.player_function_root.setOnClickListener(view -> listener.onSpeedClick(holder.getAdapterPosition(), mFunctions[holder.getAdapterPosition()]));

        holder.player_function_root.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    holder.player_function_title.setTextColor(activity.getResources().getColor(R.color.colorTextFocusNew));
                } else {
                    // Losing focus always recolours, because focused is passed as false.
                    applySpeedTextColor(holder, position, false);
                }
            }
        });
    }

    /**
     * Skips a focused item. For an unfocused item with currentPosition 1, position 1 gets
     * colorTextNormalFirst and every other position gets white.
     */
    private void applySpeedTextColor(SpeedAdapter.ViewHolder holder, int position, boolean focused) {
        if (focused) {
            return;
        }
        if (position == currentPosition) {
            holder.player_function_title.setTextColor(activity.getResources().getColor(R.color.colorTextNormalFirst));
        } else {
            holder.player_function_title.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        // The count is the length of the array given to the constructor.
        return mFunctions.length;
    }

    public interface OnSpeedClickListener {
        void onSpeedClick(int position, String title);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.player_function_root)
        View player_function_root;
        @BindView(R.id.player_function_title)
        TextView player_function_title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


}
