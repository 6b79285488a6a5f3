/*
 * Shows a filter page heading taken from a sticky VideoScreenEvent. Registering in onCreate
 * delivers the last posted event at once on the main thread. The handler removes that event so a
 * later screen does not receive it again.
 */
package com.cydetia.gztvvideo.contract.list;

import android.os.Bundle;
import android.widget.TextView;

import com.cydetia.gztvvideo.contract.BaseActivity;
import com.hrsptv.hrtvvideo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The video filter page: shows the type and subtype of the sticky VideoScreenEvent as its heading.
 */
public class VideoScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_title);
        // Must follow setContentView, because the sticky event can be delivered during register
        // and its handler looks up page_title.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onVideoScreenEvent(VideoScreenEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        ((TextView) findViewById(R.id.page_title)).setText(event.getType() + " / " + event.getSubType());
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events reaching the destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
