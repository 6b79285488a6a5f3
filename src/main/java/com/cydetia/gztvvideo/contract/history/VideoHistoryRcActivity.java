/*
 * Lists the locally saved play history and hands a chosen entry to the player through a sticky
 * event. The list is read again in each onResume, so coming back from the player shows the entries
 * it saved. The click listener set in onCreate reads mHistories at click time, so it indexes the
 * list as it was last loaded.
 */
package com.cydetia.gztvvideo.contract.history;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydetia.gztvvideo.common.InternalFileSaveUtil;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.contract.player.EXOplayerActivity;
import com.cydetia.gztvvideo.contract.player.VideoPlayerEvent;
import com.cydetia.gztvvideo.model.video.Video;
import com.hrsptv.hrtvvideo.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The watch history the player saves locally ("video_history", newest first). A chosen entry opens
 * in the player, which resumes it at its saved position.
 */
public class VideoHistoryRcActivity extends BaseActivity {

    private List<VideoHistory> mHistories = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_history);
        ListView list = findViewById(R.id.history_list);
        list.setEmptyView(findViewById(R.id.history_empty));
        // The row position indexes mHistories directly. This holds because the adapter's lines are
        // built from the same list in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> play(mHistories.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Object saved = InternalFileSaveUtil.getInstance(this).get("video_history");
        // A missing or unreadable file gives an empty list, which brings up the empty view.
        mHistories = saved == null ? new LinkedList<>() : (LinkedList<VideoHistory>) saved;
        List<String> lines = new ArrayList<>();
        for (VideoHistory history : mHistories) {
            lines.add(history.getTitle() + "  " + history.getSubTitle() + "  "
                    + time(history.getLastPosition()) + " / " + time(history.getDuration()));
        }
        ListView list = findViewById(R.id.history_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    private void play(VideoHistory history) {
        // The saved entry holds no Video: the player fetches the parts by id and resumes the history.
        Video video = history.getVideo();
        if (video == null) {
            video = new Video();
            video.setVideoId(history.getVideoId());
            video.setTitle(history.getTitle());
        }
        // Posted sticky before the player starts, so the player receives it once it registers.
        EventBus.getDefault().postSticky(new VideoPlayerEvent(video, history, null,
                history.getTitle(), history.getSubTitle(), 0));
        startActivity(new Intent(this, EXOplayerActivity.class));
    }

    private static String time(int seconds) {
        // Minutes are not folded into hours: 3725 seconds shows as 62:05.
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
