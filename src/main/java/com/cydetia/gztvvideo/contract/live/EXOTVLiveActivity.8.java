package com.cydetia.gztvvideo.contract.live;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.bean.TvLiveReplayProgramBean;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.network.RequestManager;
import com.cydetia.gztvvideo.ui.view.FocusUpDownScrollRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 电视直播activity类
 */
public class EXOTVLiveActivity extends BaseActivity implements
        TitleAdapter.OnClickListener, SourceAdapter.OnClickListener, SubTitleAdapter.OnClickListener, ProgramAdapter.OnProgramListener, WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener {

    @BindView(com.hrsptv.hrtvvideo.R.id.tv_live_menu)
    View tv_live_menu;


    @BindView(com.hrsptv.hrtvvideo.R.id.tv_live_recycler_view_current_program)
    FocusUpDownScrollRecyclerView tv_live_recycler_view_current_program;

    @BindView(com.hrsptv.hrtvvideo.R.id.tv_live_recycler_bottom_week)
    RecyclerView tv_live_recycler_bottom_week;

    @BindView(com.hrsptv.hrtvvideo.R.id.bottom_lookback_have)
    RelativeLayout bottom_lookback_have;

    private int titlePosition = 0;//title焦点位置
    private int currentTitlePosition = 0;//当前正在播放的title位置
    private int currentPosition = 0;//当前正在播放的sub位置

    private boolean isLookBack = false;//标记正在播放的是否是回看
    private boolean liveReplayFromProgram = false;//本次回看源自「回看节目单」选台
    private boolean suppressReplayAutoComplete = false;
    private WeekAdapter mWeekAdapter;

    private int focusSubPosition = 0;//二级列表焦点
    private int currentProgramId = 0;//当前播放到的program id
    private ProgramAdapter mProgramAdapter;
    private ProgramBottomAdapter mProgramBottomAdapter;
    private WeekBottomAdapter mWeekBottomAdapter;

    private List<TvLiveNewBean.DataBean> mTVList;
    private int currentWeekposition = -1;//正在播放的日期在节目单中的位置
    private int focusWeekBottomPosition = 0;

    private LiveProgramFlatHelper.FlatResult leftFlat;
    private List<TvLiveNewBean.DataBean.SubBean.ProgramList> leftWeekDisplayList;

    // 回看分段播放队列
    private TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram liveReplayCurrentProgram;
    private List<String> liveReplaySegmentUrls;
    private List<Integer> liveReplaySegmentDurationsSec;
    private int liveReplaySegmentIndex;
    private long liveReplayPlayedBeforeMs;
    private int liveReplayTotalDurationSec;

    private void syncProgramAdapterReplayHighlight() {
        if (mProgramAdapter == null) {
            return;
        }
        mProgramAdapter.setHighlightPlayingReplay(liveReplayFromProgram);
        if (liveReplayFromProgram) {
            mProgramAdapter.setPlayingProgramId(currentProgramId);
        } else {
            // Outside program replay, both the playing and the current program ids are cleared to
            // -1, so no row stays highlighted.
            mProgramAdapter.setPlayingProgramId(-1);
            mProgramAdapter.setCurrentProgramid(-1);
        }
        // Without the list view there is no focus to restore, so a plain refresh is enough.
        if (tv_live_recycler_view_current_program == null) {
            mProgramAdapter.notifyDataSetChanged();
            return;
        }
        // The focus position is read now, before notifyDataSetChanged rebinds the rows and focus
        // is lost. Focus is restored after the posted refresh.
        final int restoreFocusPosition = getLeftProgramListFocusPosition();
        tv_live_recycler_view_current_program.post(() -> {
            if (mProgramAdapter == null) {
                return;
            }
            mProgramAdapter.notifyDataSetChanged();
            if (restoreFocusPosition >= 0) {
                restoreLeftProgramListFocus(restoreFocusPosition);
            }
        });
    }

    /**
     * 当前焦点所在的左侧节目列表位置（由 RecyclerView 焦点树推导）
     */
    private int getLeftProgramListFocusPosition() {
        if (tv_live_recycler_view_current_program == null
                || tv_live_recycler_view_current_program.getVisibility() != View.VISIBLE) {
            return -1;
        }
        RecyclerView rv = tv_live_recycler_view_current_program;
        View focusedChild = rv.getFocusedChild();
        // This is the fast path when the focused view is a direct child of the list.
        if (focusedChild != null) {
            int pos = rv.getChildAdapterPosition(focusedChild);
            if (pos != RecyclerView.NO_POSITION) {
                return pos;
            }
        }
        View focus = rv.findFocus();
        if (focus == null) {
            return -1;
        }
        View v = focus;
        // This walks up from a focused descendant to the direct child of the list. If the walk
        // leaves the view tree without reaching the list, the focus is elsewhere and -1 is
        // returned.
        while (v.getParent() instanceof View && v.getParent() != rv) {
            v = (View) v.getParent();
        }
        if (v.getParent() != rv) {
            return -1;
        }
        int pos = rv.getChildAdapterPosition(v);
        return pos != RecyclerView.NO_POSITION ? pos : -1;
    }

    private void setupBottomProgramNavigation() {
        if (mProgramBottomAdapter == null) {
            return;
        }
        mProgramBottomAdapter.setOnDpadUpListener(() -> {
            int target = resolveBottomWeekFocusPosition();
            focusBottomWeekTab(target);
        });
    }

    /**
     * 上键：优先当前选中周，其次记录位，最后默认第一个 tab。
     */
    private int resolveBottomWeekFocusPosition() {
        // A negative current position means no week is selected, so the stored position or tab 0
        // is used instead.
        if (mWeekBottomAdapter != null) {
            int pos = mWeekBottomAdapter.getCurrentPosition();
            if (pos >= 0) {
                return pos;
            }
        }
        if (focusWeekBottomPosition >= 0) {
            return focusWeekBottomPosition;
        }
        return 0;
    }

    private void focusBottomWeekTab(int weekPosition) {
        if (tv_live_recycler_bottom_week == null || weekPosition < 0) {
            return;
        }
        // Week tabs are focused only while the bottom look-back panel is visible.
        if (bottom_lookback_have.getVisibility() != View.VISIBLE) {
            return;
        }
        RecyclerView.LayoutManager lm = tv_live_recycler_bottom_week.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        // The row may not be laid out until after the scroll. The lookup is therefore posted, and
        // if the row is still absent no focus is requested.
        llm.scrollToPositionWithOffset(weekPosition, 0);
        tv_live_recycler_bottom_week.post(() -> {
            View itemView = llm.findViewByPosition(weekPosition);
            if (itemView == null) {
                return;
            }
            View weekBox = itemView.findViewById(com.hrsptv.hrtvvideo.R.id.week_box);
            // The inner week box is preferred, with the whole row as fallback when it is missing
            // or refuses focus.
            if (weekBox == null || !weekBox.requestFocus()) {
                itemView.requestFocus();
            }
        });
    }

    /**
     * 回到左侧列表
     */
    private void restoreLeftProgramListFocus(int programPosition) {
        if (tv_live_recycler_view_current_program == null || programPosition < 0) {
            return;
        }
        if (tv_live_recycler_view_current_program.getVisibility() != View.VISIBLE) {
            return;
        }
        RecyclerView.LayoutManager lm = tv_live_recycler_view_current_program.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        llm.scrollToPositionWithOffset(programPosition, 0);
        tv_live_recycler_view_current_program.post(() -> {
            View itemView = llm.findViewByPosition(programPosition);
            if (itemView == null) {
                return;
            }
            View programBox = itemView.findViewById(com.hrsptv.hrtvvideo.R.id.program_box);
            if (programBox == null || !programBox.requestFocus()) {
                itemView.requestFocus();
            }
        });
    }

    private void syncProgramBottomAdapterReplayHighlight() {
        if (mProgramBottomAdapter == null) {
            return;
        }
        mProgramBottomAdapter.setHighlightPlayingReplay(liveReplayFromProgram);
        if (liveReplayFromProgram) {
            mProgramBottomAdapter.setCurrentProgramid(currentProgramId);
        } else {
            mProgramBottomAdapter.setCurrentProgramid(-1);
        }
        mProgramBottomAdapter.notifyDataSetChanged();
    }

    private void syncWeekAdapterReplayHighlight() {
        if (mWeekAdapter == null) {
            return;
        }
        mWeekAdapter.setHighlightPlayingReplay(liveReplayFromProgram);
        int listSize = leftWeekDisplayList != null ? leftWeekDisplayList.size() : 0;
        // The week adapter is given a display index converted by the helper from the stored week
        // index. The bottom week adapter gets the raw index instead.
        int displayIdx = LiveProgramFlatHelper.toDisplayWeekIndex(listSize, currentWeekposition);
        mWeekAdapter.setPlayingWeekPosition(displayIdx);
        mWeekAdapter.notifyDataSetChanged();
    }

    private void syncWeekBottomAdapterReplayHighlight() {
        if (mWeekBottomAdapter == null) {
            return;
        }
        mWeekBottomAdapter.setHighlightPlayingReplay(liveReplayFromProgram);
        // The raw currentWeekposition is passed here, with no display conversion.
        mWeekBottomAdapter.setPlayingWeekPosition(currentWeekposition);
        mWeekBottomAdapter.notifyDataSetChanged();
    }

    private TvLiveNewBean.DataBean.SubBean getLeftMenuFocusSub() {
        // Any out-of-range title or sub index yields null rather than an exception.
        if (mTVList == null || titlePosition < 0 || titlePosition >= mTVList.size()) {
            return null;
        }
        TvLiveNewBean.DataBean dataBean = mTVList.get(titlePosition);
        if (dataBean == null || dataBean.getSub() == null) {
            return null;
        }
        if (focusSubPosition < 0 || focusSubPosition >= dataBean.getSub().size()) {
            return null;
        }
        return dataBean.getSub().get(focusSubPosition);
    }

    private void refreshLeftProgramListForSub(TvLiveNewBean.DataBean.SubBean sub) {
        // A null sub clears the left week and program lists.
        if (sub == null) {
            leftWeekDisplayList = null;
            leftFlat = null;
            bindLeftProgramAdapter(null);
            return;
        }
        // During program replay, the week position comes from the replayed program's date before
        // the list is rebound.
        if (liveReplayFromProgram && liveReplayCurrentProgram != null) {
            updateCurrentWeekPositionForProgram(liveReplayCurrentProgram);
        }
        int resolvedDay = resolveProgramListDayIndex(sub.getProgramlist());
        // The resolved day is applied only outside program replay, and only when sub is the very
        // object focused in the menu (identity compare).
        if (resolvedDay >= 0 && !liveReplayFromProgram) {
            TvLiveNewBean.DataBean menuData = null;
            if (mTVList != null && titlePosition >= 0 && titlePosition < mTVList.size()) {
                menuData = mTVList.get(titlePosition);
            }
            TvLiveNewBean.DataBean.SubBean menuSub = null;
            if (menuData != null && menuData.getSub() != null
                    && focusSubPosition >= 0 && focusSubPosition < menuData.getSub().size()) {
                menuSub = menuData.getSub().get(focusSubPosition);
            }
            if (menuSub == sub) {
                currentWeekposition = resolvedDay;
            }
        }
        bindLeftWeekAndFlatPrograms(sub, true);
        syncWeekBottomAdapterReplayHighlight();
    }

    /**
     * 回看底栏仅拉取「选中节目单对应频道」的回看列表。
     */
    private void requestLiveReplayProgramList(TvLiveNewBean.DataBean.SubBean sub, boolean showBottomPanel) {
        if (sub == null) {
            if (showBottomPanel) {
                showLookBackNoPanel();
            }
            return;
        }
        // The video id comes from the title that holds this sub.
        int vid = resolveVideoIdForSub(sub);
        int sid;
        try {
            sid = Integer.parseInt(sub.getSub_id());
        } catch (Exception e) {
            if (showBottomPanel) {
                showLookBackNoPanel();
            }
            return;
        }
        // Non-positive or unparsable ids never reach the network. The empty panel is shown only
        // when showBottomPanel asks for it.
        if (vid <= 0 || sid <= 0) {
            if (showBottomPanel) {
                showLookBackNoPanel();
            }
            return;
        }
        RequestManager.getInstance().getTVLiveReplayProgramRequest(new retrofit2.Callback<TvLiveReplayProgramBean>() {
            @Override
            public void onResponse(Call<TvLiveReplayProgramBean> call, Response<TvLiveReplayProgramBean> response) {
                // The callback can arrive after the activity started finishing. No views are
                // touched then.
                if (isFinishing()) {
                    return;
                }
                TvLiveReplayProgramBean body = response.body();
                List<TvLiveNewBean.DataBean.SubBean.ProgramList> list =
                        (body != null && body.getData() != null) ? body.getData().getProgramlist() : null;
                // The sub's program list is overwritten even when the body or its data is null,
                // leaving it null.
                sub.setProgramlist(list);
                if (showBottomPanel) {
                    if (list != null && !list.isEmpty()) {
                        bottomLookBackShow();
                    } else {
                        showLookBackNoPanel();
                    }
                }
                if (tv_live_menu.getVisibility() == View.VISIBLE) {
                    TvLiveNewBean.DataBean.SubBean menuSub = null;
                    if (mTVList != null && titlePosition >= 0 && titlePosition < mTVList.size()) {
                        TvLiveNewBean.DataBean dataBean = mTVList.get(titlePosition);
                        if (dataBean != null && dataBean.getSub() != null
                                && focusSubPosition >= 0 && focusSubPosition < dataBean.getSub().size()) {
                            menuSub = dataBean.getSub().get(focusSubPosition);
                        }
                    }
                    // The left list is refreshed only if the menu is still open on this same sub,
                    // since focus may have moved while the request was in flight.
                    if (menuSub == sub) {
                        if (liveReplayFromProgram && liveReplayCurrentProgram != null) {
                            updateCurrentWeekPositionForProgram(liveReplayCurrentProgram);
                        }
                        refreshLeftProgramListForSub(sub);
                    }
                }
            }

            @Override
            public void onFailure(Call<TvLiveReplayProgramBean> call, Throwable t) {
                if (isFinishing()) {
                    return;
                }
                if (showBottomPanel) {
                    showLookBackNoPanel();
                }
            }
        }, vid, sid);
    }

    private int resolveVideoIdForSub(TvLiveNewBean.DataBean.SubBean sub) {
        if (mTVList == null || sub == null) {
            return 0;
        }
        for (int i = 0; i < mTVList.size(); i++) {
            TvLiveNewBean.DataBean dataBean = mTVList.get(i);
            if (dataBean == null || dataBean.getSub() == null) {
                continue;
            }
            for (TvLiveNewBean.DataBean.SubBean s : dataBean.getSub()) {
                // Subs are matched by identity, not by id. An unparsable title id yields 0.
                if (s == sub) {
                    try {
                        return Integer.parseInt(dataBean.getId());
                    } catch (Exception e) {
                        return 0;
                    }
                }
            }
        }
        // If no title holds the sub, the currently playing title's id is used.
        if (currentTitlePosition >= 0 && currentTitlePosition < mTVList.size()) {
            try {
                return Integer.parseInt(mTVList.get(currentTitlePosition).getId());
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 播放选中的回看节目：按分段顺序播放回看地址。
     */
    private void enterLiveReplayPlayback(TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram program) {
        if (program == null) {
            return;
        }
        hideLiveReplayEndBox();
        List<String> urls = new ArrayList<>();
        List<Integer> durSec = new ArrayList<>();
        if (program.getSegments() != null) {
            for (TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram.LiveProgramSegment seg : program.getSegments()) {
                if (seg == null || TextUtils.isEmpty(seg.getPlayback_url())) {
                    continue;
                }
                urls.add(seg.getPlayback_url());
                // Every URL gets a duration entry, with non-positive values stored as 0, so both
                // lists stay index-aligned.
                durSec.add(seg.getDuration() > 0 ? seg.getDuration() : 0);
            }
        }
        // The whole-program URL is used only when no segment supplied a URL.
        if (urls.isEmpty() && !TextUtils.isEmpty(program.getPlayback_url())) {
            urls.add(program.getPlayback_url());
            durSec.add(program.getDuration() > 0 ? program.getDuration() : 0);
        }
        // With no playable URL the method returns before anything is stopped, so whatever is
        // playing keeps playing.
        if (urls.isEmpty()) {
            return;
        }
        hideLiveEmptyCover();
        // This must run before the new queue is assigned. It resets liveReplayFromProgram and
        // isLookBack and clears the queue, which would wipe the fields set below.
        stopCurrentLiveReplayForSwitch();
        liveReplayCurrentProgram = program;
        currentProgramId = program.getProgram_id();
        liveReplaySegmentUrls = urls;
        liveReplaySegmentDurationsSec = durSec;
        liveReplaySegmentIndex = 0;
        liveReplayPlayedBeforeMs = 0;
        // The program's own duration wins. Only when it is not positive are the segment durations
        // summed, e.g. 1200 + 0 + 1800 gives 3000 seconds.
        int total = program.getDuration();
        if (total <= 0) {
            total = 0;
            for (Integer d : durSec) {
                if (d != null) {
                    total += d;
                }
            }
        }
        liveReplayTotalDurationSec = total;
        // The replay state is set before the segment starts and before the highlight syncs, which
        // read liveReplayFromProgram and currentProgramId.
        liveReplayFromProgram = true;
        isLookBack = true;
        updateCurrentWeekPositionForProgram(program);
        startLiveReplaySegment(0, 0);
        syncProgramAdapterReplayHighlight();
        syncProgramBottomAdapterReplayHighlight();
        syncWeekAdapterReplayHighlight();
        syncWeekBottomAdapterReplayHighlight();
    }

    /**
     * 根据回看节目的开始日期定位当前播放频道节目单中的日期，用于高亮「正在回放」的那一天。
     */
    private void updateCurrentWeekPositionForProgram(TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram program) {
        // The week is resolved against the playing channel (currentTitlePosition/currentPosition),
        // not the menu focus.
        if (program == null || mTVList == null || currentTitlePosition < 0 || currentPosition < 0) {
            return;
        }
        List<TvLiveNewBean.DataBean.SubBean> subs = mTVList.get(currentTitlePosition).getSub();
        if (subs == null || currentPosition >= subs.size()) {
            return;
        }
        List<TvLiveNewBean.DataBean.SubBean.ProgramList> weeks = subs.get(currentPosition).getProgramlist();
        if (weeks == null || weeks.isEmpty()) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Dates are formatted in GMT+8 whatever the device zone is. starttime is in seconds, and
        // 1000L forces long math so the millisecond value cannot overflow int.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String target = sdf.format(new Date(program.getStarttime() * 1000L));
        for (int i = 0; i < weeks.size(); i++) {
            TvLiveNewBean.DataBean.SubBean.ProgramList w = weeks.get(i);
            // The first week with a matching date wins. If none matches, currentWeekposition is
            // left unchanged.
            if (w != null && target.equals(w.getDate())) {
                currentWeekposition = i;
                return;
            }
        }
    }

    /**
     * A program counts as replayable if any segment has a URL or the program itself has one.
     */
    private boolean programHasReplaySegments(TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram program) {
        if (program == null) {
            return false;
        }
        if (program.getSegments() != null) {
            for (TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram.LiveProgramSegment seg : program.getSegments()) {
                if (seg != null && !TextUtils.isEmpty(seg.getPlayback_url())) {
                    return true;
                }
            }
        }
        return !TextUtils.isEmpty(program.getPlayback_url());
    }

    /**
     * This stops at the first replayable program found in any week.
     */
    private boolean programListHasReplaySegments(List<TvLiveNewBean.DataBean.SubBean.ProgramList> weeks) {
        if (weeks == null || weeks.isEmpty()) {
            return false;
        }
        for (TvLiveNewBean.DataBean.SubBean.ProgramList week : weeks) {
            if (week == null || week.getProgram() == null) {
                continue;
            }
            for (TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram p : week.getProgram()) {
                if (programHasReplaySegments(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasLiveReplaySegments() {
        return liveReplaySegmentUrls != null && !liveReplaySegmentUrls.isEmpty();
    }

    /**
     * This also drops the current replay program, so a later rebind no longer recomputes the week
     * from it.
     */
    private void clearLiveReplayQueue() {
        liveReplaySegmentUrls = null;
        liveReplaySegmentDurationsSec = null;
        liveReplaySegmentIndex = 0;
        liveReplayPlayedBeforeMs = 0;
        liveReplayTotalDurationSec = 0;
        liveReplayCurrentProgram = null;
    }

    /**
     * 切换前统一停止当前回放并清空回放队列。
     */
    private void stopCurrentLiveReplayForSwitch() {
        // The flag is raised before the player is released, so anything that checks it while the
        // release runs already sees it set. Nothing in this method lowers it again.
        suppressReplayAutoComplete = true;
        releaseLookBackTimer();
        // The player is released only when a replay was active, so live playback is not torn down
        // here.
        if (liveReplayFromProgram || isLookBack) {
            releasePlayer();
        }
        liveReplayFromProgram = false;
        isLookBack = false;
        clearLiveReplayQueue();
    }

}
