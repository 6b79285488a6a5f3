// Stand-in for the GSYVideoPlayer library (not served by any registry here): a plain replacement
// written from the app's calls, not the library's code. It decodes no media: a stream is an HLS
// playlist fetched over HTTP, and playback is a clock over its length.
package com.shuyu.gsyvideoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one media engine the player views share. prepare fetches the URL off the main thread: an
 * HLS playlist (#EXTM3U) plays, lasting the sum of its #EXTINF when it ends with #EXT-X-ENDLIST
 * and having no end (duration 0, live) otherwise; anything else is an error. While it plays the
 * position follows the clock at the set speed; a finite stream completes at its end. Results
 * reach the view that prepared it (its listener) on the main thread.
 */
public class GSYVideoManager {
    private static GSYVideoManager sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable endCheck = this::checkEnd;
    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    private GSYVideoView listener;
    private int token;
    private long duration;
    private long position;
    private long clockStart = -1; // uptime the position counts on from; -1 while it stands still
    private float speed = 1f;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    /** Options for a native decoder; the stand-in has none, so it only keeps them. */
    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public long getCurrentPosition() {
        if (clockStart < 0) {
            return position;
        }
        long now = position + (long) ((SystemClock.uptimeMillis() - clockStart) * speed);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    /** In ms; 0 while nothing is prepared and for a live stream. */
    public long getDuration() {
        return duration;
    }

    public GSYVideoView getListener() {
        return listener;
    }

    /**
     * Starts loading url for view, which the previous listener gives up (it is told
     * onCompletion). The view's seek-on-start and speed apply when the playlist is ready.
     */
    public void prepare(GSYVideoView view, final String url, Map<String, String> headers) {
        if (listener != null && listener != view) {
            listener.onCompletion();
        }
        listener = view;
        stop();
        position = 0;
        duration = 0;
        final int myToken = ++token;
        final Map<String, String> requestHeaders = headers == null ? new HashMap<>() : new HashMap<>(headers);
        new Thread(() -> {
            final long length = probe(url, requestHeaders, 0);
            mainHandler.post(() -> {
                if (myToken != token) {
                    return; // released or replaced meanwhile
                }
                if (length < 0) {
                    listener.onError();
                    return;
                }
                duration = length;
                speed = listener.getSpeed();
                position = clamp(listener.getSeekOnStart());
                start();
                listener.onPrepared();
            });
        }, "GSYVideoManager-prepare").start();
    }

    public void start() {
        if (clockStart < 0) {
            clockStart = SystemClock.uptimeMillis();
            scheduleEnd();
        }
    }

    public void pause() {
        position = getCurrentPosition();
        stop();
    }

    public void seekTo(long ms) {
        position = clamp(ms);
        if (clockStart >= 0) {
            clockStart = SystemClock.uptimeMillis();
            scheduleEnd();
        }
        final GSYVideoView seeker = listener;
        if (seeker != null) {
            mainHandler.post(seeker::onSeekComplete);
        }
    }

    public void setSpeed(float speed) {
        position = getCurrentPosition();
        if (clockStart >= 0) {
            clockStart = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        scheduleEnd();
    }

    /** Drops the stream and forgets its listener; a fetch still running is ignored. */
    public void releaseMediaPlayer() {
        token++;
        stop();
        position = 0;
        duration = 0;
        listener = null;
    }

    private void stop() {
        clockStart = -1;
        mainHandler.removeCallbacks(endCheck);
    }

    private long clamp(long ms) {
        long at = Math.max(ms, 0);
        return duration > 0 ? Math.min(at, duration) : at;
    }

    private void scheduleEnd() {
        mainHandler.removeCallbacks(endCheck);
        if (clockStart >= 0 && duration > 0 && speed > 0) {
            mainHandler.postDelayed(endCheck, (long) Math.ceil((duration - getCurrentPosition()) / speed));
        }
    }

    private void checkEnd() {
        if (clockStart < 0 || duration <= 0) {
            return;
        }
        if (getCurrentPosition() < duration) {
            scheduleEnd();
            return;
        }
        position = duration;
        stop();
        listener.onAutoCompletion();
    }

    /** The stream's length in ms (0 when live), or -1 when url is no reachable HLS playlist. */
    private static long probe(String url, Map<String, String> headers, int depth) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String text;
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    return -1;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0 && body.size() < (1 << 20); ) {
                        body.write(buffer, 0, n);
                    }
                }
                text = body.toString(StandardCharsets.UTF_8.name()).replace("\uFEFF", "").trim();
            } finally {
                connection.disconnect();
            }
            if (!text.startsWith("#EXTM3U")) {
                return -1;
            }
            double seconds = 0;
            boolean ended = false;
            boolean variantNext = false;
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantNext = true;
                } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                    // A master playlist: its first variant is the stream.
                    return depth < 3 ? probe(new URL(new URL(url), line).toString(), headers, depth + 1) : -1;
                }
            }
            return ended ? Math.round(seconds * 1000) : 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
