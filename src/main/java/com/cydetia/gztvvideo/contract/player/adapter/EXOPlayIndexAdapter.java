/*
 * Feeds a RecyclerView of episode index labels, one per string in partList. onBindViewHolder sets
 * each label's text, tags the label with its position, adds it to textlist and colours it
 * according to whether it matches currentPosition. Focus changes swap the label's background and
 * colour and report the focused position to the listener. setCurrentPosition and
 * changeFocusPosition update currentPosition and recolour the labels already held in textlist
 * without a rebind, so they reach only labels that have been bound at least once. itemNum is only
 * stored and returned through its getter and setter.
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

import java.util.ArrayList;
import java.util.List;

public class EXOPlayIndexAdapter extends RecyclerView.Adapter<EXOPlayIndexAdapter.ViewHolder> {

    /**
     * Grows by one on every bind, so a recycled TextView can appear in it more than once. All of
     * its entries share that view's latest tag.
     */
    private List<TextView> textlist = new ArrayList<>();
    private Activity activity;
    private ArrayList<String> partList;
    OnPartIndexFocusListener listener;
    private int currentPosition = 0;//第几集
    private int itemNum=10;//总共多少项

    public EXOPlayIndexAdapter(Activity activity, ArrayList<String> list, OnPartIndexFocusListener listener) {
        this.activity = activity;
        this.partList = list;
        this.listener = listener;
    }

    /**
     * Stores the new position and turns white every recorded label whose tag differs. The label
     * whose tag matches keeps its present colour, so its highlight comes from a bind or from
     * losing focus.
     */
    public void setCurrentPosition(int position){
        this.currentPosition = position;
        if(textlist!=null&&textlist.size()>0){
            for(int i=0;i<textlist.size();i++){
                // The cast unboxes the Integer that onBindViewHolder stored as the tag before it
                // added the label to textlist.
                if((int) textlist.get(i).getTag()!=position){
                    textlist.get(i).setTextColor(activity.getResources().getColor(R.color.white));
                }
            }
        }
    }

    /**
     * Like setCurrentPosition, but also paints the matching label. For example, position 3 turns
     * the label tagged 3 colorTextNormalFirst and every other recorded label white.
     */
    public void changeFocusPosition(int position){
        this.currentPosition = position;
        if(textlist!=null&&textlist.size()>0){
            for(int i=0;i<textlist.size();i++){
                if((int) textlist.get(i).getTag()!=position){
                    textlist.get(i).setTextColor(activity.getResources().getColor(R.color.white));
                }else{
                    textlist.get(i).setTextColor(activity.getResources().getColor(R.color.colorTextNormalFirst));
                }
            }
        }
    }


    public int getItemNum() {
        return itemNum;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    @NonNull
    @Override
    public EXOPlayIndexAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.as_part_index_item2, parent, false);
        return new EXOPlayIndexAdapter.ViewHolder(view);
    }

    public interface OnPartIndexFocusListener {
        void onPartIndexFocus(int index);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {


        // getItemCount returns partList's size, so the RecyclerView asks only for positions that
        // have an entry here.
        holder.video_index_item.setText(partList.get(position));
        // Labels are appended on every bind and never removed, so textlist indexes follow bind
        // order rather than adapter positions: each label carries the position it shows as its tag.
        holder.video_index_item.setTag(position);
        textlist.add(holder.video_index_item);

        // The starting colour follows currentPosition: colorTextNormalFirst for the current
        // episode and white for the others.
        if (position == currentPosition) {
            holder.video_index_item.setTextColor(activity.getResources().getColor(R.color.colorTextNormalFirst));
        } else {
            holder.video_index_item.setTextColor(activity.getResources().getColor(R.color.white));
        }

        // On gaining focus the label takes the focus background and colour, and the listener hears
        // this bind's position. On losing focus the colour falls back to the currentPosition rule
        // and the normal background returns.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    holder.video_index_item.setBackground(activity.getResources().getDrawable(R.drawable.video_detail_content_focus));
                    holder.video_index_item.setTextColor(activity.getResources().getColor(R.color.colorTextFocusNew));
                    if(listener!=null){
                        listener.onPartIndexFocus(position);
                    }
                } else {
                    if (position == currentPosition) {
                        holder.video_index_item.setTextColor(activity.getResources().getColor(R.color.colorTextNormalFirst));
                    } else {
                        holder.video_index_item.setTextColor(activity.getResources().getColor(R.color.white));
                    }
                    holder.video_index_item.setBackground(activity.getResources().getDrawable(R.drawable.video_detail_content_normal3));
                }
            }
        });

    }

    /**
     * The count comes from partList alone; itemNum has no effect on it.
     */
    @Override
    public int getItemCount() {
        return partList.size();
    }


    /**
     * ButterKnife.bind fills video_index_item from the item view's R.id.video_index_item.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.video_index_item)
        TextView video_index_item;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
