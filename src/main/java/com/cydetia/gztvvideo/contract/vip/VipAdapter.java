/*
 * Shows a list of Goods as VIP package cards, filling each card with the unit, current price,
 * title and original price. Every card is styled in one of three ways: focused (highlight colours,
 * vipline shown, enlarged and raised), chosen but not focused, or normal. selectedPosition decides
 * which card gets the chosen style on bind. setSelectedPosition changes it and rebinds, and the
 * focus listener also writes it from the holder's adapter position before telling the VipListener.
 * When a card gains focus, the listener restyles every holder stored in viewlist, so the
 * previously focused card loses its enlarged look.
 */
package com.cydetia.gztvvideo.contract.vip;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cydetia.gztvvideo.model.video.ry.Goods;
import com.hrsptv.hrtvvideo.R;

import java.util.ArrayList;
import java.util.List;

public class VipAdapter extends RecyclerView.Adapter<VipAdapter.ViewHolder>{

    /**
     * VIP item 选中/获焦状态的缩放倍率。
     * 改这个常量就能调整“放大幅度”（1.10f=明显放大，1.05f=轻微放大，1.00f=不放大）。
     */
    public static final float VIP_ANIMATION_ZOOM_OUT_SCALE = 1.05f;

    /**
     * Used both to inflate the item layouts and to look up colours.
     */
    private Activity activity;
    /**
     * Indexed directly on bind; getItemCount reports 0 when it is null or empty.
     */
    private List<Goods> dataList;
    private String unit;
    private VipListener vipListener;
    /**
     * -1 matches no position passed to onBindViewHolder, so until setSelectedPosition is called
     * every card binds in the normal style.
     */
    private int selectedPosition = -1;
    /**
     * Every bound holder is appended here, and nothing in this class removes them. The focus
     * handler restyles all of them: the focused holder gets the selected style, the rest the
     * normal one.
     */
    private List<ViewHolder> viewlist = new ArrayList<>();

    /**
     * The list reference is kept as given; unit fills the text next to both the current and the
     * original price.
     */
    public VipAdapter(Activity context,List<Goods> list,String unit,VipListener vipListener){
        activity=context;
        dataList = list;
        this.unit = unit;
        this.vipListener = vipListener;
    }

    /**
     * The fields stay null until ButterKnife.bind in the constructor fills them.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.viptext1)
        TextView viptext1;
        @BindView(R.id.viptext2)
        TextView viptext2;
        @BindView(R.id.viptext3)
        TextView viptext3;
        @BindView(R.id.viptext4)
        TextView viptext4;
        @BindView(R.id.viptext5)
        TextView viptext5;
        @BindView(R.id.viptext6)
        TextView viptext6;
        @BindView(R.id.viptext7)
        TextView viptext7;

        @BindView(R.id.vipline)
        View vipline;
        @BindView(R.id.vip_detail_box)
        LinearLayout vip_detail_box;


        public ViewHolder(View view){
            super(view);
            ButterKnife.bind(this,view);

        }

    }

    /**
     * notifyDataSetChanged rebinds every visible card, so the chosen style moves to the new index.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
    /**
     * There is no notify call here, so the caller must trigger a rebind for the new list to show.
     */
    void setList(List<Goods> list){
        dataList = list;
    }
    List<Goods> getList(){
        return dataList;
    }

