package com.cydetia.gztvvideo.contract.live;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import com.cydetia.gztvvideo.bean.TvLiveBoxColumnPlayBean;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.network.RequestManager;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 看电视
 */
public class EXOTVLiveActivity extends BaseActivity implements TitleAdapter.OnClickListener, SourceAdapter.OnClickListener, SubTitleAdapter.OnClickListener, ProgramAdapter.OnProgramListener, WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener {


    @BindView(com.hrsptv.hrtvvideo.R.id.progress)
    View progress;

    private ArrayList<ArrayList<TvLiveNewBean.DataBean.SubBean>> mSubTitleList = new ArrayList<>();// 保存标题子栏目列表
    private List<TvLiveNewBean.DataBean> mTVList;// 顶级栏目列表
    private int currentTitlePosition = 0;//显示位置 记录用户选择的标题位置
    private int currentPosition = 0;//显示位置 记录用户选择的标题子栏目的位置
    private int currentSourcePosition = 0;//显示位置 记录用户选择的标题子栏目直播源的位置
    private int playTitlePosition = 0;//播放位置 记录当前正在播放的节目单位置
    private long isNeedSeek = 0;//seek时间

    /**
     * Shared by the column-play and next-episode requests; only the callback holding the latest
     * value may act.
     */
    private int vodColumnPlayRequestSeq = 0;

    /** 当前 VOD 播放列表 */
    private List<TvLiveNewBean.DataBean.SubBean.PlaylistItem> vodPlaylist;
    /** 当前 VOD 播放列表中的位置 */
    private int vodPlaylistIndex;
    private int vodResumeWatchTimeSec;
    private int vodCurrentPositionSec;

    /** 当前播放 video_id */
    private int vodCurrentVideoId = 0;
    /** 下一集 video_id，0 表示无 */
    private int vodNextVideoId = 0;
    private List<TvLiveNewBean.DataBean.SubBean.PlaylistItem> vodPrefetchedNextPlaylist = null;
    private int vodPrefetchedNextVideoId = 0;
    private boolean vodForceFromStart = false;
    /**
     * Fallback stage: 0 none, 1 column play re-requested, 2 default first column tried, 3 finished
     * (set only by finishVodPlayFallback).
     */
    private int vodUrlFallbackStep = 0;

    /**
     * 合并时，新数据缺失的栏目字段沿用该位置原有子栏目的值。
     */
    private void preserveColumnMetaOnL3Merge(int titlePosition, int subPosition, TvLiveNewBean.DataBean.SubBean merged) {
        TvLiveNewBean.DataBean.SubBean existing = getSubAt(titlePosition, subPosition);
        if (existing == null || merged == null) {
            return;
        }
        if (TextUtils.isEmpty(merged.getTitle()) && !TextUtils.isEmpty(existing.getTitle())) {
            merged.setTitle(existing.getTitle());
        }
        // Zero or negative column_id and display_order count as missing, like empty strings;
        // existing values fill gaps and never replace data that is present.
        if (merged.getColumn_id() <= 0 && existing.getColumn_id() > 0) {
            merged.setColumn_id(existing.getColumn_id());
        }
        if (TextUtils.isEmpty(merged.getSub_id()) && !TextUtils.isEmpty(existing.getSub_id())) {
            merged.setSub_id(existing.getSub_id());
        }
        if (merged.getDisplay_order() <= 0 && existing.getDisplay_order() > 0) {
            merged.setDisplay_order(existing.getDisplay_order());
        }
        if (TextUtils.isEmpty(merged.getPlay_kind()) && !TextUtils.isEmpty(existing.getPlay_kind())) {
            merged.setPlay_kind(existing.getPlay_kind());
        }
    }

    private boolean needsColumnPlay(TvLiveNewBean.DataBean.SubBean sub) {
        // A VOD sub with an empty or null playlist cannot be played until its playlist is fetched.
        return sub != null
                && "vod".equals(sub.getPlay_kind())
                && (sub.getPlaylist() == null || sub.getPlaylist().isEmpty());
    }

