package com.cydetia.gztvvideo.contract.live;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.model.video.ry.Advert;
import com.cydetia.gztvvideo.network.RequestManager;
import com.cydetia.gztvvideo.ui.view.EmptyControlVideo;
import com.cydetia.gztvvideo.ui.view.FocusLeftRightRecyclerView;
import com.cydetia.gztvvideo.ui.view.FocusUpDownRecyclerView;
import com.cydetia.gztvvideo.ui.view.FocusUpDownScrollRecyclerView;
import com.cydetia.gztvvideo.utils.NetWorkSpeedUtils;
import com.hrsptv.hrtvvideo.R;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.cydetia.gztvvideo.VideoConfig;
import com.cydetia.gztvvideo.bean.TvLiveNewBean.DataBean.SubBean.ResourceList;
import com.cydetia.gztvvideo.contract.live.fragment.EXOMenuFragment;
import com.cydetia.gztvvideo.model.Model;
import com.cydetia.gztvvideo.utils.ShareUitls;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import java.util.Arrays;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecList;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cydetia.gztvvideo.FFTVApplication;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import java.util.Locale;
import retrofit2.Call;
import retrofit2.Response;
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import com.umeng.analytics.MobclickAgent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import com.cydetia.gztvvideo.utils.UserUtils;
import com.cydetia.gztvvideo.bean.TvLiveReplayProgramBean;
import java.util.Collections;
import java.util.Comparator;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.cydetia.gztvvideo.bean.TvLiveHistorySaveBean;
import com.cydetia.gztvvideo.bean.TvLiveNewBean.DataBean.SubBean.PlaylistItem;
import retrofit2.Callback;
import butterknife.OnClick;
import com.google.gson.Gson;
import com.cydetia.gztvvideo.model.LiveBoxCatalogFilter;
import com.cydetia.gztvvideo.model.LiveManager;
import com.cydetia.gztvvideo.model.video.ry.LiveVideo;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import java.util.Random;
import com.cydetia.gztvvideo.bean.TvLiveBoxColumnPlayBean;

/**
 * Implements the listener interfaces of the title, channel, source, program and week adapters, so
 * focus and click events from every list land in this activity; the callbacks here first call
 * noActionAlert, which resumes a paused player and restarts the idle counter.
 */
