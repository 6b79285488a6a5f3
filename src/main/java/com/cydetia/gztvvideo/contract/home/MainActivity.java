/*
 * Builds the home screen from one request that returns both the channels and the account. Each
 * channel adds a title to the upper row and a tile to the lower row, and the account's end time
 * becomes the shared VIP date. Loading runs on the first resume and again whenever the shared
 * reload flag is set. The background refresh service is started from onCreate.
 */
package com.cydetia.gztvvideo.contract.home;

import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.alarm.LongRunningService;
import com.cydetia.gztvvideo.bean.VideoAndUserBean;
import com.cydetia.gztvvideo.common.UiNew;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.contract.home.presenter.ChannelPresenter;
import com.cydetia.gztvvideo.contract.home.presenter.HomeTitlePresenter;
import com.cydetia.gztvvideo.model.video.ry.ChannelTitleBean;
import com.cydetia.gztvvideo.model.video.ry.User;
import com.cydetia.gztvvideo.model.video.ry.VideoChannel;
import com.cydetia.gztvvideo.network.RequestManager;
import com.hrsptv.hrtvvideo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: the top bar, a row of channel titles (home_title) and below it a row of channel
 * tiles, both from the channel list with user info. It starts the background refresh service.
 */
public class MainActivity extends BaseActivity {

    /**
     * Both adapters are filled together in loadChannels, so title i and tile i always come from
     * the same channel.
     */
    private final ArrayObjectAdapter mTitleAdapter = new ArrayObjectAdapter(new HomeTitlePresenter());
    private final ArrayObjectAdapter mChannelAdapter = new ArrayObjectAdapter(new ChannelPresenter());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UiNew.configTopBar(this);
        UiNew.setNextFocus(this);
        HorizontalGridView homeTitle = findViewById(R.id.home_title);
        homeTitle.setAdapter(new ItemBridgeAdapter(mTitleAdapter));
        // The tiles sit in one ListRow inside the vertical grid, so the lower area scrolls as a
        // single horizontal row.
        ArrayObjectAdapter rows = new ArrayObjectAdapter(new ListRowPresenter());
        rows.add(new ListRow(mChannelAdapter));
        VerticalGridView homeRows = findViewById(R.id.home_rows);
        homeRows.setAdapter(new ItemBridgeAdapter(rows));
        startService(new Intent(this, LongRunningService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isReloading is set after a login and by each background refresh: the lists are fetched again.
        if (mChannelAdapter.size() == 0 || FFTVApplication.isReloading) {
            // Cleared before the request starts, so a refresh flagged while the request is in
            // flight causes another load on the next resume.
            FFTVApplication.isReloading = false;
            loadChannels();
        }
    }

    private void loadChannels() {
        RequestManager.getInstance().getVideoAndUserInfoRequest(new Callback<VideoAndUserBean>() {
            @Override
            public void onResponse(Call<VideoAndUserBean> call, Response<VideoAndUserBean> response) {
                VideoAndUserBean bean = response.body();
                // A response that arrives after the screen starts finishing, or has no body, a
                // non-zero code or no data, is dropped, and the current rows stay in place.
                if (isFinishing() || bean == null || bean.getCode() != 0 || bean.getData() == null) {
                    return;
                }
                User user = bean.getData().getUser();
                if (user != null) {
                    // end_time arrives as a string of epoch seconds. An empty or null value sets
                    // the VIP date to 0; otherwise the value becomes ms, so "1000" gives 1000000.
                    FFTVApplication.vipDate = user.getEnd_time() == null || user.getEnd_time().equals("")
                            ? 0 : Long.parseLong(user.getEnd_time()) * 1000;
                }
                // The VIP date is updated even when the list is missing; only a present list
                // replaces the rows.
                if (bean.getData().getVideolist() == null) {
                    return;
                }
                // Clearing just before refilling makes a reload replace the rows instead of
                // appending to them.
                mTitleAdapter.clear();
                mChannelAdapter.clear();
                for (VideoChannel channel : bean.getData().getVideolist()) {
                    mTitleAdapter.add(new ChannelTitleBean(channel.getChannel_id(), channel.getChannel_name()));
                    mChannelAdapter.add(channel);
                }
            }

            // A failed request leaves the rows and the VIP date as they were.
            @Override
            public void onFailure(Call<VideoAndUserBean> call, Throwable t) {
            }
        });
    }
}
