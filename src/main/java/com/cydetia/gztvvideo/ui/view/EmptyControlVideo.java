/*
 * Embeds a GSY video player with no visible controls. Each constructor lets the parent player
 * build its views and then runs iniView to hide them. getLayoutId swaps in a control-free layout,
 * and resolveTypeUI still lets callers change how the video is scaled.
 */
package com.cydetia.gztvvideo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.hrsptv.hrtvvideo.R;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

//gsy视频播放没有UI的实现
public class EmptyControlVideo extends StandardGSYVideoPlayer {


    public EmptyControlVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        iniView();
    }

    public EmptyControlVideo(Context context) {
        super(context);
        iniView();
    }

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * This must run after super() so that the inherited control fields already point at views. It
     * hides the top bar, bottom bar, lock button, progress bars, start, fullscreen and back
     * buttons, the thumbnail and the time labels.
     */
    private void iniView() {
        setViewShowState(mBottomContainer,View.GONE);
        setViewShowState(mTopContainer,View.GONE);
        setViewShowState(mLockScreen,View.GONE);
        setViewShowState(mLoadingProgressBar,View.GONE);
        setViewShowState(mTopContainer,View.GONE);
        setViewShowState(mThumbImageView,View.GONE);
        setViewShowState(mBottomProgressBar,View.GONE);
        setViewShowState(mStartButton,View.GONE);
        setViewShowState(mLoadingProgressBar,View.GONE);

        setViewShowState(mFullscreenButton,View.GONE);
        setViewShowState(mBackButton,View.GONE);
        setViewShowState(mProgressBar,View.GONE);
        setViewShowState(mCurrentTimeTextView,View.GONE);
        setViewShowState(mTotalTimeTextView,View.GONE);

    }

    /**
     * The show type is set through a static call on GSYVideoType, so other players reading it see
     * the same value. It is then reapplied to this player's texture view.
     */
    public void resolveTypeUI(int showType) {
        GSYVideoType.setShowType(showType);
        changeTextureViewShowType();
    }

    @Override
    public int getLayoutId() {
        return R.layout.empty_control_video;
    }

}
