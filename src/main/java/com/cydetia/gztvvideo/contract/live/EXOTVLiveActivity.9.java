package com.cydetia.gztvvideo.contract.live;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.ui.view.EmptyControlVideo;
import com.cydetia.gztvvideo.ui.view.FocusLeftRightRecyclerView;
import com.hrsptv.hrtvvideo.R;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class EXOTVLiveActivity extends BaseActivity implements TitleAdapter.OnClickListener, SourceAdapter.OnClickListener, SubTitleAdapter.OnClickListener, ProgramAdapter.OnProgramListener, WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener {

    @BindView(R.id.surface_play)
    EmptyControlVideo surface_play;
    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.play_seekbar)
    SeekBar play_seekbar;

    @BindView(R.id.tv_live_menu)
    View tv_live_menu;
    @BindView(R.id.tv_live_menu_box)
    RelativeLayout tv_live_menu_box;

    @BindView(R.id.tv_live_recycler_bottom_week)
    RecyclerView tv_live_recycler_bottom_week;
    @BindView(R.id.tv_live_recycler_bottom_program)
    FocusLeftRightRecyclerView tv_live_recycler_bottom_program;

    @BindView(R.id.bottom_lookback_have)
    RelativeLayout bottom_lookback_have;
    @BindView(R.id.bottom_lookback_no)
    RelativeLayout bottom_lookback_no;
    @BindView(R.id.title_lookback_box)
    RelativeLayout title_lookback_box;
    @BindView(R.id.lookback_seekbar_box)
    LinearLayout lookback_seekbar_box;

    @BindView(R.id.replay_end_box)
    LinearLayout replay_end_box;
    @BindView(R.id.replay_end_text)
    TextView replay_end_text;

    private int currentTitlePosition = 0;
    private int currentPosition = 0;
    private int currentSourcePosition = 0;
    private boolean isBuffering = false;
    protected Timer lookback_timer;
    private boolean isLookBack = false;
    /** 当前为节目录像续播 */
    private boolean liveReplayFromProgram = false;
    private int currentProgramId = 0;

    private Handler replayFailHandler;
    private Runnable replayFailRunnable;

    private int currentWeekposition = -1;
    private int focusWeekBottomPosition = 0;

    private WeekBottomAdapter mWeekBottomAdapter;
    private ProgramBottomAdapter mProgramBottomAdapter;
    private LiveProgramFlatHelper.FlatResult bottomFlat;
    private TimerTask mLookBackTask;
    private List<TvLiveNewBean.DataBean> mTVList;
    private long isNeedSeek = 0;
    private String currentUrl = "";
    /** 当前正在回看播放的节目（供完播后判断下一场） */
    private TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram liveReplayCurrentProgram;

    private List<String> liveReplaySegmentUrls;
    private List<Integer> liveReplaySegmentDurationsSec;
    /** 当前 segment 在所有 segment 中的下标 */
    private int liveReplaySegmentIndex;
    /** 节目内已播放过的分片时长之和 */
    private long liveReplayPlayedBeforeMs;

    // 当前频道所有可回看节目，按开始时间和节目 id 排序
    private List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> flattenReplayPrograms() {
        List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> out = new ArrayList<>();
        // Any out-of-range index or null list gives an empty list, never null.
        if (mTVList == null || currentTitlePosition < 0 || currentTitlePosition >= mTVList.size()) {
            return out;
        }
        List<TvLiveNewBean.DataBean.SubBean> subList = mTVList.get(currentTitlePosition).getSub();
        if (subList == null || currentPosition < 0 || currentPosition >= subList.size()) {
            return out;
        }
        List<TvLiveNewBean.DataBean.SubBean.ProgramList> programlist = subList.get(currentPosition).getProgramlist();
        if (programlist == null) {
            return out;
        }
        for (TvLiveNewBean.DataBean.SubBean.ProgramList day : programlist) {
            if (day == null || day.getProgram() == null) {
                continue;
            }
            for (TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram lp : day.getProgram()) {
                // Only programs with replay segments take part in next-program lookup.
                if (programHasReplaySegments(lp)) {
                    out.add(lp);
                }
            }
        }
        Collections.sort(out, new Comparator<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram>() {
            @Override
            public int compare(TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram a,
                               TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram b) {
                // Orders by start time, then by program id when start times tie.
                // findNextReplayProgram depends on this order to pick the next program.
                if (a.getStarttime() != b.getStarttime()) {
                    return Integer.compare(a.getStarttime(), b.getStarttime());
                }
                return Integer.compare(a.getProgram_id(), b.getProgram_id());
            }
        });
        return out;
    }

    private TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram findNextReplayProgram(TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram cur) {
        if (cur == null) {
            return null;
        }
        List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> list = flattenReplayPrograms();
        int idx = -1;
        for (int i = 0; i < list.size(); i++) {
            // Matches by program_id, not by reference, because the list is rebuilt on every call.
            // If cur has no replay segments it is not in the list and the result is null.
            if (list.get(i).getProgram_id() == cur.getProgram_id()) {
                idx = i;
                break;
            }
        }
        // The last program, or one not found, yields null, which makes the caller return to live.
        if (idx >= 0 && idx + 1 < list.size()) {
            return list.get(idx + 1);
        }
        return null;
    }

    /** 节目完播：有下一场则播放下一场录像，否则切回直播 */
    private void playNextLiveReplayProgram() {
        // Without a next replayable program, playback falls back to live.
        TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram next = findNextReplayProgram(liveReplayCurrentProgram);
        if (next != null) {
            enterLiveReplayPlayback(next);
        } else {
            resumeLiveFromReplay();
        }
    }

    /** 退出录像回看，返回直播 */
    private void resumeLiveFromReplay() {
        // Replay flags and the queue are cleared before the UI sync calls, so the seekbar and
        // highlight helpers see the non-replay state.
        hideLiveReplayEndBox();
        cancelLiveReplayFailTip();
        liveReplayFromProgram = false;
        clearLiveReplayQueue();
        isLookBack = false;
        title_lookback_box.setVisibility(View.GONE);
        releaseLookBackTimer();
        releasePlayer();
        initChangeTimes();
        applyLiveReplaySeekbarUi();
        syncProgramAdapterReplayHighlight();
        syncProgramBottomAdapterReplayHighlight();
        syncWeekAdapterReplayHighlight();
        syncWeekBottomAdapterReplayHighlight();
        prepareVodStateForCurrentSub();
        getCurrentSourceList(currentSourcePosition, 0);
        bottomTVBoxShow();
        markChannelTuneStarted(currentTitlePosition, currentPosition);
        // Live playback starts only after the channel tune is marked. The run indicator is shown
        // only for a non-empty resource.
        play(resolvePlayUrl(resolveCurrentPlayUrl()));
        if (!isCurrentLiveEmptyResource()) {
            showRun();
        }
    }

    /** 当前是否处于节目录像续播中 */
    private boolean isLiveRecordedReplayActive() {
        // Both flags are needed. liveReplayFromProgram alone stays set while the lookback flag is
        // being reset.
        return liveReplayFromProgram && isLookBack;
    }

    private void applyLiveReplaySeekbarUi() {
        if (lookback_seekbar_box == null || bottom_lookback_have == null) {
            return;
        }
        // 录像续播或底部回看面板可见时隐藏回看进度条，并给底部面板补底边距
        boolean replayActive = bottom_lookback_have.getVisibility() == View.VISIBLE;
        // The seekbar is hidden and loses focus whenever the bottom panel is visible, even outside
        // program replay.
        boolean forceHide = liveReplayFromProgram || replayActive;
        lookback_seekbar_box.setVisibility(forceHide ? View.GONE : View.VISIBLE);
        lookback_seekbar_box.setFocusable(!forceHide);
        lookback_seekbar_box.setFocusableInTouchMode(!forceHide);
        // 40 dp converted to px with rounding: density 2.0 gives 80 px and 1.5 gives 60 px.
        int extra = forceHide ? (int) (40 * getResources().getDisplayMetrics().density + 0.5f) : 0;
        bottom_lookback_have.setPadding(
                bottom_lookback_have.getPaddingLeft(),
                bottom_lookback_have.getPaddingTop(),
                bottom_lookback_have.getPaddingRight(),
                extra);
    }

    private void hideLiveReplayEndBox() {
        if (replay_end_box != null) {
            replay_end_box.setVisibility(View.GONE);
        }
    }

    /** 回看节目播完：显示完结提示 */
    private void finishLiveReplayProgram() {
        isBuffering = false;
        cancelLiveReplayFailTip();
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        hideRun();
        // An empty or missing name still shows the message, with empty brackets.
        String name = liveReplayCurrentProgram != null && !TextUtils.isEmpty(liveReplayCurrentProgram.getName())
                ? liveReplayCurrentProgram.getName()
                : "";
        if (replay_end_text != null) {
            replay_end_text.setText("【" + name + "】已播放完结");
        }
        if (replay_end_box != null) {
            replay_end_box.setVisibility(View.VISIBLE);
        }
    }

    private void onLiveReplayPlayFailed() {
        cancelLiveReplayFailTip();
        isBuffering = false;
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        hideRun();
        Toast.makeText(this, getResources().getString(R.string.live_source1), Toast.LENGTH_SHORT).show();
    }

    /** 录像续播：10 秒后若仍未在播则提示加载失败 */
    private void scheduleLiveReplayFailTip() {
        if (!isLiveRecordedReplayActive()) {
            return;
        }
        // Only one pending check exists at a time. Rescheduling restarts the 10-second window.
        cancelLiveReplayFailTip();
        if (replayFailHandler == null) {
            replayFailHandler = new Handler(Looper.getMainLooper());
        }
        replayFailRunnable = new Runnable() {
            @Override
            public void run() {
                // Re-checked on firing because the user may have left replay during the 10
                // seconds.
                if (!isLiveRecordedReplayActive() || surface_play == null) {
                    return;
                }
                int state = surface_play.getCurrentState();
                // 2：播放中
                if (state != 2) {
                    onLiveReplayPlayFailed();
                }
            }
        };
        // 10,000 ms after the segment starts.
        replayFailHandler.postDelayed(replayFailRunnable, 10000L);
    }

    private void cancelLiveReplayFailTip() {
        if (replayFailHandler != null && replayFailRunnable != null) {
            replayFailHandler.removeCallbacks(replayFailRunnable);
        }
    }

    private void startLiveReplaySegment(int segIndex, long seekInSegMs) {
        // An out-of-range index or an empty queue is ignored, and the current segment state stays
        // unchanged.
        if (!hasLiveReplaySegments() || segIndex < 0 || segIndex >= liveReplaySegmentUrls.size()) {
            return;
        }
        // Stored before playback starts so that playNextLiveReplaySegment advances from this
        // segment.
        liveReplaySegmentIndex = segIndex;
        String url = liveReplaySegmentUrls.get(segIndex);

        releaseTimer();
        isBuffering = false;

        // The player manager is swapped only after the current player is released. The render type
        // is set only on this switch.
        if (!(PlayerFactory.getPlayManager() instanceof Exo2PlayerManager)) {
            releasePlayer();
            PlayerFactory.setPlayManager(Exo2PlayerManager.class);
            GSYVideoType.setRenderType(1);
            surface_play.setSeekOnStart(seekInSegMs);
            play(url);
            // Segment playback seeks through setSeekOnStart, so the flag is cleared here.
            // showLookBackBox sets it to 1 instead.
            isNeedSeek = 0L;

            // 显示回看角标
            title_lookback_box.setVisibility(View.VISIBLE);
            // Segment replay does not drive the lookback seekbar, so its timer is stopped and the
            // seekbar box is hidden.
            releaseLookBackTimer();
            applyLiveReplaySeekbarUi();
            scheduleLiveReplayFailTip();
        } else {
            releasePlayer();
            // Zero or negative offsets start the segment from the beginning.
            if (seekInSegMs > 0L) {
                surface_play.setSeekOnStart(seekInSegMs);
            } else {
                surface_play.setSeekOnStart(0L);
            }
            play(url);
            title_lookback_box.setVisibility(View.VISIBLE);
            releaseLookBackTimer();
            applyLiveReplaySeekbarUi();
            scheduleLiveReplayFailTip();
        }
    }

    private void playNextLiveReplaySegment() {
        if (!hasLiveReplaySegments()) {
            return;
        }
        // 累加当前 segment 的时长
        if (liveReplaySegmentIndex >= 0 && liveReplaySegmentDurationsSec != null
                && liveReplaySegmentIndex < liveReplaySegmentDurationsSec.size()) {
            // Listed durations are in seconds, so 300 becomes 300,000 ms. The fallback uses the
            // player duration, which is already in ms. If neither value is positive, nothing is
            // added.
            Integer dur = liveReplaySegmentDurationsSec.get(liveReplaySegmentIndex);
            if (dur != null && dur > 0) {
                liveReplayPlayedBeforeMs += (long) dur * 1000L;
            } else if (surface_play != null && surface_play.getDuration() > 0) {
                // fallback：用当前 segment duration 兜底
                liveReplayPlayedBeforeMs += surface_play.getDuration();
            }
        }

        int next = liveReplaySegmentIndex + 1;
        // Past the last segment, the end box is shown. The next program is not started
        // automatically.
        if (next >= liveReplaySegmentUrls.size()) {
            finishLiveReplayProgram();
            return;
        }
        startLiveReplaySegment(next, 0L);
    }

    private void bottomLookBackShow() {
        // Indices are not range-checked here. Callers must make sure the current title and channel
        // positions are valid.
        List<TvLiveNewBean.DataBean.SubBean.ProgramList> programlist = mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist();
        if (mWeekBottomAdapter == null) {
            mWeekBottomAdapter = new WeekBottomAdapter(this, this);
            mWeekBottomAdapter.setData(programlist);
            mWeekBottomAdapter.setRedraw(true);
            if (currentWeekposition >= 0) {
                mWeekBottomAdapter.setCurrentPosition(currentWeekposition);
                focusWeekBottomPosition = currentWeekposition;
            }
            tv_live_recycler_bottom_week.setAdapter(mWeekBottomAdapter);
        } else {
            mWeekBottomAdapter.setData(programlist);
            mWeekBottomAdapter.refresh();
            mWeekBottomAdapter.notifyDataSetChanged();
            if (currentWeekposition >= 0) {
                mWeekBottomAdapter.setCurrentPosition(currentWeekposition);
                focusWeekBottomPosition = currentWeekposition;
            }
            mWeekBottomAdapter.setRedraw(true);

        }
        syncWeekBottomAdapterReplayHighlight();
        bottomFlat = LiveProgramFlatHelper.buildFlat(programlist);
        if (mProgramBottomAdapter == null) {
            mProgramBottomAdapter = new ProgramBottomAdapter(this, this);
            mProgramBottomAdapter.setData(bottomFlat.programs);
            mProgramBottomAdapter.setRedraw(true);

            tv_live_recycler_bottom_program.setAdapter(mProgramBottomAdapter);
        } else {
            mProgramBottomAdapter.setData(bottomFlat.programs);
            mProgramBottomAdapter.setRedraw(true);
            mProgramBottomAdapter.refresh();
        }
        syncProgramBottomAdapterReplayHighlight();
        setupBottomProgramNavigation();

        int jumpPos = -1;
        // Jumps to the replayed program only during program replay with a positive id. Otherwise
        // it jumps to the first program of the focused day.
        if (liveReplayFromProgram && currentProgramId > 0) {
            jumpPos = LiveProgramFlatHelper.findProgramPositionById(bottomFlat, currentProgramId);
        }
        if (jumpPos < 0) {
            jumpPos = LiveProgramFlatHelper.findDayFirstProgram(bottomFlat, focusWeekBottomPosition);
        }
        if (jumpPos >= 0) {
            scrollBottomProgramToOffset(jumpPos);
        }

        // A null or empty program list shows the "no lookback" panel instead.
        if (programlist != null && programlist.size() > 0) {
            bottom_lookback_have.setVisibility(View.VISIBLE);
            bottom_lookback_no.setVisibility(View.GONE);
        } else {
            bottom_lookback_have.setVisibility(View.GONE);
            bottom_lookback_no.setVisibility(View.VISIBLE);
        }
        tv_live_menu.setVisibility(View.GONE);
        tv_live_menu_box.setVisibility(View.GONE);
        applyLiveReplaySeekbarUi();
        startPanelAutoHideTimer();
    }

    private void showLookBackBox(long currentTime) {
        // An unknown duration (0 or less) is treated as lookback. A target at or past the duration
        // returns to live.
        if (surface_play.getDuration() <= 0) {
            isLookBack = true;
        } else if (currentTime < surface_play.getDuration()) {
            isLookBack = true;
        } else {
            isLookBack = false;
        }

        if (isLookBack) {
            if (!(PlayerFactory.getPlayManager() instanceof Exo2PlayerManager)) {
                releasePlayer();
                PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                surface_play.setSeekOnStart(currentTime);
                play(currentUrl);
                isNeedSeek = 1;
                title_lookback_box.setVisibility(View.VISIBLE);
            } else {
                surface_play.seekTo(currentTime);
                title_lookback_box.setVisibility(View.VISIBLE);

                releaseLookBackTimer();
                // The timer is released first so that only one progress task ever runs.
                startLookBackTimer();
            }
        } else {
            resumeLiveFromReplay();
        }
    }

    private void startLookBackTimer() {
        // Scheduling errors are printed and swallowed, so progress updates simply stop.
        try {

            if (lookback_timer == null) {
                lookback_timer = new Timer();
            }
            // Timer tasks run off the main thread, so all view work is posted through
            // runOnUiThread.
            mLookBackTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (surface_play != null) {
                                // 节目录像续播时不更新回看进度
                                if (liveReplayFromProgram) {
                                    return;
                                }

                                // Wall-clock time of the frame on screen is now minus how far
                                // playback trails the end. For example, duration 3,600,000 ms and
                                // position 3,000,000 ms gives now minus 600,000 ms, which is ten
                                // minutes ago.
                                long currentTimeLong = System.currentTimeMillis() - (surface_play.getDuration() - surface_play.getCurrentPositionWhenPlaying());
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                // Dates are formatted in GMT+8 whatever the device zone is, so
                                // that they compare with the programlist date strings in
                                // yyyy-MM-dd form.
                                formatter.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                                String currentDate = formatter.format(new Date(currentTimeLong));
                                // 更新一周节目单日程
                                if (mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist() != null && mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist().size() > 0) {
                                    List<TvLiveNewBean.DataBean.SubBean.ProgramList> programlist = mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist();
                                    for (int i = 0; i < programlist.size(); i++) {
                                        TvLiveNewBean.DataBean.SubBean.ProgramList programLi = programlist.get(i);
                                        // Every matching day is checked. If more than one matches,
                                        // the last one sets currentWeekposition.
                                        if (programLi.getDate().equals(currentDate)) {
                                            currentWeekposition = i;
                                            // 找到当天，然后更新当前节目和对应进度条
                                            List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> liveProgramList = programLi.getProgram();
                                            if (liveProgramList != null && liveProgramList.size() > 0) {
                                                for (int j = 0; j < liveProgramList.size(); j++) {
                                                    TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram program = liveProgramList.get(j);
                                                    // Epoch seconds, the unit that starttime and endtime
                                                    // are compared in.
                                                    int currentXX = (int) (currentTimeLong / 1000);
                                                    // The loop has no break. When one program's end
                                                    // equals the next one's start, the later program
                                                    // wins the boundary second.
                                                    if (program.getStarttime() <= currentXX && currentXX <= program.getEndtime()) {
                                                        currentProgramId = program.getProgram_id();
                                                        // Integer percent of the program elapsed. For
                                                        // example, start 1000, end 4600 and now 2800 gives
                                                        // 1800 * 100 / 3600 = 50.
                                                        int progress = (currentXX - program.getStarttime()) * 100 / (program.getEndtime() - program.getStarttime());
                                                        play_seekbar.setProgress(progress);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            };
            // The first tick runs immediately, then every 1000 ms.
            lookback_timer.schedule(mLookBackTask, 0, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseLookBackTimer() {

        if (lookback_timer != null) {
            // A cancelled Timer cannot accept new tasks, so the field is nulled and
            // startLookBackTimer creates a fresh one.
            lookback_timer.cancel();
            lookback_timer = null;
        }

        if (mLookBackTask != null) {
            mLookBackTask.cancel();
            mLookBackTask = null;
        }
    }

}
