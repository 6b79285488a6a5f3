/*
 * Serializable holder for playback parameters: two titles, a URL, a token and a udid, all set once
 * in the constructor.
 */
package com.cydetia.gztvvideo.model;

import java.io.Serializable;

/**
 * 视频播放参数
 */
public class VideoEngineParam implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = -37792020457731015L;
    private String video1Title;
    private String video2Title;
    private String url;
    private String token;
    private String udid;

    public VideoEngineParam(String video1Title, String video2Title, String url, String token, String udid) {
        this.video1Title = video1Title;
        this.video2Title = video2Title;
        this.url = url;
        this.token = token;
        this.udid = udid;
    }

    public String getVideo1Title() {
        return video1Title;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public String getUdid() {
        return udid;
    }
}
