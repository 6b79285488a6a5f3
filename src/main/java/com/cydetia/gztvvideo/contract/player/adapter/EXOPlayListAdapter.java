/*
 * Feeds a RecyclerView of episode titles taken from Video.Part entries. Each bind sets a title,
 * tags it with its position, records it in textlist and colours it by comparison with
 * currentPosition. Focus and click on an item both go to one OnPartClickListener, as onPartFocus
 * and onPartClick with the bound position. setCurrentPosition changes the current episode but only
 * whitens the other recorded titles. The newly current title is highlighted when it is next bound
 * or loses focus.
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

import com.cydetia.gztvvideo.model.video.Video;
import com.hrsptv.hrtvvideo.R;

import java.util.ArrayList;
import java.util.List;

public class EXOPlayListAdapter extends RecyclerView.Adapter<EXOPlayListAdapter.ViewHolder> {

    /**
     * Holds every title bound so far, duplicates included, so that setCurrentPosition can reach
     * titles that are on screen without a rebind.
     */
    private List<TextView> textlist = new ArrayList<>();
    private Activity activity;
    private ArrayList<Video.Part> partList;
    OnPartClickListener listener;
    private int currentPosition = 0;

    public EXOPlayListAdapter(Activity activity, ArrayList<Video.Part> list, OnPartClickListener listener) {
        this.activity = activity;
        this.partList = list;
        this.listener = listener;
    }

    /**
     * Labels whose tag equals the new position are left unchanged here. For example, switching
     * from 2 to 5 whitens the label tagged 2 but does not yet highlight the one tagged 5.
     */
    public void setCurrentPosition(int position){
        this.currentPosition = position;
        if(textlist!=null&&textlist.size()>0){
            for(int i=0;i<textlist.size();i++){
                if((int) textlist.get(i).getTag()!=position){
                    textlist.get(i).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.as_part_item2, parent, false);
        return new ViewHolder(view);
    }

    public interface OnPartClickListener {
        void onPartFocus(int index);
        void onPartClick(int index);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Each Video.Part supplies the visible text through getTitle.
        holder.video_item.setText(partList.get(position).getTitle());
        // Appended on every bind and never removed, so indexes here follow bind order, not adapter
        // positions: each title carries the position it shows as its tag.
        holder.video_item.setTag(position);
        textlist.add(holder.video_item);
        // Outside of focus, the current episode shows colorTextNormalFirst and the rest show
        // white.
        if (position == currentPosition) {
            holder.video_item.setTextColor(activity.getResources().getColor(R.color.colorTextNormalFirst));
        } else {
            holder.video_item.setTextColor(activity.getResources().getColor(R.color.white));
        }

        // Focus paints the focus background and colour and reports the position. Losing focus
        // restores the normal background and the currentPosition colour.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    holder.video_item.setBackground(activity.getResources().getDrawable(R.drawable.video_detail_content_focus));
                    holder.video_item.setTextColor(activity.getResources().getColor(R.color.colorTextFocusNew));
                    if(listener!=null){
                        listener.onPartFocus(position);
                    }
                } else {
                    if (position == currentPosition) {
                        holder.video_item.setTextColor(activity.getResources().getColor(R.color.colorTextNormalFirst));
                    } else {
                        holder.video_item.setTextColor(activity.getResources().getColor(R.color.white));
                    }
                    holder.video_item.setBackground(activity.getResources().getDrawable(R.drawable.video_detail_content_normal3));
                }
            }
        });

        // Click and focus report the position captured at bind time. Both calls are skipped when
        // no listener was given.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onPartClick(position);
                }
            }
        });
    }

    /**
     * The item count is the number of parts in the list passed to the constructor.
     */
    @Override
    public int getItemCount() {
        return partList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.video_item)
        TextView video_item;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
