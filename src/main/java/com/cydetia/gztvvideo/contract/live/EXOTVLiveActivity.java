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

/**
 * Serves as the click and focus listener for all seven panel adapters, so one activity receives
 * every title, source, sub-title, program and week event.
 */
public class EXOTVLiveActivity extends BaseActivity implements TitleAdapter.OnClickListener
        , SourceAdapter.OnClickListener, SubTitleAdapter.OnClickListener, ProgramAdapter.OnProgramListener, WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener {

    private static final String TAG_TV_LIVE = "TvLiveDebug";

    /**
     * Page indexes 0 to 3; each must stay distinct, since a page is picked by this value.
     */
    public static final int PAGE_SOURCE = 0;
    public static final int PAGE_PLAYMANAGER = 1;
    public static final int PAGE_DECODER = 2;
    public static final int PAGE_SCREEN = 3;

    private static final String PREF_LIVE_SCREEN_TYPE_POS = "live_screen_type_pos";

    private NetWorkSpeedUtils showSpeedObj;
    private TimerTask mTimerTask;
    private TimerTask mTimerTaskHour;
    private TimerTask mSpeedTask;
    private TimerTask mLookBackTask;
    private TimerTask adShowTask;
    private TimerTask adTimerTask;

    protected Timer timer;
    protected Timer timerHour;
    protected Timer lookback_timer;
    protected Timer adShowTimer;
    protected Timer adTimer;

    private Handler runHandler;
    private Handler mHandler;
    private Runnable mRunnable;
    private Handler showToastHandler;
    private Runnable showToastRunnable;
    private Handler panelAutoHideHandler;
    private Runnable panelAutoHideRunnable;
    private Handler replayFailHandler;
    private Runnable replayFailRunnable;

    private static final String FAVORITE_VIDEO_ID = "999";

    private FirebaseAnalytics mFirebaseAnalytics;

    private SurfaceHolder mHolder;

    private int currentPosition = 0;

    private ArrayList<String> mTitleList = new ArrayList<>();
    private ArrayList<ArrayList<TvLiveNewBean.DataBean.SubBean>> mSubTitleList = new ArrayList<>();

	private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> decoderList = new ArrayList<>();
    
    private TitleAdapter mTitleAdapter;
    private SubTitleAdapter mSubTitleAdapter;
    private ProgramAdapter mProgramAdapter;
    private ProgramBottomAdapter mProgramBottomAdapter;

    /**
     * -1 means no channel has been tuned yet; valid positions start at 0.
     */
    private int tunedTitlePosition = -1;
    private int tunedSubPosition = -1;

    // Per-channel resume state, keyed by channel
    private static class ChannelPlaySnapshot {
        int vodVideoId;
        int vodChapterId;
        int playlistStartIndex;
        /**
         * Resume position in seconds.
         */
        int watchTimeSec;
        int playKind;
        /**
         * Wall-clock time in milliseconds when the snapshot was taken.
         */
        long savedAtMs;
    }
    /**
     * A HashMap holds at most one snapshot per channel key.
     */
    private final java.util.Map<String, ChannelPlaySnapshot> sessionResumeMap = new java.util.HashMap<>();
    /**
     * 1000 ms is one second, in the same millisecond unit as channelPlaySinceMs and
     * lastTvHistorySaveAt.
     */
    private static final long MIN_CHANNEL_HISTORY_MS = 1000L;
    private long channelPlaySinceMs;
    private long lastTvHistorySaveAt;
    private boolean pageLeaveHistorySaved;

    private LiveProgramFlatHelper.FlatResult leftFlat;
    private LiveProgramFlatHelper.FlatResult bottomFlat;
    private TvLiveNewBean mData;

    private int titlePosition = 0;
    private int currentTitlePosition = 0;

    /**
     * Senders to playNextHandler must use this same value, since it is the only code handleMessage
     * acts on.
     */
    final int MSG_NEXT = 1;

    // Switches to the currently selected channel when MSG_NEXT arrives
    Handler playNextHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_NEXT is handled; any other message code is ignored.
            if (msg.what == MSG_NEXT) {
                // This handler runs on the main looper, so the view changes below happen on the UI
                // thread.
                progress.setVisibility(View.VISIBLE);
                // Channel indexes are read when the message is handled, not when it is sent, so a
                // selection changed in between still tunes to the latest channel.
                markChannelTuneStarted(currentTitlePosition, currentPosition);
                getCurrentSourceList(0, 0);
                bottomTVBoxShow();
                // The old player is released before either branch starts a new one, so column
                // playback and URL playback both begin from a released player.
                releasePlayer();
                TvLiveNewBean.DataBean.SubBean currentSubBean = getCurrentSubBean();
                // Two start paths: channels that need column playback go through playVodColumn,
                // all others resolve a single URL after the VOD state is prepared.
                if (needsColumnPlay(currentSubBean)) {
                    playVodColumn(resolveColumnId(currentSubBean), currentTitlePosition, currentPosition, false, false);
                } else {
                    prepareVodStateForCurrentSub();
                    playAD(resolveCurrentPlayUrl(), false);
                }
            }
        }
    };

    private int currentProgramId = 0;
    private int currentWeekposition = -1;
    private int focusWeekPosition = 0;
    private int focusWeekBottomPosition = 0;
    private int focusSubPosition = 0;

    /**
     * Empty until onCreate stores the GMT+8 date in yyyy-MM-dd form.
     */
    private String todayStr = "";
    private boolean suppressProgramWeekSync = false;

    private boolean isChangeTitle = false;


    private WeekAdapter mWeekAdapter;
    private WeekBottomAdapter mWeekBottomAdapter;

    private List<TvLiveNewBean.DataBean.SubBean.ProgramList> leftWeekDisplayList;


    private ArrayList<Fragment> fragmentLists;
    
    private List<TvLiveNewBean.DataBean> mTVList;
    
    private List<VideoOptionModel> videoOptionList;
    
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
    private boolean isBuffering = false;
    private boolean isChangingSource = false;
    private boolean isMoveRight = false;

    private boolean isMoveLeft = false;
    private boolean isLookBack = false;

    private boolean liveReplayFromProgram = false;
    private boolean suppressReplayAutoComplete = false;
    private TvLiveNewBean.DataBean.SubBean.ProgramList.LiveProgram liveReplayCurrentProgram;
    private List<String> liveReplaySegmentUrls;
    private List<Integer> liveReplaySegmentDurationsSec;
    private int liveReplaySegmentIndex;
    private long liveReplayPlayedBeforeMs = 0;
    private int liveReplayTotalDurationSec = 0;


    private int playTitlePosition = 0;

    private String currentSubTilte = "";
    
    private long isNeedSeek = 0;

    /**
     * Runnables posted here run on the main thread and may touch views directly.
     */
    private final Handler vodPositionTickHandler = new Handler(Looper.getMainLooper());
    private Runnable vodPositionTickRunnable;
    private Advert mAdvert;
    private int vodPlayToken = 0;
    /**
     * Bound to the main looper as well, so its runnables run on the UI thread.
     */
    private final Handler vodEndSkipHandler = new Handler(Looper.getMainLooper());
    /**
     * Also on the main looper, like the other VOD handlers.
     */
    private final Handler vodProgressHandler = new Handler(Looper.getMainLooper());
    private Runnable vodProgressRunnable;
    private Runnable pendingVodPlayRunnable;

    private boolean boxMenuReady = false;
    private boolean pendingShowTvMenu = false;

    private int vodCurrentVideoId = 0;
    private int vodCurrentPositionSec = 0;
    private int vodNextVideoId = 0;
    private List<TvLiveNewBean.DataBean.SubBean.PlaylistItem> vodPlaylist = null;
    private int vodPlaylistIndex = 0;
    private int vodResumeWatchTimeSec = 0;

    private int vodColumnPlayRequestSeq = 0;

    private Runnable vodEndSkipRunnable;

    private List<TvLiveNewBean.DataBean.SubBean.PlaylistItem> vodPrefetchedNextPlaylist = null;
    private int vodPrefetchedNextVideoId = 0;
    private boolean vodForceFromStart = false;
    private int vodUrlFallbackStep = 0;


    private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> screenTypeList = new ArrayList<>();
    private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> playManagerList = new ArrayList<>();

    private String currentUrl = "";
    private String adNextPlayUrl = "";
    private String adNextPlayTitle = "";
    private boolean isPlayAd = false;
    private Map<String, String> mHeadData = new HashMap<>();

    private boolean liveCoverActive = false;
    private int emptyCoverLoadToken = 0;
    private boolean emptyCoverFallbackActive = false;

    private int mCurrentCost = 0;
    private int mChangeTimes = 0;
    private long sourceSwitchDeadline = 0L;
    private int errorChangeTimes = 0;
    private int mHourCost = 0;
    private boolean noActionPausePending = false;
    private int adCurrentCost = 0;
    private int adMaxBufferingDuration = 5000;
    private boolean adBuffering = false;
    private int adShowTimes = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_tv_live);
        // Must follow setContentView, because the @BindView fields are looked up in the inflated
        // layout, and must precede initView and iniPlayer so the bound views exist.
        ButterKnife.bind(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display on while this window is visible, so long playback is not interrupted
        // by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Uses the application context, which outlives this activity.
        RequestManager.getInstance().ensureInit(getApplicationContext());

        initView();
        iniPlayer();


        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        // The day is computed in a fixed GMT+8 zone, not the device zone. At 23:00 UTC, for
        // example, it is already 07:00 the next day in GMT+8, so todayStr holds the later date.
        sf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String nowDate = sf.format(new Date());
        todayStr = nowDate;

        // Called last, after todayStr is set, so the list load and first playback see today's
        // date.
        getLiveListAndPlay();




    }

}