    /**
     * 优先使用数字型 column_id，否则尝试把 sub_id 解析为数字；都不可用时返回 0。
     */
    private int resolveColumnId(TvLiveNewBean.DataBean.SubBean sub) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric sub_id, which
        // also yields 0. A negative sub_id such as "-5" comes back as -5, and callers reject any
        // value <= 0.
        if (sub == null) {
            return 0;
        }
        if (sub.getColumn_id() > 0) {
            return sub.getColumn_id();
        }
        try {
            return Integer.parseInt(sub.getSub_id());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 播放当前子栏目；VOD 栏目没有 playlist 时先请求栏目播放数据。
     */
    private void startPlayCurrentSubOrColumn(boolean forceFromStart) {
        TvLiveNewBean.DataBean.SubBean sub = getCurrentSubBean();
        setupProgramWeekIfNeeded(sub);
        bottomTVBoxShow();
        progress.setVisibility(View.VISIBLE);
        getCurrentSourceList(currentSourcePosition, 0);
        if (sub == null) {
            return;
        }
        if (needsColumnPlay(sub)) {
            playVodColumn(resolveColumnId(sub), currentTitlePosition, currentPosition, forceFromStart, false);
            return;
        }
        prepareVodStateForCurrentSub();
        // With no play resources, nothing is started.
        if (getCurrentPlayResourceCount() > 0) {
            playAD(resolveCurrentPlayUrl(), forceFromStart);
        }
    }

    /**
     * 进入某个栏目的 VOD 播放入口。该方法只负责：
     * 1) 记录是否从头播放
     * 2) 发请求拿 playlist，结果由请求回调处理
     *
     * @param columnId  栏目 id
     * @param titlePos  一级栏目位置
     * @param subPos    子栏目位置
     * @param recall    传给后续播放的标志
     */
    private void playVodColumn(int columnId, int titlePos, int subPos, boolean recall, boolean forceFromStart) {
        // A bad id during a fallback still counts as a failure so the chain advances; outside a
        // fallback it is ignored.
        if (columnId <= 0) {
            if (vodUrlFallbackStep > 0) {
                onVodColumnPlayFailed(recall);
            }
            return;
        }
        vodForceFromStart = forceFromStart;
        // Fallback calls pass true so the current stage survives; a fresh entry restarts the chain
        // at stage 0.
        if (!forceFromStart) {
            vodUrlFallbackStep = 0;
        }
        requestColumnPlay(columnId, titlePos, subPos, recall);
    }

    private void onVodColumnPlayReady(int titlePos, int subPos, boolean forceFromStart) {
        currentTitlePosition = titlePos;
        currentPosition = subPos;
        playTitlePosition = titlePos;
        currentSourcePosition = 0;
        // vodForceFromStart applies to this one response only and is cleared right after.
        applyVodResume(vodForceFromStart);
        vodForceFromStart = false;
        getCurrentSourceList(0, 0);
        // The old player is released before the new URL is resolved, including when that URL turns
        // out empty.
        releasePlayer();
        String url = resolveCurrentPlayUrl();
        if (TextUtils.isEmpty(url)) {
            handleVodEmptyUrlFallback(false);
            return;
        }
        // A playable URL ends any fallback in progress.
        vodUrlFallbackStep = 0;
        playAD(url, forceFromStart);
        bottomTVBoxShow();
    }

    private void onVodColumnPlayFailed(boolean forceFromStart) {
        progress.setVisibility(View.GONE);
        // Stage 1 moves on to the default column; stage 2 or 3 ends the chain. Only a failure
        // outside a fallback shows the toast.
        if (vodUrlFallbackStep > 0) {
            if (vodUrlFallbackStep == 1) {
                vodUrlFallbackStep = 2;
                tryPlayDefaultFirstColumn(forceFromStart);
            } else {
                finishVodPlayFallback();
            }
            return;
        }
        Toast.makeText(this, "栏目暂无法播放", Toast.LENGTH_SHORT).show();
    }

    private void handleVodEmptyUrlFallback(boolean forceFromStart) {
        // First retry: replay the existing playlist from source position 0 before going back to
        // the network.
        if (vodUrlFallbackStep == 0 && vodPlaylist != null && !vodPlaylist.isEmpty()) {
            currentSourcePosition = 0;
            String url = resolveCurrentPlayUrl();
            if (!TextUtils.isEmpty(url)) {
                play(url, forceFromStart);
                return;
            }
        }
        if (vodUrlFallbackStep == 0) {
            vodUrlFallbackStep = 1;
            int colId = resolveColumnId(getCurrentSubBean());
            if (colId > 0) {
                // forceFromStart=true keeps stage 1 alive through playVodColumn. If the column id
                // is <= 0, control falls through to stage 2 instead.
                playVodColumn(colId, currentTitlePosition, currentPosition, false, true);
                return;
            }
        }
        // Stage 1 goes to the default column; stage 2 or 3 finishes.
        if (vodUrlFallbackStep <= 1) {
            vodUrlFallbackStep = 2;
            tryPlayDefaultFirstColumn(false);
        } else {
            finishVodPlayFallback();
        }
    }

    private void tryPlayDefaultFirstColumn(boolean forceFromStart) {
        resetToDefaultChannel();
        syncLocalLiveHistoryFromCurrent();
        if (mTVList == null || mTVList.isEmpty()) {
            finishVodPlayFallback();
            return;
        }
        TvLiveNewBean.DataBean.SubBean sub = getCurrentSubBean();
        setupProgramWeekIfNeeded(sub);
        bottomTVBoxShow();
        progress.setVisibility(View.VISIBLE);
        // Assumes resetToDefaultChannel leaves currentTitlePosition inside mTVList.
        if (isVodParent(mTVList.get(currentTitlePosition))) {
            sub = getCurrentSubBean();
            if (sub == null) {
                finishVodPlayFallback();
                return;
            }
            if (needsColumnPlay(sub)) {
                // Passes true as forceFromStart so stage 2 is kept; if this request fails, the
                // chain finishes.
                playVodColumn(resolveColumnId(sub), currentTitlePosition, currentPosition, forceFromStart, true);
            } else {
                applyVodResume(true);
                releasePlayer();
                String url = resolveCurrentPlayUrl();
                if (TextUtils.isEmpty(url)) {
                    finishVodPlayFallback();
                    return;
                }
                vodUrlFallbackStep = 0;
                playAD(url, forceFromStart);
            }
        } else {
            prepareVodStateForCurrentSub();
            getCurrentSourceList(0, 0);
            releasePlayer();
            String url = resolveCurrentPlayUrl();
            if (TextUtils.isEmpty(url)) {
                finishVodPlayFallback();
                return;
            }
            vodUrlFallbackStep = 0;
            playAD(url, forceFromStart);
        }
    }

    private void finishVodPlayFallback() {
        // Stage 3 is terminal: any later failure or empty URL just calls this again.
        vodUrlFallbackStep = 3;
        progress.setVisibility(View.GONE);
        Log.w("TvLiveDebug", "vod play fallback exhausted");
    }

    private void requestColumnPlay(int columnId, int titlePos, int subPos, boolean forceFromStart) {
        if (columnId <= 0) {
            return;
        }
        // Each request takes a new sequence number and its callbacks drop any reply that is no
        // longer the latest. The next-episode request shares this counter, so either one
        // supersedes the other.
        int reqId = ++vodColumnPlayRequestSeq;
        progress.setVisibility(View.VISIBLE);
        RequestManager.getInstance().getTVLiveBoxColumnPlayRequest(new retrofit2.Callback<TvLiveBoxColumnPlayBean>() {
            @Override
            public void onResponse(Call<TvLiveBoxColumnPlayBean> call, Response<TvLiveBoxColumnPlayBean> response) {
                if (reqId != vodColumnPlayRequestSeq) return;
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null || !response.body().getData().isSuccess()) {
                    onVodColumnPlayFailed(forceFromStart);
                    return;
                }
                applyColumnPlayData(response.body().getData(), titlePos, subPos);
                onVodColumnPlayReady(titlePos, subPos, forceFromStart);
            }

            @Override
            public void onFailure(Call<TvLiveBoxColumnPlayBean> call, Throwable t) {
                if (reqId != vodColumnPlayRequestSeq) return;
                // During a fallback, a network failure advances the chain; otherwise it only shows
                // a toast and hides progress.
                if (vodUrlFallbackStep > 0) {
                    onVodColumnPlayFailed(forceFromStart);
                } else {
                    Toast.makeText(EXOTVLiveActivity.this, "加载播放列表失败", Toast.LENGTH_SHORT).show();
                    progress.setVisibility(View.GONE);
                }
            }
        }, columnId);
    }

