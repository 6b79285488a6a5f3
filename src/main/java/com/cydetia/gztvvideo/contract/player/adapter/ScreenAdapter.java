/*
 * Feeds a RecyclerView of selectable Screen options, each shown by its name. The selected entry,
 * currentPosition, is drawn in colorTextNormalFirst and the rest in white. A focused item instead
 * keeps the focus background and colour set by its focus listener. setCurrentPosition rebinds
 * every item through notifyDataSetChanged, and applyScreenTextColor skips a focused item, so the
 * focus styling survives the rebind. Clicks report the position and name to the listener.
 */
package com.cydetia.gztvvideo.contract.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hrsptv.hrtvvideo.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenAdapter extends RecyclerView.Adapter<ScreenAdapter.ViewHolder>{

    private ArrayList<LinearLayout> boxSet;
    private Context mContext;
    private List<Screen> dataList;
    private OnClickListener listener;
    private int currentPosition = 0;

    public ScreenAdapter(Context context, List<Screen> list, OnClickListener listener) {
        boxSet = new ArrayList<LinearLayout>();
        this.mContext = context;
        this.dataList = list;
        this.listener = listener;
    }

    public void setCurrentPosition(int position){
        this.currentPosition = position;
        // A full rebind lets every visible item recompute its colour from the new currentPosition.
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the shown items change only after
     * the next notify call, for example from setCurrentPosition.
     */
    public void setData(List<Screen> list) {
        dataList = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.video_item)
        TextView video_item;

        private View mItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mItemView = itemView;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_detail_item_part3, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.video_item.setText(dataList.get(position).getName());
        // Passing the item view's focus state prevents a rebind from overwriting the focus colour
        // of the item the user is on.
        applyScreenTextColor(holder, position, holder.mItemView.isFocused());

        holder.mItemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.video_item.setBackground(mContext.getResources().getDrawable(R.drawable.video_detail_content_focus));
                    holder.video_item.setTextColor(mContext.getResources().getColor(R.color.colorTextFocusNew));
                } else {
                    holder.video_item.setBackground(mContext.getResources().getDrawable(R.drawable.video_detail_content_normal3));
                    // Losing focus calls with focused false, so the currentPosition colour is
                    // always applied here.
                    applyScreenTextColor(holder, position, false);
                }
            }
        });
        holder.mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, and it receives the name of the
                // item at the bound position.
                listener.onScreenClick(position, dataList.get(position).getName());
            }
        });
    }

    /**
     * Leaves a focused item untouched. Otherwise it applies colorTextNormalFirst when position
     * equals currentPosition and white for every other position.
     */
    private void applyScreenTextColor(ViewHolder holder, int position, boolean focused) {
        if (focused) {
            return;
        }
        if (position == currentPosition) {
            holder.video_item.setTextColor(mContext.getResources().getColor(R.color.colorTextNormalFirst));
        } else {
            holder.video_item.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items rather than an exception.
        return dataList != null ? dataList.size() : 0;
    }

    public interface OnClickListener {
        void onScreenClick(int position, String title);
    }

    /**
     * Holds one option's index and display name. The adapter reads only the name.
     */
    public static class Screen {
        private int index;
        private String name;

        public Screen(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
