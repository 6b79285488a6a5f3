// Stand-in for the GSYVideoPlayer library (not served by any registry here): a plain replacement
// written from the app's calls, not the library's code.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;

/**
 * The controls. The stand-in has no views of its own: a subclass assigns the ones its layout has
 * (in init) and hides the others with setViewShowState. While playing, the progress timer shows
 * the position on mProgressBar / mBottomProgressBar (0..100) and the times on the text views.
 */
public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer implements View.OnClickListener {
    protected View mStartButton;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ImageView mLockScreen;
    protected View mThumbImageView;
    protected View mLoadingProgressBar;
    private GestureDetector mGestureDetector;
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                mMainHandler.postDelayed(this, 500);
            }
        }
    };

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setOnClickListener(this);
    }

    /** The player was clicked; subclasses react. */
    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    touchDoubleUp(e);
                    return true;
                }
            });
        }
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /** A double tap pauses or resumes. */
    protected void touchDoubleUp(MotionEvent e) {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false);
        }
    }

    /** The player in use: this view, as the stand-in opens no full-window copy. */
    public GSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Applies GSYVideoType's show type to the picture; the stand-in draws none to scale. */
    protected void changeTextureViewShowType() {
    }

    protected void startProgressTimer() {
        cancelProgressTimer();
        mMainHandler.post(mProgressTask);
    }

    protected void cancelProgressTimer() {
        mMainHandler.removeCallbacks(mProgressTask);
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return; // super posted the change to the main thread, where this runs again
        }
        if (state == CURRENT_STATE_PLAYING) {
            startProgressTimer();
        } else {
            cancelProgressTimer();
            showProgress();
        }
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            startProgressTimer();
        } else {
            showProgress();
        }
    }

    private void showProgress() {
        long duration = getDuration();
        long position = mCurrentState == CURRENT_STATE_AUTO_COMPLETE ? duration : getCurrentPositionWhenPlaying();
        int percent = duration > 0 ? (int) (position * 100 / duration) : 0;
        if (mProgressBar != null) {
            mProgressBar.setProgress(percent);
        }
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(percent);
        }
        if (mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime(position));
        }
        if (mTotalTimeTextView != null) {
            mTotalTimeTextView.setText(CommonUtil.stringForTime(duration));
        }
    }
}
