/*
 * Samples this app's received bytes through TrafficStats, reduced to whole kilobytes, on a Timer
 * thread once a second. Each sample is turned into kilobytes per second since the previous one and
 * posted to the caller's Handler. startShowNetSpeed resets the baseline and stopShowNetSpeed
 * cancels the timer. The two last* fields carry state from one sample to the next.
 */
package com.cydetia.gztvvideo.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Measures the download speed once a second and sends it to the handler as a Message with
 * what 100 and the text (e.g. "12 kb/s") as obj.
 */
public class NetWorkSpeedUtils {

    private final Context context;
    private final Handler handler;
    private Timer timer;
    private long lastTotalRxKb;
    private long lastTimeStamp;

    public NetWorkSpeedUtils(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void startShowNetSpeed() {
        // Cancels any earlier timer first, so calling start twice leaves one sender, not two.
        stopShowNetSpeed();
        lastTotalRxKb = totalRxKb();
        lastTimeStamp = System.currentTimeMillis();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showNetSpeed();
            }
        }, 1000, 1000);
    }

    public void stopShowNetSpeed() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private long totalRxKb() {
        long bytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        // UNSUPPORTED becomes 0, so the deltas stay 0 kb/s instead of mixing a negative sentinel
        // into the arithmetic.
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes / 1024;
    }

    private void showNetSpeed() {
        long nowTotalRxKb = totalRxKb();
        long nowTimeStamp = System.currentTimeMillis();
        // Example: 3072 KB now, 3000 KB before and 1000 ms elapsed give 72 * 1000 / 1000 = 72.
        // Math.max(1, ...) avoids division by zero when the clock has not moved.
        long speed = (nowTotalRxKb - lastTotalRxKb) * 1000 / Math.max(1, nowTimeStamp - lastTimeStamp);
        lastTimeStamp = nowTimeStamp;
        lastTotalRxKb = nowTotalRxKb;
        Message msg = handler.obtainMessage();
        msg.what = 100;
        msg.obj = speed + " kb/s";
        // The message is sent from the timer thread and handled on the Handler's own looper, so
        // the receiver can touch views.
        handler.sendMessage(msg);
    }
}
