package com.cydetia.gztvvideo.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.VideoConfig;
import com.cydetia.gztvvideo.common.GlideApp;
import com.cydetia.gztvvideo.contract.player.EXOplayerActivity;
import com.cydetia.gztvvideo.contract.player.adapter.ChapterSourceAdapter;
import com.cydetia.gztvvideo.contract.player.adapter.EXOPlayIndexAdapter;
import com.cydetia.gztvvideo.contract.player.adapter.EXOPlayListAdapter;
import com.cydetia.gztvvideo.contract.player.adapter.ScreenAdapter;
import com.cydetia.gztvvideo.contract.player.adapter.SpeedAdapter;
import com.cydetia.gztvvideo.model.Model;
import com.cydetia.gztvvideo.model.video.Video;
import com.cydetia.gztvvideo.model.video.ry.Advert;
import com.cydetia.gztvvideo.model.video.ry.AdvertData;
import com.hrsptv.hrtvvideo.R;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class AsControlPlayer extends StandardGSYVideoPlayer{

    private boolean isEnd = false;//是否最后一集结束

    private int currentBeginTime = 0;//当前集数开始时间

    private int currentEndTime = 0;//当前结束时间

    private boolean showToast = true;

    private boolean isSeeking = false;
    Context mContext;

    private final android.os.Handler positionHandler = new android.os.Handler(Looper.getMainLooper());
    private Runnable positionTickRunnable;
    private boolean skipTipShown = false;
    private int changePlayToken = 0;
    private Runnable pendingChangePlayRunnable;
    private long continuePosition; // 换源播放续播位置（毫秒）
    private boolean isBuffering = false;
    private boolean skipIntroForResume = false;

    private String adNextPlayUrl = "";
    private String adNextPlayTitle = "";
    private boolean isPlayAd = false;

    //布局界面
    RelativeLayout controller_box;//整个显示界面（控制按钮）
    ImageButton exo_play;//暂停
    ImageButton exo_pause;//开始（播放）
    LinearLayout controller_block;//底部控制
    RelativeLayout function_block;//浮动控制
    View buffer_loading;//缓冲
    TextView id_tv_loadingmsg;//缓冲提示
    TextView current_episode_text;//正在播放/下一集
    TextView current_speed_text;
    TextView current_screen_text;//屏幕比例
    TextView current_source_text;
    RecyclerView episode_recycler_view;
    RecyclerView episode_group_recycler_view;
    RelativeLayout episode_recycler_view_box;
    RecyclerView source_recycler_view;
    RecyclerView speed_recycler_view;
    RecyclerView screen_recycler_view;
    TextView recycler_view_title;//列表标题
    LinearLayout common_function_episode;
    View common_function_source;
    View common_function_speed;
    View common_function_screen;
    TextView common_episode_title;
    TextView common_episode_text;
    ImageView common_episode_arrow;
    TextView common_source_title;
    TextView common_source_text;
    ImageView common_source_arrow;
    TextView common_speed_title;
    TextView common_speed_text;
    ImageView common_speed_arrow;
    TextView common_screen_title;
    TextView common_screen_text;
    ImageView common_screen_arrow;
    View controller_block_progress;//进度条

    TextView ad_title;//广告剩余时长
    RelativeLayout pause_advert_box;//暂停广告
    ImageView pause_advert_img;//暂停广告

    LinearLayout end_box;
    TextView end_text;

    //音画菜单按键的标识：
    public static final int PAGE_EPISODE = 0;       //选播页面
    public static final int PAGE_SOURCE = 1;        //换源页面
    public static final int PAGE_SPEED = 2;         //倍速页面
    public static final int PAGE_SCREEN = 3;        //画面页面

    /**
     * The two arrays are parallel, so functions[i] labels speedList[i]. Their length and order
     * must stay the same.
     */
    private static final String[] functions = {"0.5倍", "0.75倍", "1.0倍", "1.25倍", "1.5倍", "2.0倍"};// 电影支持的倍速功能
    private static final float[] speedList = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};// 电影支持的倍速列表
    /**
     * This is an index into speedList, and it is static so all instances share it. Index 2 is
     * 1.0f.
     */
    public static int mCurrentSpeed = 2;
    public static int mScreenIndex;
    private ChapterSourceAdapter sourceAdapter;
    private SpeedAdapter speedAdapter;
    private ScreenAdapter screenAdapter;
    private EXOPlayListAdapter episodeAdapter;
    private EXOPlayIndexAdapter episodeIndexAdapter;
    public static final int REWIND = 2;
    public static final int FASTFORWARD = 1;
    private Video mVideo;
    private AdvertData mAdvertList;

    private int lastPosition; // 上次播放位置
    private int historyChapterId; // 历史播放章节ID

    private Timer mTimer;
    private TimerTask mTimerTask;

    protected Timer timer;
    private TimerTask adShowTask;
    protected Timer adShowTimer;
    private TimerTask adTimerTask;
    protected Timer adTimer;



    private List<ScreenAdapter.Screen> screenTypeList = new ArrayList<>(Arrays.asList(
            new ScreenAdapter.Screen(0,"原始比例"),//默认比例
            new ScreenAdapter.Screen(1,"16:9"),
            new ScreenAdapter.Screen(2,"4:3")
            ,new ScreenAdapter.Screen(6,"18:9")
            ,new ScreenAdapter.Screen(-4,"全屏拉伸")
            ,new ScreenAdapter.Screen(4,"全屏裁减")
    ));



    private int mCurrentCost = 0;
    private int maxBufferingDuration = FFTVApplication.PLAYER_CHANGE_SOURCE_TIMER;

    private long sourceSwitchDeadline = 0; // 换源时间戳，>0记录截止时间，0表示不换源
    public int hideCountdown = 10;   //控制栏自动隐藏倒计时（秒）
    private int seekTime = 0;    //快进后退时间
    private int seekTimeInterval = 5000;     //快进后退间隔
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isFullPlayer()) { // 如果播放器是全屏播放器
                switch (msg.what) {
                    // Steps only move the preview progress and time. playerSeekto performs the
                    // real seek and resets seekTime.
                    case FASTFORWARD:
                        seekTime += seekTimeInterval; // 累加seekTime
                        stopProgressTimer();// 停止当前进度条计时器
                        if (isSeeking) { // 如果正在seek
                            setProgress(getSeekToTime());// 设置进度条位置
                            isSeeking = false;
                        }
                        break;
                    case REWIND:
                        seekTime -= seekTimeInterval; // 减去seekTime 播放器累积左右移动时间
                        stopProgressTimer();// 停止当前进度条计时器
                        if (isSeeking) { // 如果正在seek
                            setProgress(getSeekToTime());// 设置进度条位置
                            isSeeking = false;
                        }
                        break;
                }
            }
        }
    };

    public AsControlPlayer(Context context) {
        super(context);
        mContext = context;
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        iniView(player);
    }

    public AsControlPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        iniView(player);
    }

    public AsControlPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        mContext = context;
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        iniView(player);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        //布局
        controller_box = (RelativeLayout)findViewById(R.id.controller_box);
        mProgressBar =  findViewById(R.id.exo_seekbar);
        mCurrentTimeTextView =  findViewById(R.id.exo_position);
        mTotalTimeTextView =  findViewById(R.id.exo_duration);
        exo_play = (ImageButton)findViewById(R.id.exo_play);
        exo_pause = (ImageButton)findViewById(R.id.exo_pause);
        buffer_loading = findViewById(R.id.buffer_loading);
        id_tv_loadingmsg = (TextView)findViewById(R.id.id_tv_loadingmsg);

        common_function_episode = (LinearLayout) findViewById(R.id.common_function_episode);
        common_episode_title = (TextView)findViewById(R.id.common_episode_title);
        common_episode_text = (TextView)findViewById(R.id.common_episode_text);
        common_episode_arrow = (ImageView)findViewById(R.id.common_episode_arrow);
        common_function_source = (View) findViewById(R.id.common_function_source);
        common_source_title = (TextView)findViewById(R.id.common_source_title);
        common_source_text = (TextView)findViewById(R.id.common_source_text);
        common_source_arrow = (ImageView)findViewById(R.id.common_source_arrow);
        common_function_speed = (View)findViewById(R.id.common_function_speed);
        common_speed_title = (TextView)findViewById(R.id.common_speed_title);
        common_speed_text = (TextView)findViewById(R.id.common_speed_text);
        common_speed_arrow = (ImageView)findViewById(R.id.common_speed_arrow);
        common_function_screen = (View)findViewById(R.id.common_function_screen);
        common_screen_title = (TextView)findViewById(R.id.common_screen_title);
        common_screen_text = (TextView)findViewById(R.id.common_screen_text);
        common_screen_arrow = (ImageView)findViewById(R.id.common_screen_arrow);

        controller_block = (LinearLayout)findViewById(R.id.controller_block);
        controller_block_progress = (View) findViewById(R.id.controller_block_progress);
        function_block = (RelativeLayout)findViewById(R.id.function_block);

        current_episode_text = (TextView)findViewById(R.id.current_episode_text);
        current_speed_text = (TextView)findViewById(R.id.current_speed_text);
        current_screen_text = (TextView)findViewById(R.id.current_screen_text);
        current_source_text = (TextView)findViewById(R.id.current_source_text);

        recycler_view_title= (TextView)findViewById(R.id.recycler_view_title);
        episode_recycler_view = (RecyclerView)findViewById(R.id.episode_recycler_view);
        episode_group_recycler_view = (RecyclerView)findViewById(R.id.episode_group_recycler_view);
        episode_recycler_view_box = (RelativeLayout)findViewById(R.id.episode_recycler_view_box);
        source_recycler_view = (RecyclerView)findViewById(R.id.source_recycler_view);
        speed_recycler_view = (RecyclerView)findViewById(R.id.speed_recycler_view);
        screen_recycler_view = (RecyclerView)findViewById(R.id.screen_recycler_view);

        ad_title = (TextView)findViewById(R.id.ad_title);
        pause_advert_box = (RelativeLayout)findViewById(R.id.pause_advert_box);
        pause_advert_img = (ImageView)findViewById(R.id.pause_advert_img);

        end_box = (LinearLayout)findViewById(R.id.end_box);
        end_text = (TextView)findViewById(R.id.end_text);

    }


    //按键事件
    public boolean keyEvent(int keyCode) {
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        // While an ad plays, every key passed here is consumed.
        if(getPlayADStatus()){
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT :// 左键
                if(isFullPlayer()) {
                    LinearLayoutManager layoutManager = null;
                    // 判断哪个RecyclerView当前获得焦点
                    if (player.episode_recycler_view.hasFocus()) {
                        layoutManager = (LinearLayoutManager) player.episode_recycler_view.getLayoutManager();
                    } else if (player.source_recycler_view.hasFocus()) {
                        layoutManager = (LinearLayoutManager) player.source_recycler_view.getLayoutManager();
                    } else if (player.speed_recycler_view.hasFocus()) {
                        layoutManager = (LinearLayoutManager) player.speed_recycler_view.getLayoutManager();
                    } else if (player.screen_recycler_view.hasFocus()) {
                        layoutManager = (LinearLayoutManager) player.screen_recycler_view.getLayoutManager();
                    }else if(player.episode_group_recycler_view.hasFocus()) {
                        layoutManager = (LinearLayoutManager) player.episode_group_recycler_view.getLayoutManager();
                    }

                    // LEFT is consumed on the first item of the focused list, so focus stays in
                    // the list instead of leaving it.
                    if (layoutManager != null) {
                        // 找出当前获得焦点的项目位置
                        View focusedChild = layoutManager.getFocusedChild();
                        if (focusedChild != null) {
                            // 检查焦点视图是否是子项中的第一个，如果是，则拦截按键
                            int focusedChildPosition = layoutManager.getPosition(focusedChild);

                            // 如果是第一个项目，则拦截按键事件
                            if (focusedChildPosition == 0) {
                                return true; // 拦截事件
                            }
                        }
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT :// 右键
                if(isFullPlayer()) {
                    LinearLayoutManager layoutManager = null;
                    // 判断哪个RecyclerView当前获得焦点
                    if (player.episode_recycler_view.hasFocus()) {
                        layoutManager = (LinearLayoutManager) player.episode_recycler_view.getLayoutManager();
                    } else if (player.source_recycler_view.hasFocus()) {
                        layoutManager = (LinearLayoutManager) player.source_recycler_view.getLayoutManager();
                    } else if (player.speed_recycler_view.hasFocus()) {
                        layoutManager = (LinearLayoutManager) player.speed_recycler_view.getLayoutManager();
                    } else if (player.screen_recycler_view.hasFocus()) {
                        layoutManager = (LinearLayoutManager) player.screen_recycler_view.getLayoutManager();
                    }else if(player.episode_group_recycler_view.hasFocus()) {
                        layoutManager = (LinearLayoutManager) player.episode_group_recycler_view.getLayoutManager();
                    }

                    // 获取当前获得焦点的RecyclerView的适配器及其项目数量
                    if (layoutManager != null) {
                        int itemCount = layoutManager.getItemCount();

                        // 找出当前获得焦点的项目位置
                        View focusedChild = layoutManager.getFocusedChild();
                        if (focusedChild != null) {
                            // 检查焦点视图是否是子项中的最后一个，如果是，则拦截按键
                            int focusedChildPosition = layoutManager.getPosition(focusedChild);

                            // 如果是最后一个项目，则拦截按键事件
                            if (focusedChildPosition == itemCount - 1) {
                                return true; // 拦截事件
                            }
                        }
                    }
                }
                break;
        }

        return false;
    }



    //设置播放ui视频信息
    public void setData(Video video,AdvertData advertList){
        this.mVideo = video;
        this.mAdvertList = advertList;
        initPauseAdvert();
    }

    public void setData(Video video, AdvertData advertList,int lastPosition, int historyChapterId){
        this.mVideo = video;
        this.lastPosition = lastPosition; // 设置上次播放位置
        this.historyChapterId = historyChapterId; // 设置历史播放章节ID
        this.mAdvertList = advertList;
        initPauseAdvert();
    }

    private void initPauseAdvert(){
        if(mAdvertList != null && mAdvertList.getPause() != null && !TextUtils.isEmpty(mAdvertList.getPause().getAd_image())) {
            GlideApp.with(this).load(mAdvertList.getPause().getAd_image()).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // A failed pause image drops the pause ad, so the PAUSE state no longer shows
                    // an empty box.
                    if (mAdvertList != null && mAdvertList.getPause() != null) {
                        mAdvertList.setPause(null);
                    }
                    pause_advert_box.setVisibility(GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(pause_advert_img);
        }
    }

    //初始化播放器
    private void iniView(AsControlPlayer player) {
        if(player != null) {
            player.controller_box.setVisibility(GONE);
            player.mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        //只让拖动事件可以走下去
                        stopProgressTimer();
                        releaseShowControllerTimer();
                        player.controller_box.setVisibility(View.VISIBLE);
                        long duration = player.getDuration();
                        // Progress is treated as a 0–100 scale. For example, 25 on a 3600000 ms
                        // video seeks to 900000 ms.
                        long newPosition = (progress * duration) / 100L;
                        mCurrentTimeTextView.setText(CommonUtil.stringForTime(newPosition));
                        player.seekTo(newPosition);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            player.id_tv_loadingmsg.setText("加载中...");
        }

        player.setViewShowState(mBottomContainer,GONE);
        player.setViewShowState(mTopContainer,GONE);
        player.setViewShowState(mLockScreen,GONE);
        player.setViewShowState(mLoadingProgressBar,GONE);
        player.setViewShowState(mTopContainer,GONE);
        player.setViewShowState(mThumbImageView,GONE);
        player.setViewShowState(mBottomProgressBar,VISIBLE);
        player.setViewShowState(mStartButton,GONE);
        player.setViewShowState(mFullscreenButton,GONE);
        player.setViewShowState(mBackButton,GONE);

        player.setViewShowState(mProgressBar,VISIBLE);
        player.setViewShowState(mCurrentTimeTextView,VISIBLE);
        player.setViewShowState(mTotalTimeTextView,VISIBLE);
    }


    //初始化播放器内容
    public void iniPlayer(AsControlPlayer player) {
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        player.resolveTypeUI(0);
        player.setGSYStateUiListener(new GSYStateUiListener() {
            @Override
            public void onStateChanged(int state) {
                switch (state) {
                    case CURRENT_STATE_PREPAREING:    //准备中
                        if(player.buffer_loading.getVisibility() != View.VISIBLE) {
                            player.end_box.setVisibility(GONE);
                            player.pause_advert_box.setVisibility(GONE);
                            player.buffer_loading.setVisibility(View.VISIBLE);
                        }
                        break;
                    case CURRENT_STATE_PLAYING:  //开始播放
                        player.pause_advert_box.setVisibility(GONE);
                        player.end_box.setVisibility(GONE);
                        player.exo_play.setVisibility(GONE);
                        player.exo_pause.setVisibility(VISIBLE);
                        if(isPlayAd) {
                            adBuffering = false;
                            if(player.buffer_loading.getVisibility() == View.VISIBLE) {
                                player.buffer_loading.setVisibility(GONE);
                            }
                            startADTitleTimer(player);
                        }else{


                            isBuffering = false;
                            releaseTimer();
                        stopADTitleTimer();
                        if(player.buffer_loading.getVisibility() == View.VISIBLE){
                            player.buffer_loading.setVisibility(GONE);
                            //获取总时长
                            EXOplayerActivity.videoDuration = (int) player.getDuration() / 1000; // 获取视频的总时长
                            // 根据总时长设置视频seek的单位时间
                            seekTimeInterval = (int) player.getDuration() / 100;

                        }


                        // lastPosition is in seconds. It only applies when the history chapter is
                        // the part now playing, and it is cleared after first use so the next
                        // episode starts from its own beginning.
                        if(lastPosition > 0 && isHistoryChapterMatchCurrent()) {
                            Toast.makeText(mContext, "正在跳转至历史播放位置", Toast.LENGTH_LONG).show();
                            // 将进度调整到上次播放位置
                            player.seekTo(lastPosition * 1000); // seekTo参数单位是毫秒
                            // 手动清除，防止影响下一集
                            currentBeginTime = 0;
                            skipIntroForResume = false;
                            // showToast false hides the buffering toast this seek is likely to
                            // trigger. The BUFFERING_START handler sets it back to true.
                            showToast = false;
                            lastPosition = 0;
                            historyChapterId = 0;
                        }else{
                            // 上次播放位置无效，重置状态防止污染下一集
                            lastPosition = 0;
                            historyChapterId = 0;
                            // After a source switch the player already starts at the resume point,
                            // so the intro jump is skipped once and the flag is cleared.
                            if (skipIntroForResume) {
                                currentBeginTime = 0;
                                skipIntroForResume = false;
                            } else if (Model.getData().getChapterPass(mContext) && currentBeginTime > 0) {
                                Toast.makeText(mContext, "正在跳过片头位置", Toast.LENGTH_LONG).show();
                                player.seekTo(currentBeginTime * 1000); // seekTo参数单位是毫秒
                                currentBeginTime = 0;
                                showToast = false;
                            }
                        }

                        try {
                            startCurrentPositionTick(player);
                        } catch (Exception e) {
                            player.release();
                            e.printStackTrace();
                        }
                        getCurrentSpeed(player);
                    }
                        break;
                    case CURRENT_STATE_PAUSE:  //暂停
                        if(mAdvertList != null && mAdvertList.getPause() != null && !TextUtils.isEmpty(mAdvertList.getPause().getAd_image())) {
                            player.pause_advert_box.setVisibility(VISIBLE);
                        }
                        break;
                    case CURRENT_STATE_ERROR:  //播放错误
                        if(isPlayAd) {
                            // When the ad fails to play, the queued episode starts on the first ad
                            // timer tick.
                            adBuffering = true;
                            autoChangePlayVideo(player,true);
                        }else{
                            if (player.buffer_loading.getVisibility() != View.VISIBLE) {
                                player.end_box.setVisibility(GONE);
                                player.pause_advert_box.setVisibility(GONE);
                                player.buffer_loading.setVisibility(View.VISIBLE);
                            }
                            isBuffering = true;
                            autoChangeSource(player);
                        }
                        break;
                    case CURRENT_STATE_AUTO_COMPLETE:  //结束
                        if(isPlayAd) {
                            stopADTitleTimer();
                            // The ad finished, so the queued episode starts and the countdown
                            // label follows the new non-ad state.
                            changePlay(adNextPlayUrl,adNextPlayTitle);
                            showAdTimeView(player);
                        }else{
                        EXOplayerActivity exoPlayerActivity = (EXOplayerActivity)mContext;
                        if(mVideo != null && mVideo.getParts() != null){
                            // The last part finished. The end notice is shown, isEnd makes seek
                            // keys do nothing, and nothing new is started. changePlay and
                            // changePlayAd clear isEnd again.
                            if(EXOplayerActivity.currentPartPosition >= 0 && mVideo.getParts().size() == EXOplayerActivity.currentPartPosition +1) {
                                player.end_text.setText("【" + mVideo.getTitle() + "】已播放完");
                                player.end_box.setVisibility(View.VISIBLE);
                                isEnd = true;
                                return;
                            }
                        }
                        if(player.buffer_loading.getVisibility() != View.VISIBLE) {
                            player.end_box.setVisibility(GONE);
                            player.pause_advert_box.setVisibility(GONE);
                            player.buffer_loading.setVisibility(View.VISIBLE);
                        }
                        // 自动播放下一集
                        if(EXOplayerActivity.currentPartPosition != -1 && mVideo != null && mVideo.getParts() != null && EXOplayerActivity.currentPartPosition+1 < mVideo.getParts().size()){
                            Toast.makeText(mContext,"即将自动播放下一集",Toast.LENGTH_SHORT).show();
                            OnNextEpisodeClick();
                        }
                        }
                        break;
                    case CURRENT_STATE_PLAYING_BUFFERING_START: //缓冲开始
                        if(isPlayAd){
                            // A buffering ad gets up to adMaxBufferingDuration before the queued
                            // episode starts instead.
                            adBuffering = true;
                            autoChangePlayVideo(player,false);
                        }else {
                            // One buffering toast is suppressed after each programmatic seek, and
                            // the flag is then restored.
                            if(showToast){
                                Toast.makeText(mContext, "状态:开始缓冲", Toast.LENGTH_SHORT).show();
                            }else{
                                showToast = true;
                            }
                            if (player.buffer_loading.getVisibility() != View.VISIBLE) {
                                player.end_box.setVisibility(GONE);
                                player.pause_advert_box.setVisibility(GONE);
                                player.buffer_loading.setVisibility(View.VISIBLE);
                            }
                            isBuffering = true;
                            autoChangeSource(player);
                        }

                        break;
                    case CURRENT_STATE_NORMAL:  //释放
                        break;
                }
            }
        });

        player.common_function_episode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnNextEpisodeClick();
            }
        });

    }

    // 获取当前倍速
    public void getCurrentSpeed(AsControlPlayer player){
        // The player speed is matched against speedList by exact float equality. A speed not in
        // the list leaves the selection unchanged.
        for (int i = 0; i < speedList.length ; i++) {
            if (player.getSpeed() == speedList[i]) {
                mCurrentSpeed = i;

                //选中：标题和选项
                setSpeedTitle(functions[i]);
                setSpeedCurrentPosition(mCurrentSpeed);
                player.setSpeed(speedList[mCurrentSpeed]);

                if(speedAdapter != null) {
                    speedAdapter.setCurrentPosition(mCurrentSpeed);
                }

                break;
            }
        }
    }

    // 播放位置：取播放器与Activity记录中的较大值
    private long resolveContinuePositionMs(AsControlPlayer player) {
        if (player == null) {
            return 0;
        }
        long fromPlayer = player.getGSYVideoManager().getCurrentPosition();
        long fromActivity = 0;
        if (mContext instanceof EXOplayerActivity) {
            fromActivity = EXOplayerActivity.videoCurrentPosition * 1000L;
        }
        // Right after an error or release the player can report 0, while the activity keeps the
        // last ticked position in seconds. For example, player 0 and activity 125 give 125000 ms.
        return Math.max(fromPlayer, fromActivity);
    }

    // 自动切换线路
    public void autoChangeSource(AsControlPlayer player) {
        long position = resolveContinuePositionMs(player);
        if (position > 0) {
            continuePosition = position;
        }
        // continuePosition is refreshed before this check, so even a call that starts no timer
        // keeps the latest known position.
        if (!isBuffering) {
            return;
        }
        // The deadline is set once per buffering spell. Later buffering or error events keep the
        // first deadline instead of pushing it back. releaseTimer sets it to 0 again.
        if (sourceSwitchDeadline == 0) {
            sourceSwitchDeadline = System.currentTimeMillis() + FFTVApplication.PLAYER_CHANGE_SOURCE_TIMER;
        }
        if (mTimerTask == null) {
            startTimer(player);
        }
    }

    private void startTimer(AsControlPlayer player){
        try{
            if(timer == null){
                timer = new Timer();
            }
            // At most one polling task exists. autoChangeSource and changePlay both reach here,
            // and a call made while a task is scheduled does nothing.
            if (mTimerTask != null) {
                return;
            }
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if(mContext == null || ((Activity) mContext).isFinishing()){
                        return;
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A poll that arrives after playback resumed stops the timer instead
                            // of switching.
                            if(!isBuffering){
                                releaseTimer();
                                return;
                            }
                            // The deadline passed while still buffering, so the next source of the
                            // current part is used, wrapping at the end. With 3 sources, position
                            // 2 goes to 0 and position 0 goes to 1.
                            if (sourceSwitchDeadline > 0 && System.currentTimeMillis() >= sourceSwitchDeadline) {
                                releaseTimer();
                                isBuffering = false;
                                // Parts are indexed by EXOplayerActivity.currentPartPosition with
                                // no range check, so that index must already point at a valid part
                                // with a source list when this runs.
                                int sourceCount = mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getSourceList().size();
                                if(EXOplayerActivity.currentSourcePosition == sourceCount - 1){
                                    EXOplayerActivity.currentSourcePosition = 0;
                                }else{
                                    EXOplayerActivity.currentSourcePosition += 1;
                                }
                                String playUrl = mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getSourceList().get(EXOplayerActivity.currentSourcePosition).getSource_url();
                                String playName = mVideo.getTitle()+mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getTitle();

                                // continuePosition holds the larger of the player and activity
                                // positions recorded when buffering began. The new source resumes
                                // there, and the intro skip is bypassed for it.
                                player.setSeekOnStart(continuePosition);
                                skipIntroForResume = true;
                                Toast.makeText(mContext, "正在切换清晰度,请稍候...", Toast.LENGTH_LONG).show();
                                changePlay(playUrl,playName);
                                setSourceTitle();
                                setSourceCurrentPosition(EXOplayerActivity.currentSourcePosition);
                            }

                        }
                    });
                }
            };
            // The task runs at once and then every second. Its body hops to the UI thread, so
            // mContext must be an Activity.
            timer.schedule(mTimerTask, 0, 1000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void releaseTimer(){
        // Clearing the deadline first marks "no switch pending" even when no timer exists. This
        // method resets both the Timer and its task.
        sourceSwitchDeadline = 0;
        if(timer != null){
            timer.cancel();
            timer = null;
            maxBufferingDuration = FFTVApplication.PLAYER_CHANGE_SOURCE_TIMER;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public void releaseTimerFalse(){
        releaseTimer();
        isBuffering = false;
    }

    // 手动换源先记入续播位置，切换后跳过片头
    public void changeSource() {
        final AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if (player != null) {
            releaseTimerFalse();
            long position = resolveContinuePositionMs(player);
            if (position > 0) {
                continuePosition = position;
            }
            skipIntroForResume = true;
            player.setSeekOnStart(continuePosition);
            Toast.makeText(mContext, "正在切换清晰度,请稍候...", Toast.LENGTH_LONG).show();
        }
    }

    // 切集/换集前清空续播位置与片头状态，防止延续到下一集
    public void clearResumeForNewEpisode() {
        continuePosition = 0;
        skipIntroForResume = false;
        lastPosition = 0;
        historyChapterId = 0;
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if (player != null) {
            player.setSeekOnStart(0);
        }
    }

    // 历史续播仅对历史记录所在的当前集有效
    private boolean isHistoryChapterMatchCurrent() {
        if (historyChapterId <= 0 || mVideo == null || mVideo.getParts() == null
                || !(mContext instanceof EXOplayerActivity)) {
            return false;
        }
        int currentPart = EXOplayerActivity.currentPartPosition;
        if (currentPart < 0 || currentPart >= mVideo.getParts().size() || mVideo.getParts().get(currentPart) == null) {
            return false;
        }
        return historyChapterId == mVideo.getParts().get(currentPart).getChapterId();
    }

    //播放下一集
    private void OnNextEpisodeClick(){
        // Nothing happens on the last part. Timers and resume state are cleared before the index
        // moves, so nothing from the previous part carries into the new URL.
        int partsNum = mVideo.getParts().size();
        if(partsNum > EXOplayerActivity.currentPartPosition +1){
            initCounter();
            releaseTimer(); // 关闭超时换源定时器，防止切集后被旧定时器误判为缓冲超时而强制换源
            isBuffering = false;
            // 切集清空上一集的续播位置与片头标记
            clearResumeForNewEpisode();
            EXOplayerActivity.currentPartPosition += 1;
            String playUrl = "";
            // The same source index is kept when the next part has that many sources. Otherwise
            // the part's own url is used and the index resets to 0.
            if(mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getSourceList().size()> EXOplayerActivity.currentSourcePosition) {
                playUrl = mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getSourceList().get(EXOplayerActivity.currentSourcePosition).getSource_url();
            }else{
                playUrl = mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getUrl();
                EXOplayerActivity.currentSourcePosition = 0;
            }
            String playName = mVideo.getTitle()+mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getTitle();
            setEpisodeTitle();
            setEpisodeCurrentPosition(EXOplayerActivity.currentPartPosition);
            AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();

            //设置剧集位置
            if (episodeIndexAdapter != null) {
                int itemNum = episodeIndexAdapter.getItemNum();
                // This maps the episode index to its group. For example, index 23 with 10 per
                // group is group 2.
                int position = EXOplayerActivity.currentPartPosition / itemNum;
                episodeIndexAdapter.changeFocusPosition(position);

                if(player.episode_group_recycler_view != null){
                    LinearLayoutManager layoutManager = (LinearLayoutManager) player.episode_group_recycler_view.getLayoutManager();
                    if (position < layoutManager.getItemCount()) {
                        player.episode_group_recycler_view.smoothScrollToPosition(position);
                    }
                }
            }

            if(player.episode_recycler_view != null){
                LinearLayoutManager layoutManager = (LinearLayoutManager) player.episode_recycler_view.getLayoutManager();
                int partCount = layoutManager.getItemCount();
                if (EXOplayerActivity.currentPartPosition < partCount) {
                    player.episode_recycler_view.smoothScrollToPosition(EXOplayerActivity.currentPartPosition);
                    View currentItemView = layoutManager.findViewByPosition(EXOplayerActivity.currentPartPosition);
                    if(currentItemView != null) {
                        ViewGroup currentItemViewBox = (ViewGroup) currentItemView;
                        if(currentItemViewBox.getChildAt(0) != null) {
                            TextView textView = (TextView) currentItemViewBox.getChildAt(0);
                            textView.setTextColor(getResources().getColor(R.color.colorTextNormalFirst));
                        }
                    }
                }
            }


            // Episode changes go through the pre-roll check, so a pre-roll ad may play before each
            // new episode.
            changePlayAd(playUrl,playName);


        }
    }

    // 判断控制栏是否显示
    public boolean isControllerVisible(){
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        return isFullPlayer() && player.controller_box.getVisibility() == VISIBLE;
    }

    //计数器初始化
    public void initCounter(){
        hideCountdown = 10;
    }

    //显示操作面板
    public void showController(){
        if(isFullPlayer()) {
            AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
            player.controller_box.setVisibility(VISIBLE);
            startShowControllerTimer();
        }
    }

    public void startShowControllerTimer() {
        final AsControlPlayer fullPlayer = (AsControlPlayer) getCurrentPlayer();
        // While paused, the panel stays up with no countdown.
        if (getCurrentState() == CURRENT_STATE_PAUSE) {
            return;
        }
        if(!isFullPlayer()){
            return;
        }
        if (fullPlayer.controller_box.getVisibility() == VISIBLE) {
            // Only one hide timer runs, so repeated showController calls keep the existing one.
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(mContext == null || ((Activity) mContext).isFinishing()){
                            return;
                        }
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // hideCountdown starts at 10 and drops once per second, and the panel hides
                                // on the tick after it reaches 0, about 10 s after the last reset.
                                // Calling initCounter restarts the countdown without creating a
                                // new timer.
                                if (hideCountdown <= 0) {
                                    fullPlayer.controller_box.setVisibility(GONE);
                                    toggleFunctionBlock(true);
                                    EXOplayerActivity.isFunctionDisplay = false;
                                    releaseShowControllerTimer();
                                }else{
                                    hideCountdown -= 1;
                                }
                            }
                        });
                    }
                }, 0, 1000);
            }
        }
    }

    public void releaseShowControllerTimer() {
        initCounter();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    //隐藏操作面板
    public void hideController() {
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        player.controller_box.setVisibility(GONE);
        player.controller_block.setVisibility(GONE);
        player.function_block.setVisibility(GONE);
        player.current_episode_text.requestFocus();
    }

    //显示浮动按钮面板（音画选择）或隐藏
    public void toggleFunctionBlock(boolean toggle){
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();

        if(isFullPlayer()) {

            if (!toggle) {
                if(player.common_function_episode.getVisibility() == VISIBLE) {
                    player.common_function_episode.requestFocus();
                }else{
                    player.common_function_source.requestFocus();
                }
                player.controller_block.setVisibility(GONE);
                player.function_block.setVisibility(VISIBLE);
            } else {
                player.controller_block.setVisibility(VISIBLE);
                player.function_block.setVisibility(GONE);
                player.current_episode_text.requestFocus();
            }
        }
    }

    //暂停播放
    public void togglePlayAndPause() {
        if(isPlayAd){
            return;
        }
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(isFullPlayer()) {
            if (player.getCurrentState() == CURRENT_STATE_PLAYING) {
                player.onVideoPause();
                player.exo_play.setVisibility(VISIBLE);
                player.exo_pause.setVisibility(GONE);
                releaseShowControllerTimer();
            } else {
                player.onVideoResume(false);
                player.exo_play.setVisibility(GONE);
                player.exo_pause.setVisibility(VISIBLE);
                startShowControllerTimer();
            }
        }
    }

    //跳进度
    public void playerSeekto() {
        if(isEnd){
            return;
        }
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(isFullPlayer()) {
            isSeeking = false;
            maxBufferingDuration = FFTVApplication.PLAYER_CHANGE_SOURCE_TIMER;
            player.seekTo(getSeekToTime());
            seekTime = 0;
            player.current_episode_text.requestFocus();
        }
    }

    //快进快退
    public void updateFastForward(final int type) {
        if(isEnd){
            return;
        }
        // Only one step is queued per 50 ms, so key repeats that arrive while one is pending are
        // dropped. Each delivered step adds or subtracts seekTimeInterval.
        if (!isSeeking) {
            isSeeking = true;
            initCounter();
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Message msg = new android.os.Message();
                    msg.what = type;
                    mHandler.sendMessage(msg);
                }
            },50);
        }
    }

    //快进快退 进程时间
    public long getSeekToTime(){
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        long seekToTime = 0;
        if(isFullPlayer()) {
            // The target is the current position plus the accumulated offset, clamped to 1 ms at
            // the low end and to the duration at the high end. For example, at 8000 ms with an
            // offset of -27000 the target becomes 1.
            seekToTime = player.getGSYVideoManager().getCurrentPosition() + seekTime;
            if (seekToTime < 0) {
                seekToTime = 1;
            } else if (seekToTime > player.getDuration()) {
                seekToTime = player.getDuration();
            }
        }
        return seekToTime;
    }

    //展示快进快退进度
    public void setProgress(long seekToTime) {
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(isFullPlayer()) {
            long duration = player.getDuration();
            // A zero duration before the media is ready would divide by zero, so 1 keeps the
            // formula defined.
            if(duration == 0){
                duration = 1;
            }
            // This uses the same 0–100 scale as the seek bar listener. For example, 900000 of
            // 3600000 ms gives 25.
            long progress = (seekToTime * 100) / duration;
            player.mProgressBar.setProgress((int) progress);
            player.mCurrentTimeTextView.setText(CommonUtil.stringForTime(seekToTime));
            showController();
        }
    }

    public void openProgressTimer() {
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(isFullPlayer()) {
            player.startProgressTimer();
        }
    }

    public void stopProgressTimer() {
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(isFullPlayer()) {
            player.cancelProgressTimer();
        }
    }

    @Override
    protected void touchDoubleUp(MotionEvent e) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        initCounter();
        showController();
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        initCounter();
        showController();
    }

    public void resolveTypeUI(int type) {
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(isFullPlayer()) {
            //设置ui比例
            GSYVideoType.setShowType(type);
            player.changeTextureViewShowType();
        }else{
            GSYVideoType.setShowType(type);
            changeTextureViewShowType();
        }
    }


    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // Going fullscreen creates another player view. This instance's timers are stopped, the
        // new view's controls are rebuilt, and then the loading view and ad countdown are carried
        // over.
        AsControlPlayer sampleControlVideo = (AsControlPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        if(mContext != context) {
            mContext = context;
        }

        if(sampleControlVideo != null) {
            //初始化
            releaseShowControllerTimer();
            releaseTimer();
            releaseCurrentPositionTimer();
            iniView(sampleControlVideo);
            //配置重置
            iniPlayer(sampleControlVideo);
            //控制重置
            newController(sampleControlVideo, true);
            if (buffer_loading.getVisibility() == VISIBLE) {
                sampleControlVideo.buffer_loading.setVisibility(VISIBLE);
            }

            showAdTimeView(sampleControlVideo);
        }
        return sampleControlVideo;
    }


    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        if (gsyVideoPlayer != null) { // 退出全屏时
            AsControlPlayer sampleControlVideo = (AsControlPlayer) gsyVideoPlayer;
            //初始化
            releaseShowControllerTimer();
            releaseTimer();
            releaseCurrentPositionTimer();
            iniView(sampleControlVideo);

        }
    }

    public void newController(AsControlPlayer player,boolean exitFull) {
        //title换成当前剧集
        player.current_episode_text.setText(mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getTitle());

        //剧集
        player.episode_recycler_view.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        // These casts need mContext to be an Activity that implements each adapter's listener
        // interface. mVideo must have parts and a valid current part index.
        episodeAdapter = new EXOPlayListAdapter((Activity)mContext, mVideo.getParts(),(EXOPlayListAdapter.OnPartClickListener)mContext);
        episodeAdapter.setCurrentPosition(EXOplayerActivity.currentPartPosition);

        player.episode_recycler_view.setAdapter(episodeAdapter);

        //剧集分组
        player.episode_group_recycler_view.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        if(mVideo.getParts().size() > 1){
            // Shown first: it shows the group list too, which the part count below may hide again.
            changeShowEpisodeBox(VISIBLE);
            List<Video.Part> filmSetList = mVideo.getParts();
            // Parts are only grouped when there are more than 10. Up to 100 parts, groups hold 10.
            // Above 100, the group size is a tenth of the count when the count divides by 10, and
            // otherwise 10 × (count/100 + 1). For example, 250 parts give 25 per group, and 253
            // parts give 30.
            if(filmSetList.size() > 10){
                ArrayList<String> episodeGroup = new ArrayList<>();
                int selectNum = 10;
                if(filmSetList.size() > 100){
                    if(filmSetList.size() % 10 == 0){
                        selectNum =  filmSetList.size() / 10;
                    }else{
                        selectNum = 10 * (filmSetList.size() / 100 + 1);
                    }
                }
                // With 253 parts and 30 per group there are 8 full groups, "1-30" to "211-240",
                // plus the remainder group "241-253".
                int groupNum = filmSetList.size() / selectNum;//组数
                int remainder = filmSetList.size() % selectNum;//余数 不够组合成组
                //整组处理
                for(int i=0; i<groupNum; i++){
                    episodeGroup.add((i*selectNum +1) + "-" + ((i+1)* selectNum));
                }
                //除不尽时单独剩余集合处理
                if(remainder > 0){
                    episodeGroup.add((groupNum*selectNum+1)+"-"+filmSetList.size());
                }

                // This is the group holding the current part, using the same division as
                // onPartFocus.
                int episodeGroupCurrentPosition = EXOplayerActivity.currentPartPosition / selectNum;
                episodeIndexAdapter = new EXOPlayIndexAdapter((Activity)mContext, episodeGroup,(EXOPlayIndexAdapter.OnPartIndexFocusListener)mContext);
                episodeIndexAdapter.setCurrentPosition(episodeGroupCurrentPosition);
                episodeIndexAdapter.setItemNum(selectNum);
                player.episode_group_recycler_view.setAdapter(episodeIndexAdapter);

                changeShowEpisodeGroupBox(VISIBLE);
            }else{
                changeShowEpisodeGroupBox(GONE);
            }
        }else{
            changeShowEpisodeBox(GONE);
        }

        //源
        player.source_recycler_view.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        if(mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getSourceList() != null) {
            sourceAdapter = new ChapterSourceAdapter(mContext, mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getSourceList(),(ChapterSourceAdapter.OnSourceClickListener)mContext);
            sourceAdapter.setCurrentPosition(EXOplayerActivity.currentSourcePosition);
        }
        player.source_recycler_view.setAdapter(sourceAdapter);

        //倍数
        HashMap<String,Float> speedMap = new HashMap<>();
        speedMap.put("0.5倍",0.5f);
        speedMap.put("0.75倍",0.75f);
        speedMap.put("1.0倍",1.0f);
        speedMap.put("1.25倍",1.25f);
        speedMap.put("1.5倍",1.5f);
        speedMap.put("2.0倍",2.0f);
        player.speed_recycler_view.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        speedAdapter= new SpeedAdapter((Activity)mContext, functions,(SpeedAdapter.OnSpeedClickListener)mContext);
        speedAdapter.setCurrentPosition(mCurrentSpeed);
        player.speed_recycler_view.setAdapter(speedAdapter);

        //屏幕比例
        player.screen_recycler_view.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        screenAdapter= new ScreenAdapter(mContext, screenTypeList,(ScreenAdapter.OnClickListener) mContext);
        // The screen-ratio choice resets to the first entry every time the controls are rebuilt.
        mScreenIndex = 0;
        screenAdapter.setCurrentPosition(mScreenIndex);
        player.screen_recycler_view.setAdapter(screenAdapter);

        player.focusListener(player.common_function_episode, player.common_episode_title, player.common_episode_text, PAGE_EPISODE,player.common_episode_arrow);
        player.focusListener(player.common_function_source, player.common_source_title, player.common_source_text, PAGE_SOURCE,player.common_source_arrow);
        player.focusListener(player.common_function_speed, player.common_speed_title, player.common_speed_text, PAGE_SPEED,player.common_speed_arrow);
        player.focusListener(player.common_function_screen, player.common_screen_title, player.common_screen_text, PAGE_SCREEN,player.common_screen_arrow);

        if(exitFull) {
            player.common_function_episode.requestFocus();
        }

        setEpisodeTitle();
        setSourceTitle();
        getCurrentSpeed(player);
        setScreenTitle(screenTypeList.get(0).getName());
        //开启计时
        showController();
    }

    public void changeShowEpisodeBox(int show){
        current_episode_text.setVisibility(show);
        common_function_episode.setVisibility(show);
        episode_recycler_view_box.setVisibility(show);
        episode_group_recycler_view.setVisibility(show);
    }
    public void changeShowEpisodeGroupBox(int show){
        episode_group_recycler_view.setVisibility(show);
    }



    public void focusListener(View box,TextView title,TextView value,int tabPosition,ImageView imageView){
        box.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(tabPosition >= 0){//选择时
                        changeRecyclerView(tabPosition);
                    }
                    title.setTextColor(getResources().getColor(R.color.colorTextFocusNew));
                    if(value != null) {
                        value.setTextColor(getResources().getColor(R.color.colorTextFocusNew));
                    }
                    if(imageView != null) {
                        imageView.setImageResource(R.drawable.right_arrow1);
                    }
                }else{
                    title.setTextColor(getResources().getColor(R.color.white));
                    if(value != null) {
                        value.setTextColor(getResources().getColor(R.color.colorTextOrange));
                    }
                    if(imageView != null) {
                        imageView.setImageResource(R.drawable.right_arrow);
                    }
                }
            }
        });
    }

    //更换选集列表
    private void changeRecyclerView(int page){
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(isFullPlayer()) {
            if (page == PAGE_EPISODE) {
                player.recycler_view_title.setText(mContext.getString(R.string.episode_switch_title));
                player.episode_recycler_view_box.setVisibility(VISIBLE);
                if (episode_recycler_view != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) episode_recycler_view.getLayoutManager();
                    int itemCount = layoutManager.getItemCount();
                    if (EXOplayerActivity.currentPartPosition < itemCount) {
                        layoutManager.scrollToPositionWithOffset(EXOplayerActivity.currentPartPosition, 0);
                    }
                }
                player.source_recycler_view.setVisibility(GONE);
                player.speed_recycler_view.setVisibility(GONE);
                player.screen_recycler_view.setVisibility(GONE);
            } else if (page == PAGE_SOURCE) {
                player.recycler_view_title.setText(mContext.getString(R.string.channel_switch_title));
                player.episode_recycler_view_box.setVisibility(GONE);
                player.source_recycler_view.setVisibility(VISIBLE);
                player.speed_recycler_view.setVisibility(GONE);
                player.screen_recycler_view.setVisibility(GONE);
            } else if (page == PAGE_SPEED) {
                player.recycler_view_title.setText(mContext.getString(R.string.speed_switch_title));
                player.episode_recycler_view_box.setVisibility(GONE);
                player.source_recycler_view.setVisibility(GONE);
                player.speed_recycler_view.setVisibility(VISIBLE);
                player.screen_recycler_view.setVisibility(GONE);
            } else if (page == PAGE_SCREEN) {
                player.recycler_view_title.setText(mContext.getString(R.string.screen_title));
                player.episode_recycler_view_box.setVisibility(GONE);
                player.source_recycler_view.setVisibility(GONE);
                player.speed_recycler_view.setVisibility(GONE);
                player.screen_recycler_view.setVisibility(VISIBLE);
            }
        }
    }

    //剧集文字
    public void setEpisodeTitle(){
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(isFullPlayer()) {
            String episodeTitle;
            // On the last part the label shows the current title under the switch heading.
            // Otherwise it names the next part.
            if (mVideo.getParts().size() == EXOplayerActivity.currentPartPosition + 1) {
                episodeTitle = mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getTitle();
                player.current_episode_text.setText(getResources().getText(R.string.episode_switch_title) + "(" + episodeTitle + ")");
                player.common_episode_title.setText(getResources().getText(R.string.episode_switch_title));
            } else {
                episodeTitle = mVideo.getParts().get(EXOplayerActivity.currentPartPosition + 1).getTitle();
                player.current_episode_text.setText(getResources().getText(R.string.next_episode) + "(" + episodeTitle + ")");
                player.common_episode_title.setText(getResources().getText(R.string.next_episode));
            }
            player.common_episode_text.setText(episodeTitle);
        }
    }
    //剧集更改位置
    public void setEpisodeCurrentPosition(int position) {
        if(isFullPlayer()) {
            if (episodeAdapter != null) {
                episodeAdapter.setCurrentPosition(position);
            }
        }
    }

    //切换源文字
    public void setSourceTitle(){
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(isFullPlayer()) {
            if (mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getSourceList() != null) {
                // currentSourcePosition is used as an index, so it must lie within the current
                // part's source list.
                String sourceName = mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getSourceList().get(EXOplayerActivity.currentSourcePosition).getSource_name();
                player.current_source_text.setText(getResources().getText(R.string.channel_switch_title) + "(" + sourceName + ")");
                player.common_source_text.setText(sourceName);
            }
        }
    }


    //源更改位置
    public void setSourceCurrentPosition(int position) {
        if(isFullPlayer()) {
            if (sourceAdapter != null) {
                sourceAdapter.setCurrentPosition(position);
            }
        }
    }

    //倍数文字
    public void setSpeedTitle(String speed){
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(isFullPlayer()) {
            player.current_speed_text.setText(getResources().getText(R.string.speed_switch_title) + "(" + speed + ")");
            player.common_speed_text.setText(speed);
        }
    }

    //倍数更改位置
    public void setSpeedCurrentPosition(int position) {
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(isFullPlayer()) {
            if (speedAdapter != null) {
                // The speed is only stored and applied when the speed adapter exists.
                mCurrentSpeed = position;
                player.setSpeed(speedList[mCurrentSpeed]);
                speedAdapter.setCurrentPosition(position);
            }
        }
    }

    //画面文字
    public void setScreenTitle(String screenName){
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(isFullPlayer()) {

            player.current_screen_text.setText(getResources().getText(R.string.screen_title) + "(" + screenName + ")");
            player.common_screen_text.setText(screenName);
        }
    }
    //画面更改位置
    public void setScreenCurrentPosition(int position) {
        if(isFullPlayer()) {
            if (screenAdapter != null) {
                mScreenIndex = position;
                screenAdapter.setCurrentPosition(position);
            }
        }
    }


    //更换播放视频
    public void changePlay(String url,String title) {

        // Starting real content always leaves ad mode, so the ad branches of the state listener
        // stop applying.
        isEnd = false;
        isPlayAd = false;

        // Intro and credit marks come from the current part. With an out-of-range part index, the
        // previous values are kept.
        if(mVideo != null && mVideo.getParts() != null && mVideo.getParts().size() > 0 && EXOplayerActivity.currentPartPosition >= 0 && EXOplayerActivity.currentPartPosition < mVideo.getParts().size()){
            currentBeginTime = mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getBegin_time();
            currentEndTime = mVideo.getParts().get(EXOplayerActivity.currentPartPosition).getEnd_time();
        }
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        player.ad_title.setVisibility(GONE);
        if(player.buffer_loading.getVisibility() != View.VISIBLE) {
            player.end_box.setVisibility(GONE);
            player.pause_advert_box.setVisibility(GONE);
            player.buffer_loading.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(url) && url.contains("://")){
            String protocol = url.substring(url.indexOf("://") + 3);
            if(protocol.indexOf("?from=") > 0){
                protocol = protocol.substring(0,protocol.indexOf("?from="));
            }
            Model.getData().setLastPlayUrl(mContext,protocol);
        }
        Model.getData().setLastPlayName(mContext,title);

        GSYVideoType.enableMediaCodec();
        GSYVideoType.enableMediaCodecTexture();
        // Read before player.release() and applied again inside the delayed runnable. This makes
        // sure the resume position set by changeSource or the source-switch timer is the one used
        // when the new URL is set up.
        final long seekOnStart = player.getSeekOnStart();
        // Each call takes a new token. The delayed runnable below only goes ahead if no later
        // changePlay or playerTimerRelease has bumped the counter, so quick episode or source
        // changes start only the last URL requested.
        final int token = ++changePlayToken;
        if (pendingChangePlayRunnable != null) {
            positionHandler.removeCallbacks(pendingChangePlayRunnable);
            pendingChangePlayRunnable = null;
        }
        player.release();
        pendingChangePlayRunnable = new Runnable() {
            @Override
            public void run() {
                if (token != changePlayToken) {
                    return;
                }
                if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                    return;
                }
                try {
                    // seekOnStart>0 为换源续播：保留续播位置并跳过片头；否则为新集起播
                    if (seekOnStart > 0) {
                        // A positive start offset means a source switch is resuming mid-episode.
                        // The intro mark is cleared, and skipIntroForResume tells the PLAYING
                        // handler not to jump to the intro end over the resume point.
                        player.setSeekOnStart(seekOnStart);
                        currentBeginTime = 0;
                        skipIntroForResume = true;
                    } else {
                        player.setSeekOnStart(0);
                    }

                    Map<String, String> header = new HashMap<>();
                    header.put("referer", VideoConfig.REFERER_VALUE);

                    player.setUp(url, false, null, header, title);
                    player.setNeedOrientationUtils(false);
                    player.startPlayLogic();
                    setSourceTitle();
                    getCurrentSpeed(player);
                    // Every new URL arms the buffering deadline and the poller, so a source that
                    // never reaches PLAYING is replaced once the deadline passes. Reaching PLAYING
                    // clears isBuffering and releases the timer.
                    sourceSwitchDeadline = System.currentTimeMillis() + FFTVApplication.PLAYER_CHANGE_SOURCE_TIMER;
                    isBuffering = true;
                    startTimer(player);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Setup runs 80 ms after release, on the main looper. A newer changePlay inside that
        // window removes this runnable, and the token check stops any copy already queued.
        positionHandler.postDelayed(pendingChangePlayRunnable, 80);
    }

    private void startCurrentPositionTick(final AsControlPlayer player) {
        // Any running tick is removed first, so entering PLAYING again never leaves two loops
        // posting.
        releaseCurrentPositionTimer();
        skipTipShown = false;
        positionTickRunnable = new Runnable() {
            @Override
            public void run() {
                if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
                    return;
                }
                if (!(mContext instanceof EXOplayerActivity) || player == null || player.getGSYVideoManager() == null) {
                    return;
                }
                try {
                    int current = (int) (player.getGSYVideoManager().getCurrentPosition() / 1000);
                    // A zero reading, such as right after setup, does not overwrite the last known
                    // position used for resuming.
                    if (current > 0) {
                        EXOplayerActivity.videoCurrentPosition = current;
                        // 同步续播位置
                        continuePosition = current * 1000L;
                    }

                    int episodeDuration = (int) (player.getGSYVideoManager().getDuration() / 1000);
                    // Credits skip needs a positive end_time shorter than the episode, with the
                    // current second at or past it. For example, end_time 2580, duration 2700 and
                    // position 2580 start the next episode.
                    if (Model.getData() != null
                            && Model.getData().getChapterPass(mContext)
                            && currentEndTime > 0
                            && currentEndTime < episodeDuration
                            && currentEndTime <= EXOplayerActivity.videoCurrentPosition) {
                        if (!skipTipShown) {
                            Toast.makeText(mContext, "即将跳过片尾,为您自动播放下一集", Toast.LENGTH_LONG).show();
                            skipTipShown = true;
                        }
                        // end_time is zeroed before moving on so the skip fires once per episode.
                        // The return without reposting ends this tick loop.
                        currentEndTime = 0;
                        OnNextEpisodeClick();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The runnable reposts itself every second until it is released, the activity
                // finishes, or the credits skip fires.
                positionHandler.postDelayed(this, 1000);
            }
        };
        positionHandler.post(positionTickRunnable);
    }

    public void releaseCurrentPositionTimer() {
        if (positionTickRunnable != null) {
            positionHandler.removeCallbacks(positionTickRunnable);
            positionTickRunnable = null;
        }
    }

    public void onPartClick(int position){
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
        if(player.episode_recycler_view != null){
            LinearLayoutManager layoutManager = (LinearLayoutManager) player.episode_recycler_view.getLayoutManager();
            if (position < layoutManager.getItemCount()) {
                player.episode_recycler_view.smoothScrollToPosition(position);
                View currentItemView = layoutManager.findViewByPosition(position);
                if(currentItemView != null) {
                    ViewGroup currentItemViewBox = (ViewGroup) currentItemView;
                    if(currentItemViewBox.getChildAt(0) != null) {
                        TextView textView = (TextView) currentItemViewBox.getChildAt(0);
                        textView.setTextColor(getResources().getColor(R.color.colorTextFocusNew));
                    }
                }
            }
        }
    }

    public void onPartFocus(int position){
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();

        //设置剧集位置
        if (episodeIndexAdapter != null) {
            int itemNum = episodeIndexAdapter.getItemNum();
            int groupPosition = position / itemNum;
            episodeIndexAdapter.changeFocusPosition(groupPosition);

            if(player.episode_group_recycler_view != null){
                LinearLayoutManager layoutManager = (LinearLayoutManager) player.episode_group_recycler_view.getLayoutManager();
                if (groupPosition < layoutManager.getItemCount()) {
                    player.episode_group_recycler_view.smoothScrollToPosition(groupPosition);
                }
            }
        }
    }

    public void onPartIndexFocus(int position){
        AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();

        //设置剧集位置
        if (episodeIndexAdapter != null) {
            int itemNum = episodeIndexAdapter.getItemNum();
            episodeIndexAdapter.setCurrentPosition(position);

            // This is the first episode index of the group. For example, group 2 with 10 per group
            // starts at index 20.
            int partPosition =  position * itemNum;
            if(player.episode_recycler_view != null){
                LinearLayoutManager layoutManager = (LinearLayoutManager) player.episode_recycler_view.getLayoutManager();
                int partCount = layoutManager.getItemCount();
                if (partPosition < partCount) {
                    layoutManager.scrollToPositionWithOffset(partPosition, 0);
                }
            }
        }
    }

    public boolean getPlayADStatus(){
        return isPlayAd;
    }

    public void changePlayAd(String url,String title) {
        isEnd = false;
        adBuffering = false;
        releaseADTimer();
        adShowTimes = 0;
        stopADTitleTimer();
        try{
            Advert adObj = null;
            if(mAdvertList != null){
                adObj = mAdvertList.getPlay_before();
            }
            if(adObj != null && !TextUtils.isEmpty(adObj.getAd_image())){
                // Only "mp4" pre-roll ads are played. Any other type, a missing ad, or any
                // exception thrown in this block starts the episode directly. The episode URL and
                // title are queued for when the ad ends or fails.
                if(!TextUtils.isEmpty(adObj.getAd_image()) && adObj.getAd_type().equals("mp4")){
                    isPlayAd = true;
                    // ad_time is only the starting countdown. startADTitleTimer replaces it with
                    // the real ad duration once that is known.
                    adShowTimes = adObj.getAd_time();
                    adNextPlayUrl = url;
                    adNextPlayTitle = title;
                    AsControlPlayer player = (AsControlPlayer) getCurrentPlayer();
                    if(player.buffer_loading.getVisibility() != View.VISIBLE) {
                        player.end_box.setVisibility(GONE);
                        player.pause_advert_box.setVisibility(GONE);
                        player.buffer_loading.setVisibility(View.VISIBLE);
                    } GSYVideoType.enableMediaCodec();
                    GSYVideoType.enableMediaCodecTexture();

                    player.release();

                    Map<String, String> header = new HashMap<>();
                    header.put("referer", VideoConfig.REFERER_VALUE);

                    player.setUp(adObj.getAd_image(), false, null, header, adObj.getAd_title());
                    player.setNeedOrientationUtils(false);
                    player.startPlayLogic();
                    hideController();
                    player.current_episode_text.requestFocus();
                }else{
                    changePlay(url,title);
                }

            }else {
                changePlay(url, title);
            }
        }catch (Exception e){
            changePlay(url,title);
        }
    }

    public void changePlayVideo(){
        changePlay(adNextPlayUrl,adNextPlayTitle);
        adBuffering = false;
        releaseADTimer();
        stopADTitleTimer();
    }

    //列表随机展示
    public static <T> T getRandomItem(List<T> items) {
        if (items == null || items.isEmpty()) {
            return null; // 处理空或null列表的情况
        }
        Random random = new Random();
        int randomIndex = random.nextInt(items.size()); // 生成一个0到列表长度减1之间的随机索引
        return items.get(randomIndex); // 返回随机索引对应的项目
    }

    //*************************广告时长设置*************************//
    private int adCurrentCost = 0;
    private int adMaxBufferingDuration = 5000;
    private boolean adBuffering = false;
    public void autoChangePlayVideo(final AsControlPlayer player,final boolean startPlayVideo) {
        if(adBuffering){
            // The old timer is released first, so a repeated buffering or error event restarts the
            // wait instead of stacking timers.
            releaseADTimer();
            startADTimer(player,startPlayVideo);
        }
    }
    private void startADTimer(final AsControlPlayer player,final boolean startPlayVideo){
        try{
            if(adTimer == null){
                adTimer = new Timer();
            }
            adCurrentCost = 0;

            adTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if(mContext == null || ((Activity) mContext).isFinishing()){
                        return;
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The ad resumed before the limit, so the timer just stops.
                            if(!adBuffering){
                                releaseADTimer();
                                return;
                            }
                            // adCurrentCost counts ticks from 0, one per second. With the 5000 ms
                            // limit the switch happens on the sixth tick, about 5 s after
                            // buffering began, or on the first tick when startPlayVideo is true.
                            int times = adCurrentCost * 1000;
                            if(times >= adMaxBufferingDuration || startPlayVideo){
                                releaseADTimer();
                                adBuffering = false;
                                changePlay(adNextPlayUrl,adNextPlayTitle);
                            }
                            adCurrentCost++;
                        }
                    });
                }
            };
            adTimer.schedule(adTimerTask, 0, 1000);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void releaseADTimer(){
        if(adTimer != null){
            adTimer.cancel();
            adTimer = null;
            adMaxBufferingDuration = 5000;
        }

        if (adTimerTask != null) {
            adTimerTask.cancel();
            adTimerTask = null;
        }
    }

    private int adShowTimes = 0;
    public void startADTitleTimer(AsControlPlayer player) {
        int time = adShowTimes;
        // A known media duration replaces the configured ad_time, so the countdown matches the
        // file.
        if(player.getGSYVideoManager().getDuration() > 0) {
            time = (int) (player.getGSYVideoManager().getDuration() / 1000);
        }
        adShowTimes = time;
        if(adShowTimes > 0) {
            player.ad_title.setText(mContext.getResources().getString(R.string.ad_show_text) + " " + adShowTimes + "s");
        }
        player.ad_title.setVisibility(VISIBLE);
        try{
            if(adShowTimer == null){
                adShowTimer = new Timer();
            }

            adShowTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mContext == null || ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        ((Activity) mContext).runOnUiThread(() -> {
                            // The countdown ends once playback leaves ad mode or reaches the end
                            // of the ad.
                            if(!isPlayAd || player.getGSYVideoManager().getCurrentPosition() >= player.getGSYVideoManager().getDuration()){
                                player.ad_title.setVisibility(GONE);
                                stopADTitleTimer();
                                return;
                            }
                            // This is the remaining whole seconds of the ad. For example, duration
                            // 15000 ms and position 3400 ms give 11.
                            adShowTimes = (int)(player.getGSYVideoManager().getDuration() - player.getGSYVideoManager().getCurrentPosition())/1000;
                            player.ad_title.setText(mContext.getResources().getString(R.string.ad_show_text)+" "+adShowTimes+"s");
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };

            adShowTimer.schedule(adShowTask, 0, 1000);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopADTitleTimer(){
        if(adShowTimer != null){
            adShowTimer.cancel();
            adShowTimer = null;
        }

        if (adShowTask != null) {
            adShowTask.cancel();
            adShowTask = null;
        }
    }

    public void showAdTimeView(AsControlPlayer player){
        AsControlPlayer fullPlayer = (AsControlPlayer) getCurrentPlayer();
        if(isPlayAd) {
            player.ad_title.setVisibility(VISIBLE);
            fullPlayer.ad_title.setVisibility(VISIBLE);
            stopADTitleTimer();
            startADTitleTimer(fullPlayer);
        }else{
            player.ad_title.setVisibility(GONE);
            fullPlayer.ad_title.setVisibility(GONE);
        }
    }

    public void playerTimerRelease(){
        // Bumping the token invalidates any changePlay still waiting. Every timer this class owns
        // is then stopped.
        changePlayToken++;
        if (pendingChangePlayRunnable != null) {
            positionHandler.removeCallbacks(pendingChangePlayRunnable);
            pendingChangePlayRunnable = null;
        }
        releaseTimer();
        releaseShowControllerTimer();
        releaseCurrentPositionTimer();
        releaseADTimer();
        stopADTitleTimer();
    }

    public boolean isShowPauseAdvert(){
        return pause_advert_box.getVisibility() == VISIBLE;
    }

    public void closePauseAdvert(){
        pause_advert_box.setVisibility(GONE);
    }



    @Override
    public int getLayoutId() {
        return R.layout.as_control_player;
    }


    //*******************视频全屏状态判断*****************//
    private boolean isFullPlayer(){
        // This always returns true, so every fullscreen check in this class passes.
        return true;
    }
}
