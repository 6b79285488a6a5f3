package com.cydetia.gztvvideo.contract.live;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.cydetia.gztvvideo.VideoConfig;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.bean.TvLiveNewBean.DataBean.SubBean.ResourceList;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.contract.live.fragment.EXOMenuFragment;
import com.cydetia.gztvvideo.model.Model;
import com.cydetia.gztvvideo.ui.view.EmptyControlVideo;
import com.cydetia.gztvvideo.ui.view.FocusLeftRightRecyclerView;
import com.cydetia.gztvvideo.ui.view.FocusUpDownRecyclerView;
import com.cydetia.gztvvideo.ui.view.FocusUpDownScrollRecyclerView;
import com.cydetia.gztvvideo.utils.ShareUitls;
import com.hrsptv.hrtvvideo.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TV直播播放页
 */

public class EXOTVLiveActivity extends BaseActivity implements TitleAdapter.OnClickListener,
        SourceAdapter.OnClickListener,
        SubTitleAdapter.OnClickListener, ProgramAdapter.OnProgramListener,
        WeekAdapter.OnWeekListener, WeekBottomAdapter.OnWeekBottomListener, ProgramBottomAdapter.OnProgramBottomListener {
    @BindView(R.id.surface_play)
    EmptyControlVideo surface_play;
    @BindView(R.id.tv_live_recycler_view_week)
    RecyclerView tv_live_recycler_view_week;
    @BindView(R.id.tv_live_recycler_bottom_week)
    RecyclerView tv_live_recycler_bottom_week;

    @BindView(R.id.tv_live_recycler_bottom_program)
    FocusLeftRightRecyclerView tv_live_recycler_bottom_program;
    @BindView(R.id.tv_live_recycler_view_title)
    RecyclerView tv_live_recycler_view_title;
    @BindView(R.id.tv_live_recycler_view_current_program)
    FocusUpDownScrollRecyclerView tv_live_recycler_view_current_program;

    @BindView(R.id.tv_live_recycler_view_sub_title)
    FocusUpDownRecyclerView tv_live_recycler_view_sub_title;

    @BindView(R.id.tv_live_menu_box)
    RelativeLayout tv_live_menu_box;
    @BindView(R.id.tv_live_menu)
    View tv_live_menu;

    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.id_tv_loadingmsg)
    TextView id_tv_loadingmsg;
    @BindView(R.id.tv_change_source) TextView tv_change_source;
    @BindView(R.id.tv_change_decode) TextView tv_change_decode;
    @BindView(R.id.tv_change_player) TextView tv_change_player;
    @BindView(R.id.tv_change_screen) TextView tv_change_screen;
    @BindView(R.id.tv_change_favorite) TextView tv_change_favorite;

    @BindView(R.id.live_bottom_alert_text) TextView live_bottom_alert_text;

    private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> decoderList = new ArrayList<>();//解码格式
    private int currentSourcePosition = 0;

    private boolean isBuffering = false;

    private boolean liveReplayFromProgram = false;
    private boolean suppressReplayAutoComplete = false;
    private long isNeedSeek = 0;
    private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> screenTypeList = new ArrayList<>();
    // 记录广告片组播放状态
    private boolean isPlayAd = false;
    // 记录直播源可用的播放器种类
    private ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList> playManagerList = new ArrayList<>();

    private Map<String, String> mHeadData = new HashMap<>();

    private ArrayList<Fragment> fragmentLists ;

    private List<VideoOptionModel> videoOptionList;

    private boolean liveCoverActive = false;
    private boolean emptyCoverFallbackActive = false;
    private boolean adBuffering;

    private void initView(){
        id_tv_loadingmsg.setText("加载中...");

        tv_live_recycler_view_title.setLayoutManager(new LinearLayoutManager(this));
        tv_live_recycler_view_sub_title.setLayoutManager(new LinearLayoutManager(this));
        tv_live_recycler_view_current_program.setLayoutManager(new LinearLayoutManager(this));
        tv_live_recycler_view_week.setLayoutManager(new LinearLayoutManager(this));

        // The bottom week and program rows scroll horizontally; the other lists scroll vertically.
        tv_live_recycler_bottom_week.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tv_live_recycler_bottom_program.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        tv_live_menu.setVisibility(View.GONE);
        tv_live_menu_box.setVisibility(View.GONE);

        //初始化Fragment
        ArrayList<String> list = new ArrayList<>(Arrays.asList(
                getString(R.string.live_player),
                getString(R.string.live_source),
                getString(R.string.live_player),
                getString(R.string.screen_title)));

        fragmentLists = new ArrayList<>();
        // Fragment indices are fixed. The focusListener calls below pass 0 for source, 1 for
        // player, 2 for decoder and 3 for screen, and the data lists are set through the same
        // indices.
        fragmentLists.add(0,new EXOMenuFragment(this,list.get(0),0));
        fragmentLists.add(1,new EXOMenuFragment(this,list.get(1),1));
        fragmentLists.add(2,new EXOMenuFragment(this,list.get(2),2));
        fragmentLists.add(3,new EXOMenuFragment(this,list.get(3),3));

        // 播放器选项：ijk 或 EXO
        playManagerList = new ArrayList<ResourceList>(Arrays.asList(
                new ResourceList("live_ijk", getResources().getString(R.string.ijk_player)),
                new ResourceList("live_EXO", getResources().getString(R.string.exo_player))));
        ((EXOMenuFragment)fragmentLists.get(1)).setDataList(playManagerList);
        String resType = Model.getData().getLivePlayerIndex(this);
        // Maps the saved player key to its row in playManagerList. An unknown key selects row 0,
        // the ijk player, so these cases must follow the list order above.
        switch (resType) {
            case "live_ijk":
                ((EXOMenuFragment)fragmentLists.get(1)).setCurrentSourcePosition(0);
                break;
            case "live_EXO":
                ((EXOMenuFragment)fragmentLists.get(1)).setCurrentSourcePosition(1);
                break;
            default:
                ((EXOMenuFragment)fragmentLists.get(1)).setCurrentSourcePosition(0);
                break;
        }

        decoderList = new ArrayList<ResourceList>(Arrays.asList(
                new ResourceList(VideoConfig.DECODER.AUTO.name(), "智能解码"),
                new ResourceList(VideoConfig.DECODER.MEDIACODEC.name(), "硬解码"),
                new ResourceList(VideoConfig.DECODER.AVCODEC.name(), "软解码")));
        ((EXOMenuFragment)fragmentLists.get(2)).setDataList(decoderList);
        // The saved decoder's ordinal is used as the list position, so decoderList must stay in
        // the same order as the DECODER enum constants.
        VideoConfig.DECODER decoder = ShareUitls.getUsingMediaCodec(this, "decoder", 0);
        ((EXOMenuFragment)fragmentLists.get(2)).setCurrentSourcePosition(decoder.ordinal());

        screenTypeList = new ArrayList<ResourceList>(Arrays.asList(
                new ResourceList("0", "原始比例"),
                new ResourceList("1", "16:9"),
                new ResourceList("2", "4:3"),
                new ResourceList("6", "18:9"),
                new ResourceList("-4", "全屏拉伸"),
                new ResourceList("4", "全屏裁减")));
        ((EXOMenuFragment)fragmentLists.get(3)).setDataList(screenTypeList);
        // The preference stores an index into screenTypeList, not the type value. An out-of-range
        // index falls back to 0, the original ratio.
        int currentScreenType = ShareUitls.getInt(this, "live_screen_type_pos", 0);
        if (currentScreenType < 0 || currentScreenType >= screenTypeList.size()) {
            currentScreenType = 0;
        }
        ((EXOMenuFragment)fragmentLists.get(3)).setCurrentSourcePosition(currentScreenType);
        try {
            // resource_id holds the value passed to resolveTypeUI; for example, index 4 gives
            // "-4". A non-numeric id falls back to type 0.
            surface_play.resolveTypeUI(Integer.parseInt(screenTypeList.get(currentScreenType).getResource_id()));
        } catch (Exception e) {
            surface_play.resolveTypeUI(0);
        }

        // Focusing a menu button shows the fragment at its index; index 0 also reloads the source
        // list for currentSourcePosition.
        focusListener(tv_change_source, 0);
        focusListener(tv_change_decode, 2);
        focusListener(tv_change_screen, 3);
        focusListener(tv_change_player, 1);
        // The favorite button has no fragment, so focusing it detaches every menu fragment.
        tv_change_favorite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                noActionAlert();
                if (hasFocus){
                    hideAllFragments();
                }
            }
        });
        // Initial focus goes to the favorite button, so no menu fragment is shown at start.
        tv_change_favorite.requestFocus();
    }

    /**
     * 初始化播放控件
     */
    private void iniPlayer() {
        // Guards against a null map; put replaces any earlier referer value.
        if (mHeadData == null) {
            mHeadData = new HashMap<>();
        }

        mHeadData.put("referer", VideoConfig.REFERER_VALUE);

        // Options are appended to the existing list, and the whole list is handed to
        // GSYVideoManager below.
        if (videoOptionList == null) videoOptionList = new ArrayList<>();
        /**1、设置播放参数*/
        VideoOptionModel fflagsPrepare = new VideoOptionModel(4,
                "max-buffer-size",
                10 * 1024 * 1024);
        videoOptionList.add(fflagsPrepare);

        // 设置无限缓存
        VideoOptionModel fflags = new VideoOptionModel(4,
                "infbuf",
                0);
        videoOptionList.add(fflags);
        //设置播放缓冲区
        VideoOptionModel fflagsPacket = new VideoOptionModel(4,
                "packet-buffering",
                1);
        videoOptionList.add(fflagsPacket);
        //设置丢帧设置
        VideoOptionModel fflagsFrame = new VideoOptionModel(4,
                "framedrop",
                5);
        videoOptionList.add(fflagsFrame);

        VideoOptionModel fflagsAccurate = new VideoOptionModel(4,
                "opensles",
                0);
        videoOptionList.add(fflagsAccurate);

        // Limits which protocols the format layer may open.
        VideoOptionModel rtspProtocols = new VideoOptionModel(1,
                "protocol_whitelist",
                "rtmp,crypto,file,http,https,tcp,tls,udp");
        videoOptionList.add(rtspProtocols);

        // analyzeduration is in microseconds: 1,000,000 = 1 s of probing before playback starts.
        VideoOptionModel aDuration = new VideoOptionModel(1,
                "analyzeduration",
                1000000);
        videoOptionList.add(aDuration);

        // timeout is in microseconds: 10,000,000 = 10 s.
        VideoOptionModel fflags5 = new VideoOptionModel(1,
                "timeout",
                10000000);
        videoOptionList.add(fflags5);

        VideoOptionModel fflags345 = new VideoOptionModel(1,
                "fflags",
                "nobuffer");
        videoOptionList.add(fflags345);


        VideoOptionModel fflags3 = new VideoOptionModel(1,
                "flush_packets",
                1);
        videoOptionList.add(fflags3);

        VideoOptionModel fflagsR = new VideoOptionModel(1,
                "dns_cache_clear",
                1);
        videoOptionList.add(fflagsR);

        //设置为1表示超时重连
        VideoOptionModel fflags7 = new VideoOptionModel(1,
                "reconnect",
                1);
        videoOptionList.add(fflags7);

        //视频环路过滤功能值设置为48，以加快起播
        VideoOptionModel fflags6 = new VideoOptionModel(2,
                "skip_loop_filter",
                48);
        videoOptionList.add(fflags6);

        VideoOptionModel cacheFileInfo = new VideoOptionModel(4, "enable-accurate-seek", 1);
        videoOptionList.add(cacheFileInfo);

        GSYVideoManager.instance().setOptionModelList(videoOptionList);

        setDefaultPlayerManager();

        //应用已保存的画面比例
        applySavedScreenType();

        //播放状态监听接口
        surface_play.setGSYStateUiListener(
                new GSYStateUiListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // The state codes are GSYVideoPlayer's: 2 playing, 3 buffering started, 6
                        // auto-complete, 7 error. Apart from the suppress flag, the ad case is
                        // checked first in every branch, so ad playback never reaches the live
                        // handling.
                        switch (state) {
                            case 2:
                                // An ad hides the loader and starts the ad title timer instead of
                                // the live bookkeeping below.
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
                                    if (isNeedSeek != 0){
                                        if (isNeedSeek != 1){
                                            surface_play.seekTo(isNeedSeek);
                                        }
                                        // Reset after use so a later buffering-to-playing
                                        // transition does not seek again.
                                        isNeedSeek = 0;
                                    }
                                    markChannelPlayStarted();
                                    saveEvent();
                                    tryApplyNoActionPause();
                                }
                                break;
                            case 7:
                                // suppressReplayAutoComplete swallows one error or completion
                                // event. It is also cleared once state 2 is reached, so it never
                                // outlives the next successful start.
                                if (suppressReplayAutoComplete) {
                                    suppressReplayAutoComplete = false;
                                } else if (isPlayAd){
                                    adBuffering = true;
                                    autoChangePlayVideo(true);
                                } else if (isLiveRecordedReplayActive()) {
                                    onLiveReplayPlayFailed();
                                } else if (liveCoverActive || isCurrentLiveEmptyResource()) {
                                    if (!emptyCoverFallbackActive) {
                                        progress.setVisibility(View.GONE);
                                    }
                                    hideRun();
                                } else {
                                    progress.setVisibility(View.VISIBLE);
                                    showRun();
                                    isBuffering = true;
                                    autoChangeSource();
                                }
                                break;
                            case 3:
                                if(isPlayAd){
                                    // Buffering during an ad calls autoChangePlayVideo(false),
                                    // whereas error and completion pass true.
                                    progress.setVisibility(View.VISIBLE);
                                    adBuffering = true;
                                    autoChangePlayVideo(false);
                                } else if (isLiveRecordedReplayActive()) {
                                    // Replay buffering schedules a failure tip instead of
                                    // switching source. Reaching state 2 cancels the tip.
                                    progress.setVisibility(View.VISIBLE);
                                    showRun();
                                    scheduleLiveReplayFailTip();
                                } else if (liveCoverActive || isCurrentLiveEmptyResource()) {
                                    if (!emptyCoverFallbackActive) {
                                        progress.setVisibility(View.GONE);
                                    }
                                    hideRun();
                                } else {
                                    // On a normal live channel, buffering is handled like an
                                    // error: both switch source through autoChangeSource.
                                    progress.setVisibility(View.VISIBLE);
                                    showRun();
                                    isBuffering = true;
                                    autoChangeSource();
                                }
                                break;
                            case 6:
                                if (!suppressReplayAutoComplete) {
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

    public void focusListener(View view, int index){
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View v, boolean hasFocus) {
                noActionAlert();
                if (hasFocus) {
                    if (index >= 0) {
                        toggleFragment(index);
                    }
                    if (index == 0){
                        getCurrentSourceList(currentSourcePosition, 0);
                    }
                }
            }
        });
    }

    /**
     * 根据传入的index参数来显示对应的Fragment。
     */
    private void toggleFragment(int index){
        // Detaching every fragment and attaching the chosen one in a single transaction keeps at
        // most one menu panel visible.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        //显示某一个指定Fragment前，先全部隐藏
        hideFragments(fragmentTransaction);
        Fragment fragment = fragmentLists.get(index);
        // add() is needed only on first show; a fragment already added is just re-attached.
        if (!fragment.isAdded()){
            //这里如果 Fragment初始没有被添加过，则将就进行添加
            fragmentTransaction.add(R.id.tv_live_menu_frame, fragment, "history_fragment");
        }
        fragmentTransaction.attach(fragment);
        // commitAllowingStateLoss avoids an IllegalStateException when focus changes after
        // onSaveInstanceState.
        fragmentTransaction.commitAllowingStateLoss();
    }
    /**
     * 将所有的Fragment都置为隐藏状态。
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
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

    private void hideAllFragments(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment:fragmentLists) {
            // Only fragments already added are detached; the others have never been shown.
            if (fragment.isAdded()){
                fragmentTransaction.detach(fragment);
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

}
