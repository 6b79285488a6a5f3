package com.cydetia.gztvvideo.contract.live;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.ui.view.EmptyControlVideo;
import com.cydetia.gztvvideo.ui.view.FocusLeftRightRecyclerView;
import com.cydetia.gztvvideo.ui.view.FocusUpDownScrollRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Live TV screen with a left menu and a bottom replay panel. Each has a day list kept in step with
 * a flat program list across all days.
 */
public class EXOTVLiveActivity extends BaseActivity implements TitleAdapter.OnClickListener, SourceAdapter.OnClickListener, SubTitleAdapter.OnClickListener,
        ProgramAdapter.OnProgramListener,
        WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener,
        ProgramBottomAdapter.OnProgramBottomListener {
    @BindView(com.hrsptv.hrtvvideo.R.id.surface_play)
    EmptyControlVideo surface_play;
    @BindView(com.hrsptv.hrtvvideo.R.id.tv_live_recycler_view_current_program)
    FocusUpDownScrollRecyclerView tv_live_recycler_view_current_program;
    @BindView(com.hrsptv.hrtvvideo.R.id.tv_live_menu)
    View tv_live_menu;
    @BindView(com.hrsptv.hrtvvideo.R.id.tv_live_menu_box)
    RelativeLayout tv_live_menu_box;
    @BindView(com.hrsptv.hrtvvideo.R.id.bottom_lookback_have)
    RelativeLayout bottom_lookback_have;
    @BindView(com.hrsptv.hrtvvideo.R.id.bottom_lookback_no)
    RelativeLayout bottom_lookback_no;
    @BindView(com.hrsptv.hrtvvideo.R.id.tv_live_recycler_view_week)
    RecyclerView tv_live_recycler_view_week;
    @BindView(com.hrsptv.hrtvvideo.R.id.tv_live_recycler_bottom_week)
    RecyclerView tv_live_recycler_bottom_week;
    @BindView(com.hrsptv.hrtvvideo.R.id.tv_live_recycler_bottom_program)
    FocusLeftRightRecyclerView tv_live_recycler_bottom_program;
    private int currentTitlePosition = 0;
    private int currentPosition = 0;
    private boolean isBuffering = false;
    private boolean isMoveRight = false;
    private boolean isMoveLeft = false;
    private boolean liveReplayFromProgram = false;
    private TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram liveReplayCurrentProgram;
    /**
     * 0 means no program chosen.
     */
    private int currentProgramId = 0;
    /** 当前播放星期 */
    private int currentWeekposition = -1;
    private WeekBottomAdapter mWeekBottomAdapter;

    private List<TvLiveNewBean.DataBean> mTVList;

    private ProgramBottomAdapter mProgramBottomAdapter;
    private WeekAdapter mWeekAdapter;
    private ProgramAdapter mProgramAdapter;

    /**
     * Flat program lists: one for the reversed left day list, one for the bottom list in original
     * order.
     */
    private LiveProgramFlatHelper.FlatResult leftFlat;
    private LiveProgramFlatHelper.FlatResult bottomFlat;
    /** 左侧周列表：节目单按日倒序的副本 */
    private List<TvLiveNewBean.DataBean.SubBean.ProgramList> leftWeekDisplayList;
    private int focusWeekPosition = 0;
    private int focusWeekBottomPosition = 0;
    /**
     * Compared with each day's getDate(); an unmatched value falls back to the first day with
     * programs.
     */
    private String todayStr = "";

    /** 周选中驱动节目列表滚动时，暂停节目列表对周选中的反向同步 */
    private boolean suppressProgramWeekSync = false;

    @Override
    public void onWeekFocus(int focusWeekPosition) {
        noActionAlert();
        isMoveRight = false;
        isMoveLeft = false;

        this.focusWeekPosition = focusWeekPosition;
        if (mWeekAdapter != null) {
            mWeekAdapter.setSelectedWeekPosition(focusWeekPosition);
        }
        // false scrolls the program list to the day without taking focus, so focus stays on the
        // week row.
        scrollLeftProgramToDay(focusWeekPosition, false);
        resetPanelAutoHideTimer();
    }

    @Override
    public void onWeekBottomFocus(int focusWeekBottomPosition) {
        noActionAlert();
        // Negative positions are ignored, but the auto-hide timer is still reset.
        if (focusWeekBottomPosition >= 0) {
            this.focusWeekBottomPosition = focusWeekBottomPosition;
            if (mWeekBottomAdapter != null) {
                mWeekBottomAdapter.setCurrentPosition(focusWeekBottomPosition);
            }
            scrollBottomProgramToDay(focusWeekBottomPosition, false);
            setupBottomProgramNavigation();
        }
        resetPanelAutoHideTimer();
    }

    @Override
    public void onProgramBottomFocus(int programPosition) {
        noActionAlert();
        syncBottomWeekFromProgramPosition(programPosition);
        resetPanelAutoHideTimer();
    }

    @Override
    public void onProgramBottomClick(int programPosition) {
        noActionAlert();
        // Without the replay panel, a click is handled as an Enter key release and nothing else
        // happens.
        if (bottom_lookback_have.getVisibility() != View.VISIBLE) {
            onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            return;
        }
        releaseTimer();
        isBuffering = false;

        TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram program =
                LiveProgramFlatHelper.getProgram(bottomFlat, programPosition);
        // A position outside bottomFlat, or no player, ends the click with the timer already
        // released.
        if (program == null || surface_play == null) {
            return;
        }

        if (programHasReplaySegments(program)) {
            enterLiveReplayPlayback(program);
        } else {
            // Without replay segments, the offset is the current playing position minus the time
            // since the program started. Example: a program that began 600 s ago, with position
            // 900000 ms, gives 900000 - 600000 = 300000.
            long currentTimeMillis = System.currentTimeMillis();
            // starttime is in epoch seconds. The long literal keeps the product in long
            // arithmetic, since epoch milliseconds exceed the int range.
            long starttime = program.getStarttime() * 1000L;
            long seekDurationToCurrent = (currentTimeMillis - starttime);
            long currentPositionWhenPlaying = surface_play.getCurrentPositionWhenPlaying();
            showLookBackBox(currentPositionWhenPlaying - seekDurationToCurrent);
        }

        // A position not inside any day leaves the bottom week selection and the playing day
        // unchanged.
        int clickedWeek = LiveProgramFlatHelper.findDayIndex(bottomFlat, programPosition);
        if (clickedWeek >= 0) {
            focusWeekBottomPosition = clickedWeek;
            currentWeekposition = clickedWeek;
        }
        currentProgramId = program.getProgram_id();
        if (mProgramBottomAdapter != null) {
            mProgramBottomAdapter.setCurrentProgramid(currentProgramId);
        }
        // Both bottom panels are hidden once playback is chosen.
        bottom_lookback_have.setVisibility(View.GONE);
        bottom_lookback_no.setVisibility(View.GONE);
        applyLiveReplaySeekbarUi();
        syncProgramAdapterReplayHighlight();
    }

    /** 显示「暂无回看」面板，隐藏菜单并启动自动隐藏计时。 */
    private void showLookBackNoPanel() {
        bottom_lookback_have.setVisibility(View.GONE);
        bottom_lookback_no.setVisibility(View.VISIBLE);
        tv_live_menu.setVisibility(View.GONE);
        tv_live_menu_box.setVisibility(View.GONE);
        startPanelAutoHideTimer();
    }

    /** 拉取当前频道节目单供底部回看；频道无效时显示「暂无回看」面板。 */
    private void loadLiveReplayProgramList() {
        // Both the group index and the channel index are range-checked; either failing shows the
        // no-replay panel instead.
        if (mTVList == null || currentTitlePosition < 0 || currentTitlePosition >= mTVList.size()) {
            showLookBackNoPanel();
            return;
        }
        List<TvLiveNewBean.DataBean.SubBean> subBeans = mTVList.get(currentTitlePosition).getSub();
        if (subBeans == null || currentPosition < 0 || currentPosition >= subBeans.size()) {
            showLookBackNoPanel();
            return;
        }
        requestLiveReplayProgramList(subBeans.get(currentPosition), true);
    }

    /**
     * 非点播频道：若节目单缺失、无可用日期或无回看片段，则重新请求节目单。
     */
    private void ensureLiveReplayProgramListForLeftMenu(TvLiveNewBean.DataBean.SubBean subBean) {
        // Skipped for on-demand channels. A fresh list is requested if it is empty, has no day
        // with programs, or has no replay segments.
        if (subBean == null || isCurrentSubVod()) {
            return;
        }
        List<TvLiveNewBean.DataBean.SubBean.ProgramList> programList = subBean.getProgramlist();
        if (programList != null && !programList.isEmpty()
                && resolveProgramListDayIndex(programList) >= 0
                && programListHasReplaySegments(programList)) {
            return;
        }
        requestLiveReplayProgramList(subBean, false);
    }

    /**
     * Returns an index into the list as passed, or -1 if no day has programs. During replay it
     * tries, in order: the playing day, then the replay program's date. It then tries todayStr,
     * then the first day with programs.
     */
    private int resolveProgramListDayIndex(List<TvLiveNewBean.DataBean.SubBean.ProgramList> programList) {
        if (programList == null || programList.isEmpty()) {
            return -1;
        }
        // 回看中：优先当前播放日
        if (liveReplayFromProgram && currentWeekposition >= 0 && currentWeekposition < programList.size()) {
            TvLiveNewBean.DataBean.SubBean.ProgramList dayItem = programList.get(currentWeekposition);
            if (dayItem != null && dayItem.getProgram() != null && !dayItem.getProgram().isEmpty()) {
                return currentWeekposition;
            }
        }
        if (liveReplayFromProgram && liveReplayCurrentProgram != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The day string is built in a fixed GMT+8 zone, so it does not depend on the device
            // zone. Example: starttime 57600 is 1970-01-02 here but 1970-01-01 in UTC. It must
            // match the format of getDate().
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            String replayDay = dateFormat.format(new Date(liveReplayCurrentProgram.getStarttime() * 1000L));
            for (int i = 0; i < programList.size(); i++) {
                TvLiveNewBean.DataBean.SubBean.ProgramList item = programList.get(i);
                if (item == null || !replayDay.equals(item.getDate())) {
                    continue;
                }
                List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> programs = item.getProgram();
                if (programs != null && !programs.isEmpty()) {
                    return i;
                }
            }
        }
        for (int i = 0; i < programList.size(); i++) {
            TvLiveNewBean.DataBean.SubBean.ProgramList item = programList.get(i);
            if (item == null || !todayStr.equals(item.getDate())) {
                continue;
            }
            List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> programs = item.getProgram();
            if (programs != null && !programs.isEmpty()) {
                return i;
            }
        }
        for (int i = 0; i < programList.size(); i++) {
            TvLiveNewBean.DataBean.SubBean.ProgramList item = programList.get(i);
            if (item != null && item.getProgram() != null && !item.getProgram().isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    private List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> getProgramsForDayIndex(
            List<TvLiveNewBean.DataBean.SubBean.ProgramList> programList, int dayIndex) {
        if (programList == null || dayIndex < 0 || dayIndex >= programList.size()) {
            return null;
        }
        TvLiveNewBean.DataBean.SubBean.ProgramList item = programList.get(dayIndex);
        return item != null ? item.getProgram() : null;
    }

    private void bindLeftProgramAdapter(List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> programs) {
        if (mProgramAdapter == null) {
            // Created once; later calls replace the data and refresh, then reapply the replay
            // highlight.
            mProgramAdapter = new ProgramAdapter(this, this);
            mProgramAdapter.setData(programs);
            tv_live_recycler_view_current_program.setAdapter(mProgramAdapter);
        } else {
            mProgramAdapter.setData(programs);
            mProgramAdapter.refresh();
        }
        syncProgramAdapterReplayHighlight();
    }

    private void bindLeftWeekAndFlatPrograms(TvLiveNewBean.DataBean.SubBean subBean, boolean applyTodayFocus) {
        List<TvLiveNewBean.DataBean.SubBean.ProgramList> apiWeek = subBean != null ? subBean.getProgramlist() : null;
        // The left side shows a reversed copy, while the bottom list keeps the original order. Day
        // indexes from one side are not valid on the other.
        leftWeekDisplayList = LiveProgramFlatHelper.reverseWeekCopy(apiWeek);
        leftFlat = LiveProgramFlatHelper.buildFlat(leftWeekDisplayList);

        if (applyTodayFocus) {
            // The day is resolved against the list in its original order, then mapped to its
            // position in the reversed list. If no day matches but the list is not empty, focus
            // falls back to the first row.
            int todayApi = resolveProgramListDayIndex(apiWeek);
            int displayWeek = LiveProgramFlatHelper.toDisplayWeekIndex(
                    apiWeek != null ? apiWeek.size() : 0, todayApi);
            if (displayWeek < 0 && leftWeekDisplayList != null && !leftWeekDisplayList.isEmpty()) {
                displayWeek = 0;
            }
            if (displayWeek >= 0) {
                focusWeekPosition = displayWeek;
            }
        }

        if (mWeekAdapter == null) {
            mWeekAdapter = new WeekAdapter(this, this);
            mWeekAdapter.setData(leftWeekDisplayList);
            tv_live_recycler_view_week.setAdapter(mWeekAdapter);
        } else {
            mWeekAdapter.setData(leftWeekDisplayList);
            mWeekAdapter.refresh();
        }
        // The selection is set after the new data, so the highlight applies to the current list.
        mWeekAdapter.setSelectedWeekPosition(focusWeekPosition);
        syncWeekAdapterReplayHighlight();
        mWeekAdapter.notifyDataSetChanged();

        List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> todayPrograms =
                leftFlat != null ? leftFlat.programs : null;
        bindLeftProgramAdapter(todayPrograms);

        int focusPos = resolveLeftDefaultProgramFocus();
        // Focus is taken only when the program list is shown. Otherwise the list just scrolls to
        // the focused day's first program without taking focus.
        if (focusPos >= 0 && tv_live_recycler_view_current_program.getVisibility() == View.VISIBLE) {
            // 节目列表可见时把焦点落到默认节目项
            restoreLeftProgramListFocus(focusPos);
        } else if (leftFlat != null) {
            int dayFirst = LiveProgramFlatHelper.findDayFirstProgram(leftFlat, focusWeekPosition);
            if (dayFirst >= 0) {
                scrollLeftProgramToOffset(dayFirst);
            }
        }
    }

    /** 左侧点播默认焦点：优先回看中的当前节目，其次所选日的首个节目，再次列表首项 */
    private int resolveLeftDefaultProgramFocus() {
        // A program id of 0 means none is playing, so the replay item is looked up only for
        // positive ids.
        if (liveReplayFromProgram && currentProgramId > 0) {
            int activePos = LiveProgramFlatHelper.findProgramPositionById(leftFlat, currentProgramId);
            if (activePos >= 0) {
                return activePos;
            }
        }
        int dayFirst = LiveProgramFlatHelper.findDayFirstProgram(leftFlat, focusWeekPosition);
        if (dayFirst >= 0) {
            return dayFirst;
        }
        if (leftFlat != null && leftFlat.programs != null && !leftFlat.programs.isEmpty()) {
            return 0;
        }
        return -1;
    }

    /** 程序列表（左侧）滚动 → 根据 postion 显示对应日期 */
    private void syncLeftWeekFromProgramPosition(int programPosition) {
        if (suppressProgramWeekSync) {
            return;
        }
        int weekIndex = LiveProgramFlatHelper.findDayIndex(leftFlat, programPosition);
        // The week list scrolls only on a real day change, and only while visible. On the same
        // day, just the focus mark is refreshed.
        if (weekIndex >= 0 && weekIndex != focusWeekPosition) {
            focusWeekPosition = weekIndex;
            if (mWeekAdapter != null) {
                mWeekAdapter.changeFocusPosition(weekIndex);
            }
            if (tv_live_recycler_view_week != null && tv_live_recycler_view_week.getVisibility() == View.VISIBLE) {
                tv_live_recycler_view_week.smoothScrollToPosition(weekIndex);
            }
        } else if (weekIndex >= 0 && mWeekAdapter != null) {
            mWeekAdapter.changeFocusPosition(weekIndex);
        }
    }

    /** 底部节目列表滚动 → 根据 postion 显示对应日期 */
    private void syncBottomWeekFromProgramPosition(int programPosition) {
        if (suppressProgramWeekSync) {
            return;
        }
        int weekIndex = LiveProgramFlatHelper.findDayIndex(bottomFlat, programPosition);
        // Positions not inside any day are ignored.
        if (weekIndex < 0) {
            return;
        }
        if (weekIndex != focusWeekBottomPosition) {
            focusWeekBottomPosition = weekIndex;
        }
        if (mWeekBottomAdapter != null) {
            mWeekBottomAdapter.changeFocusPosition(weekIndex);
        }
        // The bottom week list is scrolled only while the replay panel is shown.
        if (tv_live_recycler_bottom_week != null && bottom_lookback_have.getVisibility() == View.VISIBLE) {
            tv_live_recycler_bottom_week.smoothScrollToPosition(weekIndex);
        }
    }

    private void scrollLeftProgramToDay(int dayIndex, boolean toFirstProgram) {
        int target = LiveProgramFlatHelper.findDayFirstProgram(leftFlat, dayIndex);
        if (target < 0) {
            return;
        }
        suppressProgramWeekSync = true;
        if (toFirstProgram) {
            restoreLeftProgramListFocus(target);
        } else {
            scrollLeftProgramToOffset(target);
        }
        // Day clicks scroll the list, which fires program-focus callbacks that would push the week
        // selection back. The flag blocks that sync and is cleared 350 ms later so the scroll can
        // settle first.
        tv_live_recycler_view_current_program.postDelayed(
                () -> suppressProgramWeekSync = false, 350);
    }

    private void scrollBottomProgramToDay(int dayIndex, boolean toFirstProgram) {
        // Rebuilds bottomFlat from the current channel first, so the target index matches the data
        // in the adapter.
        ensureBottomFlatBound();
        int target = LiveProgramFlatHelper.findDayFirstProgram(bottomFlat, dayIndex);
        if (target < 0) {
            return;
        }
        suppressProgramWeekSync = true;
        if (toFirstProgram) {
            restoreBottomProgramListFocus(target);
        } else {
            scrollBottomProgramToOffset(target);
        }
        if (tv_live_recycler_bottom_program != null) {
            tv_live_recycler_bottom_program.postDelayed(
                    () -> suppressProgramWeekSync = false, 350);
        } else {
            suppressProgramWeekSync = false;
        }
    }

    /**
     * 滚动到指定位置（偏移为 0）。
     */
    private void scrollLeftProgramToOffset(int programPosition) {
        if (tv_live_recycler_view_current_program == null || programPosition < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = tv_live_recycler_view_current_program.getLayoutManager();
        // An offset of 0 puts the item at the top edge; scrollToPosition only brings it into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(programPosition, 0);
        } else {
            tv_live_recycler_view_current_program.scrollToPosition(programPosition);
        }
    }

    private void scrollBottomProgramToOffset(int programPosition) {
        if (tv_live_recycler_bottom_program == null || programPosition < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = tv_live_recycler_bottom_program.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(programPosition, 0);
        } else {
            tv_live_recycler_bottom_program.scrollToPosition(programPosition);
        }
    }

    /**
     * 滚动到指定节目，并将焦点落到 program_box；不可用时落到条目本身。
     */
    private void restoreBottomProgramListFocus(int programPosition) {
        if (tv_live_recycler_bottom_program == null || programPosition < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager =
                tv_live_recycler_bottom_program.getLayoutManager();
        // Only a LinearLayoutManager supports the offset scroll and view lookup here; with any
        // other manager this does nothing.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        llm.scrollToPositionWithOffset(programPosition, 0);
        // Posted so the view exists after the scroll. If the row is still not laid out, focus is
        // not moved at all.
        tv_live_recycler_bottom_program.post(() -> {
            View itemView = llm.findViewByPosition(programPosition);
            if (itemView == null) {
                return;
            }
            View programBox = itemView.findViewById(com.hrsptv.hrtvvideo.R.id.program_box);
            // program_box is tried first; the row itself takes focus only if program_box is
            // missing or refuses it.
            if (programBox != null && programBox.requestFocus()) {
                return;
            }
            itemView.requestFocus();
        });
    }

    private void requestLeftWeekFocus(int weekPosition) {
        if (tv_live_recycler_view_week == null || weekPosition < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = tv_live_recycler_view_week.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        llm.scrollToPositionWithOffset(weekPosition, 0);
        tv_live_recycler_view_week.post(() -> {
            View itemView = llm.findViewByPosition(weekPosition);
            if (itemView == null) {
                return;
            }
            View weekBox = itemView.findViewById(com.hrsptv.hrtvvideo.R.id.week_box);
            if (weekBox != null && weekBox.requestFocus()) {
                return;
            }
            itemView.requestFocus();
        });
    }

    private void ensureBottomFlatBound() {
        // An invalid channel or row index leaves bottomFlat and the adapter as they were.
        if (mTVList == null || currentTitlePosition < 0 || currentTitlePosition >= mTVList.size()) {
            return;
        }
        List<TvLiveNewBean.DataBean.SubBean> subBeans = mTVList.get(currentTitlePosition).getSub();
        if (subBeans == null || currentPosition < 0 || currentPosition >= subBeans.size()) {
            return;
        }
        bottomFlat = LiveProgramFlatHelper.buildFlat(subBeans.get(currentPosition).getProgramlist());
        // The adapter is created on first use; later calls only replace its data.
        if (mProgramBottomAdapter == null) {
            mProgramBottomAdapter = new ProgramBottomAdapter(this, this);
            mProgramBottomAdapter.setData(bottomFlat.programs);
            tv_live_recycler_bottom_program.setAdapter(mProgramBottomAdapter);
        } else {
            mProgramBottomAdapter.setData(bottomFlat.programs);
            mProgramBottomAdapter.refresh();
        }
        syncProgramBottomAdapterReplayHighlight();
    }



}
