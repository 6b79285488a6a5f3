package com.cydetia.gztvvideo.contract.live;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import butterknife.BindView;
import com.cydetia.gztvvideo.bean.TvLiveHistorySaveBean;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.bean.TvLiveNewBean.DataBean.SubBean.PlaylistItem;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.model.Model;
import com.cydetia.gztvvideo.network.RequestManager;
import com.cydetia.gztvvideo.ui.view.EmptyControlVideo;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 列表直播电视
 */
public class EXOTVLiveActivity extends BaseActivity implements TitleAdapter.OnClickListener, SourceAdapter.OnClickListener, SubTitleAdapter.OnClickListener
        , ProgramAdapter.OnProgramListener, WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener {

    private long channelPlaySinceMs;
    private long lastTvHistorySaveAt;
    @BindView(com.hrsptv.hrtvvideo.R.id.surface_play)
    EmptyControlVideo surface_play;
    private List<TvLiveNewBean.DataBean> mTVList;
    private List<PlaylistItem> vodPlaylist;
    private int vodPlaylistIndex;
    private int vodResumeWatchTimeSec;
    private int vodCurrentPositionSec;
    private Runnable vodPositionTickRunnable;
    private Runnable vodEndSkipRunnable;
    private final Handler vodPositionTickHandler = new Handler(Looper.getMainLooper());
    private final Handler vodEndSkipHandler = new Handler(Looper.getMainLooper());
    private int vodPlayToken;
    private Runnable pendingVodPlayRunnable;
    private int tunedTitlePosition = -1;
    private int tunedSubPosition = -1;
    private final Map<String, ChannelPlaySnapshot> sessionResumeMap = new HashMap<>();

    private static class ChannelPlaySnapshot {
        int playKind;
        int vodVideoId;
        int vodChapterId;
        int playlistStartIndex;
        int watchTimeSec;
        long savedAtMs;
    }
    private int currentTitlePosition = 0;
    private int currentPosition = 0;
    private boolean isPlayAd = false;
    private boolean isBuffering = false;
    private long isNeedSeek = 0;


    private void flushVodHistoryIfStayed() {
        if (!isCurrentSubVod()) {
            return;
        }
        if (!stayedLongEnoughOnTunedChannel(currentTitlePosition, currentPosition)) {
            return;
        }
        syncVodCurrentPositionFromPlayer();
        int posMs = resolveVodPositionMs();
        if (posMs > 0) {
            vodResumeWatchTimeSec = posMs / 1000;
        }
        cacheVodSessionOnLeave(currentTitlePosition, currentPosition, true);
        saveHistoryForChannel(currentTitlePosition, currentPosition, true, true);
    }

    private int resolveVodPositionSec() {
        syncVodCurrentPositionFromPlayer();
        return vodCurrentPositionSec;
    }

    private int resolveVodPositionMs() {
        return resolveVodPositionSec() * 1000;
    }

    private void syncVodCurrentPositionFromPlayer() {
        if (!isCurrentSubVod() || surface_play == null) {
            return;
        }
        int playerSec = (int) (surface_play.getCurrentPositionWhenPlaying() / 1000);
        if (playerSec > 0) {
            vodCurrentPositionSec = playerSec;
        }
    }

    private void startVodPositionTick() {
        stopVodPositionTick();
        if (!isCurrentSubVod()) {
            return;
        }
        vodPositionTickRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isCurrentSubVod() || isPlayAd || isFinishing()) {
                    return;
                }
                syncVodCurrentPositionFromPlayer();
                vodPositionTickHandler.postDelayed(this, 1000);
            }
        };
        vodPositionTickHandler.post(vodPositionTickRunnable);
    }

    private void stopVodPositionTick() {
        if (vodPositionTickRunnable != null) {
            vodPositionTickHandler.removeCallbacks(vodPositionTickRunnable);
            vodPositionTickRunnable = null;
        }
    }

    private long resolveVodStartSeekMs() {
        if (isNeedSeek > 0) {
            return isNeedSeek;
        }
        if (!Model.getData().getChapterPass(this)) {
            return 0;
        }
        int beginSec = getCurrentEpisodeBeginTimeSec();
        if (beginSec > 0) {
            return beginSec * 1000L;
        }
        return 0;
    }

    private void applyVodStartSeekIfNeeded() {
        if (!isCurrentSubVod()) {
            return;
        }
        long startSeekMs = resolveVodStartSeekMs();
        if (startSeekMs > 0) {
            surface_play.setSeekOnStart(startSeekMs);
        } else {
            surface_play.setSeekOnStart(0);
        }
    }

    /**
     * 延迟 80ms 执行 playAction；期间若有新的请求或取消则不再执行
     */
    private void scheduleVodPlayAfterRelease(final Runnable playAction) {
        final int token = ++vodPlayToken;
        if (pendingVodPlayRunnable != null) {
            vodPositionTickHandler.removeCallbacks(pendingVodPlayRunnable);
            pendingVodPlayRunnable = null;
        }
        pendingVodPlayRunnable = new Runnable() {
            @Override
            public void run() {
                if (token != vodPlayToken || isFinishing()) {
                    return;
                }
                try {
                    if (playAction != null) {
                        playAction.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        vodPositionTickHandler.postDelayed(pendingVodPlayRunnable, 80);
    }

    private void cancelPendingVodPlay() {
        vodPlayToken++;
        if (pendingVodPlayRunnable != null) {
            vodPositionTickHandler.removeCallbacks(pendingVodPlayRunnable);
            pendingVodPlayRunnable = null;
        }
    }

    private PlaylistItem getCurrentVodPlaylistItem() {
        if (vodPlaylist == null || vodPlaylist.isEmpty()
                || vodPlaylistIndex < 0 || vodPlaylistIndex >= vodPlaylist.size()) {
            return null;
        }
        return vodPlaylist.get(vodPlaylistIndex);
    }

    private int getCurrentEpisodeBeginTimeSec() {
        PlaylistItem item = getCurrentVodPlaylistItem();
        return item == null ? 0 : item.getBegin_time();
    }

    private int getCurrentEpisodeEndTimeSec() {
        PlaylistItem item = getCurrentVodPlaylistItem();
        return item == null ? 0 : item.getEnd_time();
    }

    /**
     * end_time 到达后跳到下一集
     */
    private void startVodEndSkipTimer() {
        stopVodEndSkipTimer();
        if (!isCurrentSubVod() || isPlayAd || !Model.getData().getChapterPass(this)) {
            return;
        }
        if (getCurrentEpisodeEndTimeSec() <= 0) {
            return;
        }
        vodEndSkipRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isCurrentSubVod() || isPlayAd || isFinishing()) {
                    return;
                }
                if (isBuffering) {
                    vodEndSkipHandler.postDelayed(this, 1000);
                    return;
                }
                int endSec = getCurrentEpisodeEndTimeSec();
                if (endSec <= 0 || surface_play == null) {
                    vodEndSkipHandler.postDelayed(this, 1000);
                    return;
                }
                long duration = surface_play.getDuration();
                if (duration <= 0) {
                    vodEndSkipHandler.postDelayed(this, 1000);
                    return;
                }
                int totalSec = (int) (duration / 1000);
                if (endSec >= totalSec) {
                    // end_time 不早于片长时不跳集，继续等待
                    vodEndSkipHandler.postDelayed(this, 1000);
                    return;
                }
                int posSec = vodCurrentPositionSec;
                if (posSec >= endSec) {
                    stopVodEndSkipTimer();
                    playNextVodInPlaylist();
                    return;
                }
                vodEndSkipHandler.postDelayed(this, 1000);
            }
        };
        vodEndSkipHandler.postDelayed(vodEndSkipRunnable, 1000);
    }

    private void stopVodEndSkipTimer() {
        if (vodEndSkipRunnable != null) {
            vodEndSkipHandler.removeCallbacks(vodEndSkipRunnable);
            vodEndSkipRunnable = null;
        }
    }

    private void flushLeavingChannelHistory(int oldTitlePosition, int oldSubPosition, boolean isVod) {
        boolean checkStay = isSubVodAt(oldTitlePosition, oldSubPosition) || !isVod;
        cacheVodSessionOnLeave(oldTitlePosition, oldSubPosition, checkStay);
        saveHistoryForChannel(oldTitlePosition, oldSubPosition, true, checkStay);
        if (!isVod) {
            tunedTitlePosition = -1;
            tunedSubPosition = -1;
            channelPlaySinceMs = 0;
        }
    }

    private void cacheVodSessionOnLeave(int titlePosition, int subPosition, boolean requireStayToast) {
        if (!isSubVodAt(titlePosition, subPosition)) {
            return;
        }
        if (requireStayToast && !stayedLongEnoughOnTunedChannel(titlePosition, subPosition)) {
            return;
        }
        if (titlePosition != currentTitlePosition || subPosition != currentPosition) {
            return;
        }
        if (vodPlaylist == null || vodPlaylist.isEmpty()) {
            return;
        }
        syncVodCurrentPositionFromPlayer();
        int watchTime = vodCurrentPositionSec > 0 ? vodCurrentPositionSec : vodResumeWatchTimeSec;
        if (watchTime <= 0) {
            return;
        }
        PlaylistItem item = vodPlaylist.get(vodPlaylistIndex);
        putSessionSnapshot(titlePosition, subPosition, 2, item.getVideo_id(), item.getChapter_id(),
                vodPlaylistIndex, watchTime);
    }

    private void markChannelTuneStarted(int titlePosition, int subPosition) {
        tunedTitlePosition = titlePosition;
        tunedSubPosition = subPosition;
        channelPlaySinceMs = 0;
    }

    private void markChannelPlayStarted() {
        if (tunedTitlePosition < 0 || tunedSubPosition < 0) {
            return;
        }
        channelPlaySinceMs = System.currentTimeMillis();
    }

    private boolean stayedLongEnoughOnTunedChannel(int titlePosition, int subPosition) {
        if (titlePosition != tunedTitlePosition || subPosition != tunedSubPosition) {
            return false;
        }
        if (channelPlaySinceMs <= 0) {
            return false;
        }
        return System.currentTimeMillis() - channelPlaySinceMs >= 1000;
    }

    private boolean isSubVodAt(int titlePosition, int subPosition) {
        if (mTVList == null || titlePosition < 0 || titlePosition >= mTVList.size()) {
            return false;
        }
        TvLiveNewBean.DataBean dataBean = mTVList.get(titlePosition);
        if (dataBean == null || dataBean.getSub() == null || subPosition < 0
                || subPosition >= dataBean.getSub().size()) {
            return false;
        }
        TvLiveNewBean.DataBean.SubBean sub = dataBean.getSub().get(subPosition);
        if (sub == null) {
            return false;
        }
        if (!TextUtils.isEmpty(sub.getSub_id())) {
            TvLiveNewBean.DataBean.SubBean full = findFullSubBeanByChapterId(sub.getSub_id());
            if (full != null) {
                sub = full;
            }
        }
        return sub != null && "vod".equals(sub.getPlay_kind());
    }

    private String sessionResumeKey(int titlePosition, int subPosition) {
        if (mTVList == null || titlePosition < 0 || titlePosition >= mTVList.size()) {
            return "";
        }
        TvLiveNewBean.DataBean dataBean = mTVList.get(titlePosition);
        if (dataBean == null || dataBean.getSub() == null || subPosition < 0
                || subPosition >= dataBean.getSub().size()) {
            return "";
        }
        TvLiveNewBean.DataBean.SubBean sub = dataBean.getSub().get(subPosition);
        if (sub == null || TextUtils.isEmpty(sub.getSub_id())) {
            return "";
        }
        return sessionResumeKeyBySubId(sub.getSub_id());
    }

    /**
     * key：按 sub_id 反查的分组 id + sub_id
     */
    private String sessionResumeKeyBySubId(String subId) {
        String groupId = resolveCanonicalGroupId(subId);
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(subId)) {
            return "";
        }
        return groupId + "_" + subId;
    }

    private String resolveCanonicalGroupId(String subId) {
        int[] position = findRealPositionBySubId(subId);
        if (position != null && mTVList != null) {
            TvLiveNewBean.DataBean dataBean = mTVList.get(position[0]);
            if (dataBean != null && dataBean.getId() != null) {
                return dataBean.getId();
            }
        }
        return "";
    }

    private ChannelPlaySnapshot getSessionSnapshot(int titlePosition, int subPosition) {
        return sessionResumeMap.get(sessionResumeKey(titlePosition, subPosition));
    }

    private void putSessionSnapshot(int titlePosition, int subPosition, int playKind, int vodVideoId, int vodChapterId,
                                     int playlistStartIndex, int watchTimeSec) {
        String key = sessionResumeKey(titlePosition, subPosition);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (watchTimeSec <= 0) {
            return;
        }
        ChannelPlaySnapshot snapshot = new ChannelPlaySnapshot();
        snapshot.playKind = playKind;
        snapshot.vodVideoId = vodVideoId;
        snapshot.vodChapterId = vodChapterId;
        snapshot.playlistStartIndex = playlistStartIndex;
        snapshot.watchTimeSec = watchTimeSec;
        snapshot.savedAtMs = System.currentTimeMillis();
        sessionResumeMap.put(key, snapshot);
    }

    /**
     * 保存频道历史：checkStay 时须在该频道播放满 1 秒才保存；
     * forceVodSave 为 false 时点播 15 秒内不重复保存。
     */
    private void saveHistoryForChannel(int titlePosition, int subPosition, boolean forceVodSave, boolean checkStay) {
        if (mTVList == null || titlePosition < 0 || titlePosition >= mTVList.size()) {
            return;
        }
        TvLiveNewBean.DataBean dataBean = mTVList.get(titlePosition);
        if (dataBean == null || dataBean.getSub() == null || subPosition < 0 || subPosition >= dataBean.getSub().size()) {
            return;
        }
        TvLiveNewBean.DataBean.SubBean sub = dataBean.getSub().get(subPosition);
        if (sub == null || TextUtils.isEmpty(sub.getSub_id())) {
            return;
        }
        if (checkStay && !stayedLongEnoughOnTunedChannel(titlePosition, subPosition)) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean isVod = isSubVodAt(titlePosition, subPosition);
        if (!forceVodSave && isVod && now - lastTvHistorySaveAt < 15000) {
            return;
        }
        lastTvHistorySaveAt = now;

        int playKind = isVod ? 2 : 1;
        int vodVideoId = 0;
        int vodChapterId = 0;
        int watchTime = 0;
        int totalTime = 0;
        int playlistStartIndex = 0;

        String subId = sub.getSub_id();
        // 上传 GroupId：优先按 sub_id 反查的分组，查不到时用当前列表分组
        String canonicalGroupId = resolveCanonicalGroupId(subId);
        String groupId = TextUtils.isEmpty(canonicalGroupId) ? dataBean.getId() : canonicalGroupId;
        int groupIdNumber;
        try {
            groupIdNumber = Integer.parseInt(groupId);
        } catch (Exception ignored) {
            return;
        }
        // 分组 999 不保存历史
        if ("999".equals(String.valueOf(groupIdNumber))) {
            return;
        }

        if (isVod) {
            if (titlePosition == currentTitlePosition && subPosition == currentPosition
                    && vodPlaylist != null && !vodPlaylist.isEmpty()) {
                playlistStartIndex = vodPlaylistIndex;
                PlaylistItem item = vodPlaylist.get(vodPlaylistIndex);
                vodVideoId = item.getVideo_id();
                vodChapterId = item.getChapter_id();
                syncVodCurrentPositionFromPlayer();
                watchTime = vodCurrentPositionSec > 0 ? vodCurrentPositionSec : vodResumeWatchTimeSec;
                if (surface_play != null && surface_play.getDuration() > 0) {
                    totalTime = (int) (surface_play.getDuration() / 1000);
                }
            } else {
                ChannelPlaySnapshot snapshot = getSessionSnapshot(titlePosition, subPosition);
                if (snapshot != null) {
                    playlistStartIndex = snapshot.playlistStartIndex;
                    vodVideoId = snapshot.vodVideoId;
                    vodChapterId = snapshot.vodChapterId;
                    watchTime = snapshot.watchTimeSec;
                } else if (sub.getResume() != null) {
                    playlistStartIndex = sub.getResume().getPlaylist_start_index();
                    vodVideoId = sub.getResume().getVod_video_id();
                    vodChapterId = sub.getResume().getVod_chapter_id();
                    watchTime = sub.getResume().getWatch_time();
                }
            }
            ChannelPlaySnapshot sessionSnapshot = getSessionSnapshot(titlePosition, subPosition);
            if (sessionSnapshot != null && sessionSnapshot.watchTimeSec > watchTime) {
                watchTime = sessionSnapshot.watchTimeSec;
                if (vodVideoId <= 0) {
                    vodVideoId = sessionSnapshot.vodVideoId;
                    vodChapterId = sessionSnapshot.vodChapterId;
                    playlistStartIndex = sessionSnapshot.playlistStartIndex;
                }
            }
            if (sub.getResume() != null && sub.getResume().getWatch_time() > watchTime) {
                watchTime = sub.getResume().getWatch_time();
                if (vodVideoId <= 0) {
                    vodVideoId = sub.getResume().getVod_video_id();
                    vodChapterId = sub.getResume().getVod_chapter_id();
                    playlistStartIndex = sub.getResume().getPlaylist_start_index();
                }
            }
            if (watchTime <= 0) {
                // 无进度时不上报，只同步本地历史
                if (titlePosition == currentTitlePosition && subPosition == currentPosition) {
                    syncLocalLiveHistoryFromCurrent();
                }
                return;
            }
            putSessionSnapshot(titlePosition, subPosition, playKind, vodVideoId, vodChapterId,
                    playlistStartIndex, watchTime);
        }

        if (titlePosition == currentTitlePosition && subPosition == currentPosition) {
            syncLocalLiveHistoryFromCurrent();
        }

        RequestManager.getInstance().getTvLiveHistorySaveRequest(new Callback<TvLiveHistorySaveBean>() {
            @Override
            public void onResponse(Call<TvLiveHistorySaveBean> call, Response<TvLiveHistorySaveBean> response) {
            }

            @Override
            public void onFailure(Call<TvLiveHistorySaveBean> call, Throwable t) {
            }
        }, playKind, groupIdNumber, sub.getSub_id(),
                vodVideoId, vodChapterId, watchTime, totalTime);
    }

}
