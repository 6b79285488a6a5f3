package com.cydetia.gztvvideo.model.video.ry;

import com.cydetia.gztvvideo.bean.TvLiveNewBean;

import java.util.List;

/**
 * A live channel as kept in the favourites and the watch log (Gson JSON in SharedPreferences):
 * its group (video_id, video_name), the channel (chapter_id, chapter_name) and its sources.
 */
public class LiveVideo {

    private String video_id;
    private String video_name;
    private String chapter_id;
    private String chapter_name;
    private List<TvLiveNewBean.DataBean.SubBean.ResourceList> resource;

    public LiveVideo(String videoId, String videoName, String chapterId, String chapterName,
                     List<TvLiveNewBean.DataBean.SubBean.ResourceList> resource) {
        this.video_id = videoId;
        this.video_name = videoName;
        this.chapter_id = chapterId;
        this.chapter_name = chapterName;
        this.resource = resource;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getChapter_id() {
        return chapter_id;
    }
}
