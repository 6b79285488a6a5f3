/*
 * Refreshes the cached channel list in the background whenever this receiver's broadcast arrives.
 * onReceive starts a thread that requests combined video and user data through RequestManager, and
 * the response is handled on a second new thread. A body with code 0 and non-null data sets the
 * application's reload flags and updates FFTVApplication.vipDate. It also turns each channel into
 * a VideoConfig.Video1, caching each channel's labels and the channel object under a per-channel
 * key. The full array is then saved under "video_list_index" and the save time is stored.
 * getVideoCache separately turns VideoInfo records into Video objects and saves them under a
 * channel id.
 */
package com.cydetia.gztvvideo.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.VideoConfig;
import com.cydetia.gztvvideo.bean.VideoAndUserBean;
import com.cydetia.gztvvideo.common.InternalFileSaveUtil;
import com.cydetia.gztvvideo.model.video.Video;
import com.cydetia.gztvvideo.model.video.ry.Actor;
import com.cydetia.gztvvideo.model.video.ry.Recommend;
import com.cydetia.gztvvideo.model.video.ry.RecommendSearch;
import com.cydetia.gztvvideo.model.video.ry.User;
import com.cydetia.gztvvideo.model.video.ry.VideoChannel;
import com.cydetia.gztvvideo.model.video.ry.VideoChapter;
import com.cydetia.gztvvideo.model.video.ry.VideoInfo;
import com.cydetia.gztvvideo.network.RequestManager;
import com.cydetia.gztvvideo.utils.MD5Util;
import com.cydetia.gztvvideo.utils.ShareUitls;
import com.haohaohu.cachemanage.CacheUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * A BroadcastReceiver's onReceive runs on the app's main thread, so the request is started
     * from a new thread; the captured context is reused by the later file writes.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("AlarmReceiver", "Download Data" + new Date());
                getVideoList(context);
            }
        }).start();
    }

    private void getVideoList(Context context) {
        // The request is asynchronous; its result arrives later in onResponse or onFailure below.
        RequestManager.getInstance().getVideoAndUserInfoRequest(new Callback<VideoAndUserBean>() {
            @Override
            public void onResponse(Call<VideoAndUserBean> call, final Response<VideoAndUserBean> response) {
                // Parsing and file writes run on yet another thread, so they stay off whichever
                // thread Retrofit delivers the callback on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception thrown while converting or saving, including a bad
                        // end_time number, is caught at the bottom and only printed.
                        try {
                            VideoAndUserBean bean = response.body();
                            if (bean != null) {
                                // Only a body with code 0 and non-null data changes state; any
                                // other non-null body just reaches the end-of-download log.
                                if (bean.getCode() == 0) {
                                    if (bean.getData() != null) {
                                        // All six flags are set to true before anything is
                                        // rewritten, even if the channel list below turns out to
                                        // be null.
                                        FFTVApplication.isReloading = true;
                                        FFTVApplication.reload1 = true;
                                        FFTVApplication.reload2 = true;
                                        FFTVApplication.reload3 = true;
                                        FFTVApplication.reload4 = true;
                                        FFTVApplication.reload5 = true;
                                        if (bean.getData().getUser() != null) {
                                            // vipDate
                                            User user = bean.getData().getUser();
                                            // end_time is read as seconds and multiplied by 1000
                                            // into milliseconds, e.g. "1700000000" becomes
                                            // 1700000000000; null or empty resets vipDate to 0,
                                            // and a missing user leaves it as it was.
                                            if (user.getEnd_time() != null && !user.getEnd_time().equals("")) {
                                                FFTVApplication.vipDate = Long.parseLong(user.getEnd_time()) * 1000;
                                            } else {
                                                FFTVApplication.vipDate = 0;
                                            }
                                        }
                                        // With a null channel list nothing is saved and
                                        // video_cache_time keeps its old value.
                                        List<VideoChannel> channels = bean.getData().getVideolist();
                                        if (channels != null) {
                                            List<VideoConfig.Video1> videoList = new ArrayList<>();
                                            for (int i = 0; i < channels.size(); i++) {
                                                VideoChannel channel = channels.get(i);
                                                // labels starts as an empty array, so a channel
                                                // without labels passes an empty array, never null.
                                                VideoConfig.Video2[] labels = {};
                                                List<VideoConfig.Video2> video2List = new ArrayList<>();
                                                if (channel.getLabel() != null && !channel.getLabel().isEmpty()) {
                                                    // The key joins the channel id with page 1, e.g.
                                                    // channel id 5 gives
                                                    // "video_list_index_detail5_page_1", and the result
                                                    // is passed through MD5Util.MD5Encode.
                                                    String cacheKey = MD5Util.MD5Encode("video_list_index_detail"
                                                            + channel.getChannel_id() + "_page_" + 1, "");
                                                    // The same key holds the label list in the internal
                                                    // file store and the whole channel object in
                                                    // CacheUtil.
                                                    InternalFileSaveUtil.getInstance(context).put(cacheKey, (Serializable) channel.getLabel());
                                                    CacheUtil.put(cacheKey, channel);
                                                    for (int j = 0; j < channel.getLabel().size(); j++) {
                                                        Recommend recommend = channel.getLabel().get(j);
                                                        List<RecommendSearch> search = recommend.getSearch();
                                                        String query = "";
                                                        // Each search pair becomes "&field=value" and
                                                        // substring(1) drops the leading '&'. For example,
                                                        // pairs (area, US) and (year, 2020) give
                                                        // "area=US&year=2020"; an empty search list leaves
                                                        // the query as "".
                                                        if (search.size() > 0) {
                                                            StringBuilder sb = new StringBuilder();
                                                            for (RecommendSearch item : search) {
                                                                sb.append("&").append(item.getField()).append("=").append(item.getValue());
                                                            }
                                                            query = sb.substring(1);
                                                        }
                                                        // The recommend title is passed as both of the first
                                                        // two Video2 arguments.
                                                        video2List.add(new VideoConfig.Video2(recommend.getTitle(),
                                                                recommend.getTitle(),
                                                                query));
                                                    }
                                                    labels = video2List.toArray(new VideoConfig.Video2[video2List.size()]);
                                                }
                                                // Only the first channel gets true as the third
                                                // Video1 argument; every channel gets true as the
                                                // fourth.
                                                if (i == 0) {
                                                    videoList.add(new VideoConfig.Video1(channel.getChannel_id(),
                                                            channel.getChannel_name(), true, true, labels, channel.getBanner(), channel.getTags()));
                                                } else {
                                                    videoList.add(new VideoConfig.Video1(channel.getChannel_id(),
                                                            channel.getChannel_name(), false, true, labels, channel.getBanner(), channel.getTags()));
                                                }
                                            }
                                            // The saved array replaces any earlier
                                            // "video_list_index" entry, and the timestamp in
                                            // milliseconds is written only after that save
                                            // returns.
                                            InternalFileSaveUtil.getInstance(context).put("video_list_index",
                                                    videoList.toArray(new VideoConfig.Video1[videoList.size()]));
                                            ShareUitls.putLong(context, "video_cache_time", System.currentTimeMillis());
                                        }
                                    }
                                }
                                // Logged for any non-null body, whatever its code.
                                Log.d("AlarmReceiver", "Download Data End" + new Date());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            // On failure nothing is changed; the next alarm broadcast starts a fresh request.
            @Override
            public void onFailure(Call<VideoAndUserBean> call, Throwable t) {

            }
        });
    }

    /**
     * Converts each VideoInfo into a Video for page 1 and saves the list under channelId; a null
     * or empty mData writes nothing.
     */
    private void getVideoCache(Context context, String channelId, List<VideoInfo> mData) {
        List<Video> videoList = new ArrayList<>();
        if (mData != null && !mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                Video video = new Video();
                video.setCurrentPage(1);
                video.setTitle(mData.get(i).getVideo_name());
                video.setVideoId(mData.get(i).getVideo_id());
                video.setFlag(mData.get(i).getFlag());
                ArrayList<Video.Actor> actorlist = new ArrayList<>();
                ArrayList<Video.Director> directorsList = new ArrayList<>();
                // Type 1 entries become actors; every other type becomes a director.
                for (Actor actor : mData.get(i).getActors()) {
                    if (actor.getType() == 1) {
                        Video.Actor actorx = new Video.Actor();
                        actorx.setName(actor.getActor_name());
                        actorlist.add(actorx);
                    } else {
                        Video.Director directorx = new Video.Director();
                        directorx.setName(actor.getActor_name());
                        directorsList.add(directorx);
                    }
                }
                video.setActors(actorlist);
                video.setDirectors(directorsList);
                video.setTypeText(mData.get(i).getCategory());
                video.setDescription(mData.get(i).getIntro());
                video.setImageUrl(mData.get(i).getCover());
                video.setYear(mData.get(i).getYear());
                video.setArea(mData.get(i).getArea());
                video.setLanguage("");
                // Parts are set only when the chapter list is non-null; an empty list gives an
                // empty parts list.
                if (mData.get(i).getChapters() != null) {
                    ArrayList<Video.Part> parts = new ArrayList<>();
                    List<VideoChapter> chapters = mData.get(i).getChapters();
                    if (!chapters.isEmpty()) {
                        for (VideoChapter item : chapters) {
                            Iterator<Map.Entry<String, String>> iterator = item.getResource_url().entrySet().iterator();
                            // Only the first entry the resource_url map's iterator yields supplies
                            // the part URL, so which one is chosen depends on that map's iteration
                            // order.
                            Map.Entry<String, String> entry = iterator.next();
                            Video.Part part = new Video.Part();
                            part.setChapterId(item.getChapter_id());
                            part.setTitle(item.getTitle());
                            part.setUrl(entry.getValue());
                            part.setSourceList(item.getSourceList());
                            part.setDuration_time(item.getDuration_time());
                            part.setBegin_time(item.getBegin_time());
                            part.setEnd_time(item.getEnd_time());
                            parts.add(part);
                        }
                    }
                    video.setParts(parts);
                }
                videoList.add(video);
            }
            InternalFileSaveUtil.getInstance(context).put(channelId, videoList);
        }
    }
}
