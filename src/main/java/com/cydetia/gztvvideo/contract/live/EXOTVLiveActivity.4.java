package com.cydetia.gztvvideo.contract.live;

import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.ui.view.EmptyControlVideo;
import com.cydetia.gztvvideo.ui.view.FocusUpDownRecyclerView;
import com.cydetia.gztvvideo.ui.view.FocusUpDownScrollRecyclerView;
import com.hrsptv.hrtvvideo.R;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;

public class EXOTVLiveActivity extends BaseActivity implements TitleAdapter.OnClickListener, SourceAdapter.OnClickListener, SubTitleAdapter.OnClickListener, ProgramAdapter.OnProgramListener, WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener {

    @BindView(R.id.tv_live_menu)
    View tv_live_menu;
    @BindView(R.id.tv_live_recycler_view_title)
    RecyclerView tv_live_recycler_view_title;
    @BindView(R.id.tv_live_recycler_view_sub_title)
    FocusUpDownRecyclerView tv_live_recycler_view_sub_title;
    @BindView(R.id.tv_live_recycler_view_current_program)
    FocusUpDownScrollRecyclerView tv_live_recycler_view_current_program;
    @BindView(R.id.tv_live_recycler_view_week)
    RecyclerView tv_live_recycler_view_week;
    @BindView(R.id.tv_live_menu_box)
    RelativeLayout tv_live_menu_box;
    @BindView(R.id.tv_change_favorite)
    TextView tv_change_favorite;
    @BindView(R.id.bottom_tv_box)
    RelativeLayout bottom_tv_box;
    @BindView(R.id.bottom_lookback_no)
    RelativeLayout bottom_lookback_no;
    @BindView(R.id.bottom_lookback_have)
    RelativeLayout bottom_lookback_have;
    @BindView(R.id.replay_end_box)
    LinearLayout replay_end_box;
    @BindView(R.id.surface_play)
    EmptyControlVideo surface_play;
    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.liveleft)
    ImageView liveleft;
    @BindView(R.id.liveright)
    ImageView liveright;
    @BindView(R.id.title_lookback_box)
    RelativeLayout title_lookback_box;
    @BindView(R.id.lookback_seekbar_box)
    LinearLayout lookback_seekbar_box;
    private TitleAdapter mTitleAdapter;
    private SubTitleAdapter mSubTitleAdapter;
    private ArrayList<ArrayList<TvLiveNewBean.DataBean.SubBean>> mSubTitleList = new ArrayList<>();
    private List<TvLiveNewBean.DataBean> mTVList;
    private int titlePosition = 0;
    private int currentTitlePosition = 0;
    private int currentPosition = 0;
    private int currentSourcePosition = 0;
    private Handler mHandler;
    private Runnable mRunnable;
    private boolean isSwitching = false;
    private boolean isBuffering = false;
    private boolean isMoveRight = false;
    private boolean isMoveLeft = false;
    private boolean isLookBack = false;
    private boolean liveReplayFromProgram = false;
    private LiveProgramFlatHelper.FlatResult leftFlat;
    private int playTitlePosition = 0;
    private int focusSubPosition = 0;
    private WeekAdapter mWeekAdapter;
    /**
     * -1 means no program-list date matched todayStr.
     */
    private int currentWeekposition = -1;
    private int focusWeekPosition = 0;
    private String todayStr = "";
    /** Set once the channel list is ready to be shown in the menu. */
    private boolean boxMenuReady = false;
    /** The menu was requested before the list was ready; it is shown once the list is ready. */
    private boolean pendingShowTvMenu = false;

    @Override
    protected void onDestroy() {
        // Pending VOD work is stopped and channel history saved before super.onDestroy. Player and
        // timers are released afterwards.
        stopVodProgressReport();
        cancelPendingVodPlay();
        saveCurrentChannelHistoryBeforeLeave();
        super.onDestroy();
        releasePlayer();
        releaseTimer();
        releaseSpeedTimer();
        releaseLookBackTimer();
        releaseTimerHour();
        hideRun();
        initChangeTimes();
        releaseADTimer();
        stopADTitleTimer();
        stopPanelAutoHideTimer();
        cancelLiveReplayFailTip();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key press resets the no-action alert, on both key down and key up.
        noActionAlert();
        // Any key but BACK restarts the panel auto-hide timer. BACK either closes a panel or
        // leaves.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            resetPanelAutoHideTimer();
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // OK opens the channel menu only when no ad is playing and the menu is hidden.
                // Pending buffering work is reset first.
                if (!isPlayAd) {
                    if (tv_live_menu.getVisibility() == View.GONE) {
                        releaseTimer();
                        isBuffering = false;
                        showTvMenu();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // BACK closes one layer per press, in this order: menu, menu box, look-back
                // panels, replay end box, and look-back title. Only when none is open is history
                // saved and the activity finished.
                if (tv_live_menu.getVisibility() == View.VISIBLE) {
                    stopPanelAutoHideTimer();
                    tv_live_menu.setVisibility(View.GONE);
                } else if (tv_live_menu_box.getVisibility() == View.VISIBLE) {
                    removeFragments();
                    tv_live_menu_box.setVisibility(View.GONE);
                } else if (bottom_lookback_have.getVisibility() == View.VISIBLE
                        || bottom_lookback_no.getVisibility() == View.VISIBLE) {
                    stopPanelAutoHideTimer();
                    bottom_lookback_have.setVisibility(View.GONE);
                    bottom_lookback_no.setVisibility(View.GONE);
                    applyLiveReplaySeekbarUi();
                } else if (replay_end_box != null && replay_end_box.getVisibility() == View.VISIBLE) {
                    hideLiveReplayEndBox();
                    resumeLiveFromReplay();
                } else if (title_lookback_box.getVisibility() == View.VISIBLE) {
                    resumeLiveFromReplay();
                } else {
                    saveLiveHistory();
                    releasePlayer();
                    finish();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                // The menu box is blocked during recorded replay, while the cover is shown, and on
                // a channel with no resource.
                if (isLiveRecordedReplayActive()) {
                    return true;
                }
                if (liveCoverActive || isCurrentLiveEmptyResource()) {
                    return true;
                }
                if (tv_live_menu_box.getVisibility() == View.GONE && !isPlayAd) {
                    stopPanelAutoHideTimer();
                    bottom_tv_box.setVisibility(View.INVISIBLE);
                    tv_live_menu.setVisibility(View.GONE);
                    bottom_lookback_have.setVisibility(View.GONE);
                    bottom_lookback_no.setVisibility(View.GONE);
                    applyLiveReplaySeekbarUi();
                    hideRun();
                    // The source list is loaded for the current source before the box becomes
                    // visible, and focus then starts on the favourite toggle.
                    getCurrentSourceList(currentSourcePosition, 0);
                    tv_live_menu_box.setVisibility(View.VISIBLE);
                    tv_change_favorite.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up and down change channel only when no menu or look-back panel is open. The
                // no-look-back panel is closed first.
                if (tv_live_menu.getVisibility() == View.GONE && tv_live_menu_box.getVisibility() == View.GONE && bottom_lookback_have.getVisibility() == View.GONE) {
                    if (bottom_lookback_no.getVisibility() == View.VISIBLE) {
                        stopPanelAutoHideTimer();
                        bottom_lookback_no.setVisibility(View.GONE);
                    }
                    // DOWN moves to the next channel, UP to the previous one.
                    playNext(1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (tv_live_menu.getVisibility() == View.GONE && tv_live_menu_box.getVisibility() == View.GONE && bottom_lookback_have.getVisibility() == View.GONE) {
                    if (bottom_lookback_no.getVisibility() == View.VISIBLE) {
                        stopPanelAutoHideTimer();
                        bottom_lookback_no.setVisibility(View.GONE);
                    }
                    playNext(-1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (bottom_lookback_have.getVisibility() == View.GONE && bottom_lookback_no.getVisibility() == View.GONE && tv_live_menu_box.getVisibility() == View.GONE && tv_live_menu.getVisibility() == View.GONE) {
                    if (bottom_tv_box.getVisibility() == View.VISIBLE) {
                        if (mHandler != null && mRunnable != null) {
                            mHandler.removeCallbacks(mRunnable);
                        }
                        bottom_tv_box.setVisibility(View.INVISIBLE);
                    }
                    // From plain playback, a VOD channel gets the no-look-back panel, and a live
                    // channel loads its replay program list.
                    if (isCurrentSubVod()) {
                        showLookBackNoPanel();
                    } else {
                        loadLiveReplayProgramList();
                    }
                } else if (bottom_lookback_have.getVisibility()==View.VISIBLE&&lookback_seekbar_box.getVisibility()==View.VISIBLE&&lookback_seekbar_box.isFocused()&&surface_play!=null){
                    if (liveReplayFromProgram) {
                        return true;
                    }
                    showLookBackBox(surface_play.getCurrentPositionWhenPlaying()-5000L);
                } else if (tv_live_menu.getVisibility() == View.VISIBLE) {
                    // The first LEFT only sets isMoveLeft without moving. Each later LEFT shifts
                    // the columns one step toward the titles and also sets isMoveRight.
                    if (!isMoveLeft) {
                        isMoveLeft = true;
                    } else {
                        isMoveRight = true;
                        // Going left, program plus week becomes sub plus week, and sub plus week
                        // becomes title plus sub.
                        if (tv_live_recycler_view_current_program.getVisibility() == View.VISIBLE && tv_live_recycler_view_week.getVisibility() == View.VISIBLE) {
                            tv_live_recycler_view_sub_title.setVisibility(View.VISIBLE);
                            tv_live_recycler_view_current_program.setVisibility(View.GONE);
                            liveleft.setVisibility(View.VISIBLE);
                            liveright.setVisibility(View.VISIBLE);
                        } else if (tv_live_recycler_view_sub_title.getVisibility() == View.VISIBLE && tv_live_recycler_view_week.getVisibility() == View.VISIBLE) {
                            tv_live_recycler_view_title.setVisibility(View.VISIBLE);
                            tv_live_recycler_view_week.setVisibility(View.GONE);
                            liveleft.setVisibility(View.GONE);
                            liveright.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (bottom_lookback_have.getVisibility() == View.GONE && bottom_lookback_no.getVisibility() == View.GONE && tv_live_menu_box.getVisibility() == View.GONE && tv_live_menu.getVisibility() == View.GONE) {
                    if (bottom_tv_box.getVisibility() == View.VISIBLE) {
                        if (mHandler != null && mRunnable != null) {
                            mHandler.removeCallbacks(mRunnable);
                        }
                        bottom_tv_box.setVisibility(View.INVISIBLE);
                    }
                    if (isCurrentSubVod()) {
                        showLookBackNoPanel();
                    } else {
                        loadLiveReplayProgramList();
                    }
                } else if (bottom_lookback_have.getVisibility()==View.VISIBLE&&lookback_seekbar_box.getVisibility()==View.VISIBLE&&lookback_seekbar_box.isFocused()&&surface_play!=null){
                    if (liveReplayFromProgram) {
                        return true;
                    }
                    showLookBackBox(surface_play.getCurrentPositionWhenPlaying()+5000L);
                } else if (tv_live_menu.getVisibility() == View.VISIBLE) {
                    // RIGHT mirrors LEFT: the first press only sets isMoveRight, and later presses
                    // shift toward the programs and also set isMoveLeft.
                    if (!isMoveRight) {
                        isMoveRight = true;
                    } else {
                        isMoveLeft = true;
                        if (tv_live_recycler_view_title.getVisibility() == View.VISIBLE && tv_live_recycler_view_sub_title.getVisibility() == View.VISIBLE) {
                            TvLiveNewBean.DataBean.SubBean subBean = getLeftMenuFocusSub();
                            if (subBean != null) {
                                subBean.getProgramlist();
                            }
                            // Keep adapters ready, then pick week focus.
                            ensureLiveReplayProgramListForLeftMenu(subBean);
                            bindLeftWeekAndFlatPrograms(subBean, true);
                            tv_live_recycler_view_title.setVisibility(View.GONE);
                            tv_live_recycler_view_week.setVisibility(View.VISIBLE);
                            liveleft.setVisibility(View.VISIBLE);
                            // With no flattened programs, the right arrow is hidden. This also
                            // blocks the next RIGHT, which needs liveright visible.
                            liveright.setVisibility((leftFlat == null || leftFlat.programs == null || leftFlat.programs.isEmpty()) ? View.GONE : View.VISIBLE);
                            if (mWeekAdapter != null && !mWeekAdapter.isEmptyData()) {
                                requestLeftWeekFocus(focusWeekPosition);
                            }
                        } else if (tv_live_recycler_view_sub_title.getVisibility() == View.VISIBLE && tv_live_recycler_view_week.getVisibility() == View.VISIBLE && liveright.getVisibility() == View.VISIBLE) {
                            //子标题切换到节目菜单
                            tv_live_recycler_view_sub_title.setVisibility(View.GONE);
                            tv_live_recycler_view_current_program.setVisibility(View.VISIBLE);
                            liveleft.setVisibility(View.VISIBLE);
                            liveright.setVisibility(View.GONE);
                            int focusPos = resolveLeftDefaultProgramFocus();
                            // A negative focus position means there is no program to focus, so
                            // focus is left as it is.
                            if (focusPos >= 0) {
                                restoreLeftProgramListFocus(focusPos);
                            }
                        }
                    }
                }
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void playNext(int i) {
        // The history flush uses the leaving channel's indexes, so it must run before
        // currentTitlePosition and currentPosition change below.
        flushLeavingChannelHistory(currentTitlePosition, currentPosition);
        releaseTimer();
        isBuffering = false;
        initChangeTimes();
        // Changing channel ends any replay or look-back. The queue, timer, seekbar, end box, fail
        // tip and all four adapter highlights are reset so nothing from the old channel stays
        // marked.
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

        List<TvLiveNewBean.DataBean.SubBean> subs = mTVList.get(currentTitlePosition).getSub();
        // An empty channel list stops here, after replay state has already been cleared, and
        // leaves both positions unchanged.
        if (subs.isEmpty()) {
            return;
        }


        // Channels step by one, with the bounds checked by equality, so callers pass 1 or -1. With
        // 3 channels, position 2 and i = 1 gives 3 == size, which moves to the next title and
        // position 0. Position 0 and i = -1 moves to the previous title and its last channel.
        if (currentPosition + i != subs.size() && currentPosition + i != -1) {
            currentPosition += i;
        } else {
            isChangeTitle = true;
            //切换到下一个title
            if (i > 0) {
                // Titles wrap around: stepping past the last title returns to title 0, and
                // stepping before title 0 goes to the last title.
                if (currentTitlePosition + i == mTVList.size()) {
                    currentTitlePosition = 0;
                } else {
                    currentTitlePosition += i;
                }
                currentPosition = 0;
            } else {
                //切换到上一个title
                if (currentTitlePosition + i == -1) {
                    currentTitlePosition = mTVList.size() - 1;
                } else {
                    currentTitlePosition += i;
                }
                currentPosition = mTVList.get(currentTitlePosition).getSub().size() - 1;
            }
        }
        playTitlePosition = currentTitlePosition;
        // mSubTitleList is indexed by title in step with mTVList, so playTitlePosition must
        // already point at the new title here.
        mSubTitleAdapter.setCurrentSubid(mSubTitleList.get(playTitlePosition).get(currentPosition).getSub_id());
        currentWeekposition = -1;
        // currentWeekposition becomes the index of the program-list entry whose date equals
        // todayStr. It stays -1 when the channel has no program list or no entry for today.
        if (mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist() != null && mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist().size() > 0) {
            List<TvLiveNewBean.DataBean.SubBean.ProgramList> programlist = mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist();
            for (int i1 = 0; i1 < programlist.size(); i1++) {
                if (programlist.get(i1).getDate().equals(todayStr)) {
                    currentWeekposition = i1;
                    break;
                }
            }
        }
        tv_live_menu.setVisibility(View.GONE);
        tv_live_menu_box.setVisibility(View.GONE);
        isSwitching = true;
        // A new channel always starts from its first source.
        currentSourcePosition = 0;

        getCurrentSourceList(0, 0);
        bottomTVBoxShow();
        // Removing message 1 before re-posting it means rapid presses leave one pending switch,
        // which fires 1000 ms after the last press.
        playNextHandler.removeMessages(1);
        playNextHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private boolean isPlayAd = false;
    private boolean liveCoverActive = false;
    private boolean isChangeTitle = false;
    Handler playNextHandler;

    private void showTvMenu() {
        // Until the channel list is ready, only the menu frame and a progress spinner are shown.
        // pendingShowTvMenu lets onBoxMenuReady build the real menu later.
        if (!boxMenuReady) {
            pendingShowTvMenu = true;
            tv_live_menu.setVisibility(View.VISIBLE);
            tv_live_recycler_view_title.setVisibility(View.GONE);
            tv_live_recycler_view_sub_title.setVisibility(View.GONE);
            tv_live_recycler_view_current_program.setVisibility(View.GONE);
            tv_live_recycler_view_week.setVisibility(View.GONE);
            liveleft.setVisibility(View.GONE);
            liveright.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            bottom_tv_box.setVisibility(View.INVISIBLE);
            bottom_lookback_have.setVisibility(View.GONE);
            bottom_lookback_no.setVisibility(View.GONE);
            startPanelAutoHideTimer();
            return;
        }
        pendingShowTvMenu = false;
        titlePosition = currentTitlePosition;
        focusSubPosition = currentPosition;
        if (tv_live_menu_box.getVisibility() == View.GONE) {
            // The sub-title list is refilled only when a channel change crossed into another title
            // since the menu was last built.
            if (isChangeTitle) {
                mSubTitleAdapter.refresh(mSubTitleList.get(currentTitlePosition));
            }
            isChangeTitle = false;
            if (mTitleAdapter != null) {
                mTitleAdapter.setTitlePosition(currentTitlePosition);
                mTitleAdapter.setRedraw(true);
                //滚动到相应位置
                if (currentTitlePosition != -1) {
                    // Heights are known only after layout, so scrolling waits for the next global
                    // layout pass and then removes its own listener so it runs once.
                    tv_live_recycler_view_title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) tv_live_recycler_view_title.getLayoutManager();

                            int recyclerViewHeight = tv_live_recycler_view_title.getHeight();
                            // 获取一个 item 的高度，如果layoutManager是GridLayoutManager，需要将循环次数/列数
                            View child = layoutManager.findViewByPosition(currentTitlePosition);
                            // If the row is not laid out yet, its height is estimated as 26sp of
                            // text plus two x8 paddings. At a scaled density of 2 and x8 = 8px,
                            // that is 52 + 16 = 68px.
                            int childHeight = child != null ? child.getHeight() : Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, getResources().getDisplayMetrics()))
                                    + getResources().getDimensionPixelSize(R.dimen.x8) * 2;
                            // num is the number of rows that fit. With a 680px list and 68px rows,
                            // num is 10: position 9 keeps the list at the top, and position 10
                            // scrolls to it.
                            int num = recyclerViewHeight / childHeight;
                            if (currentTitlePosition > num - 1) {
                                tv_live_recycler_view_title.scrollToPosition(currentTitlePosition);
                            } else {
                                tv_live_recycler_view_title.scrollToPosition(0);
                            }
                            tv_live_recycler_view_title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }
            if (mSubTitleAdapter != null) {
                mSubTitleAdapter.setTitlePosition(currentPosition);
                mSubTitleAdapter.setRedraw(true);
                //滚动到相应位置
                if (currentPosition != -1) {
                    tv_live_recycler_view_sub_title.scrollToPosition(currentPosition);
                }
            }

            //构建右侧列表
            tv_live_recycler_view_title.setVisibility(View.VISIBLE);
            tv_live_recycler_view_sub_title.setVisibility(View.VISIBLE);
            tv_live_recycler_view_current_program.setVisibility(View.GONE);
            tv_live_recycler_view_week.setVisibility(View.GONE);
            liveleft.setVisibility(View.GONE);
            liveright.setVisibility(View.VISIBLE);
            tv_live_menu.setVisibility(View.VISIBLE);
            bottom_tv_box.setVisibility(View.INVISIBLE);
            bottom_lookback_have.setVisibility(View.GONE);
            bottom_lookback_no.setVisibility(View.GONE);
            ensureLiveReplayProgramListForLeftMenu(getCurrentSubBean());
            startPanelAutoHideTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        noActionAlert();
    }

    @Override
    protected void onPause() {
        // History is saved on pause only when finishing, since onStop and onDestroy save it in the
        // other cases.
        if (isFinishing()) {
            saveCurrentChannelHistoryBeforeLeave();
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        cancelPendingVodPlay();
        saveCurrentChannelHistoryBeforeLeave();
        super.onStop();
        // The activity finishes whenever it stops, so leaving the screen always ends playback
        // here. History is saved before that.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        noActionAlert();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * time is in seconds and becomes [h:]mm:ss, with hours unpadded and shown only when non-zero.
     * 3725 gives "1:02:05", and 65 gives "01:05".
     */
    private String formatTime(int time) {
        int h = time / 3600;
        int m = time % 3600 / 60;
        int s = time % 60;
        String timeStr = "";
        if (h > 0) {
            timeStr += h + ":";
        }
        if (m < 10) {
            timeStr += "0" + m + ":";
        } else {
            timeStr += m + ":";
        }
        if (s < 10) {
            timeStr += "0" + s;
        } else {
            timeStr += s;
        }
        return timeStr;
    }

    /**
     * This runs showTvMenu again only if the menu was requested while loading. With boxMenuReady
     * now set, it builds the full menu.
     */
    private void onBoxMenuReady() {
        boxMenuReady = true;
        if (pendingShowTvMenu) {
            progress.setVisibility(View.GONE);
            showTvMenu();
        }
    }



}
