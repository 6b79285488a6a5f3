/*
 * Runs the on-demand player scenarios V1–V6 against TestServer. Before each test, logIn makes a
 * device login through RequestManager and copies its authcode and token into FFTVApplication. It
 * also installs a fresh EventBus and resets player statics that would otherwise carry over between
 * tests. open() posts a sticky VideoPlayerEvent, builds the activity and waits until a video (not
 * an ad) plays. Remote-control input goes through press, menu, focus, choose and move. rows reads
 * which list rows carry a colour. idle advances the looper clock while sleeping briefly in real
 * time so stream fetches keep pace. leave() tears down any activity still alive.
 */
package com.cydetia.gztvvideo.contract.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.TestServer;
import com.cydetia.gztvvideo.bean.TvLiveBoxColumnPlayBean;
import com.cydetia.gztvvideo.bean.UserBean;
import com.cydetia.gztvvideo.common.InternalFileSaveUtil;
import com.cydetia.gztvvideo.contract.history.VideoHistory;
import com.cydetia.gztvvideo.contract.vip.VipNewActivity;
import com.cydetia.gztvvideo.contract.vip.VipPayEvent;
import com.cydetia.gztvvideo.model.video.Video;
import com.cydetia.gztvvideo.network.RequestManager;
import com.google.gson.Gson;
import com.hrsptv.hrtvvideo.R;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import apiserver.TestWatch;

