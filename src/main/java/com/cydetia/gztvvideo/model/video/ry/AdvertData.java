package com.cydetia.gztvvideo.model.video.ry;

import java.io.Serializable;

/**
 * The adverts of the on-demand player: the pre-roll and the pause image.
 */
public class AdvertData implements Serializable {

    private Advert play_before;
    private Advert pause;

    public Advert getPlay_before() {
        return play_before;
    }

    public Advert getPause() {
        return pause;
    }

    public void setPause(Advert pause) {
        this.pause = pause;
    }
}
