/*
 * Serves as a SmartRefreshLayout load-more footer that only shows the inflated
 * refresh_footer_circle layout. It ignores the drag, release, state and colour callbacks, and uses
 * the Translate spinner style to move along with the content. Its one active step is in
 * onInitialized, which turns off load-more while the content does not fill a page.
 */
package com.cydetia.gztvvideo.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.hrsptv.hrtvvideo.R;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 加载中动画
 */
public class LoadingRefreshFooter extends LinearLayout implements RefreshFooter {

    public LoadingRefreshFooter(Context context) {
        super(context);
        // Inflating with this as root makes the layout's views children of this LinearLayout, so
        // getView can return the footer itself.
        View.inflate(context, R.layout.refresh_footer_circle, this);
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        // 内容不满一页时不允许上拉加载
        RefreshLayout layout = kernel.getRefreshLayout();
        layout.setEnableLoadMoreWhenContentNotFull(false);

    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Returning 0 asks the refresh layout for no extra delay after loading finishes.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returning false tells the refresh layout that this footer does not handle the
        // no-more-data state.
        return false;
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }
}