    /**
     * 把 column 级字段写回到指定位置的子栏目，并合并 playlist / resume 等。
     */
    private void applyColumnPlayData(TvLiveBoxColumnPlayBean.DataBean data, int titlePos, int subPos) {
        TvLiveNewBean.DataBean.SubBean sub = getSubAt(titlePos, subPos);
        // When there is no sub at this position, a fresh bean is filled in and then inserted by
        // mergeSubIntoLists.
        if (sub == null) {
            sub = new TvLiveNewBean.DataBean.SubBean();
        }
        if (!TextUtils.isEmpty(data.getSub_id())) {
            sub.setSub_id(data.getSub_id());
        }
        if (!TextUtils.isEmpty(data.getTitle())) {
            sub.setTitle(data.getTitle());
        }
        if (!TextUtils.isEmpty(data.getPlay_kind())) {
            sub.setPlay_kind(data.getPlay_kind());
        }
        if (data.getColumn_id() > 0) {
            sub.setColumn_id(data.getColumn_id());
        }
        // Playlist, start index, resume and display order are always overwritten, even with null
        // or 0. Title, ids, kind and resource change only when the response has a value.
        sub.setDisplay_order(data.getDisplay_order());
        sub.setPlaylist(data.getPlaylist());
        sub.setPlaylist_start_index(data.getPlaylist_start_index());
        sub.setResume(data.getResume());
        if (data.getResource() != null) {
            sub.setResource(data.getResource());
        }
        preserveColumnMetaOnL3Merge(titlePos, subPos, sub);
        mergeSubIntoLists(titlePos, subPos, sub);
        vodCurrentVideoId = data.getVideo_id();
        vodNextVideoId = data.getNext_video_id();
        // The next video id may have changed, so any cached prefetch is dropped before a new
        // prefetch is considered.
        vodPrefetchedNextPlaylist = null;
        vodPrefetchedNextVideoId = 0;
        maybePrefetchNextVodVideo();
    }

