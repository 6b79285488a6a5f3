/*
 * Schedules the repeating alarm that drives AlarmReceiver, then stops itself. onStartCommand
 * starts a thread that sets an elapsed-realtime wakeup alarm firing one FFTVApplication.cacheTime
 * interval from now, then once per interval. On Android O and later, onCreate creates a
 * low-importance notification channel and puts the service in the foreground with an empty
 * notification. onStart, reached through the default onStartCommand, does this again. On API 34
 * and later the special-use foreground type is passed. Binding is not supported.
 */
package com.cydetia.gztvvideo.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.cydetia.gztvvideo.FFTVApplication;
import com.hrsptv.hrtvvideo.R;

import java.util.Date;

public class LongRunningService extends Service {
    /**
     * Used for both the notification channel and the notification builder, so the two always
     * match.
     */
    public static final String CHANNEL_ID_STRING = "service_01";
    private AlarmManager manager;
    /**
     * Rebuilt on each start with request code 0 and the same target intent, so setRepeating
     * replaces the earlier alarm instead of adding another.
     */
    private PendingIntent pi;
    private Notification notification;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager)
                FFTVApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Android O no channel is created, notification stays null and the service never
        // enters the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(),
                    CHANNEL_ID_STRING);
            notification = builder.build();
            startForegroundWithType(notification);
        }
    }

    private void startForegroundWithType(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14 (API 34) and above require a foreground service type
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            startForeground(1, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The default Service.onStartCommand calls onStart, so the super call at the end of
        // onStartCommand leads here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundWithType(notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("LongRunningService", "executed at " + new Date());
                manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // cacheTime serves as both the first delay and the repeat interval in
                // milliseconds; for example, 3600000 first fires one hour from now and then about
                // hourly, as repeating alarms are inexact from API 19.
                int interval = FFTVApplication.cacheTime;
                long triggerTime = SystemClock.elapsedRealtime() + interval;
                Intent i = new Intent(LongRunningService.this, AlarmReceiver.class);
                pi = PendingIntent.getBroadcast(LongRunningService.this, 0, i, PendingIntent.FLAG_IMMUTABLE);
                manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, interval, pi);
            }
        }).start();
        // The service stops as soon as the thread is launched; the alarm is held by AlarmManager
        // and keeps firing after the service is gone.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
