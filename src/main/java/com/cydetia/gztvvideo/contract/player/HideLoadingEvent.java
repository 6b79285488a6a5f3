package com.cydetia.gztvvideo.contract.player;

import com.cydetia.gztvvideo.contract.history.VideoHistory;

/**
 * Sticky event the player posts when it is left with Back: the part last played and its history.
 */
public class HideLoadingEvent {

    private int currentPartPosition;
    private VideoHistory videoHistory;

    public HideLoadingEvent(int currentPartPosition, VideoHistory videoHistory) {
        this.currentPartPosition = currentPartPosition;
        this.videoHistory = videoHistory;
    }
}