    private TvLiveNewBean.DataBean.SubBean getSubAt(int titlePos, int subPos) {
        if (mTVList == null || titlePos < 0 || titlePos >= mTVList.size()) {
            return null;
        }
        List<TvLiveNewBean.DataBean.SubBean> subs = mTVList.get(titlePos).getSub();
        if (subs == null || subPos < 0 || subPos >= subs.size()) {
            return null;
        }
        return subs.get(subPos);
    }

    private void mergeSubIntoLists(int titlePos, int subPos, TvLiveNewBean.DataBean.SubBean sub) {
        if (mTVList == null || titlePos < 0 || titlePos >= mTVList.size()) {
            return;
        }
        TvLiveNewBean.DataBean item = mTVList.get(titlePos);
        List<TvLiveNewBean.DataBean.SubBean> subs = item.getSub();
        if (subs == null) {
            subs = new ArrayList<>();
            item.setSub(subs);
        }
        // Pads with empty beans so subPos can be set. For example, size 2 and subPos 4 adds three
        // placeholders.
        while (subs.size() <= subPos) {
            subs.add(new TvLiveNewBean.DataBean.SubBean());
        }
        subs.set(subPos, sub);
        // mSubTitleList is updated only if it already has a row for titlePos; rows are never added
        // here.
        if (titlePos < mSubTitleList.size()) {
            ArrayList<TvLiveNewBean.DataBean.SubBean> list = mSubTitleList.get(titlePos);
            while (list.size() <= subPos) {
                list.add(new TvLiveNewBean.DataBean.SubBean());
            }
            list.set(subPos, sub);
        }
    }

