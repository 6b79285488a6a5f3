package com.cydetia.gztvvideo.contract.live;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.ui.view.EmptyControlVideo;
import com.cydetia.gztvvideo.utils.ShareUitls;
import com.hrsptv.hrtvvideo.R;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class EXOTVLiveActivity extends BaseActivity implements TitleAdapter.OnClickListener, SourceAdapter.OnClickListener, SubTitleAdapter.OnClickListener,
        ProgramAdapter.OnProgramListener, WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener {
    @BindView(R.id.surface_play)
    EmptyControlVideo surface_play;
    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.bottom_tv_box)
    RelativeLayout bottom_tv_box;
    @BindView(R.id.tv_live_menu)
    View tv_live_menu;
    @BindView(R.id.tv_live_menu_box)
    RelativeLayout tv_live_menu_box;
    @BindView(R.id.bottom_lookback_have)
    RelativeLayout bottom_lookback_have;
    @BindView(R.id.bottom_lookback_no)
    RelativeLayout bottom_lookback_no;
    @BindView(R.id.live_bottom_alert_text)
    TextView live_bottom_alert_text;
    @BindView(R.id.tv_change_player)
    TextView tv_change_player;

    private int mChangeTimes = 0;
    private int errorChangeTimes = 0;
    private List<TvLiveNewBean.DataBean> mTVList;
    private int currentTitlePosition = 0;
    private int currentPosition = 0;
    private int currentSourcePosition = 0;
    private int playTitlePosition = 0;
    /**
     * Pending seek target in milliseconds. 0 means no seek.
     */
    private long isNeedSeek = 0;
    private boolean isPlayAd = false;
    private List<TvLiveNewBean.DataBean.SubBean.PlaylistItem> vodPlaylist;
    private int vodPlaylistIndex;
    /**
     * In seconds, unlike isNeedSeek.
     */
    private int vodResumeWatchTimeSec;
    private int vodCurrentPositionSec;

    /**
     * Per-channel playback state kept for the session. When present, it overrides the server
     * resume record in applyVodResume.
     */
    private static class ChannelPlaySnapshot {
        int vodVideoId;
        int vodChapterId;
        int playlistStartIndex;
        /**
         * In seconds.
         */
        int watchTimeSec;
        int playKind;
        long savedAtMs;
    }

    protected Timer timerHour;
    private int mHourCost;
    private TimerTask mTimerTaskHour;
    private boolean noActionPausePending;

    public void noActionAlert() {
        if (surface_play != null && surface_play.getCurrentState() != GSYVideoView.CURRENT_STATE_PLAYING) {
            surface_play.onVideoResume(false);
            live_bottom_alert_text.setVisibility(View.GONE);
        }
        // Any user action restarts the idle count from zero. The old Timer is cancelled and
        // dropped first because a cancelled Timer cannot schedule again, so startTimerHour has to
        // build a new one.
        releaseTimerHour();
        startTimerHour();
    }

    private void tryApplyNoActionPause() {
        if (!noActionPausePending || isPlayAd || surface_play == null) {
            return;
        }
        // Returns without clearing noActionPausePending, so the next timer tick tries again. The
        // pause therefore waits until no ad is showing and the player is actually playing.
        if (surface_play.getCurrentState() != GSYVideoView.CURRENT_STATE_PLAYING) {
            return;
        }
        noActionPausePending = false;
        releaseTimerHour();
        stopPanelAutoHideTimer();
        bottom_tv_box.setVisibility(View.INVISIBLE);
        tv_live_menu.setVisibility(View.GONE);
        bottom_lookback_have.setVisibility(View.GONE);
        bottom_lookback_no.setVisibility(View.GONE);
        hideRun();
        tv_live_menu_box.setVisibility(View.GONE);
        surface_play.onVideoPause();
        live_bottom_alert_text.setText(R.string.live_no_action);
        live_bottom_alert_text.setVisibility(View.VISIBLE);
    }

    private void startTimerHour() {
        try {
            if (timerHour == null) {
                timerHour = new Timer();
            }
            mHourCost = 0;
            noActionPausePending = false;
            mTimerTaskHour = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        // Ticks run once a second, so mHourCost counts seconds and is scaled to
                        // milliseconds for the comparison. For example, a limit of 3600000 is
                        // reached on tick 3600. After that the counter stops growing and every
                        // tick retries the pause.
                        if (mHourCost * 1000 >= FFTVApplication.LIVE_NO_ACTION_HOUR) {
                            noActionPausePending = true;
                            tryApplyNoActionPause();
                        } else {
                            mHourCost++;
                        }
                    });
                }
            };
            timerHour.schedule(mTimerTaskHour, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseTimerHour() {
        if (timerHour != null) {
            timerHour.cancel();
            // Nulled after cancel so that startTimerHour creates a fresh Timer instead of reusing
            // the cancelled one.
            timerHour = null;
        }
        if (mTimerTaskHour != null) {
            mTimerTaskHour.cancel();
            mTimerTaskHour = null;
        }
    }

    private boolean isCurrentSubVod() {
        TvLiveNewBean.DataBean.SubBean subBean = getCanonicalSubBean();
        return subBean != null && "vod".equals(subBean.getPlay_kind());
    }

    private TvLiveNewBean.DataBean.SubBean getCurrentSubBean() {
        // Returns null whenever either index falls outside the current lists.
        if (mTVList == null || currentTitlePosition < 0 || currentTitlePosition >= mTVList.size()) {
            return null;
        }
        TvLiveNewBean.DataBean dataBean = mTVList.get(currentTitlePosition);
        if (dataBean == null || dataBean.getSub() == null || currentPosition < 0
                || currentPosition >= dataBean.getSub().size()) {
            return null;
        }
        return dataBean.getSub().get(currentPosition);
    }

    /**
     * Resolves the current sub from the full channel tree by its chapter id,
     * falling back to the current sub when none is found.
     */
    private TvLiveNewBean.DataBean.SubBean getCanonicalSubBean() {
        TvLiveNewBean.DataBean.SubBean current = getCurrentSubBean();
        // A sub without a sub id cannot be looked up, so it is returned as is.
        if (current == null || TextUtils.isEmpty(current.getSub_id())) {
            return current;
        }
        TvLiveNewBean.DataBean.SubBean full = findFullSubBeanByChapterId(current.getSub_id());
        return full != null ? full : current;
    }

    private boolean applyLiveHistoryPosition(String videoId, String chapterId) {
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(chapterId)
                || mTVList == null || "999".equals(videoId) || "test_ijk_vod".equals(videoId)) {
            return false;
        }
        for (int i = 0; i < mTVList.size(); i++) {
            TvLiveNewBean.DataBean dataBean = mTVList.get(i);
            if (dataBean == null || dataBean.getId() == null || !videoId.equals(dataBean.getId())
                    || "999".equals(dataBean.getId())) {
                continue;
            }
            List<TvLiveNewBean.DataBean.SubBean> subList = dataBean.getSub();
            if (subList == null || subList.isEmpty()) {
                continue;
            }
            for (int y = 0; y < subList.size(); y++) {
                TvLiveNewBean.DataBean.SubBean subBean = subList.get(y);
                if (subBean != null && chapterId.equals(subBean.getSub_id())
                        && isSubPlayable(subBean)) {
                    currentTitlePosition = i;
                    currentPosition = y;
                    playTitlePosition = i;
                    // A restored channel always starts on its first source.
                    currentSourcePosition = 0;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean applyLiveHistoryParentOnly(String videoId) {
        if (TextUtils.isEmpty(videoId) || mTVList == null || "999".equals(videoId)
                || "test_ijk_vod".equals(videoId)) {
            return false;
        }
        for (int i = 0; i < mTVList.size(); i++) {
            TvLiveNewBean.DataBean dataBean = mTVList.get(i);
            if (dataBean == null || dataBean.getId() == null || !videoId.equals(dataBean.getId())
                    || "999".equals(dataBean.getId())) {
                continue;
            }
            List<TvLiveNewBean.DataBean.SubBean> subList = dataBean.getSub();
            if (subList == null || subList.isEmpty()) {
                // A vod parent with no subs is still restorable, with sub position 0.
                if ("vod".equals(dataBean.getPlay_kind())) {
                    currentTitlePosition = i;
                    currentPosition = 0;
                    playTitlePosition = i;
                    currentSourcePosition = 0;
                    return true;
                }
                continue;
            }
            int subPos = -1;
            for (int y = 0; y < subList.size(); y++) {
                TvLiveNewBean.DataBean.SubBean subBean = subList.get(y);
                // A sub that carries a resume record is preferred. Otherwise the first playable
                // sub is used, and a group with neither is skipped.
                if (subBean != null && subBean.getResume() != null && isSubPlayable(subBean)) {
                    subPos = y;
                    break;
                }
            }
            if (subPos < 0) {
                subPos = findFirstPlayableSubPos(subList);
            }
            if (subPos >= 0) {
                currentTitlePosition = i;
                currentPosition = subPos;
                playTitlePosition = i;
                currentSourcePosition = 0;
                return true;
            }
        }
        return false;
    }

    /** A sub is playable if it is a vod with a playlist, column id or sub id, or a stream with a sub id. */
    private boolean isSubPlayable(TvLiveNewBean.DataBean.SubBean subBean) {
        if (subBean == null) {
            return false;
        }
        boolean hasVodPlaylist = "vod".equals(subBean.getPlay_kind())
                && subBean.getPlaylist() != null && !subBean.getPlaylist().isEmpty();
        boolean hasVodColumnId = "vod".equals(subBean.getPlay_kind())
                && (subBean.getColumn_id() > 0 || !TextUtils.isEmpty(subBean.getSub_id()));
        boolean hasStreamResource = !"vod".equals(subBean.getPlay_kind())
                && !TextUtils.isEmpty(subBean.getSub_id());
        return hasVodPlaylist || hasVodColumnId || hasStreamResource;
    }

    private int findFirstPlayableSubPos(List<TvLiveNewBean.DataBean.SubBean> subList) {
        for (int j = 0; j < subList.size(); j++) {
            if (isSubPlayable(subList.get(j))) {
                return j;
            }
        }
        return -1;
    }

    private void resetToDefaultChannel() {
        // The positions are zeroed first, so if no group has anything playable the selection stays
        // at 0/0.
        currentTitlePosition = 0;
        currentPosition = 0;
        currentSourcePosition = 0;
        playTitlePosition = 0;
        if (mTVList == null || mTVList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mTVList.size(); i++) {
            TvLiveNewBean.DataBean dataBean = mTVList.get(i);
            // A parent whose sub list is null is skipped before the vod check, so only a vod
            // parent with a non-null empty list is chosen without a sub.
            if (dataBean == null || "999".equals(dataBean.getId()) || dataBean.getSub() == null) {
                continue;
            }
            if ("vod".equals(dataBean.getPlay_kind()) && dataBean.getSub().isEmpty()) {
                currentTitlePosition = i;
                currentPosition = 0;
                playTitlePosition = i;
                currentSourcePosition = 0;
                return;
            }
            for (int y = 0; y < dataBean.getSub().size(); y++) {
                if (isSubPlayable(dataBean.getSub().get(y))) {
                    currentTitlePosition = i;
                    currentPosition = y;
                    playTitlePosition = i;
                    currentSourcePosition = 0;
                    return;
                }
            }
        }
    }

    private void ensureValidPlayPosition() {
        // For a vod parent, a missing sub or one that plays by column is kept as is and never
        // reset to the default channel.
        if (mTVList != null && currentTitlePosition >= 0 && currentTitlePosition < mTVList.size()
                && isVodParent(mTVList.get(currentTitlePosition))) {
            TvLiveNewBean.DataBean.SubBean current = getCurrentSubBean();
            if (current == null || needsColumnPlay(current)) {
                return;
            }
        }
        TvLiveNewBean.DataBean.SubBean current = getCanonicalSubBean();
        if (current == null) {
            resetToDefaultChannel();
            return;
        }
        // This is the same playability rule as isSubPlayable, applied to the canonical sub. A
        // current sub that fails it sends playback back to the default channel.
        boolean canPlay = ("vod".equals(current.getPlay_kind())
                && (current.getPlaylist() != null && !current.getPlaylist().isEmpty()
                || current.getColumn_id() > 0 || !TextUtils.isEmpty(current.getSub_id())))
                || (!"vod".equals(current.getPlay_kind()) && !TextUtils.isEmpty(current.getSub_id()));
        if (!canPlay) {
            resetToDefaultChannel();
        }
    }

    private void syncLocalLiveHistoryFromCurrent() {
        try {
            TvLiveNewBean.DataBean.SubBean sub = getCurrentSubBean();
            if (sub == null || mTVList == null) {
                return;
            }
            String videoId = resolveCanonicalGroupId(sub.getSub_id());
            if (TextUtils.isEmpty(videoId)) {
                videoId = mTVList.get(currentTitlePosition).getId();
            }
            String playUrl = getVideoid(videoId, sub.getSub_id());
            // The video-id key stores the value built by getVideoid, not the raw group id. When
            // the sub id maps to no group, the current parent's id is used.
            ShareUitls.putLiveHistory(this, "live_history_video_id", playUrl);
            ShareUitls.putLiveHistory(this, "live_history_chapter_id", sub.getSub_id());
        } catch (Exception ignored) {
        }
    }

    private void prepareVodStateForCurrentSub() {
        applyVodResume(false);
    }

    /**
     * @param forceFirstEpisode true to start from the playlist start index, ignoring the
     * saved resume point and the session snapshot.
     */
    private void applyVodResume(boolean forceFirstEpisode) {
        // Progress reporting stops first so the previous sub's reporter cannot run against the new
        // playlist state.
        stopVodProgressReport();
        TvLiveNewBean.DataBean.SubBean subBean = getCanonicalSubBean();
        if (subBean == null || !"vod".equals(subBean.getPlay_kind())
                || subBean.getPlaylist() == null || subBean.getPlaylist().isEmpty()) {
            vodPlaylist = null;
            vodPlaylistIndex = 0;
            vodResumeWatchTimeSec = 0;
            isNeedSeek = 0;
            vodCurrentPositionSec = 0;
            return;
        }

        vodPlaylist = subBean.getPlaylist();
        vodPlaylistIndex = subBean.getPlaylist_start_index();
        vodResumeWatchTimeSec = 0;
        isNeedSeek = 0;
        if (!forceFirstEpisode) {
            if (subBean.getResume() != null) {
                vodPlaylistIndex = subBean.getResume().getPlaylist_start_index();
                vodResumeWatchTimeSec = subBean.getResume().getWatch_time();
                // watch_time is in seconds while isNeedSeek is in milliseconds. For example, 125 s
                // gives 125000 ms, and vodCurrentPositionSec later becomes 125.
                isNeedSeek = vodResumeWatchTimeSec * 1000L;
            }
            // Precedence is the playlist start index, then the server resume record, then the
            // in-session snapshot. The snapshot is checked last so it overrides both.
            // forceFirstEpisode skips both overrides.
            ChannelPlaySnapshot snapshot = getSessionSnapshot(currentTitlePosition, currentPosition);
            if (snapshot != null) {
                vodPlaylistIndex = snapshot.playlistStartIndex;
                vodResumeWatchTimeSec = snapshot.watchTimeSec;
                isNeedSeek = vodResumeWatchTimeSec * 1000L;
            }
        }
        // Any index from the resume record or snapshot that falls outside the current playlist
        // restarts at the first item, so resolvePlayUrl can index the list directly.
        if (vodPlaylistIndex < 0 || vodPlaylistIndex >= vodPlaylist.size()) {
            vodPlaylistIndex = 0;
        }
        vodCurrentPositionSec = isNeedSeek > 0 ? (int) (isNeedSeek / 1000L) : 0;
        maybePrefetchNextVodVideo();
    }

    private String resolvePlayUrl(String defaultUrl) {
        if (isCurrentSubVod() && vodPlaylist != null && !vodPlaylist.isEmpty()) {
            // vodPlaylistIndex is in range here because applyVodResume clamps it and
            // playNextVodInPlaylist checks the bound before playing.
            TvLiveNewBean.DataBean.SubBean.PlaylistItem item = vodPlaylist.get(vodPlaylistIndex);
            if (item.getResource() != null && !item.getResource().isEmpty()) {
                int sourcePosition = currentSourcePosition;
                if (sourcePosition < 0 || sourcePosition >= item.getResource().size()) {
                    sourcePosition = 0;
                }
                String url = item.getResource().get(sourcePosition).getResource_url();
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        }
        return defaultUrl;
    }

    private int getCurrentPlayResourceCount() {
        List<TvLiveNewBean.DataBean.SubBean.ResourceList> resources = getCurrentPlayResourceList();
        return resources == null ? 0 : resources.size();
    }

    private String resolveCurrentPlayUrl() {
        List<TvLiveNewBean.DataBean.SubBean.ResourceList> resources = getCurrentPlayResourceList();
        if (resources == null || resources.isEmpty()) {
            // With no resource list, the vod playlist URL is used if there is one. Otherwise this
            // returns an empty string.
            return resolvePlayUrl("");
        }
        int position = currentSourcePosition;
        if (position < 0 || position >= resources.size()) {
            position = 0;
        }
        String url = resources.get(position).getResource_url();
        return resolvePlayUrl(url == null ? "" : url);
    }

    private boolean autoSwitchToNextSource(boolean force) {
        int sourceCount = getCurrentPlayResourceCount();
        // Switching needs at least two sources. A single source is never re-played through this
        // path.
        if (sourceCount <= 1) {
            return false;
        }
        // Error-driven switches are capped at one full round of sources. With 3 sources, the third
        // forced switch is the last one, and the next failure shows the toast and returns false.
        if (force && errorChangeTimes >= sourceCount) {
            autoChangeShowToast();
            return false;
        }
        try {
            if (isCurrentSubVod()) {
                flushVodHistoryIfStayed();
            }
            // The playback position is captured before the source index moves, so the new source
            // resumes at the same point instead of from the start.
            if (isCurrentSubVod()) {
                syncVodCurrentPositionFromPlayer();
                int playPositionMs = resolveVodPositionMs();
                if (playPositionMs > 0) {
                    vodResumeWatchTimeSec = playPositionMs / 1000;
                    isNeedSeek = playPositionMs;
                }
            }
            // The source index wraps to 0 after the last source.
            if (currentSourcePosition < sourceCount - 1) {
                currentSourcePosition++;
            } else {
                currentSourcePosition = 0;
            }
            tv_live_menu.setVisibility(View.GONE);
            tv_live_menu_box.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            showRun();
            stopVodEndSkipTimer();
            // The URL is resolved before releasePlayer and captured by the deferred vod callback.
            // That callback plays it only after the release has finished.
            String url = resolveCurrentPlayUrl();
            releasePlayer();
            if (isCurrentSubVod()) {
                scheduleVodPlayAfterRelease(() -> {
                    autoChangePlay(url);
                    bottomTVBoxShow();
                });
            } else {
                autoChangePlay(url);
                bottomTVBoxShow();
            }
            // The counters are bumped once the switch has been scheduled, even though vod playback
            // actually starts later.
            if (force) {
                errorChangeTimes++;
            } else {
                mChangeTimes++;
            }
            getCurrentSourceList(currentSourcePosition, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void applyPlayerManagerForCurrentSub() {
        if (isCurrentSubVod()) {
            // Vod always plays through Exo2PlayerManager. The manager and render type are changed
            // only when another manager is active.
            if (!(PlayerFactory.getPlayManager() instanceof Exo2PlayerManager)) {
                PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                GSYVideoType.setRenderType(1);
            }
        } else {
            setDefaultPlayerManager();
        }
    }

    private void updatePlayerSwitchMenuVisibility() {
        if (tv_change_player != null) {
            // The player-switch entry is hidden for vod, since vod is pinned to Exo2PlayerManager.
            tv_change_player.setVisibility(isCurrentSubVod() ? View.GONE : View.VISIBLE);
        }
    }

    private void playNextVodInPlaylist() {
        stopVodEndSkipTimer();
        stopVodPositionTick();
        // If the playlist was never prepared for this sub, it is built from the canonical sub
        // before giving up.
        if (vodPlaylist == null || vodPlaylist.isEmpty()) {
            prepareVodStateForCurrentSub();
        }
        if (vodPlaylist == null || vodPlaylist.isEmpty()) {
            String subId = getCanonicalSubBean() == null ? "null" : getCanonicalSubBean().getSub_id();
            logLive("点播下一集跳过: playlist 空 sub=" + subId);
            return;
        }
        // History is saved for the episode just finished, while vodPlaylistIndex still points at
        // it.
        saveHistoryForChannel(currentTitlePosition, currentPosition, true, false);
        markChannelTuneStarted(currentTitlePosition, currentPosition);
        vodPlaylistIndex++;
        // Past the last episode, playback moves on to the next video in the column instead of
        // wrapping.
        if (vodPlaylistIndex >= vodPlaylist.size()) {
            playNextVodVideoInColumn();
            return;
        }
        // A new episode always starts from 0, with no carried-over seek.
        vodResumeWatchTimeSec = 0;
        isNeedSeek = 0;
        vodCurrentPositionSec = 0;
        maybePrefetchNextVodVideo();
        progress.setVisibility(View.VISIBLE);
        showRun();
        play(resolveCurrentPlayUrl(), false);
    }

    private void saveTvLiveHistoryToServer(boolean isOnEnd) {
        // Uses playTitlePosition rather than currentTitlePosition. Exactly one of the two flags is
        // true: the end-of-play flag or its opposite.
        saveHistoryForChannel(playTitlePosition, currentPosition, isOnEnd, !isOnEnd);
    }

    private void flushLeavingChannelHistory(int titlePosition, int subPosition) {
        flushLeavingChannelHistory(titlePosition, subPosition, false);
    }

}
