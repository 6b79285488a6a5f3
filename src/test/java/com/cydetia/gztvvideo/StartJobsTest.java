/*
 * Runs five Robolectric scenarios against the local API server, which the @Before method starts
 * before each test and which also makes RequestManager rebuild its client. Each scenario builds
 * real activities, services or dialogs. It then reads their effects from Robolectric shadows:
 * started activities and services, scheduled alarms and the latest dialog. Gates are steered by
 * writing FFTVApplication's static fields (vipDate, login, authcode) just before the action they
 * govern. Server answers are awaited with TestServer.waitFor, which idles the main looper so
 * Retrofit callbacks are delivered.
 */
package com.cydetia.gztvvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;

import com.cydetia.gztvvideo.alarm.AlarmReceiver;
import com.cydetia.gztvvideo.alarm.LongRunningService;
import com.cydetia.gztvvideo.bean.UserBean;
import com.cydetia.gztvvideo.common.InternalFileSaveUtil;
import com.cydetia.gztvvideo.common.UiNew;
import com.cydetia.gztvvideo.contract.history.VideoHistory;
import com.cydetia.gztvvideo.contract.history.VideoHistoryRcActivity;
import com.cydetia.gztvvideo.contract.home.MainActivity;
import com.cydetia.gztvvideo.contract.list.VideoScreenActivity;
import com.cydetia.gztvvideo.contract.live.EXOTVLiveActivity;
import com.cydetia.gztvvideo.contract.personal.AccountActivity;
import com.cydetia.gztvvideo.contract.personal.PersonalNewActivity;
import com.cydetia.gztvvideo.contract.personal.QrCodeActivity;
import com.cydetia.gztvvideo.contract.player.EXOplayerActivity;
import com.cydetia.gztvvideo.contract.player.VideoPlayerEvent;
import com.cydetia.gztvvideo.contract.search.SearchRcActivity;
import com.cydetia.gztvvideo.contract.vip.VipNewActivity;
import com.cydetia.gztvvideo.network.RequestManager;
import com.cydetia.gztvvideo.ui.dialog.MyAlert;
import com.hrsptv.hrtvvideo.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.TestVip;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The start jobs S1 to S5, run against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The application Robolectric creates for the current test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        // Runs before every test, so each one starts with the server up and a client built for
        // this test's application.
        TestServer.start();
    }

    @Test
    public void s1HomeShowsTheTopBarAndTheChannelTitlesAndTiles() throws Exception {
        // setup() runs the home screen through resume, which is when it starts its service and
        // sends its first requests.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedService removes the intent from the shadow's queue.
        assertEquals(LongRunningService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertEquals("HH:mm", ((TextClock) home.findViewById(R.id.tc_timeText_24)).getFormat24Hour());
        // Compares the resource id the drawable was created from, not pixels.
        assertEquals(R.mipmap.wifi, shadowOf(((ImageView) home.findViewById(R.id.connection_image)).getDrawable()).getCreatedFromResId());
        HorizontalGridView titles = home.findViewById(R.id.home_title);
        VerticalGridView rows = home.findViewById(R.id.home_rows);
        // The four titles and the first tile exist only after the server's answers are handled on
        // the main looper, hence the wait.
        TestServer.waitFor(() -> titles.getChildCount() == 4 && rows.findViewById(R.id.channel_box) != null, 5000);
        // Child 1 is the second channel title.
        assertEquals("连续剧", ((TextView) titles.getChildAt(1).findViewById(R.id.tv_main_title)).getText().toString());
        View tile = rows.findViewById(R.id.channel_box);
        assertEquals("电影", ((TextView) tile.findViewById(R.id.channel_title)).getText().toString());
        // Up from a tile of the first row goes to the channel titles.
        tile.requestFocus();
        // The key goes straight to the tile; the assertion then shows focus has moved up to the
        // titles grid.
        tile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(titles.hasFocus());
    }

    /**
     * Each call consumes the oldest recorded activity intent, so successive calls read successive
     * clicks. A click that starts nothing makes this fail with a NullPointerException.
     */
    private static String clickOpens(Activity from, int id) {
        from.findViewById(id).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void s2EachTopBarEntryOpensItsScreenBehindTheVipAndLoginGates() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The assertions below show the live entry treats vipDate 0 as unpaid and a time one
        // minute ahead as paid.
        FFTVApplication.vipDate = 0;
        home.findViewById(R.id.top_bar_menu_root_tv_live).performClick();
        Intent vip = shadowOf(home).getNextStartedActivity();
        assertEquals(VipNewActivity.class.getName(), vip.getComponent().getClassName());
        // The fromPage extra tells the VIP screen which entry sent the user.
        assertEquals("live_top_bar", vip.getStringExtra("fromPage"));
        FFTVApplication.vipDate = System.currentTimeMillis() + 60000;
        assertEquals(EXOTVLiveActivity.class.getName(), clickOpens(home, R.id.top_bar_menu_root_tv_live));
        // Reset so later clicks do not inherit the paid state.
        FFTVApplication.vipDate = 0;

        // Logged out, the history entry opens the account screen instead of history.
        FFTVApplication.login = false;
        assertEquals(AccountActivity.class.getName(), clickOpens(home, R.id.top_bar_menu_root_history));
        FFTVApplication.login = true;
        assertEquals(VideoHistoryRcActivity.class.getName(), clickOpens(home, R.id.top_bar_menu_root_history));
        assertEquals(SearchRcActivity.class.getName(), clickOpens(home, R.id.top_bar_menu_root_search));
        assertEquals(PersonalNewActivity.class.getName(), clickOpens(home, R.id.top_bar_menu_root_person));
        assertEquals(VideoScreenActivity.class.getName(), clickOpens(home, R.id.top_bar_menu_root_list));
        // Built separately because shadows only record the started intent and do not launch the
        // screen.
        ActivityController<VideoScreenActivity> list = Robolectric.buildActivity(VideoScreenActivity.class).setup();
        assertEquals("连续剧 / 全部连续剧", ((TextView) list.get().findViewById(R.id.page_title)).getText().toString());
        // Builds a fresh anonymous UserBean callback rather than TestServer.into. With its empty
        // onFailure, a failed login shows up as a waitFor timeout after 5 s, not as an immediate
        // error.
        list.destroy(); // leaves no subscriber on the shared EventBus
    }

    private static String deviceLogin() throws Exception {
        AtomicReference<UserBean> login = new AtomicReference<>();
        RequestManager.getInstance().getUdidLoginRequest(new Callback<UserBean>() {
            @Override
            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                login.set(response.body());
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
            }
        });
        TestServer.waitFor(() -> login.get() != null, 5000);
        return login.get().getData().getAuthcode();
    }

    @Test
    public void s3ServiceSchedulesTheAlarmWhoseReceiverRefreshesCachesAndVipDate() throws Exception {
        // create() then onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // The alarm may be set only after the service's own work, so it is awaited before being
        // taken.
        TestServer.waitFor(() -> alarms.peekNextScheduledAlarm() != null, 5000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(FFTVApplication.cacheTime, alarm.getIntervalMs());
        // The intent saved in the alarm's PendingIntent is the broadcast that fires. The test
        // delivers it by hand below.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // Set before onReceive, so the receiver's requests act for this freshly logged-in account.
        FFTVApplication.authcode = deviceLogin();
        // One day ahead in epoch seconds. The app keeps vipDate in milliseconds, hence end * 1000
        // in the final check.
        long end = System.currentTimeMillis() / 1000 + 86400;
        TestVip.grant(FFTVApplication.authcode, end);
        new AlarmReceiver().onReceive(context, fired);
        // Waits for the receiver's request to write the channel list into the internal file cache.
        TestServer.waitFor(() -> InternalFileSaveUtil.getInstance(context).get("video_list_index") != null, 5000);
        VideoConfig.Video1[] channels = (VideoConfig.Video1[]) InternalFileSaveUtil.getInstance(context).get("video_list_index");
        assertEquals(4, channels.length);
        assertEquals("电影", channels[0].channelName);
        // Only the first channel carries the first flag.
        assertTrue(channels[0].first && !channels[1].first);
        assertTrue(FFTVApplication.isReloading);
        assertEquals(end * 1000, FFTVApplication.vipDate);
    }

    @Test
    public void s4AlertNoticeAndBackPressDialogs() {
        Activity host = Robolectric.buildActivity(SearchRcActivity.class).setup().get();
        boolean[] confirmed = {false};
        // The empty strings leave MyAlert's buttons at their default texts, as the negative button
        // check shows.
        UiNew.showAlert(host, "是否确认退出？", "", "", "", (dialog, which) -> confirmed[0] = true);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof MyAlert);
        assertEquals("取消", ((TextView) alert.findViewById(R.id.my_alert_negative)).getText().toString());
        // MyAlert calls the listener before dismissing, so both effects are checked together.
        alert.findViewById(R.id.my_alert_positive).performClick();
        assertTrue(confirmed[0] && !alert.isShowing());

        // The assertions show a text prefixed "e+" opens QrCodeActivity rather than a dialog.
        UiNew.showNotice(host, "客服", "e+https://kf.example/hr");
        Intent qr = shadowOf(host).getNextStartedActivity();
        // Built from the recorded intent, so the QR page receives the extras showNotice put in.
        ActivityController<QrCodeActivity> page = Robolectric.buildActivity(QrCodeActivity.class, qr).setup();
        assertEquals("客服", ((TextView) page.get().findViewById(R.id.qr_title)).getText().toString());
        assertNotNull(((ImageView) page.get().findViewById(R.id.qr_image)).getDrawable());
        page.destroy();
        // These cases show the "t+" prefix is dropped from the message, and text without a prefix
        // is shown whole.
        UiNew.showNotice(host, "公告", "t+今晚维护");
        assertEquals("今晚维护", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        UiNew.showNotice(host, "公告", "明日升级");
        assertEquals("明日升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        UiNew.showBackPressNotice(host, "确定退出？", "", "", "", (dialog, which) -> { });
        AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出？", shadowOf(back).getTitle().toString());
        // The back-press dialog starts with its negative button selected.
        assertTrue(back.getButton(AlertDialog.BUTTON_NEGATIVE).isSelected());
    }

    @Test
    public void s5TheHistoryScreenListsASavedEntryAndOpensItInThePlayer() throws Exception {
        // Logs in first so the history and player screens make their requests for a known account.
        FFTVApplication.authcode = deviceLogin();
        VideoHistory saved = new VideoHistory();
        saved.setVideoId(1002);
        saved.setTitle("海边小镇");
        saved.setChapterId(2);
        saved.setSubTitle("第2集");
        saved.setUrl("http://127.0.0.1:18480/hls/vod/v1002-2.m3u8?d=300");
        saved.setLastPosition(100);
        saved.setDuration(300);
        // Seeds the saved history in the internal file cache before the screen reads it in
        // onCreate.
        InternalFileSaveUtil.getInstance(context).put("video_history", new LinkedList<>(Collections.singletonList(saved)));
        VideoHistoryRcActivity history = Robolectric.buildActivity(VideoHistoryRcActivity.class).setup().get();
        ListView list = history.findViewById(R.id.history_list);
        // The row text shows the saved times as mm:ss: 100 s reads as 01:40 and 300 s as 05:00.
        assertEquals("海边小镇  第2集  01:40 / 05:00", list.getItemAtPosition(0));
        // A null view is enough because the click goes through the list's item listener.
        list.performItemClick(null, 0, 0);
        Intent player = shadowOf(history).getNextStartedActivity();
        // The choice reaches the player as a sticky event on the default EventBus, not only
        // through the intent.
        assertEquals(100, EventBus.getDefault().getStickyEvent(VideoPlayerEvent.class).getVideoHistory().getLastPosition());
        // The player fetches the video's parts and resumes the saved one (the second).
        ActivityController<EXOplayerActivity> playing = Robolectric.buildActivity(EXOplayerActivity.class, player).setup();
        // chapterId 2 maps to part index 1 because part positions count from zero.
        TestServer.waitFor(() -> EXOplayerActivity.currentPartPosition == 1, 5000);
        // Tearing down stops playback and releases the activity before the next test.
        playing.pause().stop().destroy();
    }
}
