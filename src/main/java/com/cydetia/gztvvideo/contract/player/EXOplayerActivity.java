/*
 * Full-screen TV player screen: it gets a video, its advert data and any saved history through a
 * sticky EventBus event, then plays the chosen episode in an AsControlPlayer set up with the Exo2
 * player manager. When the event has no episode list, the episodes are fetched over Retrofit and
 * only those with an http URL are kept; playback then starts from the saved chapter or from the
 * current index. D-pad keys and the adapter callbacks for episode, source, speed and screen ratio
 * drive the player view and its bottom function block, sharing state through static fields such as
 * currentPartPosition and isFunctionDisplay. When the screen is left by back or onStop, the
 * history is saved once, both to the server and to a local list on a background thread, and the
 * player is released.
 */
package com.cydetia.gztvvideo.contract.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.bean.DetailListBean;
import com.cydetia.gztvvideo.bean.WatchlogBean;
import com.cydetia.gztvvideo.common.InternalFileSaveUtil;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.contract.history.VideoHistory;
import com.cydetia.gztvvideo.contract.player.adapter.ChapterSourceAdapter;
import com.cydetia.gztvvideo.contract.player.adapter.EXOPlayIndexAdapter;
import com.cydetia.gztvvideo.contract.player.adapter.EXOPlayListAdapter;
import com.cydetia.gztvvideo.contract.player.adapter.ScreenAdapter;
import com.cydetia.gztvvideo.contract.player.adapter.SpeedAdapter;
import com.cydetia.gztvvideo.contract.vip.VipNewActivity;
import com.cydetia.gztvvideo.contract.vip.VipPayEvent;
import com.cydetia.gztvvideo.model.video.Video;
import com.cydetia.gztvvideo.model.video.ry.Advert;
import com.cydetia.gztvvideo.model.video.ry.AdvertData;
import com.cydetia.gztvvideo.model.video.ry.VideoChapter;
import com.cydetia.gztvvideo.network.RequestManager;
import com.cydetia.gztvvideo.ui.view.AsControlPlayer;
import com.cydetia.gztvvideo.utils.UserUtils;
import com.hrsptv.hrtvvideo.R;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * Gets the click and focus callbacks of the episode list, episode index, speed, source and
 * screen-ratio adapters, and forwards most of them to player_view.
 */
public class EXOplayerActivity extends BaseActivity implements EXOPlayListAdapter.OnPartClickListener, EXOPlayIndexAdapter.OnPartIndexFocusListener, SpeedAdapter.OnSpeedClickListener, ChapterSourceAdapter.OnSourceClickListener, ScreenAdapter.OnClickListener {