/** Jobs V1-V6 of the on-demand player, run against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class EXOplayerActivityTest {

    private static final int PLAYING = GSYVideoView.CURRENT_STATE_PLAYING, PAUSE = GSYVideoView.CURRENT_STATE_PAUSE;
    private ActivityController<EXOplayerActivity> controller;
    private EXOplayerActivity a;

    @Before
    public void logIn() throws Exception {
        TestServer.start();
        // The TestServer.into callback fills this reference on another thread, and the test thread
        // polls it.
        AtomicReference<UserBean> login = new AtomicReference<>();
        RequestManager.getInstance().getUdidLoginRequest(TestServer.into(login));
        TestServer.waitFor(() -> login.get() != null, 10000);
        FFTVApplication.authcode = login.get().getData().getAuthcode();
        FFTVApplication.token = login.get().getData().getUser_token();
        // A fresh bus: screens other tests left registered would take the sticky events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the static default instance makes EventBus.getDefault() build a new bus.
        // Registrations and sticky events from earlier tests are then gone.
        bus.set(null, null);
        // These statics outlive a single activity, so each test resets them.
        EXOplayerActivity.videoCurrentPosition = 0;
        EXOplayerActivity.isFunctionDisplay = false;
    }

    @After
    public void leave() {
        // Skips teardown once the activity is already destroyed, so it is never destroyed twice.
        if (controller != null && !a.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** A video the server knows (1002, three parts of 300 s); its parts come from getDetailRequest. */
    private static Video serverVideo() {
        Video video = new Video();
        video.setVideoId(1002);
        video.setChannel_id(2);
        video.setTitle("海边小镇");
        return video;
    }

    /** A video with its parts in hand: n parts of 60 s, intro up to 10 s, credits from 50 s. */
    private static Video localVideo(int n) {
        // Each part i gets two sources, L1 and L2, whose URLs differ only in "/t" becoming "/u";
        // for i = 1 they are t1.m3u8 and u1.m3u8. begin_time 10 and end_time 50 mark the intro and
        // credits.
        StringBuilder json = new StringBuilder("{\"videoId\":9,\"title\":\"V\",\"parts\":[");
        for (int i = 1; i <= n; i++) {
            String url = "http://127.0.0.1:18480/hls/vod/t" + i + ".m3u8?d=60";
            // Every part except the first is preceded by a comma, which keeps the array valid
            // JSON.
            json.append(i > 1 ? "," : "").append("{\"chapterId\":").append(i).append(",\"title\":\"E").append(i)
                    .append("\",\"url\":\"").append(url).append("\",\"begin_time\":10,\"end_time\":50,\"sourceList\":[")
                    .append("{\"source_name\":\"L1\",\"source_url\":\"").append(url).append("\"},")
                    .append("{\"source_name\":\"L2\",\"source_url\":\"").append(url.replace("/t", "/u")).append("\"}]}");
        }
        return new Gson().fromJson(json.append("]}").toString(), Video.class);
    }

    private void open(Video video, VideoHistory history) throws Exception {
        // The event is sticky, so the activity still receives it when it registers during setup,
        // after the post.
        EventBus.getDefault().postSticky(new VideoPlayerEvent(video, history, null, video.getTitle(), "", 0));
        controller = Robolectric.buildActivity(EXOplayerActivity.class).setup();
        a = controller.get();
        // Also waits out any pre-roll ad, so tests start on the video itself.
        waitFor(() -> a.player_view.getCurrentState() == PLAYING && !a.player_view.getPlayADStatus());
    }

    /** Idles the main looper for ms of its clock, giving the stream fetches real time too. */
    private static void idle(long ms) throws Exception {
        // Steps in 250 ms slices and rounds up: idle(300) advances 500 ms. idle(60000) takes 240
        // steps, about 1.2 s of real sleep.
        for (long t = 0; t < ms; t += 250) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        TestServer.waitFor(done, 20000);
    }

    private void press(int keyCode) throws Exception {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Idling after each half of the key press lets its handlers run before the next event.
        idle(250);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(250);
    }

    /** The intro/credits skipping setting. */
    private static void chapterPass(boolean on) {
        // commit() writes synchronously, so the new value is stored before the next line runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("data_model_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("chapter_pass", on).commit();
    }

    private long position() {
        // Returns milliseconds; v1 compares it with 100000 for a history position of 100 s.
        return a.player_view.getGSYVideoManager().getCurrentPosition();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the menu on the page of tab (DOWN until it shows, then the tab gets the focus). */
    private void menu(int tab) throws Exception {
        // Some DOWN presses may only show the controls, so this repeats DOWN until the menu block
        // is visible.
        while (a.findViewById(R.id.function_block).getVisibility() != View.VISIBLE) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        a.findViewById(tab).requestFocus();
        idle(250);
    }

    /** Moves the focus to row index of list. */
    private void focus(int list, int index) throws Exception {
        ((RecyclerView) a.findViewById(list)).getLayoutManager().findViewByPosition(index).requestFocus();
        idle(250);
    }

    /** Moves the focus to row index of list and presses OK on it. */
    private void choose(int list, int index) throws Exception {
        // index must be a row that is currently laid out; otherwise findViewByPosition returns
        // null.
        focus(list, index);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Moves the focus as the D-pad does, steps times in direction. */
    private void move(int direction, int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            // Searches from the view that has focus, as a D-pad press would, so something must
            // already hold focus.
            a.getWindow().getDecorView().findFocus().focusSearch(direction).requestFocus(direction);
            idle(250);
        }
    }

    /** The positions of the shown rows of list whose label has the colour colour. */
    private List<Integer> rows(int list, int colour) {
        RecyclerView rows = a.findViewById(list);
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // In these lists each row is a ViewGroup whose first child is the label.
            TextView label = (TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
            if (label.getCurrentTextColor() == a.getColor(colour)) {
                // Records the adapter position rather than the child index, so a scrolled list
                // still reports data positions.
                found.add(rows.getChildAdapterPosition(rows.getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void v1PartsAreFetchedAndTheHistoryResumes() throws Exception {
        VideoHistory history = new VideoHistory();
        history.setVideoId(1002);
        history.setChapterId(2);
        history.setUrl("http://127.0.0.1:18480/hls/vod/v1002-2.m3u8?d=300");
        history.setTitle("海边小镇");
        history.setLastPosition(100);
        open(serverVideo(), history);
        // Part positions count from zero, so chapter 2 is 1 and the next-part label names part 3.
        assertEquals(1, EXOplayerActivity.currentPartPosition);
        assertEquals("下一集(第3集)", text(R.id.current_episode_text));
        // videoDuration is in seconds (300), whereas position() is in milliseconds; hence 100 s
        // resumes at 100000 or more.
        assertEquals(300, EXOplayerActivity.videoDuration);
        assertTrue(position() >= 100000);
    }

    @Test
    public void v2APartOfAnotherGroupIsChosenAndTheNextFollowsAtTheEnd() throws Exception {
        open(localVideo(12), null);
        menu(R.id.common_function_episode);
        assertEquals(View.VISIBLE, a.findViewById(R.id.episode_group_recycler_view).getVisibility());
        choose(R.id.episode_group_recycler_view, 1);
        // Index 10 is the eleventh of twelve parts, so the next-part label names E12.
        choose(R.id.episode_recycler_view, 10);
        waitFor(() -> a.player_view.getCurrentState() == PLAYING);
        assertEquals(10, EXOplayerActivity.currentPartPosition);
        assertEquals("下一集(E12)", text(R.id.current_episode_text));
        // With skipping off, 60 s of idle plays part 10 through its credits to its end, and part
        // 11 follows. Being the last part, it changes the label's prefix.
        chapterPass(false);
        idle(60000);
        waitFor(() -> a.player_view.getCurrentState() == PLAYING);
        assertEquals(11, EXOplayerActivity.currentPartPosition);
        assertEquals("选集(E12)", text(R.id.current_episode_text));
    }

    @Test
    public void v2TheCurrentGroupAndPartStayMarkedAfterTheListsScroll() throws Exception {
        open(localVideo(100), null);
        menu(R.id.common_function_episode);
        focus(R.id.episode_group_recycler_view, 1);
        // The chosen part leaves focus on row 15; three steps left and OK then choose row 12.
        choose(R.id.episode_recycler_view, 15);
        move(View.FOCUS_LEFT, 3);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        move(View.FOCUS_RIGHT, 1);
        // Part 15, chosen before part 12, is no longer marked.
        assertEquals(Arrays.asList(12), rows(R.id.episode_recycler_view, R.color.colorTextNormalFirst));
        focus(R.id.episode_group_recycler_view, 0);
        // Walking nine groups right and back returns focus to group 0, which must show the focus
        // colour and no other group.
        move(View.FOCUS_RIGHT, 9);
        move(View.FOCUS_LEFT, 9);
        assertEquals(Arrays.asList(0), rows(R.id.episode_group_recycler_view, R.color.colorTextFocusNew));
        // Once focus leaves the group list, group 0 keeps the current-row colour instead.
        move(View.FOCUS_DOWN, 1);
        assertEquals(Arrays.asList(0), rows(R.id.episode_group_recycler_view, R.color.colorTextNormalFirst));
    }

    @Test
    public void v3SourceSpeedAndRatioMenusAct() throws Exception {
        open(localVideo(2), null);
        menu(R.id.common_function_source);
        choose(R.id.source_recycler_view, 1);
        waitFor(() -> a.player_view.getCurrentState() == PLAYING);
        assertEquals(1, EXOplayerActivity.currentSourcePosition);
        assertEquals("线路(L2)", text(R.id.current_source_text));
        menu(R.id.common_function_speed);
        choose(R.id.speed_recycler_view, 4);
        // Index 4 of the speed list sets 1.5×, so 2000 ms of looper time should advance the video
        // about 3000 ms, within ±300.
        assertEquals(1.5f, a.player_view.getSpeed(), 0);
        long before = position();
        idle(2000);
        assertEquals(3000, position() - before, 300);
        menu(R.id.common_function_screen);
        choose(R.id.screen_recycler_view, 3);
        // sShowType is a private static, so it is read through reflection.
        Field showType = GSYVideoType.class.getDeclaredField("sShowType");
        showType.setAccessible(true);
        assertEquals(6, showType.getInt(null));
        assertEquals("画面比例(18:9)", text(R.id.current_screen_text));
    }

    @Test
    public void v4SeekPauseAndSkipIntroAndCredits() throws Exception {
        chapterPass(false);
        open(localVideo(2), null);
        // Skipping is off, so playback starts inside the first 10 s intro instead of jumping past
        // it.
        assertTrue(position() < 10000);
        long before = position();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(position() > before + 1000);
        before = position();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(position() < before);
        // If the controls are hidden, the first OK only shows them; the following two presses
        // pause and then resume.
        if (!a.player_view.isControllerVisible()) {
            press(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(PAUSE, a.player_view.getCurrentState());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(PLAYING, a.player_view.getCurrentState());
        chapterPass(true);
        // With skipping on, 50 s of idle reaches part 0's credits mark. Playback then moves to
        // part 1 and starts after its intro, so position ≥ 10000.
        idle(50000);
        waitFor(() -> EXOplayerActivity.currentPartPosition == 1 && a.player_view.getCurrentState() == PLAYING);
        assertTrue(position() >= 10000);
    }

    @Test
    public void v5HistoryIsSavedLocallyAndOnTheServerOnLeaving() throws Exception {
        open(serverVideo(), null);
        // No history is given, so the first part plays; the saved record later shows chapter 1.
        idle(20000);
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
        assertNotNull(EventBus.getDefault().getStickyEvent(HideLoadingEvent.class));
        AtomicReference<LinkedList<VideoHistory>> saved = new AtomicReference<>();
        waitFor(() -> {
            // The local save may land after finish(), so the file is polled until the history list
            // appears.
            saved.set((LinkedList<VideoHistory>) InternalFileSaveUtil.getInstance(a).get("video_history"));
            return saved.get() != null;
        });
        VideoHistory history = saved.get().getFirst();
        assertEquals(1002, history.getVideoId());
        assertEquals(1, history.getChapterId());
        assertEquals(35, history.getLastPosition(), 2);
        assertEquals(300, history.getDuration());
        // The request on leaving runs on its own: the column is asked for once it has landed.
        waitFor(() -> TestWatch.position(FFTVApplication.authcode, 1002) == history.getLastPosition());
        AtomicReference<TvLiveBoxColumnPlayBean> column = new AtomicReference<>();
        RequestManager.getInstance().getTVLiveBoxColumnPlayRequest(TestServer.into(column), 301);
        waitFor(() -> column.get() != null);
        assertEquals(1002, column.get().getData().getVideo_id());
        assertEquals(history.getLastPosition(), column.get().getData().getResume().getWatch_time());
    }

    @Test
    public void v6PreRollCountsDownAndOkOpensTheVipPageWhoseBackRestoresThePlayer() throws Exception {
        EventBus.getDefault().postSticky(new VideoPlayerEvent(serverVideo(), null, null, "海边小镇", "", 0));
        controller = Robolectric.buildActivity(EXOplayerActivity.class).setup();
        a = controller.get();
        // The logged-in account is unpaid, so a pre-roll ad plays first and its title counts down.
        waitFor(() -> a.player_view.getPlayADStatus() && text(R.id.ad_title).startsWith("广告剩余"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ad_title).getVisibility());
        // OK during the ad finishes the player and starts the VIP page with a fromPage extra and a
        // sticky VipPayEvent.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.isFinishing());
        Intent vip = shadowOf(a).getNextStartedActivity();
        assertEquals(VipNewActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("fromPlayerRequest", vip.getStringExtra("fromPage"));
        assertNotNull(EventBus.getDefault().getStickyEvent(VipPayEvent.class));
        controller.pause().stop().destroy();

        // The VIP page is built from the player's own intent, so it gets the same extra.
        ActivityController<VipNewActivity> vipPage = Robolectric.buildActivity(VipNewActivity.class, vip).setup();
        idle(60000);
        vipPage.get().onBackPressed();
        assertTrue(vipPage.get().isFinishing());
        assertEquals(EXOplayerActivity.class.getName(), shadowOf(vipPage.get()).getNextStartedActivity().getComponent().getClassName());
        vipPage.pause().stop().destroy();
        controller = Robolectric.buildActivity(EXOplayerActivity.class).setup();
        a = controller.get();
        waitFor(() -> a.player_view.getCurrentState() == PLAYING && !a.player_view.getPlayADStatus());
        // The next-part label names part 2, so the rebuilt player is on part 1.
        assertEquals("下一集(第2集)", text(R.id.current_episode_text));
        // Presses OK until the state is PAUSE, since a press may first only show the controls.
        while (a.player_view.getCurrentState() != PAUSE) {
            press(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.pause_advert_box).getVisibility());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // This second OK event has repeat count 1 and FLAG_LONG_PRESS, so it acts as a long press
        // on the pause ad. The long press opens the VIP page with the same fromPage extra.
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        assertEquals("fromPlayerRequest", shadowOf(a).getNextStartedActivity().getStringExtra("fromPage"));
    }
}
