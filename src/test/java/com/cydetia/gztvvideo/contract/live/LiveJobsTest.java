/*
 * Drives EXOTVLiveActivity with remote-key events sent through the window's ViewRootImpl,
 * advancing the main looper in small steps so the player, handlers and network callbacks keep
 * moving. @Before logs in with the device id, stores authcode and token in FFTVApplication and
 * shortens the source-switch timers. @After restores the idle limit and tears down the screen.
 * Helpers read state from views: the channel title, the player state (2 is what the waits treat as
 * playing), the focused view's text and the menu row drawn in the in-use colour. Server-side
 * effects are checked through TestWatch.
 */
package com.cydetia.gztvvideo.contract.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.TestServer;
import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.bean.UserBean;
import com.cydetia.gztvvideo.network.RequestManager;
import com.cydetia.gztvvideo.ui.view.EmptyControlVideo;
import com.hrsptv.hrtvvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.TestWatch;
import retrofit2.Callback;

/** Jobs L1 to L8 of the live screen, run through key presses against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    /**
     * Kept in a field so open() and close() can tear down the previous screen before the next one
     * starts.
     */
    private ActivityController<EXOTVLiveActivity> controller;
    private EXOTVLiveActivity activity;

    @Before
    public void logIn() throws Exception {
        TestServer.start();
        UserBean user = fetch(cb -> RequestManager.getInstance().getUdidLoginRequest(cb));
        FFTVApplication.authcode = user.getData().getAuthcode();
        FFTVApplication.token = user.getData().getUser_token();
        // Three 1000 ms steps, so a dead source is left within the waits used below.
        FFTVApplication.LIVE_CHANGE_SOURCE_TIMER_NUMBERS = new int[]{1000, 1000, 1000};
    }

    @After
    public void close() {
        // Restored because l8 lowers this static field, and static state outlives a single test.
        // The value is 4 hours in milliseconds.
        FFTVApplication.LIVE_NO_ACTION_HOUR = 4 * 60 * 60 * 1000L;
        if (controller != null) {
            // Running pause, stop and destroy in order lets the screen release its player.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Lets a lambda hand the test's callback to any RequestManager request method.
     */
    private interface Request<T> {
        void send(Callback<T> callback);
    }

    /**
     * Waits up to 10 s. into() throws on a failed request. A response with a null body leaves
     * result empty, so that case ends in a timeout.
     */
    private static <T> T fetch(Request<T> request) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        request.send(TestServer.into(result));
        TestServer.waitFor(() -> result.get() != null, 10000);
        return result.get();
    }

    /** Starts the screen and waits until a channel (not the advert) plays. */
    private void open() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // setup() followed by windowFocusChanged(true), the same sequence l1 and l8 use.
        controller = Robolectric.buildActivity(EXOTVLiveActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        waitPlaying();
    }

    private void waitPlaying(String title) throws Exception {
        // Advances 1.5 s of app time before polling, then waits for the title to change, then for
        // playback.
        run(1500);
        TestServer.waitFor(() -> text(R.id.tv_title).equals(title), 10000);
        waitPlaying();
    }

    private void waitPlaying() throws Exception {
        run(300);
        // Up to 20 s for state 2 with neither the advert title nor the progress view shown.
        TestServer.waitFor(() -> player().getCurrentState() == 2 && !visible(R.id.ad_title)
                && !visible(R.id.progress), 20000);
    }

    /** Lets ms of the app's clock pass (the player and the handlers follow it). */
    private static void run(long ms) throws InterruptedException {
        // Each step sleeps 15 ms of real time for background threads and moves the looper clock 50
        // ms. Example: 1500 ms takes 30 steps, about 0.45 s of wall time.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A remote key press, delivered like the system delivers it (focus moves on arrows). */
    private void key(int... codes) throws InterruptedException {
        for (int code : codes) {
            // Sending the key through ViewRootImpl lets focus search handle arrows, unlike the
            // direct View.dispatchKeyEvent in StartJobsTest. Both down and up are sent, then 100
            // ms pass.
            activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            run(100);
        }
    }

    private EmptyControlVideo player() {
        return activity.findViewById(R.id.surface_play);
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String focused() {
        View v = activity.getWindow().getDecorView().findFocus();
        // A TextView gives its text. A row holding sub_title_name gives that name. Anything else
        // gives String.valueOf, so no focus reads as "null".
        return v instanceof TextView ? ((TextView) v).getText().toString()
                : v != null && v.findViewById(R.id.sub_title_name) != null ? text(v, R.id.sub_title_name) : String.valueOf(v);
    }

    private static String text(View row) {
        return ((TextView) row).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row of the open menu page marked as in use. */
    private String inUse() {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.menu_list);
        // The in-use row is recognised only by its text colour. Only attached children are
        // checked, so a row scrolled out of view is missed and the method returns null.
        int selected = activity.getResources().getColor(R.color.tv_live_title1_program_select);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (row.getCurrentTextColor() == selected) {
                return row.getText().toString();
            }
        }
        return null;
    }

    /** Moves into the open menu page and presses OK on the row named row. */
    private void pick(String row) throws InterruptedException {
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.menu_list);
        // At most six moves. Each pass finds the target among the attached rows and steps toward
        // it. Example: target at child 3 with focus on child 1 presses DOWN. A target not attached
        // (index -1) presses UP.
        for (int i = 0; i < 6 && !row.equals(focused()); i++) {
            int at = -1;
            for (int c = 0; c < list.getChildCount(); c++) {
                at = text(list.getChildAt(c)).equals(row) ? c : at;
            }
            key(at < list.indexOfChild(list.getFocusedChild()) ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // Fails the test if six moves did not reach the row, before OK is pressed.
        assertEquals(row, focused());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** How many global layout listeners the window's view tree holds. */
    private int layoutListeners() {
        try {
            // Reads ViewTreeObserver's private listener list by reflection and calls its size().
            // Any reflective failure becomes an AssertionError.
            Field f = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
            f.setAccessible(true);
            Object list = f.get(activity.getWindow().getDecorView().getViewTreeObserver());
            Method size = list.getClass().getDeclaredMethod("size");
            size.setAccessible(true);
            return (Integer) size.invoke(list);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void l1_opensWithTheAdvertThenPlaysTheFirstChannelWithItsGuide() throws Exception {
        // Built here rather than with open(), because open() waits past the advert this test needs
        // to see.
        controller = Robolectric.buildActivity(EXOTVLiveActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        TestServer.waitFor(() -> visible(R.id.ad_title) && player().getCurrentState() == 2, 10000);
        assertTrue(text(R.id.ad_title).startsWith("广告剩余"));
        waitPlaying();
        assertEquals("1", text(R.id.tv_title_index));
        assertEquals("CCTV-1 综合", text(R.id.tv_title));
        // CCTV-1's guide: eight programmes a day in equal slots, GMT+8.
        String[] names = {"朝闻天下", "新闻30分", "今日说法", "电视剧", "新闻联播", "焦点访谈", "晚间新闻", "夜间剧场"};
        // Worked example: 14:30 at GMT+8 is 52200 s into the local day. 52200 / 10800 = 4, so slot
        // 4, and the start time is slot * 3 = 12:00.
        int slot = (int) ((System.currentTimeMillis() / 1000 + 8 * 3600) % 86400 / 10800);
        assertEquals(names[slot], text(R.id.current_title_name));
        assertEquals(String.format("%02d:00", slot * 3), text(R.id.current_title_time));
        // Slot 7 is the day's last, so it has no next programme to check.
        if (slot < 7) {
            assertEquals(names[slot + 1], text(R.id.next_title_name));
        }
    }

    @Test
    public void l2_upDownAndTheMenuChangeChannelAndTheChannelIsKeptLocallyAndOnTheServer() throws Exception {
        open();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        waitPlaying("CCTV-2 财经");
        key(KeyEvent.KEYCODE_DPAD_UP);
        waitPlaying("CCTV-1 综合");
        // Across the ends of the list, the last group (地方频道) has no channels and is stepped over.
        key(KeyEvent.KEYCODE_DPAD_UP);
        waitPlaying("电影轮播台");
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        waitPlaying("CCTV-1 综合");

        // OK opens the channel menu.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(visible(R.id.tv_live_menu));
        // LEFT moves to the group column, then DOWN moves to the second group.
        key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("卫视频道", focused());
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("湖南卫视", focused());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitPlaying("湖南卫视");
        // Hunan's position within its group is 2.
        assertEquals("2", text(R.id.tv_title_index));

        // The channel's save runs on its own: the box is asked for once it has landed.
        TestServer.waitFor(() -> "202".equals(TestWatch.lastChannel(FFTVApplication.authcode, 2)), 5000);
        TvLiveNewBean box = fetch(cb -> RequestManager.getInstance().getTVLiveBoxRequest(cb));
        // Group 1, channel 1 of the box carries a resume value once the save has landed.
        assertNotNull(box.getData().getTvlist().get(1).getSub().get(1).getResume());
        // Reopening rebuilds the activity, so the channel must come from saved state.
        open();
        assertEquals("湖南卫视", text(R.id.tv_title));
    }

    @Test
    public void l3_aDeadSourceSwitchesToTheNextAndTheSourcePageChangesIt() throws Exception {
        open();
        // MENU followed by one DOWN lands on the source entry.
        key(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("线路", focused());
        assertEquals("线路", text(R.id.menu_title));
        assertEquals("线路2", inUse()); // CCTV-1's first source is dead
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("线路1", focused());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Picking source 1 reaches state 7 before playback returns. The check below then finds
        // source 2 back in use.
        TestServer.waitFor(() -> player().getCurrentState() == 7, 5000);
        waitPlaying();
        key(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("线路2", inUse());
    }

    @Test
    public void l4_playerDecoderAndRatioPagesChangeTheSettingsAndKeepThemAcrossStarts() throws Exception {
        open();
        key(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("播放器", text(R.id.menu_title));
        assertEquals("IJK播放器", inUse());
        pick("EXO播放器");
        waitPlaying();
        // After the pick, GSYVideoPlayer's factory holds the Exo manager.
        assertTrue(com.shuyu.gsyvideoplayer.player.PlayerFactory.getPlayManager()
                instanceof tv.danmaku.ijk.media.exo2.Exo2PlayerManager);
        key(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("解码", text(R.id.menu_title));
        assertEquals("智能解码", inUse());
        pick("软解码");
        waitPlaying();
        key(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("原始比例", inUse());
        pick("4:3");

        // Rebuilding the screen shows the three choices were kept, not just held in the old
        // activity.
        open();
        key(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("EXO播放器", inUse());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("软解码", inUse());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("4:3", inUse());
    }

    @Test
    public void l5_aPastProgrammeReplaysItsSegmentsAndBackReturnsToLive() throws Exception {
        open();
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // LEFT opens the lookback panel, and its content arrives from the server.
        TestServer.waitFor(() -> visible(R.id.bottom_lookback_have), 5000);
        // Moving along the days rebinds the rows, and once both days have been shown, adds no more
        // layout listeners.
        key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Counted after both days have been shown once, the point the existing comment says is
        // stable.
        int listeners = layoutListeners();
        key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(listeners, layoutListeners());
        key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN);
        // The first programme of the earlier day.
        assertEquals("朝闻天下", text(activity.getWindow().getDecorView().findFocus(), R.id.program_title));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitPlaying();
        assertTrue(visible(R.id.title_lookback_box));
        assertEquals(1800 * 1000L, player().getDuration()); // the first 30-minute segment of yesterday's 朝闻天下
        // Advancing the looper by one segment's length carries playback to that segment's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
        waitPlaying();
        assertTrue(visible(R.id.title_lookback_box));
        assertTrue(player().getCurrentPositionWhenPlaying() < 60 * 1000L); // the next segment, from its start

        key(KeyEvent.KEYCODE_BACK);
        waitPlaying();
        assertTrue(!visible(R.id.title_lookback_box));
        // A live stream reports duration 0.
        assertEquals(0, player().getDuration()); // live again
    }

    @Test
    public void l6_aVodColumnPlaysItsPlaylistSkippingIntroAndCreditsAndResumes() throws Exception {
        open();
        // OK opens the menu, LEFT moves to groups, and two DOWNs reach the third group.
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("点播轮播", focused());
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        waitPlaying("电影轮播台");
        assertEquals(600 * 1000L, player().getDuration()); // 山间来信, 600 s, intro ends at 20 s
        assertTrue(player().getCurrentPositionWhenPlaying() >= 20 * 1000L);
        // Its credits start at 570 s: the column goes on with 海边小镇 (300 s), past its 15 s intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(555));
        waitPlaying();
        assertEquals(300 * 1000L, player().getDuration());
        assertTrue(player().getCurrentPositionWhenPlaying() < 30 * 1000L);
        // Two progress reports. Their requests run on their own: each is awaited at the server, so
        // the second lands last, and before the screen opens again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Position is in seconds, so 31 s of play gives at least 30.
        TestServer.waitFor(() -> TestWatch.position(FFTVApplication.authcode, 1002) >= 30, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestServer.waitFor(() -> TestWatch.position(FFTVApplication.authcode, 1002) >= 60, 5000);
        // The reopened screen has to get the resume point from the server, because it was saved
        // there.
        open();
        assertEquals(300 * 1000L, player().getDuration());
        assertTrue(player().getCurrentPositionWhenPlaying() >= 60 * 1000L); // resumed where it was left
        // On to its end: 海边小镇's three parts, then 山间来信, then 海边小镇 again.
        for (int part = 0; part < 3; part++) {
            // The first wait is shorter because playback resumed at 60 s or later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(part == 0 ? 225 : 270));
            waitPlaying();
        }
        assertEquals(600 * 1000L, player().getDuration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(555));
        waitPlaying();
        assertEquals(300 * 1000L, player().getDuration());
    }

    /**
     * BACK closes any open panel, OK opens the channel menu, the top group row is read, and BACK
     * closes the menu again.
     */
    private String firstGroup() throws InterruptedException {
        key(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER);
        androidx.recyclerview.widget.RecyclerView groups = activity.findViewById(R.id.tv_live_recycler_view_title);
        String first = text(groups.getChildAt(0));
        key(KeyEvent.KEYCODE_BACK);
        return first;
    }

    @Test
    public void l7_theFavouriteButtonAddsAndRemovesTheChannelInTheFavouritesGroup() throws Exception {
        open();
        key(KeyEvent.KEYCODE_MENU);
        // MENU puts focus on the favourite button first.
        assertEquals("收藏", focused());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("取消收藏", focused());
        // Once it holds a channel, the favourites group is listed first.
        assertEquals("收藏频道", firstGroup());

        key(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("收藏", focused());
        // With the channel removed, the favourites group disappears and the original first group
        // returns.
        assertEquals("央视频道", firstGroup());
    }

    @Test
    public void l8_withoutKeyPressesThePlayerPausesWithTheIdleNoticeUntilAKey() throws Exception {
        // Three seconds of no keys triggers the idle pause. close() restores the long limit.
        FFTVApplication.LIVE_NO_ACTION_HOUR = 3000;
        controller = Robolectric.buildActivity(EXOTVLiveActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        TestServer.waitFor(() -> visible(R.id.live_bottom_alert_text), 20000);
        assertEquals(activity.getString(R.string.live_no_action), text(R.id.live_bottom_alert_text));
        // The idle notice comes with state 5.
        assertEquals(5, player().getCurrentState());

        // One RIGHT press brings back state 2 and hides the notice.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, player().getCurrentState());
        assertTrue(!visible(R.id.live_bottom_alert_text));
    }
}
