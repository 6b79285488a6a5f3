package com.cydetia.gztvvideo.model.video.ry;

/**
 * A person of a video; type 1 is an actor, any other a director.
 */
public class Actor {

    private int type;
    private String actor_name;

    public int getType() {
        return type;
    }

    public String getActor_name() {
        return actor_name;
    }
}
