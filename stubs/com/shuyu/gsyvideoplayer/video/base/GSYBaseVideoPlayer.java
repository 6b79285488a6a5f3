// Stand-in for the GSYVideoPlayer library (not served by any registry here): a plain replacement
// written from the app's calls, not the library's code.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Window handling. On a TV the player already fills the screen, so the stand-in opens no
 * separate full-window copy and needs no orientation handling.
 */
public abstract class GSYBaseVideoPlayer extends GSYVideoView {

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turning the screen with the device does not apply on a TV; nothing to switch. */
    public void setNeedOrientationUtils(boolean needOrientationUtils) {
    }

    /** The full-window player: this view itself, which stays where it is. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        return this;
    }

    /** Leaving full window: takes the full-window view oldF out of vp when it is another view. */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (oldF != null && oldF != this && vp != null && oldF.getParent() == vp) {
            vp.removeView(oldF);
        }
    }
}
