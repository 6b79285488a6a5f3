/*
 * Presents ChannelTitleBean items as home title entries: each holder shows the bean's title and
 * shows or hides an image depending on the bean's id. The ViewHolder constructor looks up the
 * views once, and binding only writes text and visibility.
 */
package com.cydetia.gztvvideo.contract.home.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.cydetia.gztvvideo.model.video.ry.ChannelTitleBean;
import com.hrsptv.hrtvvideo.R;

public class HomeTitlePresenter extends Presenter {

    private final static String TAG = "TitlePresenter";

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Items of any other type are ignored, so the holder keeps the title and image visibility
        // from its earlier bind.
        if (item instanceof ChannelTitleBean) {
            holder.mTvMainTitle.setText(((ChannelTitleBean) item).getTitle());
            // Only an id of 99 shows the image; other ids hide it again after a recycled bind.
            if (((ChannelTitleBean) item).getId() == 99) {
                holder.mTvMainImg.setVisibility(View.VISIBLE);
            } else {
                holder.mTvMainImg.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Nothing special to do here.
    }

    public static class ViewHolder extends Presenter.ViewHolder {

        private RelativeLayout mTvBox;
        private TextView mTvMainTitle;
        private ImageView mTvMainImg;

        /**
         * Looks up the three views once per holder, so each later bind reuses them instead of
         * searching the layout again.
         */
        ViewHolder(View view) {
            super(view);
            mTvBox = view.findViewById(R.id.tv_main_box);
            mTvMainTitle = view.findViewById(R.id.tv_main_title);
            mTvMainImg = view.findViewById(R.id.tv_main_img);
        }
    }
}
