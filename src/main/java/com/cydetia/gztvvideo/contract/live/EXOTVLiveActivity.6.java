package com.cydetia.gztvvideo.contract.live;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.model.Model;
import com.cydetia.gztvvideo.ui.view.EmptyControlVideo;
import com.cydetia.gztvvideo.ui.view.FocusUpDownRecyclerView;
import com.cydetia.gztvvideo.ui.view.FocusUpDownScrollRecyclerView;
import com.cydetia.gztvvideo.utils.UserUtils;
import com.hrsptv.hrtvvideo.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EXOTVLiveActivity extends BaseActivity implements
        TitleAdapter.OnClickListener, SourceAdapter.OnClickListener,
        SubTitleAdapter.OnClickListener,ProgramAdapter.OnProgramListener,
        WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener{


    protected Timer timer;
    private TimerTask mTimerTask;
    private List<VideoOptionModel> videoOptionList;
    private List<TvLiveNewBean.DataBean> mTVList;
    private ArrayList<ArrayList<TvLiveNewBean.DataBean.SubBean>> mSubTitleList =  new ArrayList<>();//频道的所有栏目
    private TvLiveNewBean mData;

    private TitleAdapter mTitleAdapter;//频道列表
    private ProgramAdapter mProgramAdapter;//节目列表
    private SubTitleAdapter mSubTitleAdapter;//台标列表

    private String currentSubTilte = "";//当前播放的频道名

    private int titlePosition = 0;   // 左侧导航  当前选中的并不一定是当前播放的频道 
    private int currentTitlePosition = 0; // 当前播放的TitlePosition
    private int currentPosition = 0; // 当前播放的SubTitlePosition
    private int currentSourcePosition = 0; //当前播放的片源位置
    private int mChangeTimes;  // 换源的次数
    private int errorChangeTimes;
    private boolean isBuffering = false;  //是否缓冲中
    private boolean isMoveRight = false;
    private boolean isMoveLeft = false;
    private boolean isLookBack = false;   // 是否回看中
    private boolean liveReplayFromProgram = false;

    private boolean boxMenuReady = false;

    private String currentUrl = "";

    @BindView(R.id.tv_live_menu)
    View tv_live_menu;
    @BindView(R.id.tv_live_menu_box)
    RelativeLayout tv_live_menu_box;

    @BindView(R.id.tv_live_recycler_view_week)
    RecyclerView tv_live_recycler_view_week;
    @BindView(R.id.tv_live_recycler_view_sub_title)
    FocusUpDownRecyclerView tv_live_recycler_view_sub_title;
    @BindView(R.id.tv_live_recycler_view_current_program)
    FocusUpDownScrollRecyclerView tv_live_recycler_view_current_program;

    @BindView(R.id.surface_play)
    EmptyControlVideo surface_play;

    @BindView(R.id.liveright)
    ImageView liveright;
    @BindView(R.id.progress)
    View progress;

    @BindView(R.id.live_bottom_alert_text)
    TextView live_bottom_alert_text;
    @BindView(R.id.title_lookback_box)
    RelativeLayout title_lookback_box;
    private Handler showToastHandler;
    private Runnable showToastRunnable;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Map<String, String> mHeadData = new HashMap<>();
    private int playTitlePosition = 0;//当前正播放的标题位置
    private boolean pageLeaveHistorySaved;

    private List<TvLiveNewBean.DataBean.SubBean.ProgramList> leftWeekDisplayList;
    private LiveProgramFlatHelper.FlatResult leftFlat;
    private int focusSubPosition = 0;
    private int currentProgramId=0;
    private int currentWeekposition = -1;
    private int focusWeekPosition =0;
    private boolean liveCoverActive = false;

    private long sourceSwitchDeadline;

    /**
     * Only one tick task runs at a time. A cancelled Timer cannot be rescheduled, so releaseTimer
     * nulls it and a new one is created here.
     */
    private void startTimer() {
        try {
            if (timer == null) {
                timer = new Timer();
            }
            if (mTimerTask != null) {
                return;
            }
            // 每秒检查缓冲状态，超过换源截止时间则自动切换下一个片源
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        // Buffering has ended, so the watchdog stops itself. A later startTimer
                        // arms it again.
                        if (!isBuffering) {
                            releaseTimer();
                            return;
                        }
                        // Each entry in LIVE_CHANGE_SOURCE_TIMER_NUMBERS allows one automatic
                        // switch. Once mChangeTimes reaches its length, stop switching and show
                        // the support tip.
                        if (mChangeTimes >= FFTVApplication.LIVE_CHANGE_SOURCE_TIMER_NUMBERS.length) {
                            autoChangeShowToast();
                            releaseTimer();
                            isBuffering = false;
                            return;
                        }
                        // A deadline of 0 means none is armed. releaseTimer resets it to 0, so a
                        // stale deadline never fires after the timer is stopped.
                        if (sourceSwitchDeadline > 0 && System.currentTimeMillis() >= sourceSwitchDeadline) {
                            releaseTimer();
                            isBuffering = false;
                            if (!autoSwitchToNextSource(false)) {
                                Toast.makeText(EXOTVLiveActivity.this,
                                        getResources().getString(R.string.live_source1), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                }
            };
            // Delay 0 gives the first check at once, then one check per second.
            timer.schedule(mTimerTask,0, 1000);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void releaseTimer() {
        // Clear the deadline before cancelling, so a tick already queued on the UI thread sees no
        // deadline.
        sourceSwitchDeadline = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public void errorChangeSource() {
        // Recorded replay, the empty-channel cover and channels with no resources are not handled
        // by source switching.
        if (isLiveRecordedReplayActive() || liveCoverActive || isCurrentLiveEmptyResource()) {
            return;
        }
        releaseTimer();
        isBuffering = false;
        if (!autoSwitchToNextSource(true)) {
            // The "no source" toast only appears when the channel has at most one source. With
            // several sources a failed switch stays silent.
            if (getCurrentPlayResourceCount() <= 1) {
                Toast.makeText(EXOTVLiveActivity.this, getResources().getString(R.string.live_source1),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void autoChangePlay(String url){
        // An empty URL on a VOD sub is left to the VOD flow. On a live channel it shows the empty
        // cover instead.
        if (TextUtils.isEmpty(url)) {
            if (isCurrentSubVod()) {
                return;
            }
            showLiveEmptyCover();
            return;
        }
        hideLiveEmptyCover();
        currentUrl = url;
        currentSubTilte = mTVList.get(currentTitlePosition).getSub().get(currentPosition).getTitle();
        String currentUrlContain = url.substring(url.indexOf("://") + 3);
        if (currentUrlContain.indexOf("?from=") > 0){
            currentUrlContain = currentUrlContain.substring(0, currentUrlContain.indexOf("?from="));
        }
        Model.getData().setLastPlayUrl(this, currentUrlContain);

        // Fallback title used when the indexes do not fit mSubTitleList.
        String subTitation = "直播";
        if (currentTitlePosition >=0){
            if (mSubTitleList !=null && mSubTitleList.size() > currentTitlePosition
                    && currentPosition >=0 && mSubTitleList.get(currentTitlePosition) != null
                    && mSubTitleList.get(currentTitlePosition).size() > currentPosition){
                subTitation = mSubTitleList.get(currentTitlePosition).get(currentPosition).getTitle();
            }
        }
        Model.getData().setLastPlayName(this, subTitation);
        if (url.indexOf("http") > 0 && url.endsWith(".m3u8")){
            VideoOptionModel videoOptionModelInput =new VideoOptionModel(4, "iformat", "hls");
            videoOptionList.add(videoOptionModelInput);
        }

        // Options, headers and the VOD start seek are applied before setUp/startPlayLogic, so they
        // take effect for this play.
        GSYVideoManager.instance().setOptionModelList(videoOptionList);
        surface_play.setMapHeadData(mHeadData);
        applyVodStartSeekIfNeeded();
        surface_play.setUp(url, false, subTitation);
        surface_play.setNeedOrientationUtils(false);
        surface_play.startPlayLogic();
        // Armed after playback starts, so the switch deadline is measured from this attempt.
        beginLiveSourceSwitchDeadline();
    }

    private void initChangeTimes(){
        // Starting a new channel resets both switch counters. It also cancels a pending hide of
        // the support tip; the tip view itself is not hidden here.
        mChangeTimes = 0;
        errorChangeTimes = 0;
        if (showToastHandler!=null && showToastRunnable !=null){
            showToastHandler.removeCallbacks(showToastRunnable);
        }
    }

    private void autoChangeShowToast(){
        live_bottom_alert_text.setText(FFTVApplication.LIVE_KF_TIPS);
        live_bottom_alert_text.setVisibility(View.VISIBLE);
        // The Handler binds to the calling thread's looper. The caller reaches here from
        // runOnUiThread.
        if (showToastHandler == null){
            showToastHandler = new Handler();
        }
        // Remove the earlier hide callback, so a repeated tip stays up a full 15 s.
        if (showToastRunnable != null){
            showToastHandler.removeCallbacks(showToastRunnable);
        }
        showToastRunnable = new Runnable() {
            @Override
            public void run() {
                live_bottom_alert_text.setVisibility(View.GONE);
            }
        };
        showToastHandler.postDelayed(showToastRunnable,15000L);
    }

    private void saveLiveHistory() {
        saveCurrentChannelHistoryBeforeLeave();
    }

    private void saveCurrentChannelHistoryBeforeLeave() {
        // History is written only once per page leave. An out-of-range index returns before the
        // flag is set, so a later call can still save.
        if (pageLeaveHistorySaved || mTVList == null) {
            return;
        }
        // Prefer the position actually playing over the nav selection.
        int t = playTitlePosition >= 0 ? playTitlePosition : currentTitlePosition;
        int s = currentPosition;
        if (t < 0 || t >= mTVList.size()) {
            return;
        }
        flushLeavingChannelHistory(t, s, true);
        syncLocalLiveHistoryFromCurrent();
        pageLeaveHistorySaved = true;
    }

    private void saveEvent(){
        // Indexes come from playTitlePosition/currentPosition. Any exception, including a bad
        // index, skips both the analytics event and the history/progress work below.
        try {
            if (mData != null && mTVList != null) {
                String str_num1 = getVideoid(mTVList.get(playTitlePosition).getId(), mTVList.get(playTitlePosition).getSub().get(currentPosition).getSub_id());
                String str_title1 = mTVList.get(playTitlePosition).getTitle();
                String str_num2 = mTVList.get(playTitlePosition).getSub().get(currentPosition).getSub_id();
                String str_title2 = mTVList.get(playTitlePosition).getSub().get(currentPosition).getTitle();

                Bundle bundle = new Bundle();
                bundle.putString("udid", UserUtils.getUUID(EXOTVLiveActivity.this));
                bundle.putString("live_history_video_id", str_num1);
                bundle.putString("live_history_video_name", str_title1);
                bundle.putString("live_history_chapter_id", str_num2);
                bundle.putString("live_history_chapter_name", str_title2);
                // The event name carries both ids, for example "history_" + videoId + "_" + subId.
                mFirebaseAnalytics.logEvent("history_" + str_num1 + "_" + str_num2,bundle);

                if (isCurrentSubVod()) {
                    startVodPositionTick();
                    startVodEndSkipTimer();
                    scheduleVodProgressReport();
                } else {
                    saveTvLiveHistoryToServer(true);
                }
            }

        } catch (Exception e){

        }
    }

    /** 频道焦点变化：刷新该频道的节目单及右箭头显隐 */
    @Override
    public void onProgramSubTitleFocus(int focusSubPosition) {
        // titlePosition is the nav selection, which may differ from the channel playing. The
        // program list follows the focused sub under it.
        noActionAlert();
        this.focusSubPosition = focusSubPosition;
        TvLiveNewBean.DataBean.SubBean focusSub = null;
        if (mTVList != null && titlePosition >= 0 && titlePosition < mTVList.size()) {
            TvLiveNewBean.DataBean titleBean = mTVList.get(titlePosition);
            if (titleBean != null && titleBean.getSub() != null && focusSubPosition >= 0
                    && focusSubPosition < titleBean.getSub().size()) {
                focusSub = titleBean.getSub().get(focusSubPosition);
            }
        }
        refreshLeftProgramListForSub(focusSub);
        ensureLiveReplayProgramListForLeftMenu(focusSub);
        // With the week and sub lists shown, the right arrow appears only when the focused sub has
        // programs.
        if (tv_live_recycler_view_week.getVisibility() == View.VISIBLE
                && tv_live_recycler_view_sub_title.getVisibility() == View.VISIBLE) {
            liveright.setVisibility(leftFlat != null && leftFlat.programs != null && !leftFlat.programs.isEmpty()
                    ? View.VISIBLE : View.GONE);
        } else if (tv_live_recycler_view_current_program.getVisibility() != View.VISIBLE) {
            liveright.setVisibility(View.VISIBLE);
        }
        isMoveRight = false;
        isMoveLeft = false;
        resetPanelAutoHideTimer();
    }

    /** 频道点击：切换播放频道；点击的是当前播放频道时只收起菜单。 */
    @Override
    public void onProgramSubTitleClick(int position) {
        noActionAlert();
        // Clicks are ignored until the menu data is ready.
        if (!boxMenuReady || mSubTitleList == null
                || titlePosition < 0 || titlePosition >= mSubTitleList.size()) {
            return;
        }
        ArrayList<TvLiveNewBean.DataBean.SubBean> tapped = mSubTitleList.get(titlePosition);
        if (tapped == null || position < 0 || position >= tapped.size()) return;

        String clickedSubId = tapped.get(position).getSub_id();
        TvLiveNewBean.DataBean.SubBean curSub = getCurrentSubBean();
        // Clicking the channel already playing only closes the menu and keeps playback running.
        if (curSub != null && clickedSubId != null && clickedSubId.equals(curSub.getSub_id())) {
            stopPanelAutoHideTimer();
            tv_live_menu.setVisibility(View.GONE);
            tv_live_menu_box.setVisibility(View.GONE);
            bottomTVBoxShow();
            return;
        }
        // Flush history while current* still point to the channel being left. After the two
        // assignments below they point to the new one.
        flushLeavingChannelHistory(currentTitlePosition, currentPosition);
        currentTitlePosition = titlePosition;
        currentPosition = position;
        releaseTimer();
        isBuffering = false;
        // A channel change ends any replay or look-back. The queue, timers, seek bar and all
        // highlights are reset so no replay state carries over.
        if (liveReplayFromProgram || isLookBack) {
            liveReplayFromProgram = false;
            clearLiveReplayQueue();
            isLookBack = false;
            releaseLookBackTimer();
            applyLiveReplaySeekbarUi();
            hideLiveReplayEndBox();
            cancelLiveReplayFailTip();
            syncProgramAdapterReplayHighlight();
            syncProgramBottomAdapterReplayHighlight();
            syncWeekAdapterReplayHighlight();
            syncWeekBottomAdapterReplayHighlight();
        }
        title_lookback_box.setVisibility(View.GONE);
        playTitlePosition = currentTitlePosition;
        // A new channel always starts from its first source.
        currentSourcePosition = 0;
        markChannelTuneStarted(currentTitlePosition, currentPosition);
        if (needsColumnPlay(getCurrentSubBean())) {
            tv_live_menu.setVisibility(View.GONE);
            tv_live_menu_box.setVisibility(View.GONE);
            playVodColumn(resolveColumnId(getCurrentSubBean()), currentTitlePosition, currentPosition, false, false);
        } else {
            prepareVodStateForCurrentSub();
            getCurrentSourceList(0, 0);
            tv_live_menu.setVisibility(View.GONE);
            tv_live_menu_box.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            releasePlayer();
            playAD(resolveCurrentPlayUrl(), false);
        }
        initChangeTimes();
        mTitleAdapter.setTitlePosition(currentTitlePosition);
        mSubTitleAdapter.setTitlePosition(currentPosition);
        // currentTitlePosition equals titlePosition here, and position was bounds-checked against
        // that same list above.
        mSubTitleAdapter.setCurrentSubid(mSubTitleList.get(currentTitlePosition).get(currentPosition).getSub_id());
        bottomTVBoxShow();
    }

    /** 节目焦点：同步周列表选中 */
    @Override
    public void onProgramFocus(int programPosition) {
        noActionAlert();
        syncLeftWeekFromProgramPosition(programPosition);
        resetPanelAutoHideTimer();
    }

    /** 节目点击：必要时切台，再回看该节目（有回放片段时走回放）。 */
    @Override
    public void onProgramClick(int programPosition) {
        noActionAlert();
        releaseTimer();
        isBuffering = false;

        TvLiveNewBean.DataBean.SubBean focusSub = getLeftMenuFocusSub();
        if (focusSub == null || mTVList == null
                || titlePosition < 0 || titlePosition >= mTVList.size()) {
            return;
        }

        TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram p =
                LiveProgramFlatHelper.getProgram(leftFlat, programPosition);
        if (p == null) {
            return;
        }

        TvLiveNewBean.DataBean.SubBean curSub = getCurrentSubBean();
        String clickedSubId = focusSub.getSub_id();
        // A switch is needed unless both the sub id and the title position match the channel
        // playing.
        boolean needSwitchChannel = !(curSub != null && clickedSubId != null
                && clickedSubId.equals(curSub.getSub_id())
                && currentTitlePosition == titlePosition);
        if (needSwitchChannel) {
            // Flush and reset the source only on a real switch. Replaying on the same channel
            // keeps its source and history.
            flushLeavingChannelHistory(currentTitlePosition, currentPosition);
            currentSourcePosition = 0;
            markChannelTuneStarted(titlePosition, focusSubPosition);
        }
        currentTitlePosition = titlePosition;
        currentPosition = focusSubPosition;
        playTitlePosition = currentTitlePosition;

        tv_live_menu.setVisibility(View.GONE);
        tv_live_menu_box.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        showRun();

        mTitleAdapter.setTitlePosition(currentTitlePosition);
        mSubTitleAdapter.setTitlePosition(currentPosition);
        if (mSubTitleList != null && currentTitlePosition < mSubTitleList.size()) {
            ArrayList<TvLiveNewBean.DataBean.SubBean> slot = mSubTitleList.get(currentTitlePosition);
            if (slot != null && currentPosition >= 0 && currentPosition < slot.size()) {
                mSubTitleAdapter.setCurrentSubid(slot.get(currentPosition).getSub_id());
            }
        }

        // Selection and adapters are updated even when the player view is missing. Playback is
        // then skipped.
        if (surface_play == null) {
            return;
        }

        // focusWeekPosition is a display row. currentWeekposition is the API's week index, mapped
        // from the display list size.
        int dayIdx = LiveProgramFlatHelper.findDayIndex(leftFlat, programPosition);
        if (dayIdx >= 0) {
            focusWeekPosition = dayIdx;
            int apiWeek = LiveProgramFlatHelper.toApiWeekIndex(
                    leftWeekDisplayList != null ? leftWeekDisplayList.size() : 0,
                    dayIdx);
            if (apiWeek >= 0) {
                currentWeekposition = apiWeek;
            }
        }

        // Programs with replay segments play those segments. Otherwise look-back seeks within the
        // live stream.
        if (programHasReplaySegments(p)) {
            if (needSwitchChannel) {
                prepareVodStateForCurrentSub();
                initChangeTimes();
            }
            enterLiveReplayPlayback(p);
        } else {
            // starttime is in seconds. ×1000 matches currentTimeMillis.
            long lookBackTime = p.getStarttime() * 1000L;
            long seekBack;
            if (needSwitchChannel) {
                prepareVodStateForCurrentSub();
                getCurrentSourceList(0, 0);
                releasePlayer();
                playAD(resolveCurrentPlayUrl(), false);
                initChangeTimes();
                // After a fresh tune the seek equals the time since the program started. For
                // example, a start at 10:00 with now at 10:30 gives 1,800,000 ms. A program that
                // has not started yet clamps to 0.
                seekBack = Math.max(0L, System.currentTimeMillis() - lookBackTime);
            } else {
                long seekTime = System.currentTimeMillis();
                long current = surface_play.getCurrentPositionWhenPlaying();
                // On the same channel the seek is the current position minus the time elapsed
                // since the program started. For example, 3,600,000 − 1,800,000 gives 1,800,000
                // ms.
                seekBack = current - (seekTime - lookBackTime);
            }
            showLookBackBox(seekBack);
        }

        currentProgramId = p.getProgram_id();
        if (mProgramAdapter != null) {
            mProgramAdapter.setCurrentProgramid(currentProgramId);
        }
    }
}