    /**
     * 当前 playlist 快播完时预取下一集 playlist。
     */
    private void maybePrefetchNextVodVideo() {
        if (!isCurrentSubVod() || vodNextVideoId <= 0 || vodPlaylist == null) {
            return;
        }
        // 已缓存正确的下一集数据 → 跳过
        if (vodPrefetchedNextVideoId == vodNextVideoId
                && vodPrefetchedNextPlaylist != null
                && !vodPrefetchedNextPlaylist.isEmpty()) {
            return;
        }
        // Prefetch only near the end. For example, size 10 and index 8 leave 2 items, so the
        // request goes out; index 7 leaves 3, so nothing is sent.
        int remaining = vodPlaylist.size() - vodPlaylistIndex;
        if (remaining > 2) {
            return;
        }
        final int targetId = vodNextVideoId;
        // This request does not use the sequence counter. Repeated calls can overlap, and the last
        // matching reply wins.
        RequestManager.getInstance().getTVLiveBoxVideoPlaylistRequest(new retrofit2.Callback<TvLiveBoxColumnPlayBean>() {
            @Override
            public void onResponse(Call<TvLiveBoxColumnPlayBean> call, Response<TvLiveBoxColumnPlayBean> response) {
                // The reply is discarded if the next video changed while the request was in
                // flight.
                if (targetId != vodNextVideoId) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null
                        && response.body().getData() != null
                        && response.body().getData().isSuccess()
                        && response.body().getData().getPlaylist() != null
                        && !response.body().getData().getPlaylist().isEmpty()) {
                    vodPrefetchedNextPlaylist = response.body().getData().getPlaylist();
                    vodPrefetchedNextVideoId = targetId;
                }
            }

            // Failure is ignored; a later call retries while the cache is still empty.
            @Override
            public void onFailure(Call<TvLiveBoxColumnPlayBean> call, Throwable t) {
            }
        }, targetId);
    }

    /**
     * 同栏目下一集播放。
     * 若有预取缓存且 vodPrefetchedNextVideoId == vodNextVideoId，直接用缓存。
     * 否则走 next 接口请求。
     */
    private void playNextVodVideoInColumn() {
        int columnId = resolveColumnId(getCanonicalSubBean());
        // Without a column or current video, the current playlist restarts from its first item.
        if (columnId <= 0 || vodCurrentVideoId <= 0) {
            vodPlaylistIndex = 0;
            play(resolveCurrentPlayUrl(), false);
            return;
        }

        // 检查预取缓存是否可用
        if (vodPrefetchedNextVideoId == vodNextVideoId
                && vodPrefetchedNextPlaylist != null
                && !vodPrefetchedNextPlaylist.isEmpty()) {
            applyNextVideoPlaylist(vodPrefetchedNextPlaylist, vodNextVideoId);
            return;
        }

        // 缓存不可用 → 走 next 接口
        final int reqId = ++vodColumnPlayRequestSeq;
        // Captured so the request names the video playing when it was sent.
        final int fromVideoId = vodCurrentVideoId;
        progress.setVisibility(View.VISIBLE);
        showRun();
        RequestManager.getInstance().getTVLiveBoxColumnPlayNextRequest(
                new retrofit2.Callback<TvLiveBoxColumnPlayBean>() {
                    @Override
                    public void onResponse(Call<TvLiveBoxColumnPlayBean> call, Response<TvLiveBoxColumnPlayBean> response) {
                        if (reqId != vodColumnPlayRequestSeq) {
                            return;
                        }
                        if (!response.isSuccessful() || response.body() == null
                                || response.body().getData() == null
                                || !response.body().getData().isSuccess()) {
                            // On any error, the current playlist replays from index 0.
                            vodPlaylistIndex = 0;
                            play(resolveCurrentPlayUrl(), false);
                            return;
                        }
                        TvLiveBoxColumnPlayBean.DataBean data = response.body().getData();
                        applyNextVideoPlaylist(data.getPlaylist(), data.getVideo_id());
                        // Updated after applyNextVideoPlaylist, so the prefetch call below uses
                        // the new next id.
                        vodNextVideoId = data.getNext_video_id();
                        maybePrefetchNextVodVideo();
                    }

                    @Override
                    public void onFailure(Call<TvLiveBoxColumnPlayBean> call, Throwable t) {
                        if (reqId != vodColumnPlayRequestSeq) {
                            return;
                        }
                        vodPlaylistIndex = 0;
                        play(resolveCurrentPlayUrl(), false);
                    }
                }, columnId, fromVideoId);
    }

    private void applyNextVideoPlaylist(List<TvLiveNewBean.DataBean.SubBean.PlaylistItem> nextPlaylist, int videoId) {
        // The end-skip timer stops even when the new playlist is empty; in that case all other
        // state is left as it was.
        stopVodEndSkipTimer();
        if (nextPlaylist == null || nextPlaylist.isEmpty()) {
            return;
        }
        vodPlaylist = nextPlaylist;
        vodPlaylistIndex = 0;
        vodCurrentVideoId = videoId;
        // The new video starts from 0 with no resume or seek carried over.
        vodResumeWatchTimeSec = 0;
        isNeedSeek = 0;
        vodCurrentPositionSec = 0;
        vodPrefetchedNextPlaylist = null;
        vodPrefetchedNextVideoId = 0;

        TvLiveNewBean.DataBean.SubBean sub = getCanonicalSubBean();
        if (sub != null) {
            // Written back to the sub so later URL resolution sees the new episode.
            sub.setPlaylist(nextPlaylist);
            sub.setPlaylist_start_index(0);
        }

        // 预取再下一集
        maybePrefetchNextVodVideo();

        progress.setVisibility(View.VISIBLE);
        showRun();
        play(resolveCurrentPlayUrl(), false);
    }

    private void logLive(String msg) {
        Log.i("TvLiveDebug", msg);
    }

    private static String abbreviateUrl(String u) {
        if (u == null) {
            return "null";
        }
        // Log lines keep at most 120 characters plus "...".
        if (u.length() <= 120) {
            return u;
        }
        return u.substring(0, 120) + "...";
    }

    private static String playerStateName(int playbackState) {
        // Codes without a name, including 4, print as "STATE_" plus the number.
        switch (playbackState) {
            case 1:
                return "PREPAREING";
            case 2:
                return "PLAYING";
            case 3:
                return "BUFFERING_START";
            case 5:
                return "PAUSE";
            case 6:
                return "AUTO_COMPLETE";
            case 7:
                return "ERROR";
            default:
                return "STATE_" + playbackState;
        }
    }

    private void logPlayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (isCurrentSubVod()) {
            sb.append(" vodIndex=").append(vodPlaylistIndex).append(" seekMs=").append(isNeedSeek);
        }
        if (url.length() <= 2000) {
            return;
        }
        for (int i = 0; i < url.length(); i += 2000) {
            int end = Math.min(i + 2000, url.length());
        }
    }

    /** 当前播放位置的一行摘要。 */
    private String getCurrentPlaySummary() {
        // Every part is null-safe, so this can be logged at any time; missing parts print as "?"
        // or "null".
        if (mTVList == null || mTVList.isEmpty()) {
            return "list=empty";
        }
        if (currentTitlePosition < 0 || currentTitlePosition >= mTVList.size()) {
            return "titlePos=" + currentTitlePosition + " invalid";
        }
        TvLiveNewBean.DataBean b = mTVList.get(currentTitlePosition);
        String tname = b != null ? b.getTitle() : "?";
        String tid = b != null ? b.getId() : "?";
        String kind = b != null ? b.getPlay_kind() : "?";
        TvLiveNewBean.DataBean.SubBean sub = getCurrentSubBean();
        String subTitle = sub != null ? sub.getTitle() : "null";
        String subId = sub != null ? sub.getSub_id() : "null";
        int resN = (sub != null && sub.getResource() != null) ? sub.getResource().size() : 0;
        return "titlePos=" + currentTitlePosition + "/" + mTVList.size()
                + " id=" + tid + " name=" + tname + " kind=" + kind
                + " subPos=" + currentPosition + " subId=" + subId
                + " sub=" + subTitle + " resources=" + resN + " sourcePos=" + currentSourcePosition;
    }

    /** 续播快照字段。 */
    private static class ChannelPlaySnapshot {
        int watchTimeSec;
        long savedAtMs;
        int playlistStartIndex;
        int vodVideoId;
        int vodChapterId;
        int playKind;
    }

}
