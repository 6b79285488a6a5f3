// Stand-in for the GSYVideoPlayer library (not served by any registry here): a plain replacement
// written from the app's calls, not the library's code.
package com.shuyu.gsyvideoplayer.listener;

/** Told each state the player enters (GSYVideoView.CURRENT_STATE_*), on the main thread. */
public interface GSYStateUiListener {
    void onStateChanged(int state);
}
