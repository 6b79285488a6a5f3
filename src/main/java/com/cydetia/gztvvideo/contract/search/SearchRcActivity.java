package com.cydetia.gztvvideo.contract.search;

import android.os.Bundle;
import android.widget.TextView;

import com.cydetia.gztvvideo.contract.BaseActivity;
import com.hrsptv.hrtvvideo.R;

/**
 * The search page, opened from the top bar; it shows its title.
 */
public class SearchRcActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_title);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.home_search);
    }
}
