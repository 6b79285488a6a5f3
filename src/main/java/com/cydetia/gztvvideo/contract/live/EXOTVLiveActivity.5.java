package com.cydetia.gztvvideo.contract.live;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.VideoConfig;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.contract.live.fragment.EXOMenuFragment;
import com.cydetia.gztvvideo.model.Model;
import com.cydetia.gztvvideo.ui.view.EmptyControlVideo;
import com.cydetia.gztvvideo.utils.NetWorkSpeedUtils;
import com.cydetia.gztvvideo.utils.ShareUitls;
import com.hrsptv.hrtvvideo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;

/**
 * Live TV playback screen. It acts as the listener for every menu adapter: categories, channels,
 * sources, programs and week days.
 */
public class EXOTVLiveActivity extends BaseActivity implements TitleAdapter.OnClickListener,
        SourceAdapter.OnClickListener, SubTitleAdapter.OnClickListener, ProgramAdapter.OnProgramListener,
        WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener {

    @BindView(R.id.tv_live_menu)
    View tv_live_menu;

    @BindView(R.id.tv_live_menu_box)
    RelativeLayout tv_live_menu_box;

    @BindView(R.id.right_top_title_box)
    RelativeLayout right_top_title_box;

    @BindView(R.id.bottom_tv_box)
    RelativeLayout bottom_tv_box;

    @BindView(R.id.current_title_name)
    TextView current_title_name;

    @BindView(R.id.current_title_time)
    TextView current_title_time;

    @BindView(R.id.next_title_name)
    TextView next_title_name;

    @BindView(R.id.next_title_time)
    TextView next_title_time;

    @BindView(R.id.bottom_lookback_have)
    RelativeLayout bottom_lookback_have;

    @BindView(R.id.bottom_lookback_no)
    RelativeLayout bottom_lookback_no;

    @BindView(R.id.can_lookback)
    TextView can_lookback;

    @BindView(R.id.progress)
    View progress;

    @BindView(R.id.img_run)
    ImageView img_run;

    @BindView(R.id.img_loading)
    ImageView img_loading;

    @BindView(R.id.right_top_title)
    TextView right_top_title;
    @BindView(R.id.right_top_title_index)
    TextView right_top_title_index;

    @BindView(R.id.right_top_network)
    TextView right_top_network;

    @BindView(R.id.surface_play)
    EmptyControlVideo surface_play;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.tv_title_index)
    TextView tv_title_index;

    private ArrayList<Fragment> fragmentLists;
    private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> decoderList = new ArrayList<>();//解码切换列表
    private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> screenTypeList = new ArrayList<>();

    private Handler mHandler;
    private Runnable mRunnable;
    private Handler panelAutoHideHandler;
    private Runnable panelAutoHideRunnable;
    private Handler runHandler;
    private NetWorkSpeedUtils showSpeedObj;
    private AnimationDrawable mRunDrawable;
    private SubTitleAdapter mSubTitleAdapter;
    private List<TvLiveNewBean.DataBean> mTVList;
    private TimerTask mTimerTask;
    private ArrayList<ArrayList<TvLiveNewBean.DataBean.SubBean>> mSubTitleList = new ArrayList<>();
    private int titlePosition = 0;
    private int currentTitlePosition = 0;
    private int currentPosition = 0;
    private int currentSourcePosition = 0;
    private boolean isBuffering = false;
    private boolean isMoveRight = false;
    private boolean isMoveLeft = false;
    private int currentWeekposition = -1;
    /**
     * Position in milliseconds to seek to after the next play.
     */
    private long isNeedSeek = 0L;
    private boolean isPlayAd = false;
    private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> playManagerList = new ArrayList<>();//播放器切换列表
    private boolean liveCoverActive = false;
    private int mChangeTimes;

    private List<TvLiveNewBean.DataBean.SubBean.PlaylistItem> vodPlaylist;
    private int vodPlaylistIndex;
    /**
     * Resume point in whole seconds, derived from the millisecond seek.
     */
    private int vodResumeWatchTimeSec;

    //直播自动换源的截止时间，0 表示未设置
    private long sourceSwitchDeadline;

    @Override
    public void onTitleFocus(int position) {
        noActionAlert();
        titlePosition = position;
        isMoveRight = false;
        isMoveLeft = false;
        if (mSubTitleList != null && position >= 0 && position < mSubTitleList.size() && mSubTitleAdapter != null) {
            mSubTitleAdapter.refresh(mSubTitleList.get(position));//刷新二级内容
        }
        resetPanelAutoHideTimer();
    }

    @Override
    public void onSubTitleFocus(int position) {
        noActionAlert();
    }

    @Override
    public void onSubTitleClick(int position) {
        noActionAlert();
    }


    private void bottomTVBoxShow(){
        bottom_lookback_have.setVisibility(View.GONE);
        bottom_lookback_no.setVisibility(View.GONE);
        tv_live_menu_box.setVisibility(View.GONE);
        // Expects mTVList, currentTitlePosition and currentPosition to point at an existing
        // channel. Otherwise get() throws.
        String index = (mTVList.get(currentTitlePosition).getSub().get(currentPosition).getDisplay_order()) + "";
        String title = mTVList.get(currentTitlePosition).getSub().get(currentPosition).getTitle();
        tv_title_index.setText(index);
        tv_title.setText(title);

        //有节目单
        if(mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist() != null &&
                mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist().size() > 0){
            //选择日期
            if(currentWeekposition >= 0 && mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist().size() > currentWeekposition){
                List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> programList = mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist().get(currentWeekposition).getProgram();

                if(programList != null && programList.size() > 0){
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    // Times are always shown in GMT+8, whatever the device time zone is.
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                    // Program start and end are in epoch seconds. They are multiplied by 1000L
                    // into milliseconds for Date.
                    int currentTime = (int) (System.currentTimeMillis()/1000);

                    // Programs are taken in list order. One whose range holds now, ends included,
                    // fills the current labels. The first that starts later fills the next labels
                    // and ends the loop. If none match, those labels keep their earlier text.
                    for(TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram liveProgram: programList){
                        // 当前时间节点开始
                        if(liveProgram.getStarttime() <= currentTime &&  currentTime <= liveProgram.getEndtime()){
                            if(!TextUtils.isEmpty(liveProgram.getName())){
                                current_title_name.setText(liveProgram.getName());
                                String time = simpleDateFormat.format(new Date(liveProgram.getStarttime()*1000L));
                                current_title_time.setText(time);
                            }else{
                                current_title_name.setText(getResources().getString(R.string.no_program));
                                current_title_time.setText(getResources().getString(R.string.no_program_time));
                            }
                        }else{
                            // 下一个开始时间的节目
                            if(currentTime < liveProgram.getStarttime()){
                                if(!TextUtils.isEmpty(liveProgram.getName())){
                                    next_title_name.setText(liveProgram.getName());
                                    String time = simpleDateFormat.format(new Date(liveProgram.getStarttime()*1000L));
                                    next_title_time.setText(time);
                                }else{
                                    next_title_name.setText(getResources().getString(R.string.no_program));
                                    next_title_time.setText(getResources().getString(R.string.no_program_time));
                                }
                                break;
                            }
                        }
                    }
                }
            }else{
                current_title_name.setText(getResources().getString(R.string.no_program));
                current_title_time.setText(getResources().getString(R.string.no_program_time));
                next_title_name.setText(getResources().getString(R.string.no_program));
                next_title_time.setText(getResources().getString(R.string.no_program_time));
            }
            // Look-back is offered whenever the channel has any program list, even if no date
            // matched.
            can_lookback.setVisibility(View.VISIBLE);
        }else{
            current_title_name.setText(getResources().getString(R.string.no_program));
            current_title_time.setText(getResources().getString(R.string.no_program_time));
            next_title_name.setText(getResources().getString(R.string.no_program));
            next_title_time.setText(getResources().getString(R.string.no_program_time));
            can_lookback.setVisibility(View.GONE);
        }

        if(mHandler == null){
            mHandler = new Handler();
        }

        // Each call cancels the pending hide and restarts the 5 s countdown for the bottom box.
        if (bottom_tv_box.getVisibility() == View.VISIBLE && mRunnable != null){
            mHandler.removeCallbacks(mRunnable);
        }
        mRunnable = new Runnable() {
            @Override
            public void run() {
                bottom_tv_box.setVisibility(View.INVISIBLE);
            }
        };
        mHandler.postDelayed(mRunnable, 5000);
        bottom_tv_box.setVisibility(View.VISIBLE);
    }

    private boolean isPanelAutoHideTargetVisible() {
        return tv_live_menu.getVisibility() == View.VISIBLE
                || bottom_lookback_have.getVisibility() == View.VISIBLE
                || bottom_lookback_no.getVisibility() == View.VISIBLE;
    }

    private void startPanelAutoHideTimer() {
        if (!isPanelAutoHideTargetVisible()) {
            return;
        }
        if (panelAutoHideHandler == null) {
            // Bound to the main looper so the hide runnable changes views on the UI thread.
            panelAutoHideHandler = new Handler(Looper.getMainLooper());
        }
        // Only one hide is ever pending. A new call replaces the old one and restarts the 5 s
        // countdown.
        if (panelAutoHideRunnable != null) {
            panelAutoHideHandler.removeCallbacks(panelAutoHideRunnable);
        }
        panelAutoHideRunnable = new Runnable() {
            @Override
            public void run() {
                if (tv_live_menu.getVisibility() == View.VISIBLE) {
                    tv_live_menu.setVisibility(View.GONE);
                }
                if (bottom_lookback_have.getVisibility() == View.VISIBLE) {
                    bottom_lookback_have.setVisibility(View.GONE);
                    // Hiding the look-back panel also refreshes the replay seek bar state.
                    applyLiveReplaySeekbarUi();
                }
                if (bottom_lookback_no.getVisibility() == View.VISIBLE) {
                    bottom_lookback_no.setVisibility(View.GONE);
                }
            }
        };
        panelAutoHideHandler.postDelayed(panelAutoHideRunnable, 5000);
    }

    private void stopPanelAutoHideTimer() {
        if (panelAutoHideHandler != null && panelAutoHideRunnable != null) {
            panelAutoHideHandler.removeCallbacks(panelAutoHideRunnable);
        }
    }

    /**
     * 有面板可见时重新计时 5 秒隐藏；空状态面板可见时不启动计时。
     */
    private void resetPanelAutoHideTimer() {
        if (bottom_lookback_no.getVisibility() == View.VISIBLE) {
            return;
        }
        if (tv_live_menu.getVisibility() == View.VISIBLE
                || bottom_lookback_have.getVisibility() == View.VISIBLE) {
            startPanelAutoHideTimer();
        }
    }

    private void showRun(){
        String index = (mTVList.get(currentTitlePosition).getSub().get(currentPosition).getDisplay_order()) + "";
        String title = mTVList.get(currentTitlePosition).getSub().get(currentPosition).getTitle();
        right_top_title_index.setText(index);
        right_top_title.setText(title);

        if(runHandler == null){
            // Created once and reused. It receives speed text from NetWorkSpeedUtils as what ==
            // 100 messages.
            runHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 100){
                        right_top_network.setText(msg.obj.toString());
                    }
                    super.handleMessage(msg);
                }
            };
        }
        if (showSpeedObj == null){
            showSpeedObj = new NetWorkSpeedUtils(this, runHandler);
        }
        showSpeedObj.startShowNetSpeed();

        // The drawable of img_run must be an AnimationDrawable, or this cast throws.
        mRunDrawable = (AnimationDrawable) img_run.getDrawable();

        // Turns -359° rather than -360° so the first and last frames of each 500 ms loop are not
        // the same angle. A repeat count of -1 repeats it without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, -359f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);
        img_loading.setAnimation(rotateAnimation);
        rotateAnimation.start();

        img_run.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRunDrawable.start();
            }
        }, 100);

        right_top_title_box.setVisibility(View.VISIBLE);
    }

    private void hideRun(){
        if (mRunDrawable != null){
            mRunDrawable.stop();
        }

        if (showSpeedObj != null){
            showSpeedObj.stopShowNetSpeed();
        }

        img_loading.clearAnimation();
        img_run.clearAnimation();
        right_top_title_box.setVisibility(View.INVISIBLE);
    }

    /**
     * fragmentLists is indexed by key. Only key 0 moves the playing source and reloads the list.
     * Every key updates the highlighted position.
     */
    private void getCurrentSourceList(int position, int key) {
        if (key == 0) {
            currentSourcePosition = position;
            ((EXOMenuFragment) fragmentLists.get(key)).setDataList(getCurrentPlayResourceList());
        }
        ((EXOMenuFragment) fragmentLists.get(key)).setCurrentSourcePosition(position);
    }

    /** 当前片源列表（点播：当前播放项；直播：当前频道） */
    private List<TvLiveNewBean.DataBean.SubBean.ResourceList> getCurrentPlayResourceList() {
        // On demand, the resources of the current playlist item are used when the index is valid
        // and the list is non-empty. Otherwise the channel's resources are used. Any failed lookup
        // gives an empty list, never null.
        if (isCurrentSubVod()) {
            if (vodPlaylist != null && !vodPlaylist.isEmpty()
                    && vodPlaylistIndex >= 0 && vodPlaylistIndex < vodPlaylist.size()) {
                TvLiveNewBean.DataBean.SubBean.PlaylistItem item = vodPlaylist.get(vodPlaylistIndex);
                if (item.getResource() != null && !item.getResource().isEmpty()) {
                    return item.getResource();
                }
            }
        }
        try {
            List<TvLiveNewBean.DataBean.SubBean.ResourceList> resourceList =
                    mTVList.get(currentTitlePosition).getSub().get(currentPosition).getResource();
            return resourceList != null ? resourceList : new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * 将点播/直播片源切换合并到同一入口；点播切源时记录进度用于恢复
     */
    private void switchPlaySource(int position) {
        if (isCurrentSubVod()) {
            // 切源并释放播放器前先写入当前项的历史记录
            flushVodHistoryIfStayed();
        }
        // 须在 release 之前同步播放进度
        syncVodCurrentPositionFromPlayer();
        // Read after syncVodCurrentPositionFromPlayer and before releasePlayer, because the
        // position cannot be read once the player is released. For live, only a positive playing
        // position is taken; otherwise it is 0.
        final int vodSeek = isCurrentSubVod() ? resolveVodPositionMs()
                : (surface_play != null && surface_play.getCurrentPositionWhenPlaying() > 0
                ? (int) surface_play.getCurrentPositionWhenPlaying() : 0);
        currentSourcePosition = position;
        // Only on-demand playback resumes at the old offset. The seek is kept in milliseconds and
        // the watch time in whole seconds: 125400 ms gives 125 s, because integer division
        // truncates.
        if (isCurrentSubVod() && vodSeek > 0) {
            vodResumeWatchTimeSec = vodSeek / 1000;
            isNeedSeek = vodSeek;
        }
        stopVodEndSkipTimer();
        tv_live_menu.setVisibility(View.GONE);
        tv_live_menu_box.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        showRun();
        // Resolved after currentSourcePosition is set to the new index and before release. It is
        // final so the deferred runnable plays this same url.
        final String url = resolveCurrentPlayUrl();
        if (isCurrentSubVod()) {
            // 先释放播放器，再延后播放
            releasePlayer();
            // On-demand playback starts only after the release has been scheduled through. Live
            // playback releases and plays right away.
            scheduleVodPlayAfterRelease(new Runnable() {
                @Override
                public void run() {
                    play(url);
                    bottomTVBoxShow();
                }
            });
        } else {
            releasePlayer();
            play(url);
            bottomTVBoxShow();
        }
    }

    @Override
    public void onSourceFocus(int position) {
        noActionAlert();
    }

    @Override
    public void onSourceClick(int position, int key) {
        noActionAlert();
        releaseTimer();
        isBuffering = false;
        // While the live cover is shown or the channel has no resource, a click only stores the
        // choice and refreshes the menu. No playback is restarted. key: 0 source, 1 player
        // manager, 2 decoder, 3 screen type.
        if (!isCurrentSubVod() && (liveCoverActive || isCurrentLiveEmptyResource())) {
            if (key == 0) {
                currentSourcePosition = position;
            } else if (key == 2) {
                ShareUitls.putUsingMediaCodec(this, "decoder", VideoConfig.DECODER.valueOf(decoderList.get(position).getResource_id()));
            } else if (key == 3) {
                ShareUitls.putInt(this, "live_screen_type_pos", position);
            } else if (key == 1) {
                String playerIndex = playManagerList.get(position).getResource_id();
                Model.getData().setLivePlayerIndex(this, playerIndex);
            }
            getCurrentSourceList(position, key);
            return;
        }
        if (key == 0) {
            switchPlaySource(position);
        } else if (key == 2) {
            ShareUitls.putUsingMediaCodec(this, "decoder", VideoConfig.DECODER.valueOf(decoderList.get(position).getResource_id()));
            // A decoder change replays the current source index so the new decoder takes effect.
            switchPlaySource(currentSourcePosition);
        }else if(key == 3){//切换缩放
            ShareUitls.putInt(this, "live_screen_type_pos", position);
            // An index outside screenTypeList, or a resource_id that is not an integer, falls back
            // to screen type 0.
            if (position < screenTypeList.size()) {
                try {
                    surface_play.resolveTypeUI(Integer.parseInt(screenTypeList.get(position).getResource_id()));
                } catch (Exception e) {
                    surface_play.resolveTypeUI(0);
                }
            } else {
                surface_play.resolveTypeUI(0);
            }
        } else if (key == 1) {
            String playerIndex = playManagerList.get(position).getResource_id();
            Model.getData().setLivePlayerIndex(this, playerIndex);
            setDefaultPlayerManager();
            // Reapplies the player manager, then replays the same source with it.
            switchPlaySource(currentSourcePosition);
        }
        getCurrentSourceList(position, key);
    }

    /** 启动直播换源超时计时 */
    private void beginLiveSourceSwitchDeadline() {
        // No switch timing during an ad, a recorded replay, the cover, or a channel without
        // resources.
        if (isPlayAd || isLiveRecordedReplayActive() || liveCoverActive || isCurrentLiveEmptyResource()) {
            return;
        }
        isBuffering = true;
        // mChangeTimes picks the wait from LIVE_CHANGE_SOURCE_TIMER_NUMBERS, which is added to
        // currentTimeMillis as milliseconds. Once every entry is used, the deadline stays 0,
        // meaning none is set.
        if (mChangeTimes < FFTVApplication.LIVE_CHANGE_SOURCE_TIMER_NUMBERS.length) {
            sourceSwitchDeadline = System.currentTimeMillis()
                    + FFTVApplication.LIVE_CHANGE_SOURCE_TIMER_NUMBERS[mChangeTimes];
        } else {
            sourceSwitchDeadline = 0;
        }
        startTimer();
    }

    public void autoChangeSource(){
        if (isLiveRecordedReplayActive() || liveCoverActive || isCurrentLiveEmptyResource()) {
            return;
        }
        if (!isBuffering) {
            return;
        }
        // Sets a deadline only if none is set and entries remain. Starts the timer only when no
        // task is running, so repeated calls do not stack timers.
        if (sourceSwitchDeadline == 0 && mChangeTimes < FFTVApplication.LIVE_CHANGE_SOURCE_TIMER_NUMBERS.length) {
            sourceSwitchDeadline = System.currentTimeMillis()
                    + FFTVApplication.LIVE_CHANGE_SOURCE_TIMER_NUMBERS[mChangeTimes];
        }
        if (mTimerTask == null) {
            startTimer();
        }
    }

}