    /**
     * Index into mParts (the filtered episode list), not into the server's chapter list; because
     * it is static, it keeps its value from one instance of this screen to the next until an event
     * or a click sets it.
     */
    public static int currentPartPosition = 0;
    /**
     * Index into the current part's source list; onCreate, onResume and onEXOPlay reset it to 0,
     * and onPartClick also resets it when the new part has fewer sources.
     */
    public static int currentSourcePosition = 0;
    /**
     * This class only reads videoDuration and videoCurrentPosition, in saveHistory, where they
     * become the stored duration and the last played position.
     */
    public static int videoDuration;
    public static int videoCurrentPosition;
    /**
     * The value passed to player_view.toggleFunctionBlock is the one before the flip, so callers
     * that set this to true and then toggle end with it false.
     */
    public static boolean isFunctionDisplay = false;
    //选集显示：true 选集显示  false选集隐藏
    @BindView(R.id.player_view)
    AsControlPlayer player_view;
    private String videoUrl;
    private int videoId;//视频id
    private int chapterId;
    private String title = "";
    private String subTitle = "";
    private String picUrl = ""; //封面地址
    /**
     * Once true, saveHistory returns at once; onBackPressed and onStop both set it, so the history
     * saved on back is not written again by the onStop that follows, and this class never sets it
     * back to false.
     */
    private boolean isSave = false;
    /**
     * A list position picked in the screen adapter maps to the index handed to resolveTypeUI:
     * position 3 gives 6, position 4 gives -4.
     */
    private List<ScreenAdapter.Screen> screenTypeList = new ArrayList<>(Arrays.asList(
            new ScreenAdapter.Screen(0, "原始比例"),
            new ScreenAdapter.Screen(1, "16:9"),
            new ScreenAdapter.Screen(2, "4:3"),
            new ScreenAdapter.Screen(6, "18:9"),
            new ScreenAdapter.Screen(-4, "全屏拉伸"),
            new ScreenAdapter.Screen(4, "全屏裁减")
    ));
    private FirebaseAnalytics mFirebaseAnalytics;
    private VideoHistory mHistory;
    /**
     * Holds only parts that buildPlayablePart accepted, so its indexes can differ from the server
     * chapter indexes.
     */
    ArrayList<Video.Part> mParts = new ArrayList<>();
    private Video mVideo;
    @BindView(R.id.buffer_loading)
    View buffer_loading;
    @BindView(R.id.id_tv_loadingmsg)
    TextView id_tv_loadingmsg;
    /**
     * Cleared in onStop so that onResume rebuilds the player view after it was released; set again
     * by onCreate, onResume and each VideoPlayerEvent.
     */
    private boolean isPlay = false;
    @BindView(R.id.loading_view_root)
    View loadingViewRoot;
    @BindView(R.id.loading_text)
    TextView loadingText;
    /**
     * Taken from the event first; a successful getParts replaces it with the detail advert from
     * the server.
     */
    private AdvertData mAdvert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exoplayer);
        ButterKnife.bind(this);
        //注册事件
        EventBus.getDefault().register(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // currentPartPosition is left alone here because the incoming event sets it.
        currentSourcePosition = 0;
        isPlay = true;
        initView();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        id_tv_loadingmsg.setText("加载中...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onStop released the player, the view must be set up again before a new event or
        // episode can play.
        if (!isPlay) {
            currentSourcePosition = 0;
            isPlay = true;
            initView();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop unregisters, so coming back from the background needs this; onVideoDetailEvent
        // removes its sticky event, so registering again does not replay an old one.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs the same cleanup as the last branch of onBackPressed; after a back press isSave is
        // already true, so saveHistory does nothing here.
        isPlay = false;
        saveHistory();
        player_view.releaseCurrentPositionTimer();
        player_view.releaseTimerFalse();
        player_view.playerTimerRelease();
        releasePlayer();
        isSave = true;
        isPlay = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // May run after onStop or onBackPressed has already released the player, so release can be
        // called more than once on the same view.
        releasePlayer();
    }

    private void initView() {
        // PlayerFactory and GSYVideoType hold library-wide static settings, so this sets the
        // player manager and render type for every GSY player in the process, not just this view.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        GSYVideoType.setRenderType(GSYVideoType.SUFRACE);
        player_view.iniPlayer(player_view);
    }

    @Override
    public void onBackPressed() {
        try {
            // Back is handled in steps: first it closes an open function block (only when no
            // advert is playing), then a shown pause advert, and only then does it leave the
            // screen.
            if (!player_view.getPlayADStatus() && isFunctionDisplay) {
                toggleFunctionBlock();
            } else if (player_view.isShowPauseAdvert()) {
                player_view.closePauseAdvert();
            } else {
                saveHistory();
                player_view.releaseCurrentPositionTimer();
                player_view.releaseTimerFalse();
                player_view.playerTimerRelease();
                releasePlayer();
                isSave = true;
                isPlay = false;
                // The sticky event gives the screen below the episode index and history being
                // left, so it can still read them after this activity is gone.
                EventBus.getDefault().postSticky(new HideLoadingEvent(currentPartPosition, mHistory));
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                finish();
            }
        } catch (Exception e) {
            // If any cleanup step throws, the screen still closes.
            finish();
        }
    }


    /**
     * Sticky, so an event posted before this activity registers is still delivered when it does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onVideoDetailEvent(final VideoPlayerEvent event) {
        isPlay = true;
        //这里需要发送视频资料 还有播放集数列表
        mVideo = event.getVideo();
        mAdvert = event.getAdvertList();
        mHistory = event.getVideoHistory();
        title = event.getTitle();
        subTitle = event.getSubtitle();
        currentPartPosition = event.getPosition();
        // Falls back to the video stored in the history when the event has none.
        if (mVideo == null) {
            mVideo = mHistory.getVideo();
        }
        //移除EventBus中当前事件
        EventBus.getDefault().removeStickyEvent(event);
        //设置视频id
        int videoId = mVideo.getVideoId();
        int channel_id = mVideo.getChannel_id();
        // With no parts in the event, playback waits for getParts; otherwise the parts from the
        // event are used directly.
        if (mVideo != null && (mVideo.getParts() == null || mVideo.getParts().size() <= 0)) {
            getParts(videoId, channel_id);
        } else {
            //播放local
            mParts = mVideo.getParts();
            // Resume needs both a chapter id above 0 and a non-empty URL; the loop moves the index
            // to the matching chapter, and with no match it stays at the event position while the
            // history URL and last position are still played.
            if (mHistory != null && mHistory.getChapterId() > 0 && !TextUtils.isEmpty(mHistory.getUrl())) {
                for (int i = 0; i < mParts.size(); i++) {
                    if (mParts.get(i).getChapterId() == mHistory.getChapterId()) {
                        currentPartPosition = i;
                        break;
                    }
                }
                onEXOPlay(
                        mHistory.getUrl(),
                        mHistory.getVideoId(),
                        mHistory.getTitle(),
                        mHistory.getChapterId(),
                        mHistory.getSubTitle(),
                        currentPartPosition,
                        mHistory.getPicUrl(),
                        mHistory.getLastPosition());
            } else if (mParts != null && !mParts.isEmpty()) {
                // The history check inside tryStartPlayback has already failed at this point, so
                // it plays the part at currentPartPosition from the start.
                tryStartPlayback();
            } else {
                showNoPlayableToast();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Left/right work as a pair with onKeyDown: held keys step a rewind or fast-forward
            // there, and releasing the key here calls playerSeekto; while the function block is
            // shown, the keys go to player_view instead.
            case KeyEvent.KEYCODE_DPAD_LEFT://left
            case KeyEvent.KEYCODE_DPAD_RIGHT://right
                if (!isFunctionDisplay) {//未显示底部功能块时按左右键快进快退
                    // While an advert plays, the key is still consumed but nothing is seeked.
                    if (!player_view.getPlayADStatus())
                        player_view.playerSeekto();
                    return true;
                } else {
                    return player_view.keyEvent(keyCode);
                }
            case KeyEvent.KEYCODE_DPAD_UP://up
                // With the controller up and no function block, up is swallowed so it does not
                // reach the player view.
                if (player_view.isControllerVisible() && !isFunctionDisplay) {
                    return true;
                } else {
                    return player_view.keyEvent(keyCode);
                }
            case KeyEvent.KEYCODE_DPAD_DOWN://down
                if (!player_view.getPlayADStatus()) {
                    // Down opens the function block when the controller is showing; when the
                    // controller is hidden, it sets the flag to true, toggles it back to false,
                    // and shows the controller.
                    if (!isFunctionDisplay && player_view.isControllerVisible()) {
                        toggleFunctionBlock();
                    } else {
                        if (player_view.isControllerVisible()) {
                            return player_view.keyEvent(keyCode);
                        } else {
                            isFunctionDisplay = true;
                            toggleFunctionBlock();
                            player_view.showController();
                        }
                    }
                } else {
                    return player_view.keyEvent(keyCode);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // shortPress is set in onKeyDown on the first down event and cleared in
                // onKeyLongPress only when that long press is handled, so only a press that was
                // not taken as long gets here.
                if (shortPress) {
                    // 处理正常的按键监听事件
                    if (player_view.getPlayADStatus()) {
                        player_view.hideController();
                        goVIPPage();
                    } else {
                        if (!player_view.isControllerVisible()) {
                            isFunctionDisplay = true;
                            toggleFunctionBlock();
                            player_view.showController();
                            return true;
                        } else {
                            togglePlayAndPause();
                        }
                    }
                    return true;
                } else {
                    // The release that ends a handled long press is consumed, so it does not also
                    // toggle playback.
                    shortPress = false;
                    return true;
                }
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    private boolean shortPress = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key before the key is dispatched, including keys passed on to super.
        player_view.initCounter();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT://left 快退
                if (!isFunctionDisplay) {
                    if (!player_view.getPlayADStatus())
                        player_view.updateFastForward(AsControlPlayer.REWIND);
                    return true;
                } else {
                    return player_view.keyEvent(keyCode);
                }
            case KeyEvent.KEYCODE_DPAD_RIGHT://right 快进
                if (!isFunctionDisplay) {
                    if (!player_view.getPlayADStatus())
                        player_view.updateFastForward(AsControlPlayer.FASTFORWARD);
                    return true;
                } else {
                    return player_view.keyEvent(keyCode);
                }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    //长按事件触发需要startTracking()
                    event.startTracking();
                    // Auto-repeat events have a count above 0, so only the first press of a hold
                    // marks shortPress.
                    if (event.getRepeatCount() == 0) {
                        //先标记为短按，长按时在onKeyLongPress中清除，
                        //在onKeyUp中为true时按短按处理
                        shortPress = true;
                    }
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // A long press acts only while the pause advert is showing, where it opens the VIP
                // page; otherwise it goes to the default handling and shortPress stays set.
                if (player_view.isShowPauseAdvert()) {
                    shortPress = false;
                    goVIPPage();
                } else {
                    return super.onKeyLongPress(keyCode, event);
                }
                return true;
            default:
                return super.onKeyLongPress(keyCode, event);
        }
    }

    /**
     * 判断是否开始或暂停播放
     **/
    private void togglePlayAndPause() {
        // While the function block is open, confirm belongs to the block, so playback is not
        // toggled.
        if (!isFunctionDisplay) {
            player_view.togglePlayAndPause();
        }
    }


    /**
     * 底部功能块显示/隐藏
     **/
    private void toggleFunctionBlock() {
        // The player view gets the state before the flip, then the flag is flipped.
        player_view.toggleFunctionBlock(isFunctionDisplay);
        if (!isFunctionDisplay) {
            isFunctionDisplay = true;
        } else {
            isFunctionDisplay = false;
        }
    }


    @Override
    public void onSpeedClick(int position, String speedTitle) {
        // Only the title and selection in the view change here; applying the speed is left to
        // player_view.
        player_view.setSpeedTitle(speedTitle);
        player_view.setSpeedCurrentPosition(position);
    }

    @Override
    public void onChangeSourceClick(int position) {
        // The source index is set before changeSource and before reading the URL, since both use
        // the static value.
        player_view.releaseTimerFalse();
        EXOplayerActivity.currentSourcePosition = position;
        player_view.changeSource();
        // The URL comes from the current part's source list at the chosen index, and playback goes
        // through changePlay, so a source switch never plays a pre-roll advert.
        String url = mVideo.getParts().get(currentPartPosition).getSourceList().get(EXOplayerActivity.currentSourcePosition).getSource_url();
        changePlay(url, mVideo.getTitle() + mVideo.getParts().get(currentPartPosition).getTitle());
        player_view.setSourceTitle();
        player_view.setSourceCurrentPosition(EXOplayerActivity.currentSourcePosition);
    }

    @Override
    public void onScreenClick(int position, String screenTitle) {
        player_view.setScreenTitle(screenTitle);
        player_view.setScreenCurrentPosition(position);
        // A position past the list falls back to index 0, so an adapter longer than screenTypeList
        // still gets a valid render type.
        if (position < screenTypeList.size()) {
            player_view.resolveTypeUI(screenTypeList.get(position).getIndex());
        } else {
            player_view.resolveTypeUI(0);
        }
    }


    /**
     * 播放url，有片头广告时先播放广告
     **/
    public void changePlayAD(String url, String name) {
        try {
            Advert play_before = null;
            // A pre-roll advert plays only when mAdvert has a play_before entry with a non-empty
            // image; in every other case, including an exception, the URL plays directly.
            if (mAdvert != null) {
                play_before = mAdvert.getPlay_before();
            }
            if (play_before != null && !TextUtils.isEmpty(play_before.getAd_image())) {
                player_view.changePlayAd(url, name);
            } else {
                changePlay(url, name);
            }
        } catch (Exception e) {
            changePlay(url, name);
        }
    }

    /**
     * 播放url
     **/
    public void changePlay(String url, String name) {
        player_view.changePlay(url, name);
        // Every playback start through this method also logs an analytics event for the current
        // part.
        saveEvent();
    }

    /**
     * 请求视频列表
     **/
    private void getParts(int videoId, int channelId) {
        try {
            Callback<DetailListBean> listener = new Callback<DetailListBean>() {
                @Override
                public void onResponse(Call<DetailListBean> call, Response<DetailListBean> response) {
                    // The response can arrive after the user has left, so the view is not touched
                    // then.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    } else {
                        DetailListBean playlistBean = response.body();
                        if (playlistBean != null) {
                            // Codes other than the login-check error and 0, and a null body, end
                            // here with no toast and no playback.
                            if (playlistBean.getCode() == FFTVApplication.EC_LOGIN_CHECK_ERROR){
                                FFTVApplication.showLoginCheckError(EXOplayerActivity.this,playlistBean.getMsg());
                            }else if (playlistBean.getCode() == 0) {
                                if (playlistBean.getData() != null) {
                                    mAdvert = playlistBean.getData().getDetailadvert();
                                    List<VideoChapter> videoChapterList = playlistBean.getData().getChapters();
                                    // 清空原列表
                                    if (mParts == null) {
                                        mParts = new ArrayList<>();
                                    } else {
                                        mParts.clear();
                                    }
                                    if (!videoChapterList.isEmpty()) {
                                        for (int i = 0; i < videoChapterList.size(); i++) {
                                            VideoChapter item = videoChapterList.get(i);
                                            Video.Part part = buildPlayablePart(item);
                                            if (part != null) {
                                                mParts.add(part);
                                                // The index is counted in mParts, not in the chapter
                                                // list: chapters A (no http URL), B and C with C
                                                // saved in history give mParts [B, C] and position
                                                // 1.
                                                if (mHistory != null && mHistory.getChapterId() == item.getChapter_id()) {
                                                    currentPartPosition = mParts.size() - 1;
                                                }
                                            }
                                        }
                                        // An empty chapter list leaves mVideo's parts as they
                                        // were.
                                        mVideo.setParts(mParts);
                                    }
                                    if (isFinishing() || isDestroyed()) {
                                        return;
                                    }
                                    tryStartPlayback();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<DetailListBean> call, Throwable t) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // A network failure shows the no-source toast; an exception while building the
                    // request is swallowed with no message.
                    showNoPlayableToast();
                }
            };
            RequestManager.getInstance().getDetailRequest(listener, videoId, channelId);
        } catch (Exception e) {
        }
    }

    private void showNoPlayableToast() {
        Toast.makeText(this, getString(R.string.live_source1), Toast.LENGTH_SHORT).show();
    }

    private Video.Part buildPlayablePart(VideoChapter chapter) {
        // Chapters with no resource map, or an empty one, are dropped.
        if (chapter == null || chapter.getResource_url() == null || chapter.getResource_url().isEmpty()) {
            return null;
        }
        for (Map.Entry<String, String> entry : chapter.getResource_url().entrySet()) {
            // The first entry, in the map's iteration order, whose value starts with http (which
            // also matches https) becomes the part's URL; the part also copies the source list and
            // the begin, end and duration times.
            if (!TextUtils.isEmpty(entry.getValue()) && entry.getValue().startsWith("http")) {
                Video.Part part = new Video.Part();
                part.setChapterId(chapter.getChapter_id());
                part.setTitle(chapter.getTitle());
                part.setUrl(entry.getValue());
                part.setSourceList(chapter.getSourceList());
                part.setDuration_time(chapter.getDuration_time());
                part.setBegin_time(chapter.getBegin_time());
                part.setEnd_time(chapter.getEnd_time());
                return part;
            }
        }
        return null;
    }

    private void tryStartPlayback() {
        // A saved chapter with a URL always wins and resumes at the saved position with the
        // current index.
        if (mHistory != null && mHistory.getChapterId() > 0 && !TextUtils.isEmpty(mHistory.getUrl())) {
            onEXOPlay(
                    mHistory.getUrl(),
                    mHistory.getVideoId(),
                    mHistory.getTitle(),
                    mHistory.getChapterId(),
                    mHistory.getSubTitle(),
                    currentPartPosition,
                    mHistory.getPicUrl(),
                    mHistory.getLastPosition());
            return;
        }
        // With no usable history, the part at currentPartPosition plays from the start, shown by
        // -1, as long as the index is in range and the part has a URL.
        if (mParts != null && !mParts.isEmpty() && currentPartPosition >= 0 && currentPartPosition < mParts.size()) {
            Video.Part part = mParts.get(currentPartPosition);
            if (part != null && !TextUtils.isEmpty(part.getUrl())) {
                onEXOPlay(
                        part.getUrl(),
                        mVideo.getVideoId(),
                        mVideo.getTitle(),
                        part.getChapterId(),
                        part.getTitle(),
                        currentPartPosition,
                        mVideo.getImageUrl(),
                        -1);
                return;
            }
        }
        showNoPlayableToast();
    }

    /**
     * 开始播放
     **/
    private void onEXOPlay(String videoUrl, int videoId, String title, int chapterId, String subTitle, int currentPartPosition, String picUrl, int lastPosition) {
        if (TextUtils.isEmpty(videoUrl)) {
            showNoPlayableToast();
            return;
        }
        this.videoUrl = videoUrl;
        this.videoId = videoId;
        this.title = title;
        this.chapterId = chapterId;
        this.subTitle = subTitle;
        if (currentPartPosition >= 0) {
            EXOplayerActivity.currentPartPosition = currentPartPosition;
        }
        this.picUrl = picUrl;
        currentSourcePosition = 0;
        // Always passes the last position and chapter; when parts exist, the two-argument setData
        // and newController are called as well.
        player_view.setData(mVideo, mAdvert,lastPosition,chapterId);
        if (mVideo.getParts() != null && mVideo.getParts().size() > 0) {
            player_view.setData(mVideo, mAdvert);
            player_view.newController(player_view, true);
        }
        // The display name joins title and subTitle with no separator: "Show" and "Ep 2" give
        // "ShowEp 2".
        changePlayAD(this.videoUrl, this.title + this.subTitle);
    }

    /**
     * 释放EXO播放器
     **/
    private void releasePlayer() {
        if (player_view != null) {
            player_view.release();
        }
    }


    /**
     * 上报观看记录统计事件
     **/
    private void saveEvent() {
        try {
            if (mVideo != null) {
                // The chapter id and chapter title come from the current part, while the video id
                // and video name come from the fields set by onEXOPlay.
                int chapterId = mVideo.getParts().get(currentPartPosition).getChapterId();
                String title = mVideo.getParts().get(currentPartPosition).getTitle();
                Bundle bundle = new Bundle();
                bundle.putString("udid", UserUtils.getUUID(this));
                bundle.putInt("history_video_id", videoId);
                bundle.putString("history_video_name", this.title);
                bundle.putInt("history_chapter_id", chapterId);
                bundle.putString("history_chapter_name", title);
                // The event name holds both ids, for example video id 12 and chapter 345 give
                // video_history_12_345; any exception, such as an index out of range, drops the
                // event without notice.
                mFirebaseAnalytics.logEvent("video_history_" + this.videoId + "_" + chapterId, bundle);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 保存播放历史
     **/
    private void saveHistory() {
        if (isSave) {
            return;
        }
        // Saves only when the current index points to an existing, non-null part.
        if (mVideo != null && mVideo.getParts() != null && mVideo.getParts().size() > currentPartPosition && currentPartPosition >= 0 && mVideo.getParts().get(currentPartPosition) != null) {
            if (mHistory == null) {
                mHistory = new VideoHistory();
            }
            //已看长度视频
            if (videoCurrentPosition > (int) (videoDuration * 0.99)) {
                mHistory.setLastPosition((int) (videoDuration * 0.99));
            } else {
                mHistory.setLastPosition(videoCurrentPosition);
            }
            mHistory.setVideoId(videoId);//视频id
            mHistory.setTitle(title);
            mHistory.setChapterId(mVideo.getParts().get(currentPartPosition).getChapterId());
            mHistory.setSubTitle(mVideo.getParts().get(currentPartPosition).getTitle());
            mHistory.setUrl(mVideo.getParts().get(currentPartPosition).getUrl());//当前播放的链接
            mHistory.setDuration(videoDuration);//总长度
            mHistory.setPicUrl(picUrl);
            // The server record is sent before the local write and does not wait for it.
            this.addWatchlog(mHistory);
            // The thread works on a copy and a saved title, so later changes to mHistory or title
            // on the main thread do not change what gets written; the application context is used
            // so the thread holds no reference to the activity.
            final VideoHistory historySnapshot = copyVideoHistory(mHistory);
            final String titleSnapshot = this.title;
            final Context appContext = getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LinkedList<VideoHistory> videoHistories = (LinkedList<VideoHistory>) InternalFileSaveUtil.getInstance(appContext).get("video_history");
                        if (videoHistories == null) {
                            videoHistories = new LinkedList<>();
                        }
                        // The newest entry goes to the front; the loop then removes only the first
                        // older entry with the same title, so each video appears once, whichever
                        // episode was saved.
                        videoHistories.add(0, historySnapshot);
                        // 避免重复记录
                        if (videoHistories.size() > 1) {
                            for (int i = 1; i < videoHistories.size(); i++) {
                                if (videoHistories.get(i).getTitle() != null
                                        && titleSnapshot != null
                                        && videoHistories.get(i).getTitle().equals(titleSnapshot)) {
                                    videoHistories.remove(i);
                                    break;
                                }
                            }
                        }
                        //最多100条记录
                        if (videoHistories.size() > 100) {
                            videoHistories.remove(videoHistories.size() - 1);
                        }
                        InternalFileSaveUtil.getInstance(appContext).put("video_history", videoHistories);
                    } catch (Exception e) {
                        Log.e("HRTV_LOG", "saveHistory disk write failed", e);
                    }
                }
            }, "save-video-history").start();
        }
    }

    private VideoHistory copyVideoHistory(VideoHistory source) {
        VideoHistory copy = new VideoHistory();
        // A null source gives an empty history rather than null.
        if (source == null) {
            return copy;
        }
        copy.setVideoId(source.getVideoId());
        copy.setTitle(source.getTitle());
        copy.setChapterId(source.getChapterId());
        copy.setSubTitle(source.getSubTitle());
        copy.setUrl(source.getUrl());
        copy.setLastPosition(source.getLastPosition());
        copy.setDuration(source.getDuration());
        copy.setPicUrl(source.getPicUrl());
        return copy;
    }

    private void addWatchlog(VideoHistory videoHistory) {
        Callback<WatchlogBean> addListener = new Callback<WatchlogBean>() {
            @Override
            public void onResponse(Call<WatchlogBean> call, Response<WatchlogBean> response) {
                WatchlogBean watchlogBean = response.body();
                if (watchlogBean != null) {
                    if (watchlogBean.getCode() == 0) {
                        // The server answer is only logged when it refuses; a network failure is
                        // ignored.
                        if (!watchlogBean.getData()) {
                            Log.e("HRTV_LOG", "Failed to add history");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WatchlogBean> call, Throwable t) {
            }
        };
        RequestManager.getInstance().getAddWatchlogRequest(addListener, videoHistory.getVideoId(), videoHistory.getChapterId(), videoHistory.getLastPosition(), videoHistory.getDuration());
    }


    @Override
    public void onPartClick(int position) {
        // While the function block is closed, a click works like confirm: it shows the controller,
        // or toggles playback when the controller is already showing.
        if (!isFunctionDisplay) {
            if (!player_view.isControllerVisible()) {
                isFunctionDisplay = true;
                toggleFunctionBlock();
                player_view.showController();
            } else {
                togglePlayAndPause();
            }
            return;
        }
        // Clicking the episode that is already playing only shows a toast.
        if (EXOplayerActivity.currentPartPosition == position) {
            Toast.makeText(EXOplayerActivity.this, "您正在收看当前影片", Toast.LENGTH_SHORT).show();
            return;
        }
        player_view.releaseTimerFalse();
        player_view.clearResumeForNewEpisode();
        String url;
        // The source index is kept across episodes when the new part has that many sources: with
        // index 2 and a part with 2 sources, the part URL is used instead and the index becomes 0.
        if (mVideo.getParts().get(position).getSourceList().size() > currentSourcePosition) {
            url = mVideo.getParts().get(position).getSourceList().get(currentSourcePosition).getSource_url();
        } else {
            url = mVideo.getParts().get(position).getUrl();
            currentSourcePosition = 0;
        }
        String name = mVideo.getTitle() + mVideo.getParts().get(position).getTitle();
        // The static index is set before the player view updates, since the calls after it read
        // it.
        EXOplayerActivity.currentPartPosition = position;
        player_view.setEpisodeTitle();
        player_view.setEpisodeCurrentPosition(EXOplayerActivity.currentPartPosition);
        player_view.onPartClick(EXOplayerActivity.currentPartPosition);
        // Unlike a source change, a new episode goes through changePlayAD, so a pre-roll advert
        // can play.
        changePlayAD(url, name);
    }

    @Override
    public void onPartFocus(int position) {

        // onPartFocus and onPartIndexFocus only pass the focused position on to player_view.
        player_view.onPartFocus(position);
    }

    @Override
    public void onPartIndexFocus(int position) {
        player_view.onPartIndexFocus(position);
    }

    public void goVIPPage() {
        // The VIP page hands this state back in a VideoPlayerEvent when its back restores the
        // player; onStop fills the history with the part and position being left.
        if (mHistory == null) {
            mHistory = new VideoHistory();
        }
        // Posted as sticky so that VipNewActivity can still read it after this activity has
        // finished.
        EventBus.getDefault().postSticky(new VipPayEvent(mVideo, mHistory, mAdvert, title, subTitle, currentPartPosition));
        Intent intent = new Intent(this, VipNewActivity.class);
        intent.putExtra("fromPage", "fromPlayerRequest");
        startActivity(intent);
        // Finishing here runs onStop, which saves the history and releases the player before the
        // VIP page takes over.
        finish();
    }

}
