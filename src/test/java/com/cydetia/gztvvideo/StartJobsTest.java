package com.cydetia.gztvvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.cydetia.gztvvideo.alarm.AlarmReceiver;
import com.cydetia.gztvvideo.alarm.LongRunningService;
import com.cydetia.gztvvideo.bean.UserBean;
import com.cydetia.gztvvideo.common.InternalFileSaveUtil;
import com.cydetia.gztvvideo.network.RequestManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The start jobs S1 to S5, run against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestServer.start();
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
        Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        TestServer.waitFor(() -> alarms.peekNextScheduledAlarm() != null, 5000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(FFTVApplication.cacheTime, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        FFTVApplication.authcode = deviceLogin();
        long end = System.currentTimeMillis() / 1000 + 86400;
        ApiServer.grantVipForTest(FFTVApplication.authcode, end);
        new AlarmReceiver().onReceive(context, fired);
        TestServer.waitFor(() -> InternalFileSaveUtil.getInstance(context).get("video_list_index") != null, 5000);
        VideoConfig.Video1[] channels = (VideoConfig.Video1[]) InternalFileSaveUtil.getInstance(context).get("video_list_index");
        assertEquals(4, channels.length);
        assertEquals("电影", channels[0].channelName);
        assertTrue(channels[0].first && !channels[1].first);
        assertTrue(FFTVApplication.isReloading);
        assertEquals(end * 1000, FFTVApplication.vipDate);
    }
}
