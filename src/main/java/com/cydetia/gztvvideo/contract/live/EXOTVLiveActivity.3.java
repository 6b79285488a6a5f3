package com.cydetia.gztvvideo.contract.live;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecList;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.VideoConfig;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.model.Model;
import com.cydetia.gztvvideo.model.video.ry.Advert;
import com.cydetia.gztvvideo.network.RequestManager;
import com.cydetia.gztvvideo.ui.view.EmptyControlVideo;
import com.cydetia.gztvvideo.utils.ShareUitls;
import com.hrsptv.hrtvvideo.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class EXOTVLiveActivity extends BaseActivity implements TitleAdapter.OnClickListener, SourceAdapter.OnClickListener, SubTitleAdapter.OnClickListener, ProgramAdapter.OnProgramListener, WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener {

    @BindView(R.id.surface_play)
    EmptyControlVideo surface_play;
    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.bottom_tv_box)
    RelativeLayout bottom_tv_box;
    @BindView(R.id.live_bottom_alert_text)
    TextView live_bottom_alert_text;
    @BindView(R.id.live_empty_cover)
    ImageView live_empty_cover;
    @BindView(R.id.tv_live_menu_box)
    RelativeLayout tv_live_menu_box;
    @BindView(R.id.ad_title)
    TextView ad_title;

    private TvLiveNewBean mData;
    private List<TvLiveNewBean.DataBean> mTVList;
    private ArrayList<String> mTitleList = new ArrayList<>();
    private ArrayList<ArrayList<TvLiveNewBean.DataBean.SubBean>> mSubTitleList = new ArrayList<>();//频道分类集合
    private TimerTask mSpeedTask;
    private Handler mHandler;
    private Runnable mRunnable;
    private List<VideoOptionModel> videoOptionList;

    private int currentTitlePosition = 0;//一级位置
    private int currentPosition = 0;//二级位置
    private int currentSourcePosition = 0;//播放源位置

    private String currentSubTilte = "";//当前二级标题

    private boolean isBuffering = false;
    private boolean isLookBack = false;//是否回看

    private boolean boxMenuReady = false;
    private boolean pendingShowTvMenu = false;
    private int tunedTitlePosition = -1;

    private final Map<String, ChannelPlaySnapshot> sessionResumeMap = new HashMap<>();
    private boolean vodForceFromStart = false;
    private int vodUrlFallbackStep = 0;
    private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> screenTypeList = new ArrayList<>();

    private Advert mAdvert;
    private String currentUrl = "";
    private String adNextPlayUrl = "";
    private boolean isPlayAd = false;
    private Map<String, String> mHeadData = new HashMap<String, String>();
    private boolean adBuffering;
    private int adShowTimes;

    private boolean liveCoverActive = false;
    private int emptyCoverLoadToken = 0;
    private boolean emptyCoverFallbackActive = false;

    private long sourceSwitchDeadline;

    private void getLiveListAndPlay() {
        // Marks the menu as not ready until the new list arrives, and drops any menu request
        // queued for the old one.
        boxMenuReady = false;
        pendingShowTvMenu = false;
        progress.setVisibility(View.VISIBLE);
        RequestManager.getInstance().getTVLiveBoxRequest(new retrofit2.Callback<TvLiveNewBean>() {
            @Override
            public void onResponse(Call<TvLiveNewBean> call, Response<TvLiveNewBean> response) {
                if (!response.isSuccessful()) return;
                TvLiveNewBean bean = response.body();
                if (bean == null) {
                    return;
                }
                // A login-check code shows the server message and keeps the data already loaded.
                if (bean.getCode() == FFTVApplication.EC_LOGIN_CHECK_ERROR) {
                    FFTVApplication.showLoginCheckError(EXOTVLiveActivity.this, bean.getMsg());
                    return;
                }
                mData = bean;
                if (mData.getData() != null) {
                    mTVList = mData.getData().getTvlist();

                    //获取广告-START
                    if (null != mTVList) {
                        int tv_id = mTVList.size();
                    }
                    if (mData.getData().getLiveadvert() != null
                            && mData.getData().getLiveadvert().getLive_before() != null) {
                        if (!TextUtils.isEmpty(mData.getData().getLiveadvert().getLive_before().getAd_image())) {
                            // The advert is replaced only when its image is non-empty. Otherwise
                            // mAdvert keeps its earlier value.
                            mAdvert = mData.getData().getLiveadvert().getLive_before();
                        }
                    }
                    //获取广告-END
                }

                //初始化默认播放频道start
                currentTitlePosition = 0;
                currentPosition = 0;
                currentSourcePosition = 0;
                mTitleList = new ArrayList<>();
                mSubTitleList = new ArrayList<>();
                // The positions and the resume and fallback state all index the old list, so they
                // are reset before the new list is used.
                sessionResumeMap.clear();
                vodUrlFallbackStep = 0;
                vodForceFromStart = false;
                if (null != mTVList && mTVList.size() > 0) {
                    //初始化一级频道
                    //获取本地频道历史（video_id/chapter_id） start
                    String videoId = ShareUitls.getLiveHistory(EXOTVLiveActivity.this, "live_history_video_id", "");
                    String chapterId = ShareUitls.getLiveHistory(EXOTVLiveActivity.this, "live_history_chapter_id", "");
                    videoId = getVideoid(videoId, chapterId);
                    //获取本地频道历史 end
                    refreshTitlelist(videoId, chapterId);
                    onBoxMenuReady();

                    getFavorite();
                    // Any current stream is released before playback restarts on the new list.
                    releasePlayer();
                    beginPlayAfterBoxListReady();
                }
            }

            @Override
            public void onFailure(Call<TvLiveNewBean> call, Throwable t) {
                progress.setVisibility(View.GONE);
                if (t != null) {
                    Log.w("TvLiveDebug", "tv-live-box failure", t);
                }
                Toast.makeText(EXOTVLiveActivity.this, "频道列表加载失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    // 判断是否支持265解码
    private boolean isH265DecoderSupport() {
        // Matches codec names that contain both "decoder" and "hevc", such as
        // "c2.android.hevc.decoder". The match is case-sensitive.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            String codecName = MediaCodecList.getCodecInfoAt(i).getName();
            if (codecName.contains("decoder") && codecName.contains("hevc")) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param url:播放真实地址
     *             功能：(1)判断是否需要播放广告(2)广告播完播放真实地址
     */
    private void playAD(String url, boolean isLimit) {
        hideRun();
        adBuffering = false;
        releaseADTimer();

        // Reset first so that a channel without an ad keeps no countdown from the previous one.
        adShowTimes = 0;
        stopADTitleTimer();
        ad_title.setVisibility(View.GONE);

        // An ad plays only when ad_type is "mp4" and ad_image is non-empty. ad_image is the media
        // URL handed to the player, and the real URL waits in adNextPlayUrl.
        if (null != mAdvert && !TextUtils.isEmpty(mAdvert.getAd_image())
                && mAdvert.getAd_type().equals("mp4")) {//播放广告
            this.hideLiveEmptyCover();  // 播放广告前取消空白直播封面
            isPlayAd = true;
            adShowTimes = mAdvert.getAd_time();
            adNextPlayUrl = url;
            if (null != mHandler && null != mRunnable) {
                mHandler.removeCallbacks(mRunnable);
            }
            if (null != bottom_tv_box) {
                bottom_tv_box.setVisibility(View.INVISIBLE);
            }

            // Ads always play through Exo2PlayerManager. The manager and render type change only
            // when another manager is set, but the player is released in both branches before
            // setUp.
            if (!(PlayerFactory.getPlayManager() instanceof Exo2PlayerManager)) {
                releasePlayer();
                PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                GSYVideoType.setRenderType(1);
            } else {
                releasePlayer();
            }

            surface_play.setMapHeadData(mHeadData);
            surface_play.setUp(mAdvert.getAd_image(), false, mAdvert.getAd_title());
            surface_play.setNeedOrientationUtils(false);
            surface_play.startPlayLogic();

        } else {
            // 无广告时，直接播放真实地址
            markChannelTuneStarted(currentTitlePosition, currentPosition);
            prepareVodStateForCurrentSub();
            play(resolvePlayUrl(url));
            bottomTVBoxShow();
            // A live channel with no resources gets no showRun.
            if (!isCurrentLiveEmptyResource()){
                showRun();
            }
        }
    }

    private void play(String url) {
        play(url, true);
    }

    private void play(String url, boolean showLoadingImg) {
        logPlayUrl(url);

        // An empty URL never reaches the player. A VOD channel goes to the URL fallback path, and
        // a live channel shows the empty cover with the bottom box.
        if (TextUtils.isEmpty(url)) {
            if (isCurrentSubVod()) {
                handleVodEmptyUrlFallback(showLoadingImg);
            } else {
                isPlayAd = false;
                ad_title.setVisibility(View.GONE);
                showLiveEmptyCover();
                bottomTVBoxShow();
            }
            return;
        }

        hideLiveEmptyCover();
        if (isCurrentSubVod()) {
            // A usable VOD URL was found, so the next empty URL starts the fallback from the first
            // step again.
            vodUrlFallbackStep = 0;
        }
        markChannelTuneStarted(currentTitlePosition, currentPosition);
        if (!isLookBack) {
            applyPlayerManagerForCurrentSub();
            updatePlayerSwitchMenuVisibility();
        }

        // Read the flag before clearing it. When an ad has just finished, the bottom box it hid is
        // shown again.
        boolean isPlayIngAd = isPlayAd;
        isPlayAd = false;
        ad_title.setVisibility(View.GONE);
        if (isPlayIngAd)
            bottomTVBoxShow();
        // With showLoadingImg false, the progress view keeps its current state.
        if (showLoadingImg && progress.getVisibility() != View.VISIBLE) {
            progress.setVisibility(View.VISIBLE);
        }

        currentUrl = url;
        currentSubTilte = mTVList.get(currentTitlePosition).getSub().get(currentPosition).getTitle();
        String playUrl = url.substring(url.indexOf("://") + 3);
        playUrl = playUrl.indexOf("?from=") > 0 ? playUrl.substring(0, playUrl.indexOf("?from=")) : playUrl;

        Model.getData().setLastPlayUrl(this, playUrl);
        String displayLaterName = "直播";
        // Every index is bounds-checked, and the name falls back to "直播" when the position is
        // outside the sub-title list.
        if (currentTitlePosition >= 0 && mSubTitleList != null && mSubTitleList.size() > currentTitlePosition
                && currentPosition >= 0 && mSubTitleList.get(currentTitlePosition) != null
                && mSubTitleList.get(currentTitlePosition).size() > currentPosition) {
            displayLaterName = mSubTitleList.get(currentTitlePosition).get(currentPosition).getTitle();
        }
        Model.getData().setLastPlayName(this, displayLaterName);

        if (url.indexOf("http") > 0 && url.endsWith(".m3u8")) {
            VideoOptionModel option = new VideoOptionModel(4, "iformat", "hls");
            videoOptionList.add(option);
        }
        // The decoder preference defaults to 0 when unset. Category 4 holds ijkplayer player
        // options, and mediacodec is switched on for AUTO and MEDIACODEC.
        if (ShareUitls.getUsingMediaCodec(EXOTVLiveActivity.this, "decoder", 0) == VideoConfig.DECODER.AUTO
                || ShareUitls.getUsingMediaCodec(EXOTVLiveActivity.this, "decoder", 0) == VideoConfig.DECODER.MEDIACODEC) {
            VideoOptionModel videoOptionModel = new VideoOptionModel(4, "mediacodec", 1);
            videoOptionList.add(videoOptionModel);

            VideoOptionModel videoOptionModel1 = new VideoOptionModel(4, "mediacodec-auto-rotate", 1);
            videoOptionList.add(videoOptionModel1);

            VideoOptionModel videoOptionModel2 = new VideoOptionModel(4, "mediacodec-handle-resolution-change", 1);
            videoOptionList.add(videoOptionModel2);
        } else {
            VideoOptionModel videoOptionModel = new VideoOptionModel(4, "mediacodec", 0);
            videoOptionList.add(videoOptionModel);
        }
        GSYVideoManager.instance().setOptionModelList(videoOptionList);

        // AUTO turns hardware decoding on only when an HEVC decoder exists. AVCODEC and any
        // unknown value use software decoding.
        if (ShareUitls.getUsingMediaCodec
                (EXOTVLiveActivity.this, "decoder", 0) == VideoConfig.DECODER.AUTO) {
            if (isH265DecoderSupport()) {
                GSYVideoType.enableMediaCodec();
                GSYVideoType.enableMediaCodecTexture();
            } else {
                GSYVideoType.disableMediaCodec();
                GSYVideoType.disableMediaCodecTexture();
            }
        } else if (ShareUitls.getUsingMediaCodec
                (EXOTVLiveActivity.this, "decoder", 0) == VideoConfig.DECODER.MEDIACODEC) {
            GSYVideoType.enableMediaCodec();
            GSYVideoType.enableMediaCodecTexture();
        } else if (ShareUitls.getUsingMediaCodec
                (EXOTVLiveActivity.this, "decoder", 0) == VideoConfig.DECODER.AVCODEC) {
            GSYVideoType.disableMediaCodec();
            GSYVideoType.disableMediaCodecTexture();
        } else {
            GSYVideoType.disableMediaCodec();
            GSYVideoType.disableMediaCodecTexture();
        }

        //开始播放
        surface_play.setMapHeadData(mHeadData);
        applyVodStartSeekIfNeeded();
        applySavedScreenType();
        surface_play.setUp(url, false, displayLaterName);
        surface_play.setNeedOrientationUtils(false);
        surface_play.startPlayLogic();
        beginLiveSourceSwitchDeadline();

        saveEvent();

        getFavorite();
    }

    /**
     * The VOD timers are stopped before the player is released, so they do not tick against a
     * released player.
     */
    private void releasePlayer() {
        stopVodEndSkipTimer();
        stopVodPositionTick();
        if (null != surface_play)
            surface_play.release();
    }

    /**
     * A VOD channel never counts as empty. A live channel is empty when it has zero play
     * resources.
     */
    private boolean isCurrentLiveEmptyResource() {
        if (isCurrentSubVod()) {
            return false;
        }
        return getCurrentPlayResourceCount() <= 0;
    }

    private void applySavedScreenType() {
        if (surface_play == null || screenTypeList == null || screenTypeList.isEmpty()) {
            return;
        }
        // An out-of-range saved position falls back to 0. A resource_id that is not an integer
        // falls back to type 0.
        int pos = ShareUitls.getInt(this, "live_screen_type_pos", 0);
        if (pos < 0 || pos >= screenTypeList.size()) {
            pos = 0;
        }
        try {
            surface_play.resolveTypeUI(Integer.parseInt(screenTypeList.get(pos).getResource_id()));
        } catch (Exception e) {
            surface_play.resolveTypeUI(0);
        }
    }

    /**
     * First looks for the cover of the category that holds the canonical sub_id, skipping id
     * "999". It then falls back to the current category's cover, and returns null when neither
     * exists.
     */
    private String resolveCurrentHorizontalCover() {
        TvLiveNewBean.DataBean.SubBean canonical = getCanonicalSubBean();
        if (mTVList != null && canonical != null && !TextUtils.isEmpty(canonical.getSub_id())) {
            for (TvLiveNewBean.DataBean item : mTVList) {
                if (item == null || "999".equals(item.getId()) || item.getSub() == null) {
                    continue;
                }
                for (TvLiveNewBean.DataBean.SubBean sub : item.getSub()) {
                    if (sub != null && canonical.getSub_id().equals(sub.getSub_id())) {
                        return item.getHorizontal_cover();
                    }
                }
            }
        }
        if (mTVList != null && currentTitlePosition >= 0 && currentTitlePosition < mTVList.size()) {
            TvLiveNewBean.DataBean item = mTVList.get(currentTitlePosition);
            return item != null ? item.getHorizontal_cover() : null;
        }
        return null;
    }

    private void showLiveEmptyCover() {
        liveCoverActive = true;
        releaseTimer();
        isBuffering = false;
        // Zero clears the source-switch deadline while the cover is up. play() sets it again
        // through beginLiveSourceSwitchDeadline.
        sourceSwitchDeadline = 0;
        hideRun();
        if (null != live_bottom_alert_text) {
            live_bottom_alert_text.setVisibility(View.GONE);
        }
        if (null != tv_live_menu_box) {
            tv_live_menu_box.setVisibility(View.GONE);
        }
        // The old stream is released so that nothing keeps playing behind the cover.
        releasePlayer();
        // 地址缺失视作该频道成功响应
        if (tunedTitlePosition < 0) {
            markChannelTuneStarted(currentTitlePosition, currentPosition);
        }
        markChannelPlayStarted();
        syncLocalLiveHistoryFromCurrent();
        if (null == live_empty_cover) {
            showEmptyCoverFallbackLoading();
            getFavorite();
            return;
        }
        live_empty_cover.setVisibility(View.VISIBLE);
        // Each cover load takes a fresh token. hideLiveEmptyCover also bumps the counter, so a
        // Glide result that arrives after the cover was hidden or replaced sees a mismatch and is
        // dropped.
        final int token = ++emptyCoverLoadToken;
        String coverUrl = resolveCurrentHorizontalCover();
        if (!isUsableCoverUrl(coverUrl)) {
            Glide.with(this).clear(live_empty_cover);
            live_empty_cover.setImageDrawable(null);
            showEmptyCoverFallbackLoading();
            getFavorite();
            return;
        }
        // 封面下载期间启用中央 progress 作为兜底
        showEmptyCoverFallbackLoading();
        Glide.with(this)
                .load(coverUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean b) {
                        // This is a stale or inactive request, so the views are left alone.
                        // Returning false lets Glide carry on with its usual handling of the
                        // target.
                        if (token != emptyCoverLoadToken || !liveCoverActive) {
                            return false;
                        }
                        live_empty_cover.setImageDrawable(null);
                        showEmptyCoverFallbackLoading();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean b) {
                        if (token != emptyCoverLoadToken || !liveCoverActive) {
                            return false;
                        }
                        // The cover image arrived, so the fallback spinner is no longer needed. On
                        // failure the spinner stays up instead.
                        emptyCoverFallbackActive = false;
                        if (null != progress) {
                            progress.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into(live_empty_cover);
        getFavorite();
    }

    private boolean isUsableCoverUrl(String coverUrl) {
        if (TextUtils.isEmpty(coverUrl)) {
            return false;
        }
        String trimmed = coverUrl.trim();
        return trimmed.startsWith("http://") || trimmed.startsWith("https://");
    }

    /**
     * Marks the spinner as standing in for the cover and stops the run display while it shows.
     */
    private void showEmptyCoverFallbackLoading() {
        emptyCoverFallbackActive = true;
        hideRun();
        if (null != progress) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void hideLiveEmptyCover() {
        liveCoverActive = false;
        emptyCoverFallbackActive = false;
        // Bumping the token here makes any cover request still in flight ignore its own result.
        emptyCoverLoadToken++;
        if (null != live_empty_cover) {
            try {
                // Glide.with throws for a destroyed activity. The error is swallowed so the view
                // is still hidden and emptied.
                Glide.with(this).clear(live_empty_cover);
            } catch (Exception ignored) {
            }
            live_empty_cover.setVisibility(View.GONE);
            live_empty_cover.setImageDrawable(null);
        }
    }

    protected Timer speedTimer;

    private void startSpeedTimer() {
        try {
            // A cancelled Timer cannot schedule again. releaseSpeedTimer nulls it, so the next
            // start builds a new one.
            if (speedTimer == null) {
                speedTimer = new Timer();
            }
            mSpeedTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            };
            // Runs at once, then every 1000 ms.
            speedTimer.schedule(mSpeedTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化速度显式方法
     */
    private String formatedSpeed(long bytes, long elapsed_milli) {
        // A zero or negative interval would divide by zero or give a negative rate, so it reports
        // "0 B/s".
        if (elapsed_milli <= 0) {
            return "0 B/s";
        }

        if (bytes <= 0) {
            return "0 B/s";
        }

        // Decimal units, 1000 not 1024. For example, 1,500,000 bytes in 1000 ms gives "1.50 MB/s",
        // and 2048 bytes in 500 ms gives 4096 B/s, shown as "4.1 KB/s".
        float bytes_per_sec = ((float) bytes) * 1000.f / elapsed_milli;
        if (bytes_per_sec >= 1000 * 1000) {
            return String.format(Locale.US, "%.2f MB/s", ((float) bytes_per_sec) / 1000 / 1000);
        } else if (bytes_per_sec >= 1000) {
            return String.format(Locale.US, "%.1f KB/s", ((float) bytes_per_sec) / 1000);
        } else {
            return String.format(Locale.US, "%d B/s", (long) bytes_per_sec);
        }
    }

    /**
     * Both timer and task are cancelled and nulled, so a later start creates fresh ones.
     */
    private void releaseSpeedTimer() {
        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer = null;
        }
        if (mSpeedTask != null) {
            mSpeedTask.cancel();
            mSpeedTask = null;
        }
    }

}
