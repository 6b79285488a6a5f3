/*
 * Presents VideoChannel items in a Leanback row as focusable tiles that show a title and an image
 * loaded through Glide. Binding sets the text and the normal image, then attaches two listeners.
 * The focus listener swaps the background, text color and image and runs a scale animation. The
 * key listener routes D-pad up. In the first channel row, up goes to the activity's home_title
 * view. In other rows, the helper methods climb to the enclosing VerticalGridView, find the
 * HorizontalGridView in the row above and focus the tile at the same adapter position.
 */
package com.cydetia.gztvvideo.contract.home.presenter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cydetia.gztvvideo.common.GlideApp;
import com.cydetia.gztvvideo.model.video.ry.VideoChannel;
import com.hrsptv.hrtvvideo.R;

public class ChannelPresenter extends Presenter {

    /**
     * Set only by the first onCreateViewHolder call and kept afterwards, so every tile uses the
     * first parent's context for Glide and resources.
     */
    private Context mContext;

    /**
     * Picks the D-pad up behavior: true sends focus to the home_title view, false to the row
     * above. The no-argument constructor passes true.
     */
    private final boolean mFirstChannelRow;

    public ChannelPresenter() {
        this(true);
    }

    public ChannelPresenter(boolean firstChannelRow) {
        this.mFirstChannelRow = firstChannelRow;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_channel_title, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Items of any other type leave the holder untouched, so a recycled tile keeps its earlier
        // text, image and listeners.
        if (item instanceof VideoChannel) {
            VideoChannel videoChannel = (VideoChannel) item;
            holder.channel_title.setText(videoChannel.getChannel_name());
            if (mContext != null) {
                // Caches all image variants on disk; if loading fails, the image view gets the
                // transparent color instead.
                GlideApp.with(mContext).load(videoChannel.getImg_normal()).skipMemoryCache(false).
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        error(mContext.getResources().getColor(R.color.transparent)).into(holder.channel_img);
            }
            // Each bind replaces the earlier listener with one that captures this videoChannel, so
            // focus changes load the current item's images.
            holder.channel_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        holder.channel_box.setSelected(true);
                        holder.channel_box.setBackgroundResource(R.drawable.bg_item_video_tag_focus);
                        holder.channel_title.setTextColor(mContext.getResources().getColor(R.color.colorTextFocusNew));
                        if(mContext != null) {
                            GlideApp.with(mContext).load(videoChannel.getImg_focus()).skipMemoryCache(false).
                                    diskCacheStrategy(DiskCacheStrategy.ALL).
                                    error(mContext.getResources().getColor(R.color.transparent)).into(holder.channel_img);
                        }

                        //innerAnimator放大到1.2倍
                        ValueAnimator innerAnimator = ValueAnimator.ofFloat(1f, 1.2f).setDuration(200);
                        //outerAnimator从1.2回落到1.1
                        ValueAnimator outerAnimator = ValueAnimator.ofFloat(1.2f, 1.1f).setDuration(100);
                        // Each frame checks focus, so a tile that loses focus mid-grow cancels
                        // this animator rather than competing with the shrink started by the
                        // focus-lost branch.
                        innerAnimator.addUpdateListener((animation) -> {
                            if (v.isFocused()) {
                                v.setScaleX((Float) animation.getAnimatedValue());
                                v.setScaleY((Float) animation.getAnimatedValue());
                            } else {
                                innerAnimator.cancel();
                            }
                        });
                        outerAnimator.addUpdateListener((animation) -> {
                            if (v.isFocused()) {
                                v.setScaleX((Float) animation.getAnimatedValue());
                                v.setScaleY((Float) animation.getAnimatedValue());
                            } else {
                                outerAnimator.cancel();
                            }
                        });
                        innerAnimator.start();
                        // The 200 ms delay equals innerAnimator's duration, so the settle from 1.2
                        // to 1.1 begins as the grow ends, and a focused tile rests at 1.1.
                        outerAnimator.setStartDelay(200);
                        outerAnimator.start();
                    } else {
                        holder.channel_box.setSelected(false);
                        holder.channel_box.setBackgroundResource(R.drawable.bg_item_video_tag_normal);
                        holder.channel_title.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                        if(mContext != null) {
                            GlideApp.with(mContext).load(videoChannel.getImg_normal()).skipMemoryCache(false).
                                    diskCacheStrategy(DiskCacheStrategy.ALL).
                                    error(mContext.getResources().getColor(R.color.transparent)).into(holder.channel_img);
                        }
                        // Always starts from 1.2 whatever the current scale is. For example, a
                        // tile resting at 1.1 is set to 1.2 on the first frame and then eases to 1
                        // over 200 ms.
                        ValueAnimator animator = ValueAnimator.ofFloat(1.2f, 1f).setDuration(200);
                        animator.addUpdateListener((animation) -> {
                            v.setScaleX((Float) animation.getAnimatedValue());
                            v.setScaleY((Float) animation.getAnimatedValue());
                        });
                        animator.start();
                    }
                }
            });
            // Only key-down events are examined, and only D-pad up is ever consumed. Returning
            // false leaves the key to other handlers and to default focus search.
            holder.channel_box.setOnKeyListener((view, keyCode, event) -> {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (mFirstChannelRow) {
                        // Casts the view's context to Activity so home_title can be found anywhere
                        // in the window. If it is absent, the key falls through to default
                        // handling.
                        View titleview = ((Activity) view.getContext()).findViewById(R.id.home_title);
                        if (titleview != null) {
                            titleview.requestFocus();
                            return true;
                        }
                    } else {
                        // The column is the box's adapter position in its parent RecyclerView, and
                        // NO_POSITION counts as column 0. A parent that is not a RecyclerView ends
                        // the search with false.
                        ViewParent containerParent = holder.channel_box.getParent();
                        if (containerParent instanceof RecyclerView) {
                            int position = ((RecyclerView) containerParent).getChildAdapterPosition(holder.channel_box);
                            if (focusChannelRowAbove(view, position == RecyclerView.NO_POSITION ? 0 : position)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            });
        }
    }

    /**
     * Moves focus to the tile in the same column of the row above. Returns false when there is no
     * enclosing VerticalGridView, no row above among its attached children, no HorizontalGridView
     * with children in that row, or no attached tile in that column.
     */
    private boolean focusChannelRowAbove(View current, int position) {
        // Climbs until v is the direct child of a VerticalGridView, which is the container of the
        // current row.
        View v = current;
        while (v.getParent() != null && !(v.getParent() instanceof VerticalGridView)) {
            v = (View) v.getParent();
        }
        if (!(v.getParent() instanceof VerticalGridView)) {
            return false;
        }
        VerticalGridView verticalGridView = (VerticalGridView) v.getParent();
        // indexOfChild counts only attached children, so the row above must currently be attached
        // to be found.
        int currentIndex = verticalGridView.indexOfChild(v);
        if (currentIndex <= 0) {
            return false;
        }
        View aboveContainer = verticalGridView.getChildAt(currentIndex - 1);
        HorizontalGridView horizontalGridView = findHorizontalGridView(aboveContainer);
        if (horizontalGridView == null || horizontalGridView.getChildCount() <= 0) {
            return false;
        }
        // position is an adapter position, so it is clamped to the row's items; e.g. position 7
        // in a row of 5 tiles picks tile 4.
        int safePosition = Math.min(Math.max(position, 0), horizontalGridView.getAdapter().getItemCount() - 1);
        // findViewByPosition returns null when the clamped tile is not laid out; focus then stays
        // where it was and the key is not consumed.
        View target = horizontalGridView.getLayoutManager().findViewByPosition(safePosition);
        return target != null && target.requestFocus();
    }

    /**
     * Depth-first search that checks the view itself before its children, in index order, and
     * returns the first HorizontalGridView found, or null.
     */
    private HorizontalGridView findHorizontalGridView(View view) {
        if (view instanceof HorizontalGridView) {
            return (HorizontalGridView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                HorizontalGridView child = findHorizontalGridView(viewGroup.getChildAt(index));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Nothing special to do here.
    }

    /**
     * The fields are package-private so ChannelPresenter$ViewHolder_ViewBinding can assign them
     * when ButterKnife.bind runs in the constructor.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        @BindView(R.id.channel_box)
        RelativeLayout channel_box;

        @BindView(R.id.channel_title)
        TextView channel_title;

        @BindView(R.id.channel_img)
        ImageView channel_img;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
