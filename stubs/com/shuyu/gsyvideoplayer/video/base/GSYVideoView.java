// Stand-in for the GSYVideoPlayer library (not served by any registry here): a plain replacement
// written from the app's calls, not the library's code. It draws no picture: the view shows the
// subclass's layout and plays through GSYVideoManager (an HLS playlist timed by the clock).
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The player's state machine. Every state change runs on the main thread: it sets the state,
 * runs setStateAndUi (which subclasses may extend) and tells the GSYStateUiListener.
 */
public abstract class GSYVideoView extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl;
    protected String mTitle;
    protected Map<String, String> mMapHeadData = new HashMap<>();
    protected long mSeekOnStart;
    protected float mSpeed = 1f;
    private GSYStateUiListener mGSYStateUiListener;

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    /** fullFlag marks a full-window copy of a player; this stand-in plays in place. */
    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Inflates getLayoutId() into this view; subclasses look up their views after super.init. */
    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
    }

    public abstract int getLayoutId();

    /** cacheWithPlay asks for a local media cache, which the stand-in does not keep. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title;
        return true;
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        setMapHeadData(mapHeadData);
        return setUp(url, cacheWithPlay, title);
    }

    /** HTTP headers sent with the stream request. */
    public void setMapHeadData(Map<String, String> mapHeadData) {
        mMapHeadData = mapHeadData == null ? new HashMap<>() : new HashMap<>(mapHeadData);
    }

    public void setGSYStateUiListener(GSYStateUiListener listener) {
        mGSYStateUiListener = listener;
    }

    /** Loads the URL set up; the state goes to PLAYING, or to ERROR when it is no playlist. */
    public void startPlayLogic() {
        setStateAndUi(CURRENT_STATE_PREPAREING);
        getGSYVideoManager().prepare(this, mUrl, mMapHeadData);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /** The position is kept while paused, so playing goes on from it whatever seek says. */
    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE && getGSYVideoManager().getListener() == this) {
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Stops this view's stream and returns to the NORMAL state. */
    public void release() {
        if (getGSYVideoManager().getListener() == this) {
            getGSYVideoManager().releaseMediaPlayer();
        }
        if (mCurrentState != CURRENT_STATE_NORMAL) {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
    }

    /** In ms. While the stream loads, the target becomes its start position. */
    public void seekTo(long position) {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mSeekOnStart = position;
        } else if (isInPlayback() && getGSYVideoManager().getListener() == this) {
            getGSYVideoManager().seekTo(position);
        }
    }

    /** The position in ms the next stream starts at; used once. */
    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public long getSeekOnStart() {
        return mSeekOnStart;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (getGSYVideoManager().getListener() == this) {
            getGSYVideoManager().setSpeed(speed);
        }
    }

    public float getSpeed() {
        return mSpeed;
    }

    /** In ms; 0 for a live stream or before one is loaded. */
    public long getDuration() {
        return getGSYVideoManager().getListener() == this ? getGSYVideoManager().getDuration() : 0;
    }

    public long getCurrentPositionWhenPlaying() {
        return isInPlayback() && getGSYVideoManager().getListener() == this
                ? getGSYVideoManager().getCurrentPosition() : 0;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    /** From GSYVideoManager: the playlist loaded; playing starts at the seek-on-start position. */
    public void onPrepared() {
        mSeekOnStart = 0;
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    /** From GSYVideoManager: the URL is no reachable playlist. */
    public void onError() {
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    /** From GSYVideoManager: a finite stream reached its end. */
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    /** From GSYVideoManager: another view took the engine, so this one stops. */
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** From GSYVideoManager: a seekTo has been applied. */
    public void onSeekComplete() {
    }

    protected void setStateAndUi(final int state) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(() -> setStateAndUi(state));
            return;
        }
        mCurrentState = state;
        if (mGSYStateUiListener != null) {
            mGSYStateUiListener.onStateChanged(state);
        }
    }

    private boolean isInPlayback() {
        return mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START;
    }
}