public class EXOTVLiveActivity extends BaseActivity implements TitleAdapter.OnClickListener
        , SourceAdapter.OnClickListener, SubTitleAdapter.OnClickListener, ProgramAdapter.OnProgramListener, WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener {

    /**
     * Log tag shared by logLive, the list-load failure warning and the VOD fallback warning.
     */
    private static final String TAG_TV_LIVE = "TvLiveDebug";

    /**
     * Page keys of the option box. Each value is both the index of its fragment in fragmentLists
     * and the key that the menu fragment passes back to onSourceClick, so the four values must
     * stay 0 to 3 in this order.
     */
    public static final int PAGE_SOURCE = 0;
    public static final int PAGE_PLAYMANAGER = 1;
    public static final int PAGE_DECODER = 2;
    public static final int PAGE_SCREEN = 3;

    /**
     * Preference key for the chosen row of screenTypeList, stored as a list index rather than the
     * aspect value; every reader clamps an out-of-range index to 0 before looking up the row.
     */
    private static final String PREF_LIVE_SCREEN_TYPE_POS = "live_screen_type_pos";

    /**
     * Created on the first showRun with runHandler as its target; it posts what=100 messages whose
     * text runHandler writes into right_top_network.
     */
    private NetWorkSpeedUtils showSpeedObj;
    /**
     * Each TimerTask below is paired with one of the Timers; the release methods cancel both and
     * set them to null, so the next start method builds a fresh Timer and task.
     */
    private TimerTask mTimerTask;
    private TimerTask mTimerTaskHour;
    private TimerTask mSpeedTask;
    private TimerTask mLookBackTask;
    private TimerTask adShowTask;
    private TimerTask adTimerTask;

    /**
     * timer runs the once-a-second buffering check, timerHour the idle counter, lookback_timer the
     * time-shift progress, adShowTimer the ad countdown and adTimer the ad stall fallback; each
     * task runs on the Timer thread and moves its work onto the UI thread with runOnUiThread.
     */
    protected Timer timer;
    protected Timer timerHour;
    protected Timer lookback_timer;
    protected Timer adShowTimer;
    protected Timer adTimer;

    /**
     * runHandler receives net-speed text; mHandler with mRunnable hides the bottom info bar;
     * showToastHandler hides the source tips after 15 s; panelAutoHideHandler hides menus after 5
     * s; replayFailHandler checks a stalled replay after 10 s.
     */
    private Handler runHandler;
    private Handler mHandler;
    private Runnable mRunnable;
    private Handler showToastHandler;
    private Runnable showToastRunnable;
    private Handler panelAutoHideHandler;
    private Runnable panelAutoHideRunnable;
    private Handler replayFailHandler;
    private Runnable replayFailRunnable;

    /**
     * Id of the synthetic favorites group that refreshTitlelist puts at index 0. Lookups that need
     * a channel's real group skip it, local history never restores into it, and
     * saveHistoryForChannel drops a save whose group resolves to it.
     */
    private static final String FAVORITE_VIDEO_ID = "999";

    private FirebaseAnalytics mFirebaseAnalytics;

    private SurfaceHolder mHolder;

    /**
     * Index of the playing channel inside mTVList.get(currentTitlePosition).getSub(); always read
     * together with currentTitlePosition.
     */
    private int currentPosition = 0;

    /**
     * Parallel to mTVList: the group titles and, per group, a copy of its sub list, both rebuilt
     * by refreshTitlelist. The copies hold the same SubBean objects, which is why
     * mergeSubIntoLists writes a merged sub into both structures.
     */
    private ArrayList<String> mTitleList = new ArrayList<>();
    private ArrayList<ArrayList<TvLiveNewBean.DataBean.SubBean>> mSubTitleList = new ArrayList<>();

	/**
	 * Row order must follow the VideoConfig.DECODER ordinals, because initView highlights the
	 * saved decoder by its ordinal and onSourceClick turns the row's resource id back into a
	 * decoder with valueOf.
	 */
	private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> decoderList = new ArrayList<>();
    
    private TitleAdapter mTitleAdapter;
    private SubTitleAdapter mSubTitleAdapter;
    private ProgramAdapter mProgramAdapter;
    private ProgramBottomAdapter mProgramBottomAdapter;

    /**
     * Channel most recently tuned by markChannelTuneStarted, or -1 after a switch cleared it in
     * flushLeavingChannelHistory; stayedLongEnoughOnTunedChannel only accepts a channel that
     * matches both values.
     */
    private int tunedTitlePosition = -1;
    private int tunedSubPosition = -1;

    // Per-channel resume state, keyed by channel
    private static class ChannelPlaySnapshot {
        /**
         * Video and chapter ids of the playlist item that was playing when the snapshot was taken;
         * saveHistoryForChannel compares them with the server resume data before taking the larger
         * watch time.
         */
        int vodVideoId;
        int vodChapterId;
        /**
         * Index into the sub's playlist that applyVodResume restores, overriding the server resume
         * index.
         */
        int playlistStartIndex;
        /**
         * Seconds, never zero or negative, because putSessionSnapshot refuses such values;
         * applyVodResume turns it into pendingSeekMs by multiplying by 1000.
         */
        int watchTimeSec;
        /**
         * 2 for VOD, matching the playKind that saveHistoryForChannel sends for VOD channels (1 is
         * live).
         */
        int playKind;
        long savedAtMs;
    }
    /**
     * Keyed by the real group id, an underscore and the sub id, so a channel played from the
     * favorites group shares its entry with the same channel in its real group; cleared on every
     * list load, so it only lives for one session.
     */
    private final java.util.Map<String, ChannelPlaySnapshot> sessionResumeMap = new java.util.HashMap<>();
    private static final long MIN_CHANNEL_HISTORY_MS = 1000L;
    /**
     * Start time of playback on the tuned channel; 0 until the player reaches PLAYING or the empty
     * cover is shown, and a 0 here makes every stay check fail.
     */
    private long channelPlaySinceMs;
    /**
     * Time of the last history save for any channel; when forceVodSave is false a VOD save within
     * 15 000 ms of it is skipped.
     */
    private long lastTvHistorySaveAt;
    /**
     * Set once by saveCurrentChannelHistoryBeforeLeave, so back, onPause while finishing, onStop
     * and onDestroy together save the leaving channel at most once; nothing here resets it.
     */
    private boolean pageLeaveHistorySaved;

    /**
     * Flattened program lists from LiveProgramFlatHelper: leftFlat comes from the day-reversed
     * copy used by the left menu, bottomFlat from the API day order used by the bottom panel.
     * Adapter positions of the two program lists index into these.
     */
    private LiveProgramFlatHelper.FlatResult leftFlat;
    private LiveProgramFlatHelper.FlatResult bottomFlat;
    /**
     * Full response of the channel list request; saveEvent requires it to be non-null before
     * logging anything.
     */
    private TvLiveNewBean mData;

    /**
     * Title row currently focused in the left menu. It can differ from currentTitlePosition, the
     * playing title, until a channel or program is clicked.
     */
    private int titlePosition = 0;
    private int currentTitlePosition = 0;

    /**
     * Message code for the delayed channel switch posted by playNext.
     */
    final int MSG_NEXT = 1;

    // Switches to the currently selected channel when MSG_NEXT arrives
    Handler playNextHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs once per burst of up/down presses, after the last one: it records the tune for
            // history, resets the source page to source 0, shows the info bar and releases the old
            // stream before starting the new channel.
            if (msg.what == MSG_NEXT) {
                progress.setVisibility(View.VISIBLE);
                markChannelTuneStarted(currentTitlePosition, currentPosition);
                getCurrentSourceList(0, PAGE_SOURCE);
                bottomTVBoxShow();
                releasePlayer();
                TvLiveNewBean.DataBean.SubBean currentSubBean = getCurrentSubBean();
                // A VOD channel without a playlist must first fetch one through the column-play
                // request; every other channel gets its VOD resume state prepared and goes through
                // playAD, which plays the ad first when one is configured.
                if (needsColumnPlay(currentSubBean)) {
                    playVodColumn(resolveColumnId(currentSubBean), currentTitlePosition, currentPosition, false, false);
                } else {
                    prepareVodStateForCurrentSub();
                    playAD(resolveCurrentPlayUrl(), false);
                }
            }
        }
    };

    /**
     * Program id of the replayed or time-shifted program; the program adapters highlight it and
     * resolveLeftDefaultProgramFocus puts focus on it during a replay.
     */
    private int currentProgramId = 0;
    /**
     * Day index, in API order, of the playing channel's program list: today's entry, or the day of
     * the program being replayed; -1 when none matches. The left week list shows days reversed, so
     * this value goes through toDisplayWeekIndex before the left adapter uses it.
     */
    private int currentWeekposition = -1;
    /**
     * Selected day in the left week list, in display (reversed) order; used to find that day's
     * first program in leftFlat.
     */
    private int focusWeekPosition = 0;
    /**
     * Selected day in the bottom week list, which keeps API order.
     */
    private int focusWeekBottomPosition = 0;
    /**
     * Channel row focused in the left menu's channel column; with titlePosition it names the
     * channel whose programs the left menu shows.
     */
    private int focusSubPosition = 0;

    /**
     * Today's date as yyyy-MM-dd in GMT+8, set once in onCreate and compared with each ProgramList
     * date to find today's entry.
     */
    private String todayStr = "";
    /**
     * True for 350 ms after a programmatic scroll of a program list, so the focus callbacks fired
     * by that scroll do not move the week selection away from the day just chosen.
     */
    private boolean suppressProgramWeekSync = false;

    /**
     * Set when playNext crosses into another title, so the next showTvMenu refreshes the channel
     * column with the new title's channels.
     */
    private boolean isChangeTitle = false;


    private WeekAdapter mWeekAdapter;
    private WeekBottomAdapter mWeekBottomAdapter;

    /**
     * Reversed copy of the focused channel's day list shown in the left week column; leftFlat is
     * built from it.
     */
    private List<TvLiveNewBean.DataBean.SubBean.ProgramList> leftWeekDisplayList;


    private ArrayList<Fragment> fragmentLists;
    
    private List<TvLiveNewBean.DataBean> mTVList;
    
    private List<VideoOptionModel> videoOptionList;
    /** How many options iniPlayer sets; each play drops the options added after them. */
    private int baseOptionCount;
    
    /**
     * Index into getCurrentPlayResourceList for the playing channel or episode. It is reset to 0
     * on every channel change, and resolveCurrentPlayUrl falls back to 0 when it is out of range.
     */
    private int currentSourcePosition = 0;
    @BindView(R.id.surface_play)
    EmptyControlVideo surface_play;
    @BindView(R.id.img_loading)
    ImageView img_loading;
    @BindView(R.id.id_tv_loadingmsg)
    TextView id_tv_loadingmsg;
    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.can_lookback)
    TextView can_lookback;
    @BindView(R.id.bottom_lookback_have)
    RelativeLayout bottom_lookback_have;
    @BindView(R.id.bottom_lookback_no)
    RelativeLayout bottom_lookback_no;
    @BindView(R.id.ijk_play)
    ImageView ijk_play;
    @BindView(R.id.ijk_pause)
    ImageView ijk_pause;
    @BindView(R.id.current_title_name)
    TextView current_title_name;
    @BindView(R.id.current_title_time)
    TextView current_title_time;
    @BindView(R.id.next_title_time)
    TextView next_title_time;
    @BindView(R.id.next_title_name)
    TextView next_title_name;
    @BindView(R.id.ad_title)
    TextView ad_title;
    @BindView(R.id.right_top_title_box)
    RelativeLayout right_top_title_box;



    @BindView(R.id.right_top_title)
    TextView right_top_title;

    @BindView(R.id.right_top_title_index)
    TextView right_top_title_index;

    @BindView(R.id.right_top_network)
    TextView right_top_network;

    @BindView(R.id.title_lookback_box)
    RelativeLayout title_lookback_box;
    @BindView(R.id.live_bottom_alert_text)
    TextView live_bottom_alert_text;

    
    protected Timer speedTimer;
    @BindView(R.id.img_run)
    ImageView img_run;
    private AnimationDrawable mRunDrawable;
    @BindView(R.id.lookback_seekbar_box)
    LinearLayout lookback_seekbar_box;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_title_index)
    TextView tv_title_index;

    @BindView(R.id.bottom_tv_box)
    RelativeLayout bottom_tv_box;
    @BindView(R.id.tv_live_recycler_view_title)
    RecyclerView tv_live_recycler_view_title;
    @BindView(R.id.tv_live_recycler_view_sub_title)
    FocusUpDownRecyclerView tv_live_recycler_view_sub_title;
    
    @BindView(R.id.tv_live_recycler_view_current_program)
    FocusUpDownScrollRecyclerView tv_live_recycler_view_current_program;


    @BindView(R.id.tv_live_recycler_view_week)
    RecyclerView tv_live_recycler_view_week;

    @BindView(R.id.tv_live_recycler_bottom_week)
    RecyclerView tv_live_recycler_bottom_week;

    @BindView(R.id.tv_live_recycler_bottom_program)
    FocusLeftRightRecyclerView tv_live_recycler_bottom_program;

    @BindView(R.id.tv_live_menu)
    View tv_live_menu;

    @BindView(R.id.tv_live_menu_frame)
    FrameLayout tv_live_menu_frame;

    @BindView(R.id.tv_live_menu_box)
    RelativeLayout tv_live_menu_box;

    @BindView(R.id.play_seekbar)
    SeekBar play_seekbar;

    @BindView(R.id.tv_change_player)
    TextView tv_change_player;

    @BindView(R.id.tv_change_decode)
    TextView tv_change_decode;

    @BindView(R.id.tv_change_screen)
    TextView tv_change_screen;

    @BindView(R.id.tv_change_favorite)
    TextView tv_change_favorite;

    @BindView(R.id.tv_change_source)
    TextView tv_change_source;

    @BindView(R.id.liveleft)
    ImageView liveleft;

    @BindView(R.id.liveright)
    ImageView liveright;

    @BindView(R.id.live_empty_cover)
    ImageView live_empty_cover;

    @BindView(R.id.replay_end_box)
    LinearLayout replay_end_box;

    @BindView(R.id.replay_end_text)
    TextView replay_end_text;

    private boolean isSwitching = false;
    /**
     * True from the start of a live play until PLAYING, and again on buffering or error; the
     * once-a-second source check stops when it turns false, and the VOD end-skip check waits while
     * it is true.
     */
    private boolean isBuffering = false;
    private boolean isChangingSource = false;
    /**
     * Two-press latch for left and right inside the channel menu: after a focus change the first
     * press only arms its own flag, a second press moves a column, and each move arms the opposite
     * flag so that reversing needs a single press. Focus callbacks clear both.
     */
    private boolean isMoveRight = false;

    private boolean isMoveLeft = false;
    /**
     * True while playing behind the live edge, either a time-shift seek or a program replay; play
     * keeps the current player manager while it is set.
     */
    private boolean isLookBack = false;

    /**
     * True while a program's replay segments are playing; together with isLookBack it makes
     * isLiveRecordedReplayActive true, which turns buffering into a delayed failure tip instead of
     * a source switch.
     */
    private boolean liveReplayFromProgram = false;
    /**
     * Set by stopCurrentLiveReplayForSwitch before the old replay is released, so the next error
     * or completion event from that stream is swallowed once; the PLAYING state clears it as well.
     */
    private boolean suppressReplayAutoComplete = false;
    private TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram liveReplayCurrentProgram;
    /**
     * Parallel lists built by enterLiveReplayPlayback: one playback URL and one duration in
     * seconds per segment, with 0 where the duration is unknown.
     */
    private List<String> liveReplaySegmentUrls;
    private List<Integer> liveReplaySegmentDurationsSec;
    private int liveReplaySegmentIndex;
    /**
     * Sum of the durations of segments already finished, in ms; playNextLiveReplaySegment adds to
     * it before moving on.
     */
    private long liveReplayPlayedBeforeMs = 0;
    private int liveReplayTotalDurationSec = 0;


    /**
     * Title index of the playing channel, used by history saving and analytics; every channel
     * switch sets it to currentTitlePosition.
     */
    private int playTitlePosition = 0;

    private String currentSubTilte = "";
    
    /**
     * Seek to apply when the player reaches PLAYING. 0 means none, 1 means the seek was already
     * handed to setSeekOnStart, and any other value is a position in ms. For VOD it also becomes
     * the start seek through resolveVodStartSeekMs.
     */
    private long pendingSeekMs = 0;

    /**
     * Main-thread handler shared by the VOD position tick and the delayed play posted by
     * scheduleVodPlayAfterRelease.
     */
    private final Handler vodPositionTickHandler = new Handler(Looper.getMainLooper());
    private Runnable vodPositionTickRunnable;
    private Advert mAdvert;
    /**
     * Bumped by every scheduled or cancelled VOD play; a posted play runs only if the token it
     * captured is still the current one.
     */
    private int vodPlayToken = 0;
    private final Handler vodEndSkipHandler = new Handler(Looper.getMainLooper());
    private final Handler vodProgressHandler = new Handler(Looper.getMainLooper());
    private Runnable vodProgressRunnable;
    private Runnable pendingVodPlayRunnable;

    /**
     * False from the start of a list request until its reply is applied; a menu request before
     * then shows an empty menu with the loader and sets pendingShowTvMenu, which onBoxMenuReady
     * acts on.
     */
    private boolean boxMenuReady = false;
    private boolean pendingShowTvMenu = false;

    /**
     * Video id of the playing VOD playlist and of the video after it, taken from column-play and
     * next-video replies; playNextVodVideoInColumn and the prefetch read them.
     */
    private int vodCurrentVideoId = 0;
    private int vodCurrentPositionSec = 0;
    private int vodNextVideoId = 0;
    /**
     * Episode list of the current VOD channel: the sub's playlist, or a later one loaded by the
     * next-video chain. vodPlaylistIndex points at the playing item and vodCurrentPositionSec is
     * the last known position in it in seconds.
     */
    private List<TvLiveNewBean.DataBean.SubBean.PlaylistItem> vodPlaylist = null;
    private int vodPlaylistIndex = 0;
    /**
     * Resume position in seconds of the current episode; used when the player has not yet reported
     * a positive position.
     */
    private int vodResumeWatchTimeSec = 0;

    /**
     * Shared sequence number for column-play and next-video requests; a reply whose id is no
     * longer the latest is ignored, so only the most recent request can start playback.
     */
    private int vodColumnPlayRequestSeq = 0;

    private Runnable vodEndSkipRunnable;

    /**
     * Playlist fetched ahead for vodPrefetchedNextVideoId; it is used by playNextVodVideoInColumn
     * only while that id equals vodNextVideoId.
     */
    private List<TvLiveNewBean.DataBean.SubBean.PlaylistItem> vodPrefetchedNextPlaylist = null;
    private int vodPrefetchedNextVideoId = 0;
    /** The next video id after the prefetched one, from the prefetch reply. */
    private int vodPrefetchedNextNextVideoId = 0;
    /**
     * Carried from playVodColumn to onVodColumnPlayReady: when true the column starts at the
     * playlist start index, ignoring saved resume data.
     */
    private boolean vodForceFromStart = false;
    /**
     * Stage of the fallback for a VOD channel with no playable URL: 0 none, 1 column re-requested,
     * 2 default channel tried, 3 exhausted. A successful start sets it back to 0.
     */
    private int vodUrlFallbackStep = 0;


    /**
     * Rows of the aspect page and the player page; each row's resource id is what onSourceClick
     * acts on.
     */
    private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> screenTypeList = new ArrayList<>();
    private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> playManagerList = new ArrayList<>();

    /**
     * Last URL given to the player; showLookBackBox replays it after switching the player manager.
     */
    private String currentUrl = "";
    /**
     * Real URL waiting behind the pre-roll ad; startADTimer plays it when the ad ends, fails or
     * stalls.
     */
    private String adNextPlayUrl = "";
    private String adNextPlayTitle = "";
    private boolean isPlayAd = false;
    /**
     * Request headers given to the player with every setUp; iniPlayer puts the referer entry.
     */
    private Map<String, String> mHeadData = new HashMap<>();

    /**
     * True while a live channel without a URL shows its cover image; in this mode player callbacks
     * only manage the loading UI and never switch source.
     */
    private boolean liveCoverActive = false;
    /**
     * Bumped on every cover show and hide; a Glide callback whose captured token differs belongs
     * to an older cover and is ignored.
     */
    private int emptyCoverLoadToken = 0;
    /**
     * True while the center progress stands in for a cover that is missing, failed or still
     * loading; PLAYING and error handling leave the progress visible in this state.
     */
    private boolean emptyCoverFallbackActive = false;

    private int mCurrentCost = 0;
    /**
     * Count of timed source switches for the current channel; it indexes
     * FFTVApplication.LIVE_CHANGE_SOURCE_TIMER_NUMBERS for the next deadline, and once it reaches
     * the array length the check shows the tips text and stops.
     */
    private int mChangeTimes = 0;
    /**
     * Wall-clock ms after which a stream that is still buffering moves to the next source; 0 means
     * no deadline is armed.
     */
    private long sourceSwitchDeadline = 0L;
    /**
     * Count of switches caused by a completed or failed live stream; once it reaches the number of
     * sources, autoSwitchToNextSource stops and shows the tips text.
     */
    private int errorChangeTimes = 0;
    /**
     * Seconds counted by the idle timer since the last key event.
     */
    private int mHourCost = 0;
    /**
     * Set when the idle limit passed; the pause is applied by tryApplyNoActionPause as soon as the
     * player is in PLAYING.
     */
    private boolean noActionPausePending = false;
    /**
     * Seconds counted by the ad stall timer since it started.
     */
    private int adCurrentCost = 0;
    /**
     * Stall limit in ms before the real URL replaces a buffering ad; releaseADTimer resets it to
     * 5000.
     */
    private int adMaxBufferingDuration = 5000;
    private boolean adBuffering = false;
    /**
     * Seconds left on the ad, shown in ad_title; starts from the advert's ad_time and is replaced
     * by the real duration once the ad plays.
     */
    private int adShowTimes = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_tv_live);
        ButterKnife.bind(this);
        // Full screen with the screen kept on for the whole time this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Makes sure the request client is set up before getLiveListAndPlay sends the first
        // request.
        RequestManager.getInstance().ensureInit(getApplicationContext());

        // initView must run before iniPlayer, because iniPlayer calls applySavedScreenType, which
        // returns early while screenTypeList is still empty.
        initView();
        iniPlayer();


        // Today's date in GMT+8, later matched against ProgramList dates to find today's program
        // entry.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        sf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        todayStr = sf.format(new Date());

        // Playback starts only in the reply of this request; until then the loader stays visible.
        getLiveListAndPlay();




    }


    /**
     * Sets up the list layout managers, the four option pages with their saved selections, and the
     * focus listeners that switch pages when a menu button gains focus.
     */
    private void initView(){
        id_tv_loadingmsg.setText("加载中...");

        // The title, channel, program and left week lists are vertical; the bottom week and
        // program lists below are horizontal.
        tv_live_recycler_view_title.setLayoutManager(new LinearLayoutManager(this));
        tv_live_recycler_view_sub_title.setLayoutManager(new LinearLayoutManager(this));
        tv_live_recycler_view_current_program.setLayoutManager(new LinearLayoutManager(this));
        tv_live_recycler_view_week.setLayoutManager(new LinearLayoutManager(this));

        tv_live_recycler_bottom_week.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tv_live_recycler_bottom_program.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        // Both menus start hidden; the Enter and Menu keys open them later.
        tv_live_menu.setVisibility(View.GONE);
        tv_live_menu_box.setVisibility(View.GONE);

        //初始化Fragment
        ArrayList<String> list = new ArrayList<>(Arrays.asList(
                getString(R.string.live_source),
                getString(R.string.live_player),
                getString(R.string.live_decode),
                getString(R.string.screen_title)));

        // The fragments are built once here and reused; toggleFragment only attaches and detaches
        // them.
        fragmentLists = new ArrayList<>();
        // Fragment indices are fixed: each page sits at its PAGE_ key, which the focusListener
        // calls and data lists below use too.
        fragmentLists.add(PAGE_SOURCE,new EXOMenuFragment(this,list.get(PAGE_SOURCE),PAGE_SOURCE));
        fragmentLists.add(PAGE_PLAYMANAGER,new EXOMenuFragment(this,list.get(PAGE_PLAYMANAGER),PAGE_PLAYMANAGER));
        fragmentLists.add(PAGE_DECODER,new EXOMenuFragment(this,list.get(PAGE_DECODER),PAGE_DECODER));
        fragmentLists.add(PAGE_SCREEN,new EXOMenuFragment(this,list.get(PAGE_SCREEN),PAGE_SCREEN));

        // 播放器选项：ijk 或 EXO
        playManagerList = new ArrayList<ResourceList>(Arrays.asList(
                new ResourceList("live_ijk", getResources().getString(R.string.ijk_player)),
                new ResourceList("live_EXO", getResources().getString(R.string.exo_player))));
        ((EXOMenuFragment)fragmentLists.get(PAGE_PLAYMANAGER)).setDataList(playManagerList);
        // A missing or unknown saved player id highlights ijk, which is also what
        // setDefaultPlayerManager falls back to.
        String resType = Model.getData().getLivePlayerIndex(this);
        switch (resType) {
            case "live_ijk":
                ((EXOMenuFragment)fragmentLists.get(PAGE_PLAYMANAGER)).setCurrentSourcePosition(0);
                break;
            case "live_EXO":
                ((EXOMenuFragment)fragmentLists.get(PAGE_PLAYMANAGER)).setCurrentSourcePosition(1);
                break;
            default:
                ((EXOMenuFragment)fragmentLists.get(PAGE_PLAYMANAGER)).setCurrentSourcePosition(0);
                break;
        }

        // Each row's resource id is the enum name, so onSourceClick can restore the decoder with
        // VideoConfig.DECODER.valueOf.
        decoderList = new ArrayList<ResourceList>(Arrays.asList(
                new ResourceList(VideoConfig.DECODER.AUTO.name(), "智能解码"),
                new ResourceList(VideoConfig.DECODER.MEDIACODEC.name(), "硬解码"),
                new ResourceList(VideoConfig.DECODER.AVCODEC.name(), "软解码")));
        ((EXOMenuFragment)fragmentLists.get(PAGE_DECODER)).setDataList(decoderList);
        // The saved decoder's ordinal is the row to highlight, which only works while decoderList
        // follows the enum order.
        VideoConfig.DECODER decoder = ShareUitls.getUsingMediaCodec(this, "decoder", 0);
        ((EXOMenuFragment)fragmentLists.get(PAGE_DECODER)).setCurrentSourcePosition(decoder.ordinal());

        // Each row's resource id is the numeric value handed to resolveTypeUI; the saved
        // preference stores the row index.
        screenTypeList = new ArrayList<ResourceList>(Arrays.asList(
                new ResourceList("0", "原始比例"),
                new ResourceList("1", "16:9"),
                new ResourceList("2", "4:3"),
                new ResourceList("6", "18:9"),
                new ResourceList("-4", "全屏拉伸"),
                new ResourceList("4", "全屏裁减")));
        ((EXOMenuFragment)fragmentLists.get(PAGE_SCREEN)).setDataList(screenTypeList);
        // A saved index outside the list, e.g. 9 with six rows, falls back to row 0.
        int currentScreenType = ShareUitls.getInt(this, PREF_LIVE_SCREEN_TYPE_POS, 0);
        if (currentScreenType < 0 || currentScreenType >= screenTypeList.size()) {
            currentScreenType = 0;
        }
        ((EXOMenuFragment)fragmentLists.get(PAGE_SCREEN)).setCurrentSourcePosition(currentScreenType);
        // A resource id that is not a number makes resolveTypeUI receive 0 instead.
        try {
            surface_play.resolveTypeUI(Integer.parseInt(screenTypeList.get(currentScreenType).getResource_id()));
        } catch (Exception e) {
            surface_play.resolveTypeUI(0);
        }

        // Focusing a button shows its page; the favorite button has no page, so its focus hides
        // all of them.
        focusListener(tv_change_source, PAGE_SOURCE);
        focusListener(tv_change_decode, PAGE_DECODER);
        focusListener(tv_change_screen, PAGE_SCREEN);
        focusListener(tv_change_player, PAGE_PLAYMANAGER);
        tv_change_favorite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                noActionAlert();
                if (hasFocus){
                    hideAllFragments();
                }
            }
        });
        // The favorite button holds focus first, so the option box opens with no page attached.
        tv_change_favorite.requestFocus();
    }

    /**
     * 初始化播放控件
     */
    private void iniPlayer() {
        // Sets the fixed player options and the state listener; play later appends per-URL options
        // to the same list.
        if (mHeadData == null) {
            mHeadData = new HashMap<>();
        }

        // Sent with every setUp through setMapHeadData.
        mHeadData.put("referer", VideoConfig.REFERER_VALUE);

        // Options accumulate in one shared list; baseOptionCount, taken after the last fixed
        // option, marks where play and autoChangePlay trim their per-URL additions.
        if (videoOptionList == null) videoOptionList = new ArrayList<>();
        /**1、设置播放参数*/
        VideoOptionModel maxBufferSize = new VideoOptionModel(4,
                "max-buffer-size",
                10 * 1024 * 1024);
        videoOptionList.add(maxBufferSize);

        // 设置无限缓存
        VideoOptionModel infiniteBuffer = new VideoOptionModel(4,
                "infbuf",
                0);
        videoOptionList.add(infiniteBuffer);
        //设置播放缓冲区
        VideoOptionModel packetBuffering = new VideoOptionModel(4,
                "packet-buffering",
                1);
        videoOptionList.add(packetBuffering);
        //设置丢帧设置
        VideoOptionModel frameDrop = new VideoOptionModel(4,
                "framedrop",
                5);
        videoOptionList.add(frameDrop);

        VideoOptionModel openSles = new VideoOptionModel(4,
                "opensles",
                0);
        videoOptionList.add(openSles);

        VideoOptionModel protocolWhitelist = new VideoOptionModel(1,
                "protocol_whitelist",
                "rtmp,crypto,file,http,https,tcp,tls,udp");
        videoOptionList.add(protocolWhitelist);

        VideoOptionModel aDuration = new VideoOptionModel(1,
                "analyzeduration",
                1000000);
        videoOptionList.add(aDuration);

        VideoOptionModel timeout = new VideoOptionModel(1,
                "timeout",
                10000000);
        videoOptionList.add(timeout);

        VideoOptionModel noBuffer = new VideoOptionModel(1,
                "fflags",
                "nobuffer");
        videoOptionList.add(noBuffer);


        VideoOptionModel flushPackets = new VideoOptionModel(1,
                "flush_packets",
                1);
        videoOptionList.add(flushPackets);

        VideoOptionModel dnsCacheClear = new VideoOptionModel(1,
                "dns_cache_clear",
                1);
        videoOptionList.add(dnsCacheClear);

        //设置为1表示超时重连
        VideoOptionModel reconnect = new VideoOptionModel(1,
                "reconnect",
                1);
        videoOptionList.add(reconnect);

        //视频环路过滤功能值设置为48，以加快起播
        VideoOptionModel skipLoopFilter = new VideoOptionModel(2,
                "skip_loop_filter",
                48);
        videoOptionList.add(skipLoopFilter);

        VideoOptionModel accurateSeek = new VideoOptionModel(4, "enable-accurate-seek", 1);
        videoOptionList.add(accurateSeek);
        // With the 14 fixed options above this is 14, so a later trim keeps indices 0 to 13.
        baseOptionCount = videoOptionList.size();

        // Registers the fixed options now; play and autoChangePlay register the list again after
        // changing its tail.
        GSYVideoManager.instance().setOptionModelList(videoOptionList);

        // Picks ijk or EXO from the saved setting before anything plays.
        setDefaultPlayerManager();

        //应用已保存的画面比例
        applySavedScreenType();

        //播放状态监听接口
        surface_play.setGSYStateUiListener(
                new GSYStateUiListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // Apart from the suppress flag, the ad case is checked first in every
                        // branch, so ad playback never reaches the live handling.
                        switch (state) {
                            // Ad playback only starts the countdown shown in ad_title.
                            case GSYVideoView.CURRENT_STATE_PLAYING:
                                if (isPlayAd){
                                    adBuffering = false;
                                    if (progress.getVisibility() == View.VISIBLE) {
                                        progress.setVisibility(View.GONE);
                                    }
                                    startADTitleTimer();
                                } else if (liveCoverActive) {
                                    if (!emptyCoverFallbackActive) {
                                        progress.setVisibility(View.GONE);
                                    }
                                    hideRun();
                                } else {
                                    // A live or VOD stream has started: clearing isBuffering and
                                    // the timer stops any pending source switch, and the loader
                                    // and tips text are hidden.
                                    isBuffering = false;
                                    releaseTimer();
                                    progress.setVisibility(View.GONE);
                                    live_bottom_alert_text.setVisibility(View.GONE);
                                    hideRun();
                                    if (isLiveRecordedReplayActive()) {
                                        cancelLiveReplayFailTip();
                                    }
                                    if (suppressReplayAutoComplete) {
                                        suppressReplayAutoComplete = false;
                                    }
                                    // 1 表示无需跳转，其它非 0 值为待跳转位置
                                    if (pendingSeekMs != 0){
                                        if (pendingSeekMs != 1){
                                            surface_play.seekTo(pendingSeekMs);
                                        }
                                        pendingSeekMs = 0;
                                    }
                                    // Starts the one-second stay clock that history saving needs.
                                    markChannelPlayStarted();
                                    // Logs the analytics event and, for VOD, restarts the progress
                                    // report, position tick and end-skip check; for live it saves
                                    // history.
                                    saveEvent();
                                    // If the idle limit passed while the stream was not playing,
                                    // the pause happens now.
                                    tryApplyNoActionPause();
                                }
                                break;
                            case GSYVideoView.CURRENT_STATE_ERROR:
                                // suppressReplayAutoComplete swallows one error or completion
                                // event. It is also cleared once playing starts, so it never
                                // outlives the next successful start.
                                if (suppressReplayAutoComplete) {
                                    suppressReplayAutoComplete = false;
                                } else if (isPlayAd){
                                    adBuffering = true;
                                    autoChangePlayVideo(true);
                                } else if (isLiveRecordedReplayActive()) {
                                    // A failed replay only shows a toast; replays never switch
                                    // source.
                                    onLiveReplayPlayFailed();
                                } else if (liveCoverActive || isCurrentLiveEmptyResource()) {
                                    if (!emptyCoverFallbackActive) {
                                        progress.setVisibility(View.GONE);
                                    }
                                    hideRun();
                                } else {
                                    // A live error is handled like buffering: the loader shows and
                                    // autoChangeSource arms the deadline that later moves to the
                                    // next source.
                                    progress.setVisibility(View.VISIBLE);
                                    showRun();
                                    isBuffering = true;
                                    autoChangeSource();
                                }
                                break;
                            case GSYVideoView.CURRENT_STATE_PLAYING_BUFFERING_START:
                                // A buffering ad starts the stall timer with startPlayVideo false:
                                // with the 5000 ms limit its ticks run at cost 0 to 5, and at cost
                                // 5 (5 × 1000 ≥ 5000) the real URL plays, about five seconds after
                                // buffering began.
                                if(isPlayAd){
                                    progress.setVisibility(View.VISIBLE);
                                    adBuffering = true;
                                    autoChangePlayVideo(false);
                                } else if (isLiveRecordedReplayActive()) {
                                    // Replay buffering schedules a failure tip instead of
                                    // switching source. Reaching the playing state cancels the tip.
                                    progress.setVisibility(View.VISIBLE);
                                    showRun();
                                    scheduleLiveReplayFailTip();
                                } else if (liveCoverActive || isCurrentLiveEmptyResource()) {
                                    if (!emptyCoverFallbackActive) {
                                        progress.setVisibility(View.GONE);
                                    }
                                    hideRun();
                                } else {
                                    // Live buffering arms or keeps the switch deadline; reaching
                                    // PLAYING before it passes cancels the switch.
                                    progress.setVisibility(View.VISIBLE);
                                    showRun();
                                    isBuffering = true;
                                    autoChangeSource();
                                }
                                break;
                            case GSYVideoView.CURRENT_STATE_AUTO_COMPLETE:
                                if (!suppressReplayAutoComplete) {
                                    // Completion moves on: the ad hands over to the real URL, a
                                    // replay moves to its next segment, and VOD moves to its next
                                    // episode.
                                    if (isPlayAd) {
                                        adBuffering = true;
                                        autoChangePlayVideo(true);
                                    } else if (liveReplayFromProgram && hasLiveReplaySegments()) {
                                        isBuffering = false;
                                        playNextLiveReplaySegment();
                                    } else if (isCurrentSubVod()) {
                                        isBuffering = false;
                                        playNextVodInPlaylist();
                                    } else if (liveCoverActive || isCurrentLiveEmptyResource()) {
                                        if (!emptyCoverFallbackActive) {
                                            progress.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // A live stream is not expected to complete, so completion
                                        // switches to the next source at once through
                                        // errorChangeSource.
                                        isBuffering = true;
                                        errorChangeSource();
                                    }
                                }
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Shows page index when view gains focus; for the source page it also reloads the playing
     * channel's resources with the current source highlighted, since those change with every
     * channel.
     */
    public void focusListener(View view, int index){
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View v, boolean hasFocus) {
                noActionAlert();
                if (hasFocus) {
                    if (index >= 0) {
                        toggleFragment(index);
                    }
                    if (index == PAGE_SOURCE){
                        getCurrentSourceList(currentSourcePosition, PAGE_SOURCE);
                    }
                }
            }
        });
    }

    /**
     * 根据传入的index参数来显示对应的Fragment。
     */
    private void toggleFragment(int index){
        // Every fragment is detached first, so at most one page is attached after the commit.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        //显示某一个指定Fragment前，先全部隐藏
        hideFragments(fragmentTransaction);
        Fragment fragment = fragmentLists.get(index);
        // A fragment is added to the frame the first time it is shown; later shows only attach it
        // again.
        if (!fragment.isAdded()){
            //这里如果 Fragment初始没有被添加过，则将就进行添加
            fragmentTransaction.add(R.id.tv_live_menu_frame, fragment, "history_fragment");
        }
        fragmentTransaction.attach(fragment);
        // Commits even if the activity state was already saved, rather than throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Detaches every fragment in the list without checking whether it was added.
        for (Fragment fragment : fragmentLists) {
            transaction.detach(fragment);
        }
    }

    private void removeFragments() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentLists) {
            fragmentTransaction.remove(fragment);
        }
    }

    /**
     * Detaches only the pages that were added, leaving the option box frame empty.
     */
    private void hideAllFragments(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment:fragmentLists) {
            if (fragment.isAdded()){
                fragmentTransaction.detach(fragment);
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Fetches the channel tree; a valid reply resets positions and session state, restores the
     * last channel from local history, builds the menu lists, marks the menu ready and starts
     * playback.
     */
    private void getLiveListAndPlay() {
        // The menu is unusable until the reply arrives; a pending menu request from an earlier
        // load is dropped.
        boxMenuReady = false;
        pendingShowTvMenu = false;
        progress.setVisibility(View.VISIBLE);
        RequestManager.getInstance().getTVLiveBoxRequest(new Callback<TvLiveNewBean>() {
            @Override
            public void onResponse(Call<TvLiveNewBean> call, Response<TvLiveNewBean> response) {
                TvLiveNewBean bean = response.body();
                // On an HTTP error or empty body the previous list and positions are kept and a
                // toast is shown.
                if (!response.isSuccessful() || bean == null) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(EXOTVLiveActivity.this, "频道列表加载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A login-check error code hands the message to the application's handler and
                // plays nothing.
                if (bean.getCode() == FFTVApplication.EC_LOGIN_CHECK_ERROR) {
                    progress.setVisibility(View.GONE);
                    FFTVApplication.showLoginCheckError(EXOTVLiveActivity.this, bean.getMsg());
                    return;
                }
                mData = bean;
                if (mData.getData() != null) {
                    mTVList = mData.getData().getTvlist();

                    //获取广告-START
                    if (mData.getData().getLiveadvert() != null
                            && mData.getData().getLiveadvert().getLive_before() != null) {
                        if (!TextUtils.isEmpty(mData.getData().getLiveadvert().getLive_before().getAd_image())) {
                            mAdvert = mData.getData().getLiveadvert().getLive_before();
                        }
                    }
                    //获取广告-END
                }

                //初始化默认播放频道start
                currentTitlePosition = 0;
                currentPosition = 0;
                currentSourcePosition = 0;
                mTitleList = new ArrayList<>();
                mSubTitleList = new ArrayList<>();
                sessionResumeMap.clear();
                vodUrlFallbackStep = 0;
                vodForceFromStart = false;
                // With no groups nothing plays and boxMenuReady stays false, so the menu keeps
                // showing its loader.
                if (null != mTVList && mTVList.size() > 0) {
                    //初始化一级频道
                    //获取本地频道历史（video_id/chapter_id） start
                    String videoId = ShareUitls.getLiveHistory(EXOTVLiveActivity.this, "live_history_video_id", "");
                    String chapterId = ShareUitls.getLiveHistory(EXOTVLiveActivity.this, "live_history_chapter_id", "");
                    videoId = getVideoid(videoId, chapterId);
                    //获取本地频道历史 end
                    refreshTitlelist(videoId, chapterId);
                    // Opens the channel menu now if Enter was pressed during the load.
                    onBoxMenuReady();

                    getFavorite();
                    // Drops any stream still playing from an earlier load before the restored
                    // channel starts.
                    releasePlayer();
                    beginPlayAfterBoxListReady();
                }
            }

            @Override
            public void onFailure(Call<TvLiveNewBean> call, Throwable t) {
                progress.setVisibility(View.GONE);
                if (t != null) {
                    Log.w(TAG_TV_LIVE, "tv-live-box failure", t);
                }
                Toast.makeText(EXOTVLiveActivity.this, "频道列表加载失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    // 判断是否支持265解码
    private boolean isH265DecoderSupport() {
        // Scans the device codecs for a name containing both "decoder" and "hevc"; with AUTO
        // decoding, MediaCodec is enabled only when one is found.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            String codecName = MediaCodecList.getCodecInfoAt(i).getName();
            if (codecName.contains("decoder") && codecName.contains("hevc")) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param url:播放真实地址
     *             功能：(1)判断是否需要播放广告(2)广告播完播放真实地址
     */
    private void playAD(String url, boolean isLimit) {
        // Clears any countdown or stall timer left from an earlier ad, so a new channel never
        // inherits them.
        hideRun();
        adBuffering = false;
        releaseADTimer();

        adShowTimes = 0;
        stopADTitleTimer();
        ad_title.setVisibility(View.GONE);

        if (null != mAdvert && !TextUtils.isEmpty(mAdvert.getAd_image())
                && mAdvert.getAd_type().equals("mp4")) {//播放广告
            // The empty cover is hidden so the ad can be seen even on a channel without a URL.
            hideLiveEmptyCover();  // 播放广告前取消空白直播封面
            isPlayAd = true;
            // Initial countdown from the advert data; startADTitleTimer replaces it with the real
            // duration once the ad plays.
            adShowTimes = mAdvert.getAd_time();
            adNextPlayUrl = url;
            // The bottom info bar is hidden for the ad and its pending hide is cancelled; play
            // shows the bar again after the ad.
            if (null != mHandler && null != mRunnable) {
                mHandler.removeCallbacks(mRunnable);
            }
            if (null != bottom_tv_box) {
                bottom_tv_box.setVisibility(View.INVISIBLE);
            }

            // Ads always play through the EXO manager with SURFACE rendering; play later switches
            // back to the configured manager for the real URL through
            // applyPlayerManagerForCurrentSub.
            if (!(PlayerFactory.getPlayManager() instanceof Exo2PlayerManager)) {
                releasePlayer();
                PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                GSYVideoType.setRenderType(GSYVideoType.SUFRACE);
            } else {
                releasePlayer();
            }

            surface_play.setMapHeadData(mHeadData);
            surface_play.setUp(mAdvert.getAd_image(), false, mAdvert.getAd_title());
            surface_play.setNeedOrientationUtils(false);
            surface_play.startPlayLogic();

        } else {
            // 无广告时，直接播放真实地址
            markChannelTuneStarted(currentTitlePosition, currentPosition);
            prepareVodStateForCurrentSub();
            play(resolvePlayUrl(url));
            bottomTVBoxShow();
            // An empty live channel shows its cover, so the spinning loading box is skipped.
            if (!isCurrentLiveEmptyResource()){
                showRun();
            }
        }
    }

    private void play(String url) {
        play(url, true);
    }

    /**
     * Central start of a URL. An empty URL goes to the VOD fallback or the live cover. Otherwise
     * it records the last-played data, rebuilds the per-URL options, sets the decoder flags and
     * VOD start seek, starts the player and arms the source-switch deadline.
     */
    private void play(String url, boolean showLoadingImg) {
        logPlayUrl(url);

        if (TextUtils.isEmpty(url)) {
            // VOD starts the fallback chain (other source, column re-request, default channel);
            // live shows the group's cover and leaves ad mode.
            if (isCurrentSubVod()) {
                handleVodEmptyUrlFallback(showLoadingImg);
            } else {
                isPlayAd = false;
                ad_title.setVisibility(View.GONE);
                showLiveEmptyCover();
                bottomTVBoxShow();
            }
            return;
        }

        hideLiveEmptyCover();
        // A non-empty VOD URL ends any running fallback chain.
        if (isCurrentSubVod()) {
            vodUrlFallbackStep = 0;
        }
        markChannelTuneStarted(currentTitlePosition, currentPosition);
        // During look-back the player manager is left alone, because time-shift and replay code
        // switch to EXO right before calling here.
        if (!isLookBack) {
            applyPlayerManagerForCurrentSub();
            updatePlayerSwitchMenuVisibility();
        }

        // Leaves ad mode; if an ad was playing, the bottom bar hidden for it is shown again.
        boolean isPlayIngAd = isPlayAd;
        isPlayAd = false;
        ad_title.setVisibility(View.GONE);
        if (isPlayIngAd)
            bottomTVBoxShow();
        if (showLoadingImg && progress.getVisibility() != View.VISIBLE) {
            progress.setVisibility(View.VISIBLE);
        }

        currentUrl = url;
        currentSubTilte = mTVList.get(currentTitlePosition).getSub().get(currentPosition).getTitle();
        String playUrl = url.substring(url.indexOf("://") + 3);
        playUrl = playUrl.indexOf("?from=") > 0 ? playUrl.substring(0, playUrl.indexOf("?from=")) : playUrl;

        Model.getData().setLastPlayUrl(this, playUrl);
        String displayLaterName = "直播";
        // The player title and last-played name come from the menu list when the indices are
        // valid, otherwise the word for live is used.
        if (currentTitlePosition >= 0 && mSubTitleList != null && mSubTitleList.size() > currentTitlePosition
                && currentPosition >= 0 && mSubTitleList.get(currentTitlePosition) != null
                && mSubTitleList.get(currentTitlePosition).size() > currentPosition) {
            displayLaterName = mSubTitleList.get(currentTitlePosition).get(currentPosition).getTitle();
        }
        Model.getData().setLastPlayName(this, displayLaterName);

        // Trims the list back to the fixed options so that options added for the previous URL do
        // not pile up; with 14 fixed and 3 added, indices 14 to 16 are removed.
        videoOptionList.subList(baseOptionCount, videoOptionList.size()).clear();
        // An http URL ending in .m3u8 gets the hls input format option.
        if (url.indexOf("http") >= 0 && url.endsWith(".m3u8")) {
            VideoOptionModel option = new VideoOptionModel(4, "iformat", "hls");
            videoOptionList.add(option);
        }
        // AUTO and hardware decoding add the three mediacodec options; software decoding adds
        // mediacodec 0.
        if (ShareUitls.getUsingMediaCodec(EXOTVLiveActivity.this, "decoder", 0) == VideoConfig.DECODER.AUTO
                || ShareUitls.getUsingMediaCodec(EXOTVLiveActivity.this, "decoder", 0) == VideoConfig.DECODER.MEDIACODEC) {
            VideoOptionModel videoOptionModel = new VideoOptionModel(4, "mediacodec", 1);
            videoOptionList.add(videoOptionModel);

            VideoOptionModel videoOptionModel1 = new VideoOptionModel(4, "mediacodec-auto-rotate", 1);
            videoOptionList.add(videoOptionModel1);

            VideoOptionModel videoOptionModel2 = new VideoOptionModel(4, "mediacodec-handle-resolution-change", 1);
            videoOptionList.add(videoOptionModel2);
        } else {
            VideoOptionModel videoOptionModel = new VideoOptionModel(4, "mediacodec", 0);
            videoOptionList.add(videoOptionModel);
        }
        // Options must be registered again after every change to the list for the next player to
        // see them.
        GSYVideoManager.instance().setOptionModelList(videoOptionList);

        // AUTO turns on MediaCodec and its texture only when a HEVC decoder exists; hardware
        // always turns them on; software and any other value turn them off.
        if (ShareUitls.getUsingMediaCodec
                (EXOTVLiveActivity.this, "decoder", 0) == VideoConfig.DECODER.AUTO) {
            if (isH265DecoderSupport()) {
                GSYVideoType.enableMediaCodec();
                GSYVideoType.enableMediaCodecTexture();
            } else {
                GSYVideoType.disableMediaCodec();
                GSYVideoType.disableMediaCodecTexture();
            }
        } else if (ShareUitls.getUsingMediaCodec
                (EXOTVLiveActivity.this, "decoder", 0) == VideoConfig.DECODER.MEDIACODEC) {
            GSYVideoType.enableMediaCodec();
            GSYVideoType.enableMediaCodecTexture();
        } else if (ShareUitls.getUsingMediaCodec
                (EXOTVLiveActivity.this, "decoder", 0) == VideoConfig.DECODER.AVCODEC) {
            GSYVideoType.disableMediaCodec();
            GSYVideoType.disableMediaCodecTexture();
        } else {
            GSYVideoType.disableMediaCodec();
            GSYVideoType.disableMediaCodecTexture();
        }

        //开始播放
        surface_play.setMapHeadData(mHeadData);
        // Must run before setUp and startPlayLogic, since the start seek is read when the player
        // starts.
        applyVodStartSeekIfNeeded();
        applySavedScreenType();
        surface_play.setUp(url, false, displayLaterName);
        surface_play.setNeedOrientationUtils(false);
        surface_play.startPlayLogic();
        // Arms the timed source switch for live streams; ads, replays and empty channels are
        // excluded inside.
        beginLiveSourceSwitchDeadline();

        // Logs the play and, for live, saves history at start; PLAYING calls it again once the
        // stream really starts.
        saveEvent();

        getFavorite();
    }

    /**
     * Stops the VOD end-skip check and position tick before releasing, so neither keeps reading a
     * released player.
     */
    private void releasePlayer() {
        stopVodEndSkipTimer();
        stopVodPositionTick();
        if (null != surface_play)
            surface_play.release();
    }

    /**
     * A live channel with no resource entries; a VOD channel never counts as empty here.
     */
    private boolean isCurrentLiveEmptyResource() {
        if (isCurrentSubVod()) {
            return false;
        }
        return getCurrentPlayResourceCount() <= 0;
    }

    /**
     * Re-applies the saved aspect row; a bad stored index falls back to row 0 and a non-numeric
     * resource id to 0.
     */
    private void applySavedScreenType() {
        if (surface_play == null || screenTypeList == null || screenTypeList.isEmpty()) {
            return;
        }
        int pos = ShareUitls.getInt(this, PREF_LIVE_SCREEN_TYPE_POS, 0);
        if (pos < 0 || pos >= screenTypeList.size()) {
            pos = 0;
        }
        try {
            surface_play.resolveTypeUI(Integer.parseInt(screenTypeList.get(pos).getResource_id()));
        } catch (Exception e) {
            surface_play.resolveTypeUI(0);
        }
    }

    /**
     * Returns the cover of the group that really contains the playing channel, skipping the
     * favorites group, so a channel reached through favorites shows its own group's cover;
     * otherwise the current group's cover.
     */
    private String resolveCurrentHorizontalCover() {
        TvLiveNewBean.DataBean.SubBean canonical = getCanonicalSubBean();
        if (mTVList != null && canonical != null && !TextUtils.isEmpty(canonical.getSub_id())) {
            for (TvLiveNewBean.DataBean item : mTVList) {
                if (item == null || FAVORITE_VIDEO_ID.equals(item.getId()) || item.getSub() == null) {
                    continue;
                }
                for (TvLiveNewBean.DataBean.SubBean sub : item.getSub()) {
                    if (sub != null && canonical.getSub_id().equals(sub.getSub_id())) {
                        return item.getHorizontal_cover();
                    }
                }
            }
        }
        if (mTVList != null && currentTitlePosition >= 0 && currentTitlePosition < mTVList.size()) {
            TvLiveNewBean.DataBean item = mTVList.get(currentTitlePosition);
            return item != null ? item.getHorizontal_cover() : null;
        }
        return null;
    }

    /**
     * Cover mode for a live channel with no URL: stops the buffering checks and the player, counts
     * the tune as a started play for history, saves local history and shows the group cover with
     * the center progress until the image arrives.
     */
    private void showLiveEmptyCover() {
        liveCoverActive = true;
        releaseTimer();
        isBuffering = false;
        sourceSwitchDeadline = 0;
        hideRun();
        if (null != live_bottom_alert_text) {
            live_bottom_alert_text.setVisibility(View.GONE);
        }
        if (null != tv_live_menu_box) {
            tv_live_menu_box.setVisibility(View.GONE);
        }
        releasePlayer();
        // 地址缺失视作该频道成功响应
        if (tunedTitlePosition < 0) {
            // A tune mark is needed first, or markChannelPlayStarted would ignore the call.
            markChannelTuneStarted(currentTitlePosition, currentPosition);
        }
        markChannelPlayStarted();
        syncLocalLiveHistoryFromCurrent();
        if (null == live_empty_cover) {
            showEmptyCoverFallbackLoading();
            getFavorite();
            return;
        }
        live_empty_cover.setVisibility(View.VISIBLE);
        // Token for this load; hideLiveEmptyCover or a later show bumps it, which turns this
        // load's callbacks into no-ops.
        final int token = ++emptyCoverLoadToken;
        String coverUrl = resolveCurrentHorizontalCover();
        // Without an http or https cover the image is cleared and the center progress stays as the
        // only visual.
        if (!isUsableCoverUrl(coverUrl)) {
            Glide.with(this).clear(live_empty_cover);
            live_empty_cover.setImageDrawable(null);
            showEmptyCoverFallbackLoading();
            getFavorite();
            return;
        }
        // 封面下载期间启用中央 progress 作为兜底
        showEmptyCoverFallbackLoading();
        Glide.with(this)
                .load(coverUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean b) {
                        // A stale load, or one finishing after cover mode ended, changes nothing.
                        if (token != emptyCoverLoadToken || !liveCoverActive) {
                            return false;
                        }
                        live_empty_cover.setImageDrawable(null);
                        showEmptyCoverFallbackLoading();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean b) {
                        if (token != emptyCoverLoadToken || !liveCoverActive) {
                            return false;
                        }
                        emptyCoverFallbackActive = false;
                        if (null != progress) {
                            progress.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into(live_empty_cover);
        getFavorite();
    }

    private boolean isUsableCoverUrl(String coverUrl) {
        if (TextUtils.isEmpty(coverUrl)) {
            return false;
        }
        String trimmed = coverUrl.trim();
        return trimmed.startsWith("http://") || trimmed.startsWith("https://");
    }

    private void showEmptyCoverFallbackLoading() {
        emptyCoverFallbackActive = true;
        hideRun();
        if (null != progress) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves cover mode; bumping the token makes any load still in flight ignore its result.
     */
    private void hideLiveEmptyCover() {
        liveCoverActive = false;
        emptyCoverFallbackActive = false;
        emptyCoverLoadToken++;
        if (null != live_empty_cover) {
            // Errors from Glide while clearing are ignored, so the view is always hidden and
            // emptied afterwards.
            try {
                Glide.with(this).clear(live_empty_cover);
            } catch (Exception ignored) {
            }
            live_empty_cover.setVisibility(View.GONE);
            live_empty_cover.setImageDrawable(null);
        }
    }

    private void startSpeedTimer() {
        try {
            if (speedTimer == null) {
                speedTimer = new Timer();
            }
            mSpeedTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            };
            speedTimer.schedule(mSpeedTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化速度显式方法
     */
    private String formatedSpeed(long bytes, long elapsed_milli) {
        if (elapsed_milli <= 0) {
            return "0 B/s";
        }

        if (bytes <= 0) {
            return "0 B/s";
        }

        float bytes_per_sec = ((float) bytes) * 1000.f / elapsed_milli;
        if (bytes_per_sec >= 1000 * 1000) {
            return String.format(Locale.US, "%.2f MB/s", bytes_per_sec / 1000 / 1000);
        } else if (bytes_per_sec >= 1000) {
            return String.format(Locale.US, "%.1f KB/s", bytes_per_sec / 1000);
        } else {
            return String.format(Locale.US, "%d B/s", (long) bytes_per_sec);
        }
    }

    /**
     * Cancels the speed Timer and its task and nulls both.
     */
    private void releaseSpeedTimer() {
        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer = null;
        }
        if (mSpeedTask != null) {
            mSpeedTask.cancel();
            mSpeedTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Saves history before super.onDestroy and before the player is released, while the list
        // and player position can still be read; the save is skipped when onStop already did it.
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
        noActionAlert();
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            resetPanelAutoHideTimer();
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Enter opens the channel menu unless an ad is playing; a pending source switch is
                // dropped first.
                if (!isPlayAd) {
                    if (tv_live_menu.getVisibility() == View.GONE) {
                        releaseTimer();
                        isBuffering = false;
                        showTvMenu();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back closes the topmost layer in this order: channel menu, option box, look-back
                // panels, replay end box, replay badge; only when nothing is open does it save
                // history and leave.
                if (tv_live_menu.getVisibility() == View.VISIBLE) {
                    stopPanelAutoHideTimer();
                    // A menu asked for while the list loads is dropped with it.
                    pendingShowTvMenu = false;
                    tv_live_menu.setVisibility(View.GONE);
                } else if (tv_live_menu_box.getVisibility() == View.VISIBLE) {
                    removeFragments();
                    tv_live_menu_box.setVisibility(View.GONE);
                } else if (bottom_lookback_have.getVisibility() == View.VISIBLE
                        || bottom_lookback_no.getVisibility() == View.VISIBLE) {
                    stopPanelAutoHideTimer();
                    bottom_lookback_have.setVisibility(View.GONE);
                    bottom_lookback_no.setVisibility(View.GONE);
                    // The seekbar was hidden while the panel was open, so its visibility and the
                    // panel padding are recomputed.
                    applyLiveReplaySeekbarUi();
                } else if (replay_end_box != null && replay_end_box.getVisibility() == View.VISIBLE) {
                    hideLiveReplayEndBox();
                    // Closing the replay end box or the replay badge returns to the live stream.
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
                // The option box is blocked during program replay, in cover mode and for empty
                // channels, because its source, decoder and player choices would restart a stream.
                if (isLiveRecordedReplayActive()) {
                    return true;
                }
                if (liveCoverActive || isCurrentLiveEmptyResource()) {
                    return true;
                }
                // Opens the option box with every other panel hidden and focus on the favorite
                // button.
                if (tv_live_menu_box.getVisibility() == View.GONE && !isPlayAd) {
                    stopPanelAutoHideTimer();
                    bottom_tv_box.setVisibility(View.INVISIBLE);
                    tv_live_menu.setVisibility(View.GONE);
                    bottom_lookback_have.setVisibility(View.GONE);
                    bottom_lookback_no.setVisibility(View.GONE);
                    applyLiveReplaySeekbarUi();
                    hideRun();
                    getCurrentSourceList(currentSourcePosition, PAGE_SOURCE);
                    tv_live_menu_box.setVisibility(View.VISIBLE);
                    tv_change_favorite.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down and up switch channel only when no menu and no panel with programs is open;
                // an open "no look-back" panel is closed first.
                if (tv_live_menu.getVisibility() == View.GONE && tv_live_menu_box.getVisibility() == View.GONE && bottom_lookback_have.getVisibility() == View.GONE) {
                    if (bottom_lookback_no.getVisibility() == View.VISIBLE) {
                        stopPanelAutoHideTimer();
                        bottom_lookback_no.setVisibility(View.GONE);
                    }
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
                // With nothing open, left opens the bottom look-back panel for live channels or
                // the "no look-back" panel for VOD.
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
                    showLookBackBox(surface_play.getCurrentPositionWhenPlaying()-5000L);
                } else if (tv_live_menu.getVisibility() == View.VISIBLE) {
                    if (!isMoveLeft) {
                        isMoveLeft = true;
                    } else {
                        isMoveRight = true;
                        // Second press in the menu: the program column returns to the channel
                        // column, or the week column returns to the title column.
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
                // With nothing open, right opens the same panels as left.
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
                    // On the focused seekbar, right seeks 5000 ms forward; showLookBackBox returns
                    // to live when the target is at or past the stream end.
                    showLookBackBox(surface_play.getCurrentPositionWhenPlaying()+5000L);
                } else if (tv_live_menu.getVisibility() == View.VISIBLE) {
                    if (!isMoveRight) {
                        isMoveRight = true;
                    } else {
                        isMoveLeft = true;
                        // Title and channel shown: replaces the titles with the focused channel's
                        // week column, requesting program data if it is missing, and puts focus on
                        // the selected day.
                        if (tv_live_recycler_view_title.getVisibility() == View.VISIBLE && tv_live_recycler_view_sub_title.getVisibility() == View.VISIBLE) {
                            TvLiveNewBean.DataBean.SubBean subBean = getLeftMenuFocusSub();
                            // Keep adapters ready, then pick week focus.
                            ensureLiveReplayProgramListForLeftMenu(subBean);
                            bindLeftWeekAndFlatPrograms(subBean, true);
                            tv_live_recycler_view_title.setVisibility(View.GONE);
                            tv_live_recycler_view_week.setVisibility(View.VISIBLE);
                            liveleft.setVisibility(View.VISIBLE);
                            // The right arrow is shown only when the focused channel has programs
                            // to move into.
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
                            // Focus lands on the replaying program, or else the first program of
                            // the selected day, or else the first program.
                            int focusPos = resolveLeftDefaultProgramFocus();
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

    private void playNext(int step) {
        // Before the channel list has loaded there is no channel to step to.
        if (mTVList == null || mTVList.isEmpty()) {
            return;
        }
        flushLeavingChannelHistory(currentTitlePosition, currentPosition);
        releaseTimer();
        isBuffering = false;
        initChangeTimes();
        // Any replay or time-shift ends with the switch, so the replay queue, its timers and every
        // replay highlight are cleared.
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
        // A title with no channels cannot be stepped from, so the press is ignored.
        if (subs.isEmpty()) {
            return;
        }


        // Channels step by one, with the bounds checked by equality, so callers pass 1 or -1. With
        // 3 channels, position 2 and step = 1 gives 3 == size, which moves to the next title and
        // position 0. Position 0 and step = -1 moves to the previous title and its last channel.
        if (currentPosition + step != subs.size() && currentPosition + step != -1) {
            currentPosition += step;
        } else {
            isChangeTitle = true;
            //切换到下一个title
            if (step > 0) {
                // Titles wrap around: stepping past the last title returns to title 0, and
                // stepping before title 0 goes to the last title. Titles without channels are
                // stepped over.
                do {
                    if (currentTitlePosition + step == mTVList.size()) {
                        currentTitlePosition = 0;
                    } else {
                        currentTitlePosition += step;
                    }
                } while (mTVList.get(currentTitlePosition).getSub() == null
                        || mTVList.get(currentTitlePosition).getSub().isEmpty());
                currentPosition = 0;
            } else {
                //切换到上一个title
                do {
                    if (currentTitlePosition + step == -1) {
                        currentTitlePosition = mTVList.size() - 1;
                    } else {
                        currentTitlePosition += step;
                    }
                } while (mTVList.get(currentTitlePosition).getSub() == null
                        || mTVList.get(currentTitlePosition).getSub().isEmpty());
                currentPosition = mTVList.get(currentTitlePosition).getSub().size() - 1;
            }
        }
        // History and analytics follow the new title.
        playTitlePosition = currentTitlePosition;
        mSubTitleAdapter.setCurrentSubid(mSubTitleList.get(playTitlePosition).get(currentPosition).getSub_id());
        // Finds today's entry in the new channel's program list, or leaves -1.
        currentWeekposition = -1;
        if (mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist() != null && mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist().size() > 0) {
            List<TvLiveNewBean.DataBean.SubBean.ProgramList> programlist = mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist();
            for (int i = 0; i < programlist.size(); i++) {
                if (programlist.get(i).getDate().equals(todayStr)) {
                    currentWeekposition = i;
                    break;
                }
            }
        }
        tv_live_menu.setVisibility(View.GONE);
        tv_live_menu_box.setVisibility(View.GONE);
        isSwitching = true;
        // A new channel always starts at its first source.
        currentSourcePosition = 0;

        // Highlights source 0 for the new channel and shows its info bar at once, while the actual
        // play waits for the delayed message.
        getCurrentSourceList(0, PAGE_SOURCE);
        bottomTVBoxShow();
        // Removing MSG_NEXT before re-posting it means rapid presses leave one pending switch,
        // which fires 1000 ms after the last press.
        playNextHandler.removeMessages(MSG_NEXT);
        playNextHandler.sendEmptyMessageDelayed(MSG_NEXT, 1000);
    }

    /**
     * Opens the left menu on the playing title and channel; before the list is ready it shows an
     * empty menu with the loader and onBoxMenuReady opens it properly later.
     */
    private void showTvMenu() {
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
        // The menu starts focused on the playing title and channel.
        titlePosition = currentTitlePosition;
        focusSubPosition = currentPosition;
        // Nothing happens while the option box is open.
        if (tv_live_menu_box.getVisibility() == View.GONE) {
            if (isChangeTitle) {
                mSubTitleAdapter.refresh(mSubTitleList.get(currentTitlePosition));
            }
            isChangeTitle = false;
            if (mTitleAdapter != null) {
                mTitleAdapter.setTitlePosition(currentTitlePosition);
                mTitleAdapter.setRedraw(true);
                //滚动到相应位置
                if (currentTitlePosition != -1) {
                    // Scrolls after the next layout, when the list and row heights are known: with
                    // a height of 600 and rows of 60, ten rows fit, so title 12 is scrolled to
                    // while title 5 scrolls the list to the top.
                    tv_live_recycler_view_title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) tv_live_recycler_view_title.getLayoutManager();

                            int recyclerViewHeight = tv_live_recycler_view_title.getHeight();
                            // 获取一个 item 的高度，如果layoutManager是GridLayoutManager，需要将循环次数/列数
                            View child = layoutManager.findViewByPosition(currentTitlePosition);
                            // When the row is not laid out, its height is estimated as 26sp of
                            // text plus twice the x8 dimension.
                            int childHeight = child != null ? child.getHeight() : Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, getResources().getDisplayMetrics()))
                                    + getResources().getDimensionPixelSize(R.dimen.x8) * 2;
                            int num = recyclerViewHeight / childHeight;
                            if (currentTitlePosition > num - 1) {
                                tv_live_recycler_view_title.scrollToPosition(currentTitlePosition);
                            } else {
                                tv_live_recycler_view_title.scrollToPosition(0);
                            }
                            // Removed after the first layout so the scroll runs once per menu
                            // open.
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
            // Requests program data for the playing channel if it is missing, so the week column
            // has data on the first right press.
            ensureLiveReplayProgramListForLeftMenu(getCurrentSubBean());
            startPanelAutoHideTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Returning to the screen counts as activity for the idle counter.
        noActionAlert();
    }

    @Override
    protected void onPause() {
        // History is saved on pause only when the activity is finishing.
        if (isFinishing()) {
            saveCurrentChannelHistoryBeforeLeave();
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        // Leaving the screen always ends the activity: a pending VOD play is cancelled and history
        // saved before finish.
        cancelPendingVodPlay();
        saveCurrentChannelHistoryBeforeLeave();
        super.onStop();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses also restart the idle counter, not only releases.
        noActionAlert();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Seconds to [h:]mm:ss: 3725 gives "1:02:05" and 65 gives "01:05"; hours appear only when
     * above zero and are not padded.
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
     * Marks the menu usable and opens it if it was asked for during the load.
     */
    private void onBoxMenuReady() {
        boxMenuReady = true;
        if (pendingShowTvMenu) {
            progress.setVisibility(View.GONE);
            showTvMenu();
        }
    }

    @Override
    public void onTitleFocus(int position) {
        noActionAlert();
        // The channel column now lists the focused title's channels; the playing title stays
        // unchanged until a click.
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


    /**
     * Fills the info bar with the channel number and name, takes the current and next program from
     * the selected day, and shows the bar for 5 s.
     */
    private void bottomTVBoxShow(){
        bottom_lookback_have.setVisibility(View.GONE);
        bottom_lookback_no.setVisibility(View.GONE);
        tv_live_menu_box.setVisibility(View.GONE);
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
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                    // Program start and end times are in seconds, so now is taken in seconds to
                    // compare with them.
                    int currentTime = (int) (System.currentTimeMillis()/1000);

                    // Each program covering now fills the current line; the first program starting
                    // after now fills the next line and ends the loop, and past programs are
                    // passed over. With now = 1000 and programs 900–1100 and 1100–1200, the first
                    // is current and the second is next.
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
            // The look-back hint shows whenever the channel has any program list, even without a
            // match for the selected day.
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

        // A pending hide is cancelled so the new 5 s runs from now.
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

    /**
     * Does nothing when no menu or look-back panel is visible; otherwise replaces any pending hide
     * with a new one 5 s from now.
     */
    private void startPanelAutoHideTimer() {
        if (!isPanelAutoHideTargetVisible()) {
            return;
        }
        if (panelAutoHideHandler == null) {
            panelAutoHideHandler = new Handler(Looper.getMainLooper());
        }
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
                    // After the bottom panel hides, the seekbar and panel padding are recomputed
                    // for the new visibility.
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

    /**
     * Shows the top-right loading box with the channel number and name, starts the net-speed
     * reports, spins img_loading and starts img_run's frame animation.
     */
    private void showRun(){
        String index = (mTVList.get(currentTitlePosition).getSub().get(currentPosition).getDisplay_order()) + "";
        String title = mTVList.get(currentTitlePosition).getSub().get(currentPosition).getTitle();
        right_top_title_index.setText(index);
        right_top_title.setText(title);

        if(runHandler == null){
            runHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // what=100 messages carry the speed text from NetWorkSpeedUtils.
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

        // img_run's drawable must be an AnimationDrawable, or this cast throws.
        mRunDrawable = (AnimationDrawable) img_run.getDrawable();

        // Turns -359° rather than -360° so the first and last frames of each 500 ms loop are not
        // the same angle.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, -359f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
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

    /**
     * Stops the frame animation and speed reports, clears both animations and hides the loading
     * box; it may run before showRun ever did.
     */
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
     * fragmentLists is indexed by key. Only PAGE_SOURCE moves the playing source and reloads the list.
     * Every key updates the highlighted position.
     */
    private void getCurrentSourceList(int position, int key) {
        if (key == PAGE_SOURCE) {
            currentSourcePosition = position;
            ((EXOMenuFragment) fragmentLists.get(key)).setDataList(getCurrentPlayResourceList());
        }
        ((EXOMenuFragment) fragmentLists.get(key)).setCurrentSourcePosition(position);
    }

    /** 当前片源列表（点播：当前播放项；直播：当前频道） */
    private List<TvLiveNewBean.DataBean.SubBean.ResourceList> getCurrentPlayResourceList() {
        // For VOD, the playing playlist item's own resources win; otherwise, or when that item has
        // none, the channel's resources are used.
        if (isCurrentSubVod()) {
            if (vodPlaylist != null && !vodPlaylist.isEmpty()
                    && vodPlaylistIndex >= 0 && vodPlaylistIndex < vodPlaylist.size()) {
                TvLiveNewBean.DataBean.SubBean.PlaylistItem item = vodPlaylist.get(vodPlaylistIndex);
                if (item.getResource() != null && !item.getResource().isEmpty()) {
                    return item.getResource();
                }
            }
        }
        // Any missing group or index gives an empty list instead of an exception.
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
        // Resume point in ms: the tracked VOD position, or for live the player position, which is
        // computed but only used below for VOD.
        final int vodSeek = isCurrentSubVod() ? resolveVodPositionMs()
                : (surface_play != null && surface_play.getCurrentPositionWhenPlaying() > 0
                ? (int) surface_play.getCurrentPositionWhenPlaying() : 0);
        currentSourcePosition = position;
        // A VOD position of 95 s gives vodResumeWatchTimeSec 95 and pendingSeekMs 95 000, so the
        // new source continues at the same point.
        if (isCurrentSubVod() && vodSeek > 0) {
            vodResumeWatchTimeSec = vodSeek / 1000;
            pendingSeekMs = vodSeek;
        }
        stopVodEndSkipTimer();
        tv_live_menu.setVisibility(View.GONE);
        tv_live_menu_box.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        showRun();
        final String url = resolveCurrentPlayUrl();
        if (isCurrentSubVod()) {
            // 先释放播放器，再延后播放
            releasePlayer();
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
        // choice and refreshes the menu. No playback is restarted.
        if (!isCurrentSubVod() && (liveCoverActive || isCurrentLiveEmptyResource())) {
            if (key == PAGE_SOURCE) {
                currentSourcePosition = position;
            } else if (key == PAGE_DECODER) {
                // The row's resource id is an enum name, turned back into the decoder that play
                // reads on its next start.
                ShareUitls.putUsingMediaCodec(this, "decoder", VideoConfig.DECODER.valueOf(decoderList.get(position).getResource_id()));
            } else if (key == PAGE_SCREEN) {
                ShareUitls.putInt(this, PREF_LIVE_SCREEN_TYPE_POS, position);
            } else if (key == PAGE_PLAYMANAGER) {
                String playerIndex = playManagerList.get(position).getResource_id();
                Model.getData().setLivePlayerIndex(this, playerIndex);
            }
            getCurrentSourceList(position, key);
            return;
        }
        if (key == PAGE_SOURCE) {
            // A source row restarts playback on that source, keeping VOD progress.
            switchPlaySource(position);
        } else if (key == PAGE_DECODER) {
            ShareUitls.putUsingMediaCodec(this, "decoder", VideoConfig.DECODER.valueOf(decoderList.get(position).getResource_id()));
            // A decoder change restarts the same source so the new flags and options take effect.
            switchPlaySource(currentSourcePosition);
        }else if(key == PAGE_SCREEN){//切换缩放
            // An aspect change applies at once without restarting the stream.
            ShareUitls.putInt(this, PREF_LIVE_SCREEN_TYPE_POS, position);
            if (position < screenTypeList.size()) {
                try {
                    surface_play.resolveTypeUI(Integer.parseInt(screenTypeList.get(position).getResource_id()));
                } catch (Exception e) {
                    surface_play.resolveTypeUI(0);
                }
            } else {
                surface_play.resolveTypeUI(0);
            }
        } else if (key == PAGE_PLAYMANAGER) {
            String playerIndex = playManagerList.get(position).getResource_id();
            // A player change sets the new manager and restarts the same source on it.
            Model.getData().setLivePlayerIndex(this, playerIndex);
            setDefaultPlayerManager();
            switchPlaySource(currentSourcePosition);
        }
        // Moves the highlight of that page to the chosen row.
        getCurrentSourceList(position, key);
    }

    /** 启动直播换源超时计时 */
    private void beginLiveSourceSwitchDeadline() {
        // Arms the timed switch: the deadline is now plus
        // LIVE_CHANGE_SOURCE_TIMER_NUMBERS[mChangeTimes] ms, so each timed switch of a channel
        // waits for the next entry; past the end of the array no deadline is set.
        if (isPlayAd || isLiveRecordedReplayActive() || liveCoverActive || isCurrentLiveEmptyResource()) {
            return;
        }
        isBuffering = true;
        if (mChangeTimes < FFTVApplication.LIVE_CHANGE_SOURCE_TIMER_NUMBERS.length) {
            sourceSwitchDeadline = System.currentTimeMillis()
                    + FFTVApplication.LIVE_CHANGE_SOURCE_TIMER_NUMBERS[mChangeTimes];
        } else {
            sourceSwitchDeadline = 0;
        }
        startTimer();
    }

    /**
     * Called on live buffering and live errors: an existing deadline is kept, one is set if none
     * exists and switches remain, and the once-a-second check starts if it is not running.
     */
    public void autoChangeSource(){
        if (isLiveRecordedReplayActive() || liveCoverActive || isCurrentLiveEmptyResource()) {
            return;
        }
        if (!isBuffering) {
            return;
        }
        if (sourceSwitchDeadline == 0 && mChangeTimes < FFTVApplication.LIVE_CHANGE_SOURCE_TIMER_NUMBERS.length) {
            sourceSwitchDeadline = System.currentTimeMillis()
                    + FFTVApplication.LIVE_CHANGE_SOURCE_TIMER_NUMBERS[mChangeTimes];
        }
        if (mTimerTask == null) {
            startTimer();
        }
    }

    /**
     * Starts the once-a-second check unless one is already running; only one task exists at a
     * time.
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
                        // Each tick: stop when playback recovered; show the tips and stop when
                        // every timed switch is used; otherwise switch source once the deadline
                        // has passed.
                        if (!isBuffering) {
                            releaseTimer();
                            return;
                        }
                        if (mChangeTimes >= FFTVApplication.LIVE_CHANGE_SOURCE_TIMER_NUMBERS.length) {
                            autoChangeShowToast();
                            releaseTimer();
                            isBuffering = false;
                            return;
                        }
                        if (sourceSwitchDeadline > 0 && System.currentTimeMillis() >= sourceSwitchDeadline) {
                            releaseTimer();
                            isBuffering = false;
                            // autoSwitchToNextSource returns false when the channel has only one
                            // source, so the toast tells the user no other source exists.
                            if (!autoSwitchToNextSource(false)) {
                                Toast.makeText(EXOTVLiveActivity.this,
                                        getResources().getString(R.string.live_source1), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                }
            };
            timer.schedule(mTimerTask,0, 1000);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Also clears the deadline, so a later autoChangeSource arms a fresh one.
     */
    private void releaseTimer() {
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

    /**
     * Used when a live stream completes: it switches source at once and counts the switch in
     * errorChangeTimes.
     */
    public void errorChangeSource() {
        if (isLiveRecordedReplayActive() || liveCoverActive || isCurrentLiveEmptyResource()) {
            return;
        }
        releaseTimer();
        isBuffering = false;
        if (!autoSwitchToNextSource(true)) {
            // The toast is for channels with at most one source; when the error switches are used
            // up, autoSwitchToNextSource already showed the tips text.
            if (getCurrentPlayResourceCount() <= 1) {
                Toast.makeText(EXOTVLiveActivity.this, getResources().getString(R.string.live_source1),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lighter restart used by automatic source switching: it keeps the URL bookkeeping and the hls
     * option of play, but adds no mediacodec options, changes no player manager or ad state and
     * does not call saveEvent.
     */
    private void autoChangePlay(String url){
        if (TextUtils.isEmpty(url)) {
            // An empty VOD URL is silently ignored here; an empty live URL shows the cover.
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

        String channelTitle = "直播";
        if (currentTitlePosition >=0){
            if (mSubTitleList !=null && mSubTitleList.size() > currentTitlePosition
                    && currentPosition >=0 && mSubTitleList.get(currentTitlePosition) != null
                    && mSubTitleList.get(currentTitlePosition).size() > currentPosition){
                channelTitle = mSubTitleList.get(currentTitlePosition).get(currentPosition).getTitle();
            }
        }
        Model.getData().setLastPlayName(this, channelTitle);
        videoOptionList.subList(baseOptionCount, videoOptionList.size()).clear();
        if (url.indexOf("http") >= 0 && url.endsWith(".m3u8")){
            VideoOptionModel videoOptionModelInput =new VideoOptionModel(4, "iformat", "hls");
            videoOptionList.add(videoOptionModelInput);
        }

        GSYVideoManager.instance().setOptionModelList(videoOptionList);
        surface_play.setMapHeadData(mHeadData);
        applyVodStartSeekIfNeeded();
        surface_play.setUp(url, false, channelTitle);
        surface_play.setNeedOrientationUtils(false);
        surface_play.startPlayLogic();
        beginLiveSourceSwitchDeadline();
    }

    /**
     * A new channel or replay exit starts with no timed or error switches counted, and the pending
     * hide of the tips text is cancelled.
     */
    private void initChangeTimes(){
        mChangeTimes = 0;
        errorChangeTimes = 0;
        if (showToastHandler!=null && showToastRunnable !=null){
            showToastHandler.removeCallbacks(showToastRunnable);
        }
    }

    /**
     * Shows LIVE_KF_TIPS in the bottom alert for 15 s, replacing any pending hide.
     */
    private void autoChangeShowToast(){
        live_bottom_alert_text.setText(FFTVApplication.LIVE_KF_TIPS);
        live_bottom_alert_text.setVisibility(View.VISIBLE);
        if (showToastHandler == null){
            showToastHandler = new Handler();
        }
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

    /**
     * Runs once per activity: saves the playing channel with leavingPage true, so a live channel
     * is saved without the stay check while VOD still needs one second of play, then writes the
     * local history keys.
     */
    private void saveCurrentChannelHistoryBeforeLeave() {
        if (pageLeaveHistorySaved || mTVList == null) {
            return;
        }
        int oldTitlePosition = playTitlePosition >= 0 ? playTitlePosition : currentTitlePosition;
        int oldSubPosition = currentPosition;
        if (oldTitlePosition < 0 || oldTitlePosition >= mTVList.size()) {
            return;
        }
        flushLeavingChannelHistory(oldTitlePosition, oldSubPosition, true);
        syncLocalLiveHistoryFromCurrent();
        pageLeaveHistorySaved = true;
    }

    /**
     * Logs an analytics event named from the group and channel ids; for VOD it restarts the
     * progress report, position tick and end-skip check, and for live it saves history with no
     * stay check.
     */
    private void saveEvent(){
        try {
            if (mData != null && mTVList != null) {
                // getVideoid replaces a favorites group id with the channel's real group id.
                String videoId = getVideoid(mTVList.get(playTitlePosition).getId(), mTVList.get(playTitlePosition).getSub().get(currentPosition).getSub_id());
                String videoName = mTVList.get(playTitlePosition).getTitle();
                String chapterId = mTVList.get(playTitlePosition).getSub().get(currentPosition).getSub_id();
                String chapterName = mTVList.get(playTitlePosition).getSub().get(currentPosition).getTitle();

                Bundle bundle = new Bundle();
                bundle.putString("udid", UserUtils.getUUID(EXOTVLiveActivity.this));
                bundle.putString("live_history_video_id", videoId);
                bundle.putString("live_history_video_name", videoName);
                bundle.putString("live_history_chapter_id", chapterId);
                bundle.putString("live_history_chapter_name", chapterName);
                // The event name is "history_" + group id + "_" + channel id.
                mFirebaseAnalytics.logEvent("history_" + videoId + "_" + chapterId,bundle);

                if (isCurrentSubVod()) {
                    // The report is scheduled first: scheduling it stops the position tick.
                    scheduleVodProgressReport();
                    startVodPositionTick();
                    startVodEndSkipTimer();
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
        // Shows the focused channel's programs in the left menu and requests them when missing.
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
        // With the week column beside the channels, the right arrow shows only when programs
        // exist; with titles and channels shown it always shows.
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
        // Clicks before the list is ready or with a stale title index are ignored.
        if (!boxMenuReady || mSubTitleList == null
                || titlePosition < 0 || titlePosition >= mSubTitleList.size()) {
            return;
        }
        ArrayList<TvLiveNewBean.DataBean.SubBean> tapped = mSubTitleList.get(titlePosition);
        if (tapped == null || position < 0 || position >= tapped.size()) return;

        String clickedSubId = tapped.get(position).getSub_id();
        TvLiveNewBean.DataBean.SubBean curSub = getCurrentSubBean();
        // Clicking the playing channel only closes the menu and shows the info bar.
        if (curSub != null && clickedSubId != null && clickedSubId.equals(curSub.getSub_id())) {
            stopPanelAutoHideTimer();
            tv_live_menu.setVisibility(View.GONE);
            tv_live_menu_box.setVisibility(View.GONE);
            bottomTVBoxShow();
            return;
        }
        // History for the channel being left is flushed while the old positions are still set.
        flushLeavingChannelHistory(currentTitlePosition, currentPosition);
        currentTitlePosition = titlePosition;
        currentPosition = position;
        releaseTimer();
        isBuffering = false;
        // Any replay ends with the switch, like in playNext.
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
        currentSourcePosition = 0;
        markChannelTuneStarted(currentTitlePosition, currentPosition);
        // A VOD column without a playlist fetches one first; any other channel plays right away
        // through playAD.
        if (needsColumnPlay(getCurrentSubBean())) {
            tv_live_menu.setVisibility(View.GONE);
            tv_live_menu_box.setVisibility(View.GONE);
            playVodColumn(resolveColumnId(getCurrentSubBean()), currentTitlePosition, currentPosition, false, false);
        } else {
            prepareVodStateForCurrentSub();
            getCurrentSourceList(0, PAGE_SOURCE);
            tv_live_menu.setVisibility(View.GONE);
            tv_live_menu_box.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            releasePlayer();
            playAD(resolveCurrentPlayUrl(), false);
        }
        // The new channel starts with zero switch counts, and both lists highlight it.
        initChangeTimes();
        mTitleAdapter.setTitlePosition(currentTitlePosition);
        mSubTitleAdapter.setTitlePosition(currentPosition);
        mSubTitleAdapter.setCurrentSubid(mSubTitleList.get(currentTitlePosition).get(currentPosition).getSub_id());
        bottomTVBoxShow();
    }

    /** 节目焦点：同步周列表选中 */
    @Override
    public void onProgramFocus(int programPosition) {
        noActionAlert();
        // Program focus moves the week selection to the focused program's day.
        syncLeftWeekFromProgramPosition(programPosition);
        resetPanelAutoHideTimer();
    }

    /** 节目点击：必要时切台，再回看该节目（有回放片段时走回放）。 */
    @Override
    public void onProgramClick(int programPosition) {
        // Plays the clicked program: switches channel first when it belongs to another channel,
        // then plays its replay URLs, or time-shifts the live stream to its start when it has
        // none.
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
        // A switch is needed unless the clicked channel is the playing one under the same title.
        boolean needSwitchChannel = !(curSub != null && clickedSubId != null
                && clickedSubId.equals(curSub.getSub_id())
                && currentTitlePosition == titlePosition);
        if (needSwitchChannel) {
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

        if (surface_play == null) {
            return;
        }

        // The flat position gives the display day; toApiWeekIndex maps it back to API order for
        // currentWeekposition.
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

        if (programHasReplaySegments(p)) {
            if (needSwitchChannel) {
                prepareVodStateForCurrentSub();
                initChangeTimes();
            }
            enterLiveReplayPlayback(p);
        } else {
            // Time-shift for the same channel: target = player position − (now − start). At
            // position 3 600 000 ms with the program starting 1 800 000 ms ago, the target is 1
            // 800 000 ms.
            long lookBackTime = p.getStarttime() * 1000L;
            long seekBack;
            // On a new channel the stream starts through playAD and the target is now − start,
            // never below 0.
            if (needSwitchChannel) {
                prepareVodStateForCurrentSub();
                getCurrentSourceList(0, PAGE_SOURCE);
                releasePlayer();
                playAD(resolveCurrentPlayUrl(), false);
                initChangeTimes();
                seekBack = Math.max(0L, System.currentTimeMillis() - lookBackTime);
            } else {
                long seekTime = System.currentTimeMillis();
                long current = surface_play.getCurrentPositionWhenPlaying();
                seekBack = current - (seekTime - lookBackTime);
            }
            showLookBackBox(seekBack);
        }

        // Marks the clicked program for highlighting in the left program list.
        currentProgramId = p.getProgram_id();
        if (mProgramAdapter != null) {
            mProgramAdapter.setCurrentProgramid(currentProgramId);
        }
    }

    @Override
    public void onWeekFocus(int focusWeekPosition) {
        noActionAlert();
        isMoveRight = false;
        isMoveLeft = false;

        // Selecting a day only scrolls the program list to its first program; focus stays on the
        // week column.
        this.focusWeekPosition = focusWeekPosition;
        if (mWeekAdapter != null) {
            mWeekAdapter.setSelectedWeekPosition(focusWeekPosition);
        }
        scrollLeftProgramToDay(focusWeekPosition, false);
        resetPanelAutoHideTimer();
    }

    @Override
    public void onWeekBottomFocus(int focusWeekBottomPosition) {
        noActionAlert();
        // A negative position from the adapter is ignored apart from restarting the panel hide.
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
        // With the panel closed, a click acts like Enter and opens the channel menu.
        if (bottom_lookback_have.getVisibility() != View.VISIBLE) {
            onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            return;
        }
        releaseTimer();
        isBuffering = false;

        TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram program =
                LiveProgramFlatHelper.getProgram(bottomFlat, programPosition);
        if (program == null || surface_play == null) {
            return;
        }

        if (programHasReplaySegments(program)) {
            enterLiveReplayPlayback(program);
        } else {
            // Same time-shift math as the left menu: target = player position − (now − start).
            long currentTimeMillis = System.currentTimeMillis();
            long starttime = program.getStarttime() * 1000L;
            long seekDurationToCurrent = (currentTimeMillis - starttime);
            long currentPositionWhenPlaying = surface_play.getCurrentPositionWhenPlaying();
            showLookBackBox(currentPositionWhenPlaying - seekDurationToCurrent);
        }

        // bottomFlat follows API order, so the day index is stored as currentWeekposition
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
        // The panel closes after a click, and the seekbar is shown again for the time-shift.
        bottom_lookback_have.setVisibility(View.GONE);
        bottom_lookback_no.setVisibility(View.GONE);
        applyLiveReplaySeekbarUi();
        syncProgramAdapterReplayHighlight();
    }

    /** 显示「暂无回看」面板，隐藏菜单并启动自动隐藏计时。 */
    private void showLookBackNoPanel() {
        // Makes the "no look-back" panel the only visible panel and starts its 5 s hide.
        bottom_lookback_have.setVisibility(View.GONE);
        bottom_lookback_no.setVisibility(View.VISIBLE);
        tv_live_menu.setVisibility(View.GONE);
        tv_live_menu_box.setVisibility(View.GONE);
        startPanelAutoHideTimer();
    }

    /** 拉取当前频道节目单供底部回看；频道无效时显示「暂无回看」面板。 */
    private void loadLiveReplayProgramList() {
        if (mTVList == null || currentTitlePosition < 0 || currentTitlePosition >= mTVList.size()) {
            showLookBackNoPanel();
            return;
        }
        List<TvLiveNewBean.DataBean.SubBean> subBeans = mTVList.get(currentTitlePosition).getSub();
        if (subBeans == null || currentPosition < 0 || currentPosition >= subBeans.size()) {
            showLookBackNoPanel();
            return;
        }
        // Requests this channel's replay program list; the reply opens the bottom panel or the "no
        // look-back" panel.
        requestLiveReplayProgramList(subBeans.get(currentPosition), true);
    }

    /**
     * 非点播频道：若节目单缺失、无可用日期或无回看片段，则重新请求节目单。
     */
    private void ensureLiveReplayProgramListForLeftMenu(TvLiveNewBean.DataBean.SubBean subBean) {
        if (subBean == null || isCurrentSubVod()) {
            return;
        }
        List<TvLiveNewBean.DataBean.SubBean.ProgramList> programList = subBean.getProgramlist();
        // No request is sent when a day with programs exists and at least one program has a replay
        // URL.
        if (programList != null && !programList.isEmpty()
                && resolveProgramListDayIndex(programList) >= 0
                && programListHasReplaySegments(programList)) {
            return;
        }
        requestLiveReplayProgramList(subBean, false);
    }

    /**
     * Picks the day to show: during replay the stored day or the replay program's date, then
     * today, then the first day with programs; each step skips days without programs, and -1 means
     * none has any.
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

    /**
     * Programs of one day in API order, or null for a bad index or missing day.
     */
    private List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> getProgramsForDayIndex(
            List<TvLiveNewBean.DataBean.SubBean.ProgramList> programList, int dayIndex) {
        if (programList == null || dayIndex < 0 || dayIndex >= programList.size()) {
            return null;
        }
        TvLiveNewBean.DataBean.SubBean.ProgramList item = programList.get(dayIndex);
        return item != null ? item.getProgram() : null;
    }

    /**
     * Creates the adapter on first use, refreshes it later, and reapplies the replay highlight
     * after the data changes.
     */
    private void bindLeftProgramAdapter(List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> programs) {
        if (mProgramAdapter == null) {
            mProgramAdapter = new ProgramAdapter(this, this);
            mProgramAdapter.setData(programs);
            tv_live_recycler_view_current_program.setAdapter(mProgramAdapter);
        } else {
            mProgramAdapter.setData(programs);
            mProgramAdapter.refresh();
        }
        syncProgramAdapterReplayHighlight();
    }

    /**
     * Reverses the channel's days for the left week column and flattens all their programs into
     * one list, so the program column scrolls across days; with applyTodayFocus the day chosen by
     * resolveProgramListDayIndex is converted to display order.
     */
    private void bindLeftWeekAndFlatPrograms(TvLiveNewBean.DataBean.SubBean subBean, boolean applyTodayFocus) {
        List<TvLiveNewBean.DataBean.SubBean.ProgramList> apiWeek = subBean != null ? subBean.getProgramlist() : null;
        leftWeekDisplayList = LiveProgramFlatHelper.reverseWeekCopy(apiWeek);
        leftFlat = LiveProgramFlatHelper.buildFlat(leftWeekDisplayList);

        if (applyTodayFocus) {
            int todayApi = resolveProgramListDayIndex(apiWeek);
            int displayWeek = LiveProgramFlatHelper.toDisplayWeekIndex(
                    apiWeek != null ? apiWeek.size() : 0, todayApi);
            // When no day maps, the first displayed day is selected.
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
        mWeekAdapter.setSelectedWeekPosition(focusWeekPosition);
        syncWeekAdapterReplayHighlight();
        // Forces a redraw so the selected and playing day marks show.
        mWeekAdapter.notifyDataSetChanged();

        List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> todayPrograms =
                leftFlat != null ? leftFlat.programs : null;
        bindLeftProgramAdapter(todayPrograms);

        // Focus is placed only when the program column is visible; otherwise the list is just
        // scrolled to the selected day's first program.
        int focusPos = resolveLeftDefaultProgramFocus();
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
        // Ignored during the 350 ms after a programmatic scroll.
        if (suppressProgramWeekSync) {
            return;
        }
        int weekIndex = LiveProgramFlatHelper.findDayIndex(leftFlat, programPosition);
        // Moving focus into another day's programs moves the week selection and scrolls the week
        // list to it.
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
        // A position outside bottomFlat changes nothing.
        int weekIndex = LiveProgramFlatHelper.findDayIndex(bottomFlat, programPosition);
        if (weekIndex < 0) {
            return;
        }
        if (weekIndex != focusWeekBottomPosition) {
            focusWeekBottomPosition = weekIndex;
        }
        if (mWeekBottomAdapter != null) {
            mWeekBottomAdapter.changeFocusPosition(weekIndex);
        }
        if (tv_live_recycler_bottom_week != null && bottom_lookback_have.getVisibility() == View.VISIBLE) {
            tv_live_recycler_bottom_week.smoothScrollToPosition(weekIndex);
        }
    }

    /**
     * Scrolls or focuses the day's first program; week syncing is paused for 350 ms so the
     * scroll's own focus callbacks cannot move the week back.
     */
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
        tv_live_recycler_view_current_program.postDelayed(
                () -> suppressProgramWeekSync = false, 350);
    }

    private void scrollBottomProgramToDay(int dayIndex, boolean toFirstProgram) {
        // bottomFlat is rebuilt from the playing channel first, so the day lookup uses current
        // data.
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
            // Without the list there is no scroll to wait for, so syncing is turned back on at
            // once.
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
        // Puts the item at the top edge; a non-linear layout manager only scrolls it into view.
        RecyclerView.LayoutManager layoutManager = tv_live_recycler_view_current_program.getLayoutManager();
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
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
        llm.scrollToPositionWithOffset(programPosition, 0);
        // Posted because the row only exists after the scroll's layout pass; the inner program_box
        // is focused first, the whole row if that fails.
        tv_live_recycler_bottom_program.post(() -> {
            View itemView = llm.findViewByPosition(programPosition);
            if (itemView == null) {
                return;
            }
            View programBox = itemView.findViewById(R.id.program_box);
            if (programBox != null && programBox.requestFocus()) {
                return;
            }
            itemView.requestFocus();
        });
    }

    /**
     * Scrolls the left week list to the day and focuses its week_box, or the row when the box
     * refuses focus.
     */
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
            View weekBox = itemView.findViewById(R.id.week_box);
            if (weekBox != null && weekBox.requestFocus()) {
                return;
            }
            itemView.requestFocus();
        });
    }

    /**
     * Rebuilds bottomFlat from the playing channel's days in API order and binds or refreshes the
     * bottom program adapter with it.
     */
    private void ensureBottomFlatBound() {
        if (mTVList == null || currentTitlePosition < 0 || currentTitlePosition >= mTVList.size()) {
            return;
        }
        List<TvLiveNewBean.DataBean.SubBean> subBeans = mTVList.get(currentTitlePosition).getSub();
        if (subBeans == null || currentPosition < 0 || currentPosition >= subBeans.size()) {
            return;
        }
        bottomFlat = LiveProgramFlatHelper.buildFlat(subBeans.get(currentPosition).getProgramlist());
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

    /**
     * Updates the left program highlight; notifyDataSetChanged rebuilds the rows and loses focus,
     * so the focused position is read first and restored after the posted refresh.
     */
    private void syncProgramAdapterReplayHighlight() {
        if (mProgramAdapter == null) {
            return;
        }
        mProgramAdapter.setHighlightPlayingReplay(liveReplayFromProgram);
        if (liveReplayFromProgram) {
            mProgramAdapter.setPlayingProgramId(currentProgramId);
        } else {
            // Outside replay nothing is marked as playing or current.
            mProgramAdapter.setPlayingProgramId(-1);
            mProgramAdapter.setCurrentProgramid(-1);
        }
        if (tv_live_recycler_view_current_program == null) {
            mProgramAdapter.notifyDataSetChanged();
            return;
        }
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
        // Returns -1 when the program column is hidden or nothing inside has focus.
        if (tv_live_recycler_view_current_program == null
                || tv_live_recycler_view_current_program.getVisibility() != View.VISIBLE) {
            return -1;
        }
        RecyclerView rv = tv_live_recycler_view_current_program;
        View focusedChild = rv.getFocusedChild();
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
        // Walks up from the focused view to the RecyclerView's direct child, whose adapter
        // position is the answer.
        while (v.getParent() instanceof View && v.getParent() != rv) {
            v = (View) v.getParent();
        }
        if (v.getParent() != rv) {
            return -1;
        }
        int pos = rv.getChildAdapterPosition(v);
        return pos != RecyclerView.NO_POSITION ? pos : -1;
    }

    /**
     * Up from a bottom program goes to the selected day tab in the bottom week list.
     */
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

    /**
     * Only acts while the bottom panel is open; it scrolls the tab to the start and focuses its
     * week_box, or the row when the box refuses focus.
     */
    private void focusBottomWeekTab(int weekPosition) {
        if (tv_live_recycler_bottom_week == null || weekPosition < 0) {
            return;
        }
        if (bottom_lookback_have.getVisibility() != View.VISIBLE) {
            return;
        }
        RecyclerView.LayoutManager lm = tv_live_recycler_bottom_week.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        llm.scrollToPositionWithOffset(weekPosition, 0);
        tv_live_recycler_bottom_week.post(() -> {
            View itemView = llm.findViewByPosition(weekPosition);
            if (itemView == null) {
                return;
            }
            View weekBox = itemView.findViewById(R.id.week_box);
            if (weekBox == null || !weekBox.requestFocus()) {
                itemView.requestFocus();
            }
        });
    }

    /**
     * 回到左侧列表
     */
    private void restoreLeftProgramListFocus(int programPosition) {
        // Does nothing while the program column is hidden, since focus could not move there.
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
            View programBox = itemView.findViewById(R.id.program_box);
            if (programBox == null || !programBox.requestFocus()) {
                itemView.requestFocus();
            }
        });
    }

    /**
     * The bottom list marks the replaying program only during program replay.
     */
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

    /**
     * The left week list is reversed, so the playing day is converted to display order with
     * toDisplayWeekIndex before it is marked.
     */
    private void syncWeekAdapterReplayHighlight() {
        if (mWeekAdapter == null) {
            return;
        }
        mWeekAdapter.setHighlightPlayingReplay(liveReplayFromProgram);
        int listSize = leftWeekDisplayList != null ? leftWeekDisplayList.size() : 0;
        int displayIdx = LiveProgramFlatHelper.toDisplayWeekIndex(listSize, currentWeekposition);
        mWeekAdapter.setPlayingWeekPosition(displayIdx);
        mWeekAdapter.notifyDataSetChanged();
    }

    /**
     * The bottom week list keeps API order, so currentWeekposition is used unchanged.
     */
    private void syncWeekBottomAdapterReplayHighlight() {
        if (mWeekBottomAdapter == null) {
            return;
        }
        mWeekBottomAdapter.setHighlightPlayingReplay(liveReplayFromProgram);
        mWeekBottomAdapter.setPlayingWeekPosition(currentWeekposition);
        mWeekBottomAdapter.notifyDataSetChanged();
    }

    /**
     * Channel focused in the left menu, or null when either index no longer fits the list.
     */
    private TvLiveNewBean.DataBean.SubBean getLeftMenuFocusSub() {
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

    /**
     * Rebinds the left week and program columns for sub; with null it clears them.
     */
    private void refreshLeftProgramListForSub(TvLiveNewBean.DataBean.SubBean sub) {
        if (sub == null) {
            leftWeekDisplayList = null;
            leftFlat = null;
            bindLeftProgramAdapter(null);
            return;
        }
        // During replay the playing day is first set from the replay program's date.
        if (liveReplayFromProgram && liveReplayCurrentProgram != null) {
            updateCurrentWeekPositionForProgram(liveReplayCurrentProgram);
        }
        int resolvedDay = resolveProgramListDayIndex(sub.getProgramlist());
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
            // Identity check: only when sub is the channel focused in the menu does its resolved
            // day become the playing day.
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
        // The group id comes from the group that holds this exact sub object.
        int vid = resolveVideoIdForSub(sub);
        int sid;
        try {
            // A non-numeric channel id cannot be requested; the bottom panel then shows "no
            // look-back".
            sid = Integer.parseInt(sub.getSub_id());
        } catch (Exception e) {
            if (showBottomPanel) {
                showLookBackNoPanel();
            }
            return;
        }
        if (vid <= 0 || sid <= 0) {
            if (showBottomPanel) {
                showLookBackNoPanel();
            }
            return;
        }
        RequestManager.getInstance().getTVLiveReplayProgramRequest(new Callback<TvLiveReplayProgramBean>() {
            @Override
            public void onResponse(Call<TvLiveReplayProgramBean> call, Response<TvLiveReplayProgramBean> response) {
                // Replies after the activity starts finishing are ignored.
                if (isFinishing()) {
                    return;
                }
                TvLiveReplayProgramBean body = response.body();
                List<TvLiveNewBean.DataBean.SubBean.ProgramList> list =
                        (body != null && body.getData() != null) ? body.getData().getProgramlist() : null;
                // An answer without data keeps the sub's program list, as a failure does.
                if (list != null) {
                    sub.setProgramlist(list);
                }
                // Opens the bottom panel with the new days, or "no look-back" when there are none.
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
                    // The open left menu is refreshed only when it still shows this channel.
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

    /**
     * Finds the group holding sub by identity and parses its id; it falls back to the playing
     * group, and a non-numeric id gives 0.
     */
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
                if (s == sub) {
                    try {
                        return Integer.parseInt(dataBean.getId());
                    } catch (Exception e) {
                        return 0;
                    }
                }
            }
        }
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
        // Segments without a playback URL are skipped; unknown durations are kept as 0 so the two
        // lists stay aligned.
        if (program.getSegments() != null) {
            for (TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram.LiveProgramSegment seg : program.getSegments()) {
                if (seg == null || TextUtils.isEmpty(seg.getPlayback_url())) {
                    continue;
                }
                urls.add(seg.getPlayback_url());
                durSec.add(seg.getDuration() > 0 ? seg.getDuration() : 0);
            }
        }
        // A program without usable segments falls back to its single playback URL.
        if (urls.isEmpty() && !TextUtils.isEmpty(program.getPlayback_url())) {
            urls.add(program.getPlayback_url());
            durSec.add(program.getDuration() > 0 ? program.getDuration() : 0);
        }
        // With no URL at all the call changes nothing, leaving the current stream playing.
        if (urls.isEmpty()) {
            return;
        }
        hideLiveEmptyCover();
        // Stops the previous replay, with the flag set that swallows its next error or completion
        // event, before the new queue is stored.
        stopCurrentLiveReplayForSwitch();
        liveReplayCurrentProgram = program;
        currentProgramId = program.getProgram_id();
        liveReplaySegmentUrls = urls;
        liveReplaySegmentDurationsSec = durSec;
        liveReplaySegmentIndex = 0;
        liveReplayPlayedBeforeMs = 0;
        // Total length: the program duration, or the sum of segment durations; segments of 1800 s
        // and 1200 s give 3000 s.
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
        liveReplayFromProgram = true;
        isLookBack = true;
        updateCurrentWeekPositionForProgram(program);
        // Starts the first segment from its beginning, then updates every program and week
        // highlight.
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
        // Leaves currentWeekposition unchanged when no day of the playing channel matches the
        // program's start date.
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
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String target = sdf.format(new Date(program.getStarttime() * 1000L));
        for (int i = 0; i < weeks.size(); i++) {
            TvLiveNewBean.DataBean.SubBean.ProgramList w = weeks.get(i);
            if (w != null && target.equals(w.getDate())) {
                currentWeekposition = i;
                return;
            }
        }
    }

    /**
     * True when any segment or the program itself has a non-empty playback URL.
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
     * True when any program on any day can be replayed.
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
        // Set before the release so the next error or completion event from the old stream is
        // ignored once.
        suppressReplayAutoComplete = true;
        releaseLookBackTimer();
        // The player is released only when a replay or time-shift was running.
        if (liveReplayFromProgram || isLookBack) {
            releasePlayer();
        }
        liveReplayFromProgram = false;
        isLookBack = false;
        clearLiveReplayQueue();
    }

    // 当前频道所有可回看节目，按开始时间和节目 id 排序
    private List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> flattenReplayPrograms() {
        List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> out = new ArrayList<>();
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
                if (programHasReplaySegments(lp)) {
                    out.add(lp);
                }
            }
        }
        // Orders by start time, then program id; programs starting at 1000 with ids 7 and 5 come
        // out as 5, then 7.
        Collections.sort(out, new Comparator<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram>() {
            @Override
            public int compare(TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram a,
                               TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram b) {
                if (a.getStarttime() != b.getStarttime()) {
                    return Integer.compare(a.getStarttime(), b.getStarttime());
                }
                return Integer.compare(a.getProgram_id(), b.getProgram_id());
            }
        });
        return out;
    }

    /**
     * Finds cur by program id in the sorted replayable list and returns the one after it, or null
     * when cur is last or missing.
     */
    private TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram findNextReplayProgram(TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram cur) {
        if (cur == null) {
            return null;
        }
        List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> list = flattenReplayPrograms();
        int idx = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProgram_id() == cur.getProgram_id()) {
                idx = i;
                break;
            }
        }
        if (idx >= 0 && idx + 1 < list.size()) {
            return list.get(idx + 1);
        }
        return null;
    }

    /** 节目完播：有下一场则播放下一场录像，否则切回直播 */
    private void playNextLiveReplayProgram() {
        // With no next program the live stream resumes.
        TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram next = findNextReplayProgram(liveReplayCurrentProgram);
        if (next != null) {
            enterLiveReplayPlayback(next);
        } else {
            resumeLiveFromReplay();
        }
    }

    /** 退出录像回看，返回直播 */
    private void resumeLiveFromReplay() {
        // Replay flags are cleared before play is called, so play sees isLookBack false and
        // restores the configured player manager.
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
        getCurrentSourceList(currentSourcePosition, PAGE_SOURCE);
        bottomTVBoxShow();
        markChannelTuneStarted(currentTitlePosition, currentPosition);
        // Resolves the live URL for the current source; an empty result shows the cover instead.
        play(resolvePlayUrl(resolveCurrentPlayUrl()));
        if (!isCurrentLiveEmptyResource()) {
            showRun();
        }
    }

    /** 当前是否处于节目录像续播中 */
    private boolean isLiveRecordedReplayActive() {
        return liveReplayFromProgram && isLookBack;
    }

    private void applyLiveReplaySeekbarUi() {
        if (lookback_seekbar_box == null || bottom_lookback_have == null) {
            return;
        }
        // 录像续播或底部回看面板可见时隐藏回看进度条，并给底部面板补底边距
        boolean bottomPanelVisible = bottom_lookback_have.getVisibility() == View.VISIBLE;
        // During program replay or while the bottom panel is open the seekbar is hidden and cannot
        // take focus.
        boolean forceHide = liveReplayFromProgram || bottomPanelVisible;
        lookback_seekbar_box.setVisibility(forceHide ? View.GONE : View.VISIBLE);
        lookback_seekbar_box.setFocusable(!forceHide);
        lookback_seekbar_box.setFocusableInTouchMode(!forceHide);
        // 40 dp of extra bottom padding in pixels: density 2.0 gives 80.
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
        // Ends a replay after its last segment: the loading UI stops and a finished message with
        // the program name shows until back closes it.
        isBuffering = false;
        cancelLiveReplayFailTip();
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        hideRun();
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

    /**
     * Shows the source failure toast and hides the loading UI; the replay stays selected.
     */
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
        cancelLiveReplayFailTip();
        if (replayFailHandler == null) {
            replayFailHandler = new Handler(Looper.getMainLooper());
        }
        replayFailRunnable = new Runnable() {
            @Override
            public void run() {
                // The tip is skipped when the replay ended or the player already reached PLAYING.
                if (!isLiveRecordedReplayActive() || surface_play == null) {
                    return;
                }
                int state = surface_play.getCurrentState();
                if (state != GSYVideoView.CURRENT_STATE_PLAYING) {
                    onLiveReplayPlayFailed();
                }
            }
        };
        replayFailHandler.postDelayed(replayFailRunnable, 10000L);
    }

    private void cancelLiveReplayFailTip() {
        if (replayFailHandler != null && replayFailRunnable != null) {
            replayFailHandler.removeCallbacks(replayFailRunnable);
        }
    }

    /**
     * Plays one replay segment: both branches release the player, set the start seek, play the
     * URL, show the replay badge and arm the 10 s failure check; the first branch also switches to
     * EXO beforehand.
     */
    private void startLiveReplaySegment(int segIndex, long seekInSegMs) {
        if (!hasLiveReplaySegments() || segIndex < 0 || segIndex >= liveReplaySegmentUrls.size()) {
            return;
        }
        liveReplaySegmentIndex = segIndex;
        String url = liveReplaySegmentUrls.get(segIndex);

        // Timed source switching does not apply to replays.
        releaseTimer();
        isBuffering = false;

        if (!(PlayerFactory.getPlayManager() instanceof Exo2PlayerManager)) {
            releasePlayer();
            PlayerFactory.setPlayManager(Exo2PlayerManager.class);
            GSYVideoType.setRenderType(GSYVideoType.SUFRACE);
            surface_play.setSeekOnStart(seekInSegMs);
            play(url);
            // The start seek was given to setSeekOnStart, so no seek is left for the PLAYING
            // state.
            pendingSeekMs = 0L;

            // 显示回看角标
            title_lookback_box.setVisibility(View.VISIBLE);
            releaseLookBackTimer();
            applyLiveReplaySeekbarUi();
            scheduleLiveReplayFailTip();
        } else {
            releasePlayer();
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

    /**
     * Adds the finished segment's duration (or the player duration when unknown) to the played
     * total, then plays the next segment or ends the replay; after segments of 1800 s and 1200 s
     * the total is 3 000 000 ms.
     */
    private void playNextLiveReplaySegment() {
        if (!hasLiveReplaySegments()) {
            return;
        }
        // 累加当前 segment 的时长
        if (liveReplaySegmentIndex >= 0 && liveReplaySegmentDurationsSec != null
                && liveReplaySegmentIndex < liveReplaySegmentDurationsSec.size()) {
            Integer dur = liveReplaySegmentDurationsSec.get(liveReplaySegmentIndex);
            if (dur != null && dur > 0) {
                liveReplayPlayedBeforeMs += dur * 1000L;
            } else if (surface_play != null && surface_play.getDuration() > 0) {
                // fallback：用当前 segment duration 兜底
                liveReplayPlayedBeforeMs += surface_play.getDuration();
            }
        }

        int next = liveReplaySegmentIndex + 1;
        if (next >= liveReplaySegmentUrls.size()) {
            finishLiveReplayProgram();
            return;
        }
        startLiveReplaySegment(next, 0L);
    }

    /**
     * Binds the playing channel's days and programs in API order to the bottom panel and scrolls
     * to the replaying program or the selected day's first program.
     */
    private void bottomLookBackShow() {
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
        if (liveReplayFromProgram && currentProgramId > 0) {
            jumpPos = LiveProgramFlatHelper.findProgramPositionById(bottomFlat, currentProgramId);
        }
        if (jumpPos < 0) {
            jumpPos = LiveProgramFlatHelper.findDayFirstProgram(bottomFlat, focusWeekBottomPosition);
        }
        if (jumpPos >= 0) {
            scrollBottomProgramToOffset(jumpPos);
        }

        // The panel with programs shows when the channel has any days, otherwise the "no
        // look-back" panel.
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

    /**
     * currentTime is a target position in ms in the playing stream; look-back applies when the
     * duration is unknown or the target is before the end, and a target at or past the end returns
     * to live.
     */
    private void showLookBackBox(long currentTime) {
        if (surface_play.getDuration() <= 0) {
            isLookBack = true;
        } else if (currentTime < surface_play.getDuration()) {
            isLookBack = true;
        } else {
            isLookBack = false;
        }

        if (isLookBack) {
            // Switching to EXO needs a fresh play of currentUrl with the seek given at start;
            // pendingSeekMs 1 marks that no second seek is needed on PLAYING.
            if (!(PlayerFactory.getPlayManager() instanceof Exo2PlayerManager)) {
                releasePlayer();
                PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                surface_play.setSeekOnStart(currentTime);
                play(currentUrl);
                pendingSeekMs = 1;
                title_lookback_box.setVisibility(View.VISIBLE);
            } else {
                // Already on EXO: seek in place and start the once-a-second progress update.
                surface_play.seekTo(currentTime);
                title_lookback_box.setVisibility(View.VISIBLE);

                releaseLookBackTimer();
                startLookBackTimer();
            }
        } else {
            resumeLiveFromReplay();
        }
    }

    /**
     * Once a second, works out the wall-clock time of the frame on screen and updates the playing
     * day, the program covering it and the seekbar percentage.
     */
    private void startLookBackTimer() {
        try {

            if (lookback_timer == null) {
                lookback_timer = new Timer();
            }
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

                                // Frame time = now − (duration − position): duration 7 200 000 and
                                // position 5 400 000 give now − 1 800 000 ms.
                                long currentTimeLong = System.currentTimeMillis() - (surface_play.getDuration() - surface_play.getCurrentPositionWhenPlaying());
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                formatter.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                                String currentDate = formatter.format(new Date(currentTimeLong));
                                // 更新一周节目单日程
                                if (mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist() != null && mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist().size() > 0) {
                                    List<TvLiveNewBean.DataBean.SubBean.ProgramList> programlist = mTVList.get(currentTitlePosition).getSub().get(currentPosition).getProgramlist();
                                    for (int i = 0; i < programlist.size(); i++) {
                                        TvLiveNewBean.DataBean.SubBean.ProgramList day = programlist.get(i);
                                        if (day.getDate().equals(currentDate)) {
                                            currentWeekposition = i;
                                            // 找到当天，然后更新当前节目和对应进度条
                                            List<TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram> liveProgramList = day.getProgram();
                                            if (liveProgramList != null && liveProgramList.size() > 0) {
                                                for (int j = 0; j < liveProgramList.size(); j++) {
                                                    TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram program = liveProgramList.get(j);
                                                    int frameTimeSec = (int) (currentTimeLong / 1000);
                                                    if (program.getStarttime() <= frameTimeSec && frameTimeSec <= program.getEndtime()) {
                                                        currentProgramId = program.getProgram_id();
                                                        // Percent through the program: a program from 1000
                                                        // to 4600 s with the frame at 2800 s gives 1800 ×
                                                        // 100 / 3600 = 50.
                                                        int percent = (frameTimeSec - program.getStarttime()) * 100 / (program.getEndtime() - program.getStarttime());
                                                        play_seekbar.setProgress(percent);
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
            lookback_timer.schedule(mLookBackTask, 0, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseLookBackTimer() {

        if (lookback_timer != null) {
            lookback_timer.cancel();
            lookback_timer = null;
        }

        if (mLookBackTask != null) {
            mLookBackTask.cancel();
            mLookBackTask = null;
        }
    }

    /**
     * Any user input resumes a paused player, hiding the idle message, and restarts the idle
     * counter from zero.
     */
    public void noActionAlert() {
        if (surface_play != null && surface_play.getCurrentState() != GSYVideoView.CURRENT_STATE_PLAYING) {
            surface_play.onVideoResume(false);
            live_bottom_alert_text.setVisibility(View.GONE);
        }
        releaseTimerHour();
        startTimerHour();
    }

    /**
     * Applies the idle pause only while the real stream is playing: all panels close, the player
     * pauses and the idle message shows; any key resumes through noActionAlert.
     */
    private void tryApplyNoActionPause() {
        if (!noActionPausePending || isPlayAd || surface_play == null) {
            return;
        }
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

    /**
     * Counts seconds; once mHourCost × 1000 reaches LIVE_NO_ACTION_HOUR the pause is marked
     * pending and tried every tick until the stream is playing.
     */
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
            timerHour = null;
        }
        if (mTimerTaskHour != null) {
            mTimerTaskHour.cancel();
            mTimerTaskHour = null;
        }
    }

    /**
     * Uses the channel found by its id in its real group, so a favorites copy reports the same
     * play kind.
     */
    private boolean isCurrentSubVod() {
        TvLiveNewBean.DataBean.SubBean subBean = getCanonicalSubBean();
        return subBean != null && "vod".equals(subBean.getPlay_kind());
    }

    private TvLiveNewBean.DataBean.SubBean getCurrentSubBean() {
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
        if (current == null || TextUtils.isEmpty(current.getSub_id())) {
            return current;
        }
        TvLiveNewBean.DataBean.SubBean full = findFullSubBeanByChapterId(current.getSub_id());
        return full != null ? full : current;
    }

    /**
     * Moves to the stored group and channel when the channel is still present and playable; the
     * favorites group and the test_ijk_vod id never match.
     */
    private boolean applyLiveHistoryPosition(String videoId, String chapterId) {
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(chapterId)
                || mTVList == null || FAVORITE_VIDEO_ID.equals(videoId) || "test_ijk_vod".equals(videoId)) {
            return false;
        }
        for (int i = 0; i < mTVList.size(); i++) {
            TvLiveNewBean.DataBean dataBean = mTVList.get(i);
            if (dataBean == null || dataBean.getId() == null || !videoId.equals(dataBean.getId())
                    || FAVORITE_VIDEO_ID.equals(dataBean.getId())) {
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
                    currentSourcePosition = 0;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Used when only a group id was stored: a VOD group with no channels takes position 0,
     * otherwise the first channel carrying resume data, or else the first playable one.
     */
    private boolean applyLiveHistoryParentOnly(String videoId) {
        if (TextUtils.isEmpty(videoId) || mTVList == null || FAVORITE_VIDEO_ID.equals(videoId)
                || "test_ijk_vod".equals(videoId)) {
            return false;
        }
        for (int i = 0; i < mTVList.size(); i++) {
            TvLiveNewBean.DataBean dataBean = mTVList.get(i);
            if (dataBean == null || dataBean.getId() == null || !videoId.equals(dataBean.getId())
                    || FAVORITE_VIDEO_ID.equals(dataBean.getId())) {
                continue;
            }
            List<TvLiveNewBean.DataBean.SubBean> subList = dataBean.getSub();
            if (subList == null || subList.isEmpty()) {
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

    /**
     * First playable channel index, or -1 when none.
     */
    private int findFirstPlayableSubPos(List<TvLiveNewBean.DataBean.SubBean> subList) {
        for (int j = 0; j < subList.size(); j++) {
            if (isSubPlayable(subList.get(j))) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Falls back to the first non-favorites group that can play: a VOD group with no channels at
     * position 0, or its first playable channel; when none is found all positions stay 0.
     */
    private void resetToDefaultChannel() {
        currentTitlePosition = 0;
        currentPosition = 0;
        currentSourcePosition = 0;
        playTitlePosition = 0;
        if (mTVList == null || mTVList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mTVList.size(); i++) {
            TvLiveNewBean.DataBean dataBean = mTVList.get(i);
            if (dataBean == null || FAVORITE_VIDEO_ID.equals(dataBean.getId()) || dataBean.getSub() == null) {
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

    /**
     * A VOD group whose channel still needs column play is left alone, since that channel gets its
     * playlist later.
     */
    private void ensureValidPlayPosition() {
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
        // Same rule as isSubPlayable, applied to the channel found in its real group.
        boolean canPlay = ("vod".equals(current.getPlay_kind())
                && (current.getPlaylist() != null && !current.getPlaylist().isEmpty()
                || current.getColumn_id() > 0 || !TextUtils.isEmpty(current.getSub_id())))
                || (!"vod".equals(current.getPlay_kind()) && !TextUtils.isEmpty(current.getSub_id()));
        if (!canPlay) {
            resetToDefaultChannel();
        }
    }

    /**
     * Writes the playing channel to local history, with its real group id rather than the
     * favorites id; errors are ignored.
     */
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
            String historyVideoId = getVideoid(videoId, sub.getSub_id());
            ShareUitls.putLiveHistory(this, "live_history_video_id", historyVideoId);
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
        // Any VOD progress report and position tick is stopped first; saveEvent starts them again
        // after the play begins.
        stopVodProgressReport();
        TvLiveNewBean.DataBean.SubBean subBean = getCanonicalSubBean();
        // A live channel, or a VOD channel without a playlist, clears all VOD state.
        if (subBean == null || !"vod".equals(subBean.getPlay_kind())
                || subBean.getPlaylist() == null || subBean.getPlaylist().isEmpty()) {
            vodPlaylist = null;
            vodPlaylistIndex = 0;
            vodResumeWatchTimeSec = 0;
            pendingSeekMs = 0;
            vodCurrentPositionSec = 0;
            return;
        }

        vodPlaylist = subBean.getPlaylist();
        vodPlaylistIndex = subBean.getPlaylist_start_index();
        vodResumeWatchTimeSec = 0;
        pendingSeekMs = 0;
        if (!forceFirstEpisode) {
            if (subBean.getResume() != null) {
                vodPlaylistIndex = subBean.getResume().getPlaylist_start_index();
                vodResumeWatchTimeSec = subBean.getResume().getWatch_time();
                // watch_time is in seconds while pendingSeekMs is in milliseconds. For example, 125 s
                // gives 125000 ms, and vodCurrentPositionSec later becomes 125.
                pendingSeekMs = vodResumeWatchTimeSec * 1000L;
            }
            // A snapshot from this session overrides the server resume point.
            ChannelPlaySnapshot snapshot = getSessionSnapshot(currentTitlePosition, currentPosition);
            if (snapshot != null) {
                vodPlaylistIndex = snapshot.playlistStartIndex;
                vodResumeWatchTimeSec = snapshot.watchTimeSec;
                pendingSeekMs = vodResumeWatchTimeSec * 1000L;
            }
        }
        // An out-of-range index, such as 12 for a 10-item playlist, starts at item 0.
        if (vodPlaylistIndex < 0 || vodPlaylistIndex >= vodPlaylist.size()) {
            vodPlaylistIndex = 0;
        }
        // A pending seek of 125 000 ms sets the tracked position to 125 s.
        vodCurrentPositionSec = pendingSeekMs > 0 ? (int) (pendingSeekMs / 1000L) : 0;
        maybePrefetchNextVodVideo();
    }

    private String resolvePlayUrl(String defaultUrl) {
        // VOD plays the current playlist item's resource at currentSourcePosition, or its first
        // resource when the index does not fit; an empty URL falls back to defaultUrl.
        if (isCurrentSubVod() && vodPlaylist != null && !vodPlaylist.isEmpty()) {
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

    /**
     * URL of the current source from getCurrentPlayResourceList, clamped to source 0, passed
     * through the VOD override.
     */
    private String resolveCurrentPlayUrl() {
        List<TvLiveNewBean.DataBean.SubBean.ResourceList> resources = getCurrentPlayResourceList();
        if (resources == null || resources.isEmpty()) {
            return resolvePlayUrl("");
        }
        int position = currentSourcePosition;
        if (position < 0 || position >= resources.size()) {
            position = 0;
        }
        String url = resources.get(position).getResource_url();
        return resolvePlayUrl(url == null ? "" : url);
    }

    /**
     * Moves to the next source, wrapping to 0 (with 3 sources, source 2 goes to 0). It fails with
     * at most one source, or when force is set and errorChangeTimes has reached the source count.
     */
    private boolean autoSwitchToNextSource(boolean force) {
        int sourceCount = getCurrentPlayResourceCount();
        if (sourceCount <= 1) {
            return false;
        }
        if (force && errorChangeTimes >= sourceCount) {
            autoChangeShowToast();
            return false;
        }
        try {
            // VOD history is saved and the current position kept, so the new source resumes where
            // the old one stopped.
            if (isCurrentSubVod()) {
                flushVodHistoryIfStayed();
            }
            if (isCurrentSubVod()) {
                syncVodCurrentPositionFromPlayer();
                int playPositionMs = resolveVodPositionMs();
                if (playPositionMs > 0) {
                    vodResumeWatchTimeSec = playPositionMs / 1000;
                    pendingSeekMs = playPositionMs;
                }
            }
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
            String url = resolveCurrentPlayUrl();
            releasePlayer();
            // VOD plays 80 ms after the release through scheduleVodPlayAfterRelease; live plays at
            // once.
            if (isCurrentSubVod()) {
                scheduleVodPlayAfterRelease(() -> {
                    autoChangePlay(url);
                    bottomTVBoxShow();
                });
            } else {
                autoChangePlay(url);
                bottomTVBoxShow();
            }
            // The counter grows only after a successful switch: error switches count toward the
            // source limit, timed switches toward the deadline array.
            if (force) {
                errorChangeTimes++;
            } else {
                mChangeTimes++;
            }
            getCurrentSourceList(currentSourcePosition, PAGE_SOURCE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * VOD always plays on EXO with SURFACE rendering; live uses the saved player choice.
     */
    private void applyPlayerManagerForCurrentSub() {
        if (isCurrentSubVod()) {
            if (!(PlayerFactory.getPlayManager() instanceof Exo2PlayerManager)) {
                PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                GSYVideoType.setRenderType(GSYVideoType.SUFRACE);
            }
        } else {
            setDefaultPlayerManager();
        }
    }

    /**
     * The player page is hidden for VOD because VOD always uses EXO.
     */
    private void updatePlayerSwitchMenuVisibility() {
        if (tv_change_player != null) {
            tv_change_player.setVisibility(isCurrentSubVod() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Moves to the next playlist item, or to the next video of the column after the last item; the
     * finished episode's history is saved with no stay check.
     */
    private void playNextVodInPlaylist() {
        stopVodEndSkipTimer();
        stopVodPositionTick();
        if (vodPlaylist == null || vodPlaylist.isEmpty()) {
            prepareVodStateForCurrentSub();
        }
        if (vodPlaylist == null || vodPlaylist.isEmpty()) {
            String subId = getCanonicalSubBean() == null ? "null" : getCanonicalSubBean().getSub_id();
            logLive("点播下一集跳过: playlist 空 sub=" + subId);
            return;
        }
        // Saves before the index moves, so the finished episode's ids and position are sent.
        saveHistoryForChannel(currentTitlePosition, currentPosition, true, false);
        markChannelTuneStarted(currentTitlePosition, currentPosition);
        vodPlaylistIndex++;
        if (vodPlaylistIndex >= vodPlaylist.size()) {
            playNextVodVideoInColumn();
            return;
        }
        vodResumeWatchTimeSec = 0;
        pendingSeekMs = 0;
        vodCurrentPositionSec = 0;
        // Moving near the playlist end may start prefetching the column's next video.
        maybePrefetchNextVodVideo();
        progress.setVisibility(View.VISIBLE);
        showRun();
        play(resolveCurrentPlayUrl(), false);
    }

    private void saveTvLiveHistoryToServer(boolean forceVodSave) {
        // Uses playTitlePosition rather than currentTitlePosition. Exactly one of the two flags is
        // true: forceVodSave or checkStay.
        saveHistoryForChannel(playTitlePosition, currentPosition, forceVodSave, !forceVodSave);
    }

    /**
     * Flush for a channel switch: leavingPage false, so the stay check applies and the tune state
     * is cleared.
     */
    private void flushLeavingChannelHistory(int titlePosition, int subPosition) {
        flushLeavingChannelHistory(titlePosition, subPosition, false);
    }


    /**
     * Saves VOD history before a source switch when the channel has played for at least one
     * second, first updating the resume point from the player.
     */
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

    /**
     * Position in seconds after reading the player; the ms variant multiplies by 1000, so 95 s
     * gives 95 000.
     */
    private int resolveVodPositionSec() {
        syncVodCurrentPositionFromPlayer();
        return vodCurrentPositionSec;
    }

    private int resolveVodPositionMs() {
        return resolveVodPositionSec() * 1000;
    }

    /**
     * Only a positive player position overwrites the tracked value, so a released player reporting
     * 0 keeps the last known second.
     */
    private void syncVodCurrentPositionFromPlayer() {
        if (!isCurrentSubVod() || surface_play == null) {
            return;
        }
        int playerSec = (int) (surface_play.getCurrentPositionWhenPlaying() / 1000);
        if (playerSec > 0) {
            vodCurrentPositionSec = playerSec;
        }
    }

    /**
     * Reads the player position every second while a VOD plays; the end-skip check and history use
     * the tracked value.
     */
    private void startVodPositionTick() {
        stopVodPositionTick();
        if (!isCurrentSubVod()) {
            return;
        }
        vodPositionTickRunnable = new Runnable() {
            @Override
            public void run() {
                // The tick stops rescheduling itself during an ad, after leaving VOD, or once
                // finishing.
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

    /**
     * A pending resume seek wins; otherwise, when the chapter-pass setting is on, the episode's
     * begin_time in seconds is used, e.g. 90 gives 90 000 ms.
     */
    private long resolveVodStartSeekMs() {
        if (pendingSeekMs > 0) {
            return pendingSeekMs;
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

    /**
     * Sets the start seek for VOD only; 0 clears any seek left from a previous URL.
     */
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
        // The token captured here must still be current when the 80 ms delay ends; the handler
        // also removes the previous pending play.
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

    /**
     * Invalidates any pending VOD play even if it already left the handler queue.
     */
    private void cancelPendingVodPlay() {
        vodPlayToken++;
        if (pendingVodPlayRunnable != null) {
            vodPositionTickHandler.removeCallbacks(pendingVodPlayRunnable);
            pendingVodPlayRunnable = null;
        }
    }

    /**
     * Playing item, or null when the playlist is missing or the index out of range.
     */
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
        // Checks every second for the episode's end_time, when the chapter-pass setting is on and
        // the item has one, and then skips to the next episode.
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
                // While buffering, or before the duration is known, the check just waits another
                // second.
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
                // With end_time 1500 s on a 1600 s episode, the skip happens once the tracked
                // position reaches 1500 s.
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

    /**
     * checkStay is true for VOD always and for live only on a channel switch, so a live channel
     * left by closing the screen is saved without a stay check.
     */
    private void flushLeavingChannelHistory(int oldTitlePosition, int oldSubPosition, boolean leavingPage) {
        boolean checkStay = isSubVodAt(oldTitlePosition, oldSubPosition) || !leavingPage;
        cacheVodSessionOnLeave(oldTitlePosition, oldSubPosition, checkStay);
        saveHistoryForChannel(oldTitlePosition, oldSubPosition, true, checkStay);
        // On a switch the tune state is cleared so the next channel starts its own stay clock; on
        // leaving the page it is kept.
        if (!leavingPage) {
            tunedTitlePosition = -1;
            tunedSubPosition = -1;
            channelPlaySinceMs = 0;
        }
    }

    /**
     * Stores a session snapshot of the playing VOD channel's index and position so returning in
     * this session resumes there; it needs a positive position and, when requireStay is set, one
     * second of play.
     */
    private void cacheVodSessionOnLeave(int titlePosition, int subPosition, boolean requireStay) {
        if (!isSubVodAt(titlePosition, subPosition)) {
            return;
        }
        if (requireStay && !stayedLongEnoughOnTunedChannel(titlePosition, subPosition)) {
            return;
        }
        // Only the playing channel has live player data to snapshot.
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

    /**
     * Marks the channel being tuned; the stay clock starts only when playback reaches PLAYING.
     */
    private void markChannelTuneStarted(int titlePosition, int subPosition) {
        tunedTitlePosition = titlePosition;
        tunedSubPosition = subPosition;
        channelPlaySinceMs = 0;
    }

    /**
     * Ignored when no channel is marked as tuned.
     */
    private void markChannelPlayStarted() {
        if (tunedTitlePosition < 0 || tunedSubPosition < 0) {
            return;
        }
        channelPlaySinceMs = System.currentTimeMillis();
    }

    /**
     * True only for the tuned channel after one second of play: PLAYING at t and leaving at t +
     * 800 ms gives false, at t + 1200 ms true.
     */
    private boolean stayedLongEnoughOnTunedChannel(int titlePosition, int subPosition) {
        if (titlePosition != tunedTitlePosition || subPosition != tunedSubPosition) {
            return false;
        }
        if (channelPlaySinceMs <= 0) {
            return false;
        }
        return System.currentTimeMillis() - channelPlaySinceMs >= 1000;
    }

    /**
     * Checks the play kind of the channel found in its real group, so favorites copies report
     * correctly.
     */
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

    /**
     * Session key for a position, or "" when the channel or its id is missing; an empty key is
     * never stored.
     */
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

    /**
     * Id of the first non-favorites group holding a channel with this id, or "".
     */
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

    /**
     * Stores a snapshot under the channel's session key; an empty key or a watch time of zero or
     * less stores nothing.
     */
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
        // Positions are checked and a channel without an id is skipped before any timing rules
        // apply.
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
        // Repeated VOD saves within 15 s are dropped unless forced.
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
        // A group id that is not a number cannot be sent, so nothing is saved.
        try {
            groupIdNumber = Integer.parseInt(groupId);
        } catch (Exception ignored) {
            return;
        }
        // 分组 999 不保存历史
        if (FAVORITE_VIDEO_ID.equals(String.valueOf(groupIdNumber))) {
            return;
        }

        // For the playing VOD channel the ids and position come from the player; for another
        // channel from its session snapshot, or else the server resume data.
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
            // A larger watch time from the snapshot or the server resume wins when it refers to
            // the same video and chapter, or when no video is known yet; a snapshot at 300 s beats
            // a player position of 120 s for the same chapter.
            ChannelPlaySnapshot sessionSnapshot = getSessionSnapshot(titlePosition, subPosition);
            if (sessionSnapshot != null && sessionSnapshot.watchTimeSec > watchTime && (vodVideoId <= 0
                    || (sessionSnapshot.vodVideoId == vodVideoId && sessionSnapshot.vodChapterId == vodChapterId))) {
                watchTime = sessionSnapshot.watchTimeSec;
                if (vodVideoId <= 0) {
                    vodVideoId = sessionSnapshot.vodVideoId;
                    vodChapterId = sessionSnapshot.vodChapterId;
                    playlistStartIndex = sessionSnapshot.playlistStartIndex;
                }
            }
            if (sub.getResume() != null && sub.getResume().getWatch_time() > watchTime && (vodVideoId <= 0
                    || (sub.getResume().getVod_video_id() == vodVideoId && sub.getResume().getVod_chapter_id() == vodChapterId))) {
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
            // The snapshot is refreshed so a later resume in this session starts from the sent
            // position.
            putSessionSnapshot(titlePosition, subPosition, playKind, vodVideoId, vodChapterId,
                    playlistStartIndex, watchTime);
        }

        if (titlePosition == currentTitlePosition && subPosition == currentPosition) {
            syncLocalLiveHistoryFromCurrent();
        }

        // Fire-and-forget request; its reply and failure are both ignored.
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

    /**
     * Sends VOD history every 30 s while a VOD plays; the first report comes 30 s after the start.
     */
    private void scheduleVodProgressReport() {
        stopVodProgressReport();
        if (!isCurrentSubVod()) {
            return;
        }
        vodProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // The report stops rescheduling during an ad or after leaving VOD.
                if (!isCurrentSubVod() || isPlayAd) {
                    return;
                }
                syncVodCurrentPositionFromPlayer();
                saveTvLiveHistoryToServer(true);
                vodProgressHandler.postDelayed(this, 30000);
            }
        };
        vodProgressHandler.postDelayed(vodProgressRunnable, 30000);
    }

    private void stopVodProgressReport() {
        stopVodPositionTick();
        if (vodProgressRunnable != null) {
            vodProgressHandler.removeCallbacks(vodProgressRunnable);
            vodProgressRunnable = null;
        }
    }

    //切换播放器
    private void setDefaultPlayerManager() {
        // Reads the saved player; anything other than live_EXO uses ijk, and EXO also switches to
        // SURFACE rendering.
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

    /**
     * Returns a random element, or null for a null or empty list.
     */
    public static <T> T getRandomItem(List<T> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        Random random = new Random();
        int randomIndex = random.nextInt(list.size());
        return list.get(randomIndex);
    }

    /**
     * Starts the ad stall timer only while the ad is marked as buffering; a running timer is
     * replaced.
     */
    public void autoChangePlayVideo(boolean startPlayVideo) {
        if (adBuffering) {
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
            // Counts from zero each time, so a stall limit of 5000 ms fires on the sixth tick,
            // about five seconds after the start.
            adCurrentCost = 0;//每次计时从0开始
            adTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An ad that resumed playing stops the timer without switching.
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
                            // The count rises after the check, so the first tick at cost 0 only
                            // fires when startPlayVideo is set.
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

    /**
     * The stall limit goes back to 5000 ms only when a timer was running.
     */
    private void releaseADTimer() {
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
            adMaxBufferingDuration = 5 * 1000;
        }
        if (adTimerTask != null) {
            adTimerTask.cancel();
            adTimerTask = null;
        }
    }

    // 广告剩余显示时间跟着播放进度更新
    public void startADTitleTimer() {
        // Once the ad has a duration, the countdown uses it instead of the configured ad_time.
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
                            // Remaining seconds = (duration − position) / 1000: 15 000 and 6500 ms
                            // give 8; at the end the label hides and the timer stops.
                            if (isPlayAd && surface_play.getCurrentPositionWhenPlaying() < surface_play.getDuration()) {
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

    /**
     * 收藏
     */
    public void getFavorite() {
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
        // Toggles the playing channel in the stored favorites, then rebuilds the lists.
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
            // Rebuilding re-resolves the playing position, because adding or removing the
            // favorites group at index 0 shifts every title index by one; the channel is found
            // again in its real group.
            refreshTitlelist(videoid, mTVList.get(currentTitlePosition).getSub().get(currentPosition).getSub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏 刷新到列表
     */
    private void refreshTitlelist(String partVid, String subVid) {
        // Drops stored favorites that are no longer in the channel list, rebuilds the favorites
        // group at index 0 from copies of the real channels, rebuilds the menu lists and moves the
        // positions to the given group and channel.
        try {
            List<LiveVideo> allCollectList = LiveManager.getFavorites(this);
            List<LiveVideo> allCollectListNew = LiveBoxCatalogFilter.filterFavorites(
                    allCollectList,
                    LiveBoxCatalogFilter.buildValidEntryKeys(mTVList));
            // The store is rewritten only when filtering removed something.
            if (allCollectListNew.size() != allCollectList.size()) {
                LiveManager.replaceFavorites(this, allCollectListNew);
            }
            allCollectList = allCollectListNew;

            if (allCollectList.size() > 0) {
                TvLiveNewBean.DataBean collectGroup = new TvLiveNewBean.DataBean();
                collectGroup.setId(FAVORITE_VIDEO_ID);
                collectGroup.setTitle("收藏频道");
                List<TvLiveNewBean.DataBean.SubBean> collectSubList = new ArrayList<>();
                for (int i = 0; i < allCollectList.size(); i++) {
                    // Each favorite is copied from the channel found by id, so it has its own
                    // display order (1, 2, 3…) and changes to it do not affect the real channel.
                    TvLiveNewBean.DataBean.SubBean src = findFullSubBeanByChapterId(allCollectList.get(i).getChapter_id());
                    if (src == null) {
                        continue;
                    }
                    TvLiveNewBean.DataBean.SubBean collectSubBean = cloneSubBean(src);
                    collectSubBean.setDisplay_order(collectSubList.size() + 1);
                    collectSubList.add(collectSubBean);
                }
                // When no favorite matches a real channel, the store is cleared and the group
                // removed.
                if (collectSubList.isEmpty()) {
                    LiveManager.replaceFavorites(this, new ArrayList<>());
                    if (mTVList != null && mTVList.size() > 0 && mTVList.get(0).getId().equals(FAVORITE_VIDEO_ID)) {
                        mTVList.remove(0);
                    }
                } else {
                    collectGroup.setSub(collectSubList);
                    if (mTVList != null && mTVList.size() > 0 && mTVList.get(0).getId().equals(FAVORITE_VIDEO_ID)) {
                        mTVList.remove(0);
                    }
                    mTVList.add(0, collectGroup);
                }
            } else {
                if (mTVList != null && mTVList.size() > 0 && mTVList.get(0).getId().equals(FAVORITE_VIDEO_ID)) {
                    mTVList.remove(0);
                }
            }

            if (mTVList != null && mTVList.size() > 0) {
                mTitleList = new ArrayList<String>();
                mSubTitleList = new ArrayList<>();
                for (int i = 0; i < mTVList.size(); i++) {
                    TvLiveNewBean.DataBean dataBean = mTVList.get(i);
                    mTitleList.add(dataBean.getTitle());

                    ArrayList<TvLiveNewBean.DataBean.SubBean> subBeans = new ArrayList<>();
                    if (dataBean.getSub() != null) {
                        for (TvLiveNewBean.DataBean.SubBean sub : dataBean.getSub()) {
                            subBeans.add(sub);
                        }
                    }
                    mSubTitleList.add(subBeans);
                }

                // The favorites group id never matches here, so a channel played from favorites
                // moves to its real group.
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

                // Existing adapters are refreshed; otherwise the title adapter is created, and the
                // channel adapter is created for the current title.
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

    /**
     * Returns {group index, channel index} of the first non-favorites channel with this id, or
     * null.
     */
    private int[] findRealPositionBySubId(String targetSubId) {
        if (mTVList == null || TextUtils.isEmpty(targetSubId)) {
            return null;
        }
        for (int x = 0; x < mTVList.size(); x++) {
            TvLiveNewBean.DataBean group = mTVList.get(x);
            if (group == null || FAVORITE_VIDEO_ID.equals(group.getId())) {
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

    /**
     * Returns the channel object itself, not a copy, so changes made through it reach the channel
     * list.
     */
    private TvLiveNewBean.DataBean.SubBean findFullSubBeanByChapterId(String chapterId) {
        if (mTVList == null || chapterId == null) {
            return null;
        }
        for (TvLiveNewBean.DataBean group : mTVList) {
            if (group == null || FAVORITE_VIDEO_ID.equals(group.getId()) || group.getSub() == null) {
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

    /**
     * Deep copy through a JSON round trip, so nested playlists and resources are copied too.
     */
    private TvLiveNewBean.DataBean.SubBean cloneSubBean(TvLiveNewBean.DataBean.SubBean src) {
        return new Gson().fromJson(new Gson().toJson(src), TvLiveNewBean.DataBean.SubBean.class);
    }

    /**
     * Resources of the first channel with this id that has any, searching every group including
     * favorites.
     */
    private List<TvLiveNewBean.DataBean.SubBean.ResourceList> findLatestResourcesByChapterId(String chapterId) {
        if (mTVList == null || chapterId == null) {
            return null;
        }
        for (TvLiveNewBean.DataBean group : mTVList) {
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

    /**
     * Maps a favorites group id to the channel's real group; e.g. with "999" and channel "12" held
     * by group "3" it returns "3", and otherwise defaultVid comes back.
     */
    private String getVideoid(String defaultVid, String defaultCid) {
        try {
            if (FAVORITE_VIDEO_ID.equals(defaultVid) && !TextUtils.isEmpty(defaultCid)) {
                String resolved = resolveCanonicalGroupId(defaultCid);
                if (!TextUtils.isEmpty(resolved)) {
                    return resolved;
                }
            }
            if (mTVList != null && mTVList.size() > 0) {
                if (mTVList.get(currentTitlePosition).getId().equals(FAVORITE_VIDEO_ID)) {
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

    /**
     * A group whose own play kind is VOD.
     */
    private boolean isVodParent(TvLiveNewBean.DataBean group) {
        return group != null && "vod".equals(group.getPlay_kind());
    }

    /**
     * Starts the restored channel: VOD groups first fix an unplayable position and may request
     * column play, live groups go straight to the ad and stream.
     */
    private void beginPlayAfterBoxListReady() {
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

    /**
     * Sets VOD state, today's program day and the info bar, then plays the current source through
     * playAD.
     */
    private void onLiveParentReadyForPlay(boolean startPlayVideo) {
        prepareVodStateForCurrentSub();
        setupProgramWeekIfNeeded(getCurrentSubBean());
        bottomTVBoxShow();
        getCurrentSourceList(currentSourcePosition, PAGE_SOURCE);
        progress.setVisibility(View.VISIBLE);
        playAD(resolveCurrentPlayUrl(), startPlayVideo);
    }

    /**
     * Sets the playing day to today's entry; without a match it keeps the old value.
     */
    private void setupProgramWeekIfNeeded(TvLiveNewBean.DataBean.SubBean sub) {
        if (sub == null || sub.getProgramlist() == null || sub.getProgramlist().size() <= 0) {
            return;
        }
        for (int i = 0; i < sub.getProgramlist().size(); i++) {
            if (sub.getProgramlist().get(i).getDate().equals(todayStr)) {
                currentWeekposition = i;
                break;
            }
        }
    }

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

    /**
     * A VOD channel whose playlist is missing or empty needs a column-play request before anything
     * can play.
     */
    private boolean needsColumnPlay(TvLiveNewBean.DataBean.SubBean sub) {
        return sub != null
                && "vod".equals(sub.getPlay_kind())
                && (sub.getPlaylist() == null || sub.getPlaylist().isEmpty());
    }

    /**
     * 优先使用数字型 column_id，否则尝试把 sub_id 解析为数字；都不可用时返回 0。
     */
    private int resolveColumnId(TvLiveNewBean.DataBean.SubBean sub) {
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
        // Plays the current channel, requesting column play first when its playlist is missing; a
        // channel without resources plays nothing.
        TvLiveNewBean.DataBean.SubBean sub = getCurrentSubBean();
        setupProgramWeekIfNeeded(sub);
        bottomTVBoxShow();
        progress.setVisibility(View.VISIBLE);
        getCurrentSourceList(currentSourcePosition, PAGE_SOURCE);
        if (sub == null) {
            return;
        }
        if (needsColumnPlay(sub)) {
            playVodColumn(resolveColumnId(sub), currentTitlePosition, currentPosition, forceFromStart, false);
            return;
        }
        prepareVodStateForCurrentSub();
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
        // A missing column id during a fallback continues the fallback; otherwise the call is
        // ignored.
        if (columnId <= 0) {
            if (vodUrlFallbackStep > 0) {
                onVodColumnPlayFailed(recall);
            }
            return;
        }
        vodForceFromStart = forceFromStart;
        // A normal start clears the fallback stage; fallback calls pass true and keep their stage.
        if (!forceFromStart) {
            vodUrlFallbackStep = 0;
        }
        requestColumnPlay(columnId, titlePos, subPos, recall);
    }

    /**
     * Moves to the column's position, applies resume data (or the start index when
     * vodForceFromStart was set), and plays the first resolved URL.
     */
    private void onVodColumnPlayReady(int titlePos, int subPos, boolean forceFromStart) {
        currentTitlePosition = titlePos;
        currentPosition = subPos;
        playTitlePosition = titlePos;
        currentSourcePosition = 0;
        applyVodResume(vodForceFromStart);
        vodForceFromStart = false;
        getCurrentSourceList(0, PAGE_SOURCE);
        releasePlayer();
        String url = resolveCurrentPlayUrl();
        if (TextUtils.isEmpty(url)) {
            // A column with no URL continues the empty-URL fallback chain.
            handleVodEmptyUrlFallback(false);
            return;
        }
        vodUrlFallbackStep = 0;
        playAD(url, forceFromStart);
        bottomTVBoxShow();
    }

    private void onVodColumnPlayFailed(boolean forceFromStart) {
        progress.setVisibility(View.GONE);
        // In a fallback, stage 1 moves on to the default channel and later stages end the chain;
        // outside a fallback a toast reports the failure.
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

    /**
     * Fallback order for an empty VOD URL: source 0 of the current playlist item, then a column
     * re-request, then the default channel, then give up.
     */
    private void handleVodEmptyUrlFallback(boolean forceFromStart) {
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
                playVodColumn(colId, currentTitlePosition, currentPosition, false, true);
                return;
            }
        }
        if (vodUrlFallbackStep <= 1) {
            vodUrlFallbackStep = 2;
            tryPlayDefaultFirstColumn(false);
        } else {
            finishVodPlayFallback();
        }
    }

    /**
     * Moves to the default channel and plays it; a column without a playlist is requested at stage
     * 2, and an empty URL ends the chain.
     */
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
        if (isVodParent(mTVList.get(currentTitlePosition))) {
            sub = getCurrentSubBean();
            if (sub == null) {
                finishVodPlayFallback();
                return;
            }
            if (needsColumnPlay(sub)) {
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
            getCurrentSourceList(0, PAGE_SOURCE);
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

    /**
     * Stage 3 marks the chain as given up; later fallback calls end here at once.
     */
    private void finishVodPlayFallback() {
        vodUrlFallbackStep = 3;
        progress.setVisibility(View.GONE);
        Log.w(TAG_TV_LIVE, "vod play fallback exhausted");
    }

    private void requestColumnPlay(int columnId, int titlePos, int subPos, boolean forceFromStart) {
        if (columnId <= 0) {
            return;
        }
        // Only the reply to the latest request is handled, so rapid switches cannot start an older
        // column.
        int reqId = ++vodColumnPlayRequestSeq;
        progress.setVisibility(View.VISIBLE);
        RequestManager.getInstance().getTVLiveBoxColumnPlayRequest(new Callback<TvLiveBoxColumnPlayBean>() {
            @Override
            public void onResponse(Call<TvLiveBoxColumnPlayBean> call, Response<TvLiveBoxColumnPlayBean> response) {
                if (reqId != vodColumnPlayRequestSeq) return;
                // A failed reply or a reply without success goes through the failure path.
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
        // With no channel at that position a new one is built, then placed by mergeSubIntoLists.
        TvLiveNewBean.DataBean.SubBean sub = getSubAt(titlePos, subPos);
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
        // Playlist, start index and resume are always overwritten, even with null or 0. Title,
        // ids, kind, display order and resource change only when the response has a value.
        if (data.getDisplay_order() > 0) {
            sub.setDisplay_order(data.getDisplay_order());
        }
        // Playlist, start index and resume are overwritten unconditionally, so resume data from an
        // older reply never survives.
        sub.setPlaylist(data.getPlaylist());
        sub.setPlaylist_start_index(data.getPlaylist_start_index());
        sub.setResume(data.getResume());
        if (data.getResource() != null) {
            sub.setResource(data.getResource());
        }
        // Fields the reply left empty keep the values of the channel already at that position.
        preserveColumnMetaOnL3Merge(titlePos, subPos, sub);
        mergeSubIntoLists(titlePos, subPos, sub);
        vodCurrentVideoId = data.getVideo_id();
        vodNextVideoId = data.getNext_video_id();
        // The old prefetch belongs to another video, so it is dropped before a new one may start.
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

    /**
     * Places sub in both mTVList and mSubTitleList, padding with empty channels when the position
     * is beyond the list end.
     */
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
        while (subs.size() <= subPos) {
            subs.add(new TvLiveNewBean.DataBean.SubBean());
        }
        subs.set(subPos, sub);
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
        // Prefetches the column's next video when fewer than three items remain: with 10 items,
        // index 8 leaves 2 and prefetches, index 7 leaves 3 and waits.
        if (!isCurrentSubVod() || vodNextVideoId <= 0 || vodPlaylist == null) {
            return;
        }
        // 已缓存正确的下一集数据 → 跳过
        if (vodPrefetchedNextVideoId == vodNextVideoId
                && vodPrefetchedNextPlaylist != null
                && !vodPrefetchedNextPlaylist.isEmpty()) {
            return;
        }
        int remaining = vodPlaylist.size() - vodPlaylistIndex;
        if (remaining > 2) {
            return;
        }
        final int targetId = vodNextVideoId;
        RequestManager.getInstance().getTVLiveBoxVideoPlaylistRequest(new Callback<TvLiveBoxColumnPlayBean>() {
            @Override
            public void onResponse(Call<TvLiveBoxColumnPlayBean> call, Response<TvLiveBoxColumnPlayBean> response) {
                // A reply for an id that is no longer next is dropped.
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
                    vodPrefetchedNextNextVideoId = response.body().getData().getNext_video_id();
                }
            }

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
        // Plays the column's next video, from the prefetch when it matches, otherwise by
        // requesting it; without a column or video id the current playlist starts over at item 0.
        int columnId = resolveColumnId(getCanonicalSubBean());
        if (columnId <= 0 || vodCurrentVideoId <= 0) {
            vodPlaylistIndex = 0;
            play(resolveCurrentPlayUrl(), false);
            return;
        }

        // 检查预取缓存是否可用
        if (vodPrefetchedNextVideoId == vodNextVideoId
                && vodPrefetchedNextPlaylist != null
                && !vodPrefetchedNextPlaylist.isEmpty()) {
            int videoId = vodNextVideoId;
            // Set before applyNextVideoPlaylist, so its prefetch asks for the video after this one.
            vodNextVideoId = vodPrefetchedNextNextVideoId;
            applyNextVideoPlaylist(vodPrefetchedNextPlaylist, videoId);
            return;
        }

        // 缓存不可用 → 走 next 接口
        final int reqId = ++vodColumnPlayRequestSeq;
        final int fromVideoId = vodCurrentVideoId;
        progress.setVisibility(View.VISIBLE);
        showRun();
        RequestManager.getInstance().getTVLiveBoxColumnPlayNextRequest(
                new Callback<TvLiveBoxColumnPlayBean>() {
                    @Override
                    public void onResponse(Call<TvLiveBoxColumnPlayBean> call, Response<TvLiveBoxColumnPlayBean> response) {
                        if (reqId != vodColumnPlayRequestSeq) {
                            return;
                        }
                        if (!response.isSuccessful() || response.body() == null
                                || response.body().getData() == null
                                || !response.body().getData().isSuccess()) {
                            // A failed request restarts the current playlist from item 0.
                            vodPlaylistIndex = 0;
                            play(resolveCurrentPlayUrl(), false);
                            return;
                        }
                        TvLiveBoxColumnPlayBean.DataBean data = response.body().getData();
                        applyNextVideoPlaylist(data.getPlaylist(), data.getVideo_id());
                        // The reply names the video after this one, which becomes the next
                        // prefetch target.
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

    /**
     * Installs the next video's playlist at item 0 with no resume, writes it into the channel so
     * snapshots and history see it, and plays the first item.
     */
    private void applyNextVideoPlaylist(List<TvLiveNewBean.DataBean.SubBean.PlaylistItem> nextPlaylist, int videoId) {
        stopVodEndSkipTimer();
        if (nextPlaylist == null || nextPlaylist.isEmpty()) {
            return;
        }
        vodPlaylist = nextPlaylist;
        vodPlaylistIndex = 0;
        vodCurrentVideoId = videoId;
        vodResumeWatchTimeSec = 0;
        pendingSeekMs = 0;
        vodCurrentPositionSec = 0;
        vodPrefetchedNextPlaylist = null;
        vodPrefetchedNextVideoId = 0;

        TvLiveNewBean.DataBean.SubBean sub = getCanonicalSubBean();
        if (sub != null) {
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
        Log.i(TAG_TV_LIVE, msg);
    }

    /**
     * Cuts a URL to its first 120 characters plus "..." for log lines.
     */
    private static String abbreviateUrl(String u) {
        if (u == null) {
            return "null";
        }
        if (u.length() <= 120) {
            return u;
        }
        return u.substring(0, 120) + "...";
    }

    /**
     * Name of a player state for logs; unknown codes come out as "STATE_" plus the number.
     */
    private static String playerStateName(int playbackState) {
        switch (playbackState) {
            case GSYVideoView.CURRENT_STATE_PREPAREING:
                return "PREPAREING";
            case GSYVideoView.CURRENT_STATE_PLAYING:
                return "PLAYING";
            case GSYVideoView.CURRENT_STATE_PLAYING_BUFFERING_START:
                return "BUFFERING_START";
            case GSYVideoView.CURRENT_STATE_PAUSE:
                return "PAUSE";
            case GSYVideoView.CURRENT_STATE_AUTO_COMPLETE:
                return "AUTO_COMPLETE";
            case GSYVideoView.CURRENT_STATE_ERROR:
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
            sb.append(" vodIndex=").append(vodPlaylistIndex).append(" seekMs=").append(pendingSeekMs);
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
}