    @Override
    public VipAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.vip_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VipAdapter.ViewHolder holder, int position) {

        // This is captured at bind time and compared against selectedPosition, which is read
        // from getAdapterPosition when focus arrives.
        final int current = position;
        Goods mgoods = dataList.get(current);
        // A holder rebound for another position is appended again. The focus loop styles each of
        // its entries the same way, so the duplicates do not change the outcome.
        viewlist.add(holder);
        holder.viptext2.setText(unit);
        holder.viptext3.setText(mgoods.getCurrent_price());
        holder.viptext4.setText(mgoods.getTitle());
        holder.viptext5.setText(unit);
        holder.viptext6.setText(mgoods.getOriginal_price());
        // A recycled holder may still carry another item's style.
        if (current == selectedPosition){
            applyNormalSelectedStyle(holder);
        }else {
            applyNormalStyle(holder);
        }
        // 设置焦点改变的监听
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (viewlist != null && viewlist.size() > 0){
                    for (int index = 0;index <viewlist.size();index++) {
                        // This is an identity comparison: only the holder that just gained focus
                        // gets the enlarged style.
                        if (viewlist.get(index) == holder){
                            applySelectedStyle(viewlist.get(index));
                        } else {
                            applyNormalStyle(viewlist.get(index));
                        }
                    }
                }
                // Example: focusing the third card sets selectedPosition to 2. When that card
                // loses focus, current is 2, so it keeps the chosen style instead of the normal
                // one.
                selectedPosition = holder.getAdapterPosition();
                vipListener.onVipItemFocus(selectedPosition);
            } else {
                if (current == selectedPosition){
                    applyNormalSelectedStyle(holder);
                }else {
                    applyNormalStyle(holder);
                }

            }
        });

    }
    /**
     * Focused style: highlight colours, vipline shown and the selected background. The card is
     * scaled by VIP_ANIMATION_ZOOM_OUT_SCALE and raised by translationZ so it draws over its
     * neighbours.
     */
    private void applySelectedStyle(ViewHolder viewHolder) {
        viewHolder.viptext1.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext2.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext3.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext4.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext5.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext6.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext7.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        // 原价加删除线
        viewHolder.viptext6.setPaintFlags(viewHolder.viptext6.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.vipline.setVisibility(View.VISIBLE);
        viewHolder.itemView.setBackgroundResource(R.drawable.vip_item_selected_background);
        viewHolder.itemView.setScaleX(VIP_ANIMATION_ZOOM_OUT_SCALE);
        viewHolder.itemView.setScaleY(VIP_ANIMATION_ZOOM_OUT_SCALE);
        viewHolder.itemView.setTranslationZ(10f);
    }
    /**
     * Marks the chosen card while focus is elsewhere. It uses the same colours and visible vipline
     * as the focused style, but its own background and no scale or elevation.
     */
    private void applyNormalSelectedStyle(ViewHolder viewHolder) {
        viewHolder.viptext1.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext2.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext3.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext4.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext5.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext6.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext7.setTextColor(activity.getResources().getColor(R.color.btn_vip_focus));
        viewHolder.viptext6.setPaintFlags(viewHolder.viptext6.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.vipline.setVisibility(View.VISIBLE);
        viewHolder.itemView.setBackgroundResource(R.drawable.vip_item_normal_select_background);

        // 恢复原始大小和层级
        viewHolder.itemView.setScaleX(1f);
        viewHolder.itemView.setScaleY(1f);
        viewHolder.itemView.setTranslationZ(0f);

    }
    /**
     * The normal style also undoes scale and elevation, which matters for recycled holders that
     * were last focused.
     */
    private void applyNormalStyle(ViewHolder viewHolder) {

        viewHolder.viptext1.setTextColor(activity.getResources().getColor(R.color.text99));
        viewHolder.viptext2.setTextColor(activity.getResources().getColor(R.color.text99));
        viewHolder.viptext3.setTextColor(activity.getResources().getColor(R.color.text99));
        viewHolder.viptext4.setTextColor(activity.getResources().getColor(R.color.text99));
        viewHolder.viptext5.setTextColor(activity.getResources().getColor(R.color.text99));
        viewHolder.viptext6.setTextColor(activity.getResources().getColor(R.color.text99));
        viewHolder.viptext7.setTextColor(activity.getResources().getColor(R.color.text99));
        // OR-ing keeps the other flags and does nothing when the flag is already set, so the
        // original price stays struck through in all three styles.
        viewHolder.viptext6.setPaintFlags(viewHolder.viptext6.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.vipline.setVisibility(View.GONE);
        viewHolder.itemView.setBackgroundResource(R.drawable.vip_item_normal_background);

        // 恢复原始大小和层级
        viewHolder.itemView.setScaleX(1f);
        viewHolder.itemView.setScaleY(1f);
        viewHolder.itemView.setTranslationZ(0f);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(dataList != null && !dataList.isEmpty()){
            return dataList.size();
        }else{
            return 0;
        }
    }

    /**
     * Called with the adapter position of the card that just gained focus.
     */
    public interface VipListener {
        void onVipItemFocus(int postion);
    }
}
