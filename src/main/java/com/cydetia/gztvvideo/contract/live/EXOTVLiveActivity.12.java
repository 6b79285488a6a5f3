package com.cydetia.gztvvideo.contract.live;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.gson.Gson;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.model.LiveBoxCatalogFilter;
import com.cydetia.gztvvideo.model.LiveManager;
import com.cydetia.gztvvideo.model.Model;
import com.cydetia.gztvvideo.model.video.ry.LiveVideo;
import com.cydetia.gztvvideo.ui.view.EmptyControlVideo;
import com.cydetia.gztvvideo.ui.view.FocusUpDownRecyclerView;
import com.hrsptv.hrtvvideo.R;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class EXOTVLiveActivity extends BaseActivity implements TitleAdapter.OnClickListener,
        SourceAdapter.OnClickListener, SubTitleAdapter.OnClickListener,
        ProgramAdapter.OnProgramListener, WeekAdapter.OnWeekListener,
        WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener {

    private final Handler vodProgressHandler = new Handler(Looper.getMainLooper());
    private Runnable vodProgressRunnable;
    protected Timer adTimer;
    private TimerTask adTimerTask;
    private int adCurrentCost;

    /**
     * Milliseconds. It stays 0 until releaseADTimer cancels an existing timer, and from then on it
     * is 5000.
     */
    private int adMaxBufferingDuration;
    private boolean adBuffering;
    private TimerTask adShowTask;
    private String adNextPlayUrl = "";
    private boolean isPlayAd = false;
    private boolean liveCoverActive = false;
    private int currentWeekposition = -1;
    private String todayStr = "";

    @BindView(R.id.surface_play)
    EmptyControlVideo surface_play;

    @BindView(R.id.tv_change_favorite)
    TextView tv_change_favorite;

    @BindView(R.id.tv_live_recycler_view_title)
    RecyclerView tv_live_recycler_view_title;

    @BindView(R.id.tv_live_recycler_view_sub_title)
    FocusUpDownRecyclerView tv_live_recycler_view_sub_title;

    private void scheduleVodProgressReport() {
        // Cancelling first keeps at most one report loop queued, however often this is called.
        stopVodProgressReport();
        if (!isCurrentSubVod()) {
            return;
        }
        vodProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // Returning without reposting ends the loop. It does not resume after an ad or a
                // switch away from a vod entry until this method is scheduled again.
                if (!isCurrentSubVod() || isPlayAd) {
                    return;
                }
                syncVodCurrentPositionFromPlayer();
                saveTvLiveHistoryToServer(true);
                vodProgressHandler.postDelayed(this, 30000);
            }
        };
        // The first report goes out 30 s after scheduling, not immediately.
        vodProgressHandler.postDelayed(vodProgressRunnable, 30000);
    }

    private void stopVodProgressReport() {
        // The position tick is stopped together with the report loop, so every caller of this
        // method stops both.
        stopVodPositionTick();
        if (vodProgressRunnable != null) {
            vodProgressHandler.removeCallbacks(vodProgressRunnable);
            vodProgressRunnable = null;
        }
    }

    //切换播放器
    private void setDefaultPlayerManager() {
        // Any index other than the two known ones falls back to IJK. Only the EXO branch sets the
        // render type.
        switch (Model.getData().getLivePlayerIndex(this)) {
            case "live_EXO":
                PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                GSYVideoType.setRenderType(GSYVideoType.SUFRACE);
                break;
            case "live_ijk":
                PlayerFactory.setPlayManager(IjkPlayerManager.class);
                break;
            default:
                PlayerFactory.setPlayManager(IjkPlayerManager.class);
                break;
        }
    }

    public static <T> T getRandomItem(List<T> list) {
        // Null or empty input gives null; otherwise any element is equally likely.
        if (list == null || list.isEmpty()) {
            return null;
        }

        Random random = new Random();
        int randomIndex = random.nextInt(list.size());
        return list.get(randomIndex);
    }

    public void autoChangePlayVideo(boolean startPlayVideo) {
        if (adBuffering) {
            // Restarting rather than adding a second task keeps one ticking task and restarts the
            // count at zero with the 5000 ms limit.
            releaseADTimer();
            startADTimer(startPlayVideo);
        }
    }

    private void startADTimer(boolean startPlayVideo) {
        try {
            //播放计时器
            if (adTimer == null) {
                adTimer = new Timer();
            }
            adCurrentCost = 0;//每次计时从0开始
            adTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer thread; player and view calls are posted to the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!adBuffering) {
                                releaseADTimer();
                                return;
                            }
                            // 缓冲超时或要求立即播放时，切换到广告后的正片地址
                            if (adCurrentCost * 1000 >= adMaxBufferingDuration || startPlayVideo) {
                                releaseADTimer();
                                adBuffering = false;

                                play(adNextPlayUrl);
                                if (!liveCoverActive) {
                                    showRun();
                                }
                            }
                            adCurrentCost++;
                        }
                    });
                }
            };
            adTimer.schedule(adTimerTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseADTimer() {
        if (adTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so the field is nulled and
            // startADTimer builds a new one.
            adTimer.cancel();
            adTimer = null;
            adMaxBufferingDuration = 5 * 1000;
        }
        if (adTimerTask != null) {
            adTimerTask.cancel();
            adTimerTask = null;
        }
    }

    protected Timer adShowTimer;

    @BindView(R.id.ad_title)
    TextView ad_title;

    private int adShowTimes;

    // 广告剩余显示时间跟着播放进度更新
    public void startADTitleTimer() {
        // The duration is in milliseconds, so 15500 shows as 15 s. A duration of 0 keeps the
        // previous adShowTimes, and the text is set only when it is positive.
        if (surface_play.getDuration() > 0) {
            adShowTimes = (int) (surface_play.getDuration() / 1000);
        }
        if (adShowTimes > 0) {
            ad_title.setText(getResources().getString(R.string.ad_show_text) + " " + adShowTimes + "s");
        }
        ad_title.setVisibility(View.VISIBLE);
        try {
            //播放计时器
            if (adShowTimer == null) {
                adShowTimer = new Timer();
            }
            adShowTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        runOnUiThread(() -> {
                            if ((isPlayAd && surface_play.getCurrentPositionWhenPlaying() < surface_play.getDuration())) {
                                // The cast applies to the millisecond difference, then integer
                                // division truncates: duration 15000 and position 3400 give 11600
                                // / 1000 = 11 s.
                                adShowTimes = (int) (surface_play.getDuration() - surface_play.getCurrentPositionWhenPlaying()) / 1000;
                                ad_title.setText(getResources().getString(R.string.ad_show_text) + " " + adShowTimes + "s");
                            } else {
                                ad_title.setVisibility(View.GONE);
                                stopADTitleTimer();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            adShowTimer.schedule(adShowTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopADTitleTimer() {
        if (adShowTimer != null) {
            adShowTimer.cancel();
            adShowTimer = null;
        }
        if (adShowTask != null) {
            adShowTask.cancel();
            adShowTask = null;
        }
    }

    private ArrayList<String> mTitleList = new ArrayList<>();
    private ArrayList<ArrayList<TvLiveNewBean.DataBean.SubBean>> mSubTitleList = new ArrayList<>();

    /**
     * 直播分类标题适配器
     */
    private TitleAdapter mTitleAdapter;
    /**
     * 直播子菜单适配器
     */
    private SubTitleAdapter mSubTitleAdapter;
    /**
     * 直播菜单
     */
    private List<TvLiveNewBean.DataBean> mTVList;


    /**
     * 直播分类菜单点击位置
     */
    private int currentTitlePosition = 0;
    /**
     * 直播频道点击位置
     */
    private int currentPosition = 0;
    /**
     * 换源点击位置
     */
    private int currentSourcePosition = 0;

    @BindView(R.id.progress)
    View progress;

    /**
     * 收藏
     */
    public void getFavorite() {
        // Any failure, such as an empty list or an index out of range, leaves the button text as
        // it was.
        try {
            //加载数据
            String videoid = getVideoid(mTVList.get(currentTitlePosition).getId(), mTVList.get(currentTitlePosition).getSub().get(currentPosition).getSub_id());
            boolean isFavorite = LiveManager.isFavorite(this, new LiveVideo(videoid,
                    mTVList.get(currentTitlePosition).getTitle(), mTVList.get(currentTitlePosition).getSub().get(currentPosition).getSub_id(),
                    mTVList.get(currentTitlePosition).getSub().get(currentPosition).getTitle(), mTVList.get(currentTitlePosition).getSub().get(currentPosition).getResource()));

            if (isFavorite) {
                tv_change_favorite.setText(getResources().getString(R.string.live_cancel_collect));
            } else {
                tv_change_favorite.setText(getResources().getString(R.string.live_collect));
            }
        } catch (Exception e) {

        }
    }

    /*收藏 */
    @OnClick(R.id.tv_change_favorite)
    public void onChangeFavorite() {
        try {
            //加载数据
            String videoid = getVideoid(mTVList.get(currentTitlePosition).getId(), mTVList.get(currentTitlePosition).getSub().get(currentPosition).getSub_id());
            LiveVideo liveVideo = new LiveVideo(videoid, mTVList.get(currentTitlePosition).getTitle(),
                    mTVList.get(currentTitlePosition).getSub().get(currentPosition).getSub_id(),
                    mTVList.get(currentTitlePosition).getSub().get(currentPosition).getTitle(),
                    mTVList.get(currentTitlePosition).getSub().get(currentPosition).getResource());
            boolean isFavorite = LiveManager.isFavorite(this, liveVideo);

            if (isFavorite) {
                LiveManager.removeFavorite(this, liveVideo);
                tv_change_favorite.setText(getResources().getString(R.string.live_collect));
            } else {
                LiveManager.addFavorite(this, liveVideo);
                tv_change_favorite.setText(getResources().getString(R.string.live_cancel_collect));
            }
            // The favorites group is rebuilt right after the toggle so the menu reflects the
            // change.
            refreshTitlelist(videoid, mTVList.get(currentTitlePosition).getSub().get(currentPosition).getSub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏 刷新到列表
     */
    private void refreshTitlelist(String partVid, String subVid) {
        try {
            List<LiveVideo> allCollectList = LiveManager.getFavorites(this);
            List<LiveVideo> allCollectListNew = LiveBoxCatalogFilter.filterFavorites(
                    allCollectList,
                    LiveBoxCatalogFilter.buildValidEntryKeys(mTVList));
            // Favorites no longer present in the catalog are dropped, and storage is rewritten
            // only when something was removed.
            if (allCollectListNew.size() != allCollectList.size()) {
                LiveManager.replaceFavorites(this, allCollectListNew);
            }
            allCollectList = allCollectListNew;

            if (allCollectList.size() > 0) {
                TvLiveNewBean.DataBean collectTitleList = new TvLiveNewBean.DataBean();
                // "999" marks the favorites group, which this method keeps at index 0 of mTVList.
                // Other lookups skip it so they hit the catalog entry, not its copy.
                collectTitleList.setId("999");
                collectTitleList.setTitle("收藏频道");
                List<TvLiveNewBean.DataBean.SubBean> collectSubList = new ArrayList<>();
                for (int i = 0; i < allCollectList.size(); i++) {
                    // A favorite's chapter id is matched against sub_id in the real groups.
                    // Entries that cannot be found are left out of the group.
                    TvLiveNewBean.DataBean.SubBean src = findFullSubBeanByChapterId(allCollectList.get(i).getChapter_id());
                    if (src == null) {
                        continue;
                    }
                    // A Gson round trip copies the channel, so setting display_order below leaves
                    // the catalog entry untouched. Fields Gson does not serialize are not carried
                    // over.
                    TvLiveNewBean.DataBean.SubBean collectSubBean = cloneSubBean(src);
                    // Display order is 1-based and follows the order of the stored favorites.
                    collectSubBean.setDisplay_order(collectSubList.size() + 1);
                    collectSubList.add(collectSubBean);
                }
                if (collectSubList.isEmpty()) {
                    // When no favorite resolves, the stored list is cleared and the group is
                    // removed instead of showing an empty one.
                    LiveManager.replaceFavorites(this, new ArrayList<>());
                    if (mTVList != null && mTVList.size() > 0 && mTVList.get(0).getId().equals("999")) {
                        mTVList.remove(0);
                    }
                } else {
                    collectTitleList.setSub(collectSubList);
                    // An existing favorites group is removed before the new one is inserted, so
                    // index 0 never holds two.
                    if (mTVList != null && mTVList.size() > 0 && mTVList.get(0).getId().equals("999")) {
                        mTVList.remove(0);
                    }
                    mTVList.add(0, collectTitleList);
                }
            } else {
                if (mTVList != null && mTVList.size() > 0 && mTVList.get(0).getId().equals("999")) {
                    mTVList.remove(0);
                }
            }

            if (mTVList != null && mTVList.size() > 0) {
                mTitleList = new ArrayList<String>();
                mSubTitleList = new ArrayList<>();
                // mTitleList and mSubTitleList stay index-aligned with mTVList. A group with null
                // sub gets an empty channel list.
                for (int i = 0; i < mTVList.size(); i++) {
                    TvLiveNewBean.DataBean dataBean = mTVList.get(i);
                    mTitleList.add(dataBean.getTitle());

                    ArrayList<TvLiveNewBean.DataBean.SubBean> SubBeans = new ArrayList<>();
                    if (dataBean.getSub() != null) {
                        for (TvLiveNewBean.DataBean.SubBean sub : dataBean.getSub()) {
                            SubBeans.add(sub);
                        }
                    }
                    mSubTitleList.add(SubBeans);
                }

                // Inserting or removing the favorites group shifts every group index, so the
                // current position is looked up again by ids. An exact group and channel match is
                // tried first, then the group alone when no channel id is given, then the default
                // channel.
                boolean positionRestored = applyLiveHistoryPosition(partVid, subVid);
                if (!positionRestored
                        && !TextUtils.isEmpty(partVid)
                        && TextUtils.isEmpty(subVid)) {
                    positionRestored = applyLiveHistoryParentOnly(partVid);
                }
                if (!positionRestored) {
                    resetToDefaultChannel();
                } else {
                    syncLocalLiveHistoryFromCurrent();
                }

                // The existing title adapter is reused only while the restored group index is
                // within range; otherwise a new one is attached.
                if (mTitleAdapter != null && mSubTitleList != null && currentTitlePosition < mSubTitleList.size()) {
                    mTitleAdapter.refresh(mTitleList);
                    mTitleAdapter.setTitlePosition(currentTitlePosition);
                    mTitleAdapter.notifyDataSetChanged();
                } else {
                    mTitleAdapter = new TitleAdapter(this, mTitleList, TitleAdapter.TYPE.TITLE, this);
                    tv_live_recycler_view_title.setAdapter(mTitleAdapter);
                }

                if (mSubTitleList != null && currentTitlePosition < mSubTitleList.size()) {
                    if (mSubTitleAdapter != null) {
                        mSubTitleAdapter.refresh(mSubTitleList.get(currentTitlePosition));
                        mSubTitleAdapter.setTitlePosition(currentPosition);
                        // The current channel id is pushed only when the position exists in that
                        // group's list.
                        if (currentPosition < mSubTitleList.get(currentTitlePosition).size()) {
                            mSubTitleAdapter.setCurrentSubid(mSubTitleList.get(currentTitlePosition).get(currentPosition).getSub_id());
                        }
                        mTitleAdapter.notifyDataSetChanged();
                    } else {
                        mSubTitleAdapter = new SubTitleAdapter(this, mSubTitleList.get(currentTitlePosition), this);
                        mSubTitleAdapter.setTitlePosition(currentPosition);
                        if (currentPosition < mSubTitleList.get(currentTitlePosition).size()) {
                            mSubTitleAdapter.setCurrentSubid(mSubTitleList.get(currentTitlePosition).get(currentPosition).getSub_id());
                        }
                        tv_live_recycler_view_sub_title.setAdapter(mSubTitleAdapter);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    private int[] findRealPositionBySubId(String targetSubId) {
        // Returns {groupIndex, channelIndex} of the first matching channel outside the favorites
        // group, or null when there is none or the id is empty.
        if (mTVList == null || TextUtils.isEmpty(targetSubId)) {
            return null;
        }
        for (int x = 0; x < mTVList.size(); x++) {
            TvLiveNewBean.DataBean group = mTVList.get(x);
            if (group == null || "999".equals(group.getId())) {
                continue;
            }
            List<TvLiveNewBean.DataBean.SubBean> subList = group.getSub();
            if (subList == null) {
                continue;
            }
            for (int y = 0; y < subList.size(); y++) {
                TvLiveNewBean.DataBean.SubBean sub = subList.get(y);
                if (sub != null && targetSubId.equals(sub.getSub_id())) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    private TvLiveNewBean.DataBean.SubBean findFullSubBeanByChapterId(String chapterId) {
        if (mTVList == null || chapterId == null) {
            return null;
        }
        for (TvLiveNewBean.DataBean group : mTVList) {
            if (group == null || "999".equals(group.getId()) || group.getSub() == null) {
                continue;
            }
            for (TvLiveNewBean.DataBean.SubBean sub : group.getSub()) {
                if (sub != null && chapterId.equals(sub.getSub_id())) {
                    return sub;
                }
            }
        }
        return null;
    }

    private TvLiveNewBean.DataBean.SubBean cloneSubBean(TvLiveNewBean.DataBean.SubBean src) {
        return new Gson().fromJson(new Gson().toJson(src), TvLiveNewBean.DataBean.SubBean.class);
    }

    private List<TvLiveNewBean.DataBean.SubBean.ResourceList> findLatestResourcesByChapterId(String chapterId) {
        if (mTVList == null || chapterId == null) {
            return null;
        }
        for (TvLiveNewBean.DataBean group : mTVList) {
            // Unlike the lookups above, this also searches the favorites group, so while it sits
            // at index 0 the copy's resources are returned first.
            if (group.getSub() == null) {
                continue;
            }
            for (TvLiveNewBean.DataBean.SubBean sub : group.getSub()) {
                if (chapterId.equals(sub.getSub_id()) && sub.getResource() != null) {
                    return sub.getResource();
                }
            }
        }
        return null;
    }

    private String getVideoid(String defaultVid, String defaultCid) {
        try {
            // A favorites group id is replaced by the channel's own group id. That happens when
            // "999" is passed or when the selected group is the favorites group. Otherwise, when
            // nothing resolves, or on any exception, defaultVid is returned.
            if ("999".equals(defaultVid) && !TextUtils.isEmpty(defaultCid)) {
                String resolved = resolveCanonicalGroupId(defaultCid);
                if (!TextUtils.isEmpty(resolved)) {
                    return resolved;
                }
            }
            if (mTVList != null && mTVList.size() > 0) {
                if (mTVList.get(currentTitlePosition).getId().equals("999")) {
                    if (TextUtils.isEmpty(defaultCid)) {
                        return defaultVid;
                    }
                    String resolved = resolveCanonicalGroupId(defaultCid);
                    if (!TextUtils.isEmpty(resolved)) {
                        return resolved;
                    }
                }
            }
        } catch (Exception e) {
        }
        return defaultVid;
    }

    private boolean isVodParent(TvLiveNewBean.DataBean group) {
        // A null group counts as live, not vod.
        return group != null && "vod".equals(group.getPlay_kind());
    }

    private void beginPlayAfterBoxListReady() {
        // With no groups nothing starts, and currentTitlePosition is not checked against the list
        // size.
        if (mTVList == null || mTVList.isEmpty()) {
            return;
        }
        if (isVodParent(mTVList.get(currentTitlePosition))) {
            ensureValidPlayPosition();
            startPlayCurrentSubOrColumn(true);
        } else {
            onLiveParentReadyForPlay(true);
        }
    }

    private void onLiveParentReadyForPlay(boolean startPlayVideo) {
        prepareVodStateForCurrentSub();
        // The program week is picked before the bottom panel is shown, and the progress view is
        // made visible before the ad or stream starts.
        setupProgramWeekIfNeeded(getCurrentSubBean());
        bottomTVBoxShow();
        getCurrentSourceList(currentSourcePosition, 0);
        progress.setVisibility(View.VISIBLE);
        playAD(resolveCurrentPlayUrl(), startPlayVideo);
    }

    private void setupProgramWeekIfNeeded(TvLiveNewBean.DataBean.SubBean sub) {
        if (sub == null || sub.getProgramlist() == null || sub.getProgramlist().size() <= 0) {
            return;
        }
        for (int i = 0; i < sub.getProgramlist().size(); i++) {
            // The first program dated todayStr wins. With no match currentWeekposition keeps its
            // previous value, -1 initially.
            if (sub.getProgramlist().get(i).getDate().equals(todayStr)) {
                currentWeekposition = i;
                break;
            }
        }
    }

}
