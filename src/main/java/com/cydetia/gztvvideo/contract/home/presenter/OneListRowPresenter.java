/*
 * Row presenter that styles each row's header and grid and sends item clicks to a screen chosen by
 * item type. A Banner opens the player with a Video built by translateVideos, or shows a download
 * dialog. A Category goes to the context as OnCategoryClickListener. A Video opens the player. A
 * VideoChannel opens the screening list. A live bean saves history and opens the live page.
 * Screens are started before their sticky EventBus event is posted. isFastClick shares one
 * timestamp across all instances to drop repeated player launches within a second.
 */
package com.cydetia.gztvvideo.contract.home.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.common.UiNew;
import com.cydetia.gztvvideo.contract.detail.VideoDetailEvent;
import com.cydetia.gztvvideo.contract.list.VideoScreenActivity;
import com.cydetia.gztvvideo.contract.list.VideoScreenEvent;
import com.cydetia.gztvvideo.contract.player.EXOPlayerASActivity;
import com.cydetia.gztvvideo.model.video.Video;
import com.cydetia.gztvvideo.model.video.ry.Actor;
import com.cydetia.gztvvideo.model.video.ry.Banner;
import com.cydetia.gztvvideo.model.video.ry.Category;
import com.cydetia.gztvvideo.model.video.ry.VideoChannel;
import com.cydetia.gztvvideo.model.video.ry.VideoChapter;
import com.cydetia.gztvvideo.model.video.ry.VideoInfo;
import com.cydetia.gztvvideo.ui.dialog.DownLoadDialog;
import com.cydetia.gztvvideo.utils.ImageUtil;
import com.cydetia.gztvvideo.utils.ShareUitls;
import com.hrsptv.hrtvvideo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OneListRowPresenter extends BaseListRowPresenter {

    /**
     * Static, so the one-second window covers clicks on every instance. Its initial 0 means the
     * first call is never counted as fast.
     */
    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Taken from the click context on the first Category click and reused afterwards. That context
     * must implement OnCategoryClickListener, or the cast throws ClassCastException.
     */
    private OnCategoryClickListener mListener;

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
        ListRowPresenter.ViewHolder listholder = (ListRowPresenter.ViewHolder) holder;
        listholder.getGridView().setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM);
        TextView headerView = (TextView) listholder.getHeaderViewHolder().view.findViewById(R.id.row_header);
        // setTextSize(float) reads its argument as scaled pixels, so the pixel dimension goes
        // through ImageUtil.px2dip first rather than being passed raw.
        headerView.setTextSize(ImageUtil.px2dip(headerView.getContext(), headerView.getContext().getResources().getDimension(R.dimen.x15)));
        headerView.setTypeface(Typeface.DEFAULT_BOLD);
        headerView.setPadding(headerView.getContext().getResources().getDimensionPixelSize(R.dimen.x5), headerView.getContext().getResources().getDimensionPixelSize(R.dimen.x2), 0, 0);
        // Runs for every row holder initialized, and each call replaces this presenter's listener
        // with an equivalent one.
        setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
                // The casts to Activity and OnCategoryClickListener below require this grid view's
                // context to be of those types.
                Context context = ((ListRowPresenter.ViewHolder) rowViewHolder).getGridView().getContext();
                if (item instanceof Banner) {
                    Banner banner = (Banner) item;
                    // Action 1 opens the player with a converted Video. Action 5 shows a 358 by
                    // 409 dp dialog built from the banner's title, stitle and content. Any other
                    // action value does nothing.
                    if (banner.getAction() == 1) {
                        Video video = translateVideos(banner);
                        startVideoDetailActivity(context, video);
                    } else if (banner.getAction() == 5) {
                        int width = ImageUtil.dp2px(context, 358);
                        int height = ImageUtil.dp2px(context, 409);
                        DownLoadDialog downLoadDialog = new DownLoadDialog((Activity) context, width, height, banner.getTitle(), banner.getStitle(), banner.getContent());
                        downLoadDialog.show();
                    }
                } else if (item instanceof Category) {
                    if (mListener == null) {
                        mListener = (OnCategoryClickListener) context;
                    }
                    mListener.OnCategoryClick((Category) item);
                } else if (item instanceof Video) {
                    startVideoDetailActivity(context, (Video) item);
                } else if (item instanceof VideoChannel){
                    // The screen is started first and the event posted after it. Sticky posting
                    // keeps the event, which carries the channel name in both fields, for a
                    // subscriber that registers later.
                    Intent intent1 = new Intent(context, VideoScreenActivity.class);
                    context.startActivity(intent1);
                    String title_name = ((VideoChannel) item).getChannel_name();
                    EventBus.getDefault().postSticky(new VideoScreenEvent(title_name, title_name));

                }else if (item instanceof TvLiveNewBean.DataBean){
                    // Stores the clicked live item's id and an empty chapter id before opening the
                    // live page.
                    ShareUitls.putLiveHistory(context,"live_history_video_id", ((TvLiveNewBean.DataBean) item).getId());
                    ShareUitls.putLiveHistory(context,"live_history_chapter_id","");
                    UiNew.goLivePage(context, "live_channel_nav");
                }
            }
        });
    }

    /**
     * Returns true when called less than 1000 ms after the previous call, and every call updates
     * the timestamp. For example, calls at T, T+800 and T+1700 give false, true, true, because 800
     * and 900 are both under 1000.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean flag = time - lastClickTime < MIN_CLICK_DELAY_TIME;
        lastClickTime = time;
        return flag;
    }

    /**
     * Drops the launch when isFastClick reports a call within the last second. Otherwise it starts
     * the player and posts the Video as a sticky VideoDetailEvent.
     */
    public void startVideoDetailActivity(Context context, Video video) {
        if (isFastClick()) {
            return;
        }
        Intent intent = new Intent(context, EXOPlayerASActivity.class);
        context.startActivity(intent);
        EventBus.getDefault().postSticky(new VideoDetailEvent(video));
    }

    /**
     * Any exception is caught and printed, so the returned Video can be partly filled: steps
     * before the failure keep their values and later fields stay at their defaults. For example, a
     * null actor list stops the copy after play times.
     */
    public Video translateVideos(Banner cover) {
        Video detail = new Video();
        try {
            VideoInfo videoInfo = cover.getVideo();
            detail.setPageCount(0);
            detail.setPageItemNum(0);
            detail.setTitle(videoInfo.getVideo_name());
            detail.setVideoId(videoInfo.getVideo_id());
            detail.setScore(videoInfo.getScore());
            detail.setChannel_id(videoInfo.getChannel_id());
            detail.setChannel_name(videoInfo.getChannel_name());
            detail.setPlay_limit_tv_str(videoInfo.getPlay_limit_tv_str());
            detail.setPlay_limit_tv(videoInfo.getPlay_limit_tv());
            detail.setTotal_price(videoInfo.getTotal_price());
            // The flag prefers the info's own flag, then its score, then an empty string.
            if (!TextUtils.isEmpty(videoInfo.getFlag())) {
                detail.setFlag(videoInfo.getFlag());
            } else if (!TextUtils.isEmpty(videoInfo.getScore())) {
                detail.setFlag(videoInfo.getScore());
            } else {
                detail.setFlag("");
            }
            if(!TextUtils.isEmpty(videoInfo.getCategory())){
                detail.setCategory(videoInfo.getCategory());
            }
            if (!TextUtils.isEmpty(videoInfo.getPlay_times())) {
                // Strips both label prefixes wherever they occur; neither contains a regex
                // metacharacter, so replaceAll matches them literally.
                String playTimes = videoInfo.getPlay_times().replaceAll("播放:", "");
                playTimes = playTimes.replaceAll("热度:", "");
                detail.setPlay_times(playTimes);
            }
            List<Video.Actor> actors = new ArrayList<>();
            List<Video.Director> directors = new ArrayList<>();
            for (Actor actor : videoInfo.getActors()) {
                // Type 1 entries become actors; every other type value becomes a director.
                if (actor.getType() == 1) {
                    Video.Actor temp = new Video.Actor();
                    temp.setName(actor.getActor_name());
                    actors.add(temp);
                } else {
                    Video.Director temp = new Video.Director();
                    temp.setName(actor.getActor_name());
                    directors.add(temp);
                }
            }
            detail.setActors(actors);
            detail.setDirectors(directors);
            detail.setTypeText(videoInfo.getCategory());
            detail.setDescription(videoInfo.getIntro());
            detail.setImageUrl(videoInfo.getCover());
            detail.setBannerImageUrl(cover.getImage());
            detail.setYear(videoInfo.getYear());
            detail.setArea(videoInfo.getArea());
            detail.setLanguage("");

            // A null chapter list leaves parts unset, while an empty list sets an empty parts
            // list.
            if (videoInfo.getChapters() != null) {
                List<Video.Part> videoPart = new ArrayList<>();
                List<VideoChapter> videoChapters = videoInfo.getChapters();
                if (!videoChapters.isEmpty()) {
                    Video.Part temp;
                    for (VideoChapter chapter : videoChapters) {
                        Iterator<Map.Entry<String, String>> iterator = chapter.getResource_url().entrySet().iterator();
                        // Uses the first entry of each chapter's resource_url map as the part URL,
                        // so the map's iteration order decides which URL is used. An empty map
                        // makes next() throw NoSuchElementException, which the outer catch
                        // absorbs, and parts then stay unset.
                        Map.Entry<String, String> entry = iterator.next();
                        temp = new Video.Part();
                        temp.setChapterId(chapter.getChapter_id());
                        temp.setTitle(chapter.getTitle());
                        temp.setUrl(entry.getValue());
                        temp.setSourceList(chapter.getSourceList());
                        temp.setDuration_time(chapter.getDuration_time());
                        temp.setBegin_time(chapter.getBegin_time());
                        temp.setEnd_time(chapter.getEnd_time());
                        videoPart.add(temp);
                    }
                }
                detail.setParts(videoPart);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * The Category click branch casts the row grid's context to this interface and calls it with
     * the clicked Category.
     */
    public interface OnCategoryClickListener {
        void OnCategoryClick(Category category);
    }

}
