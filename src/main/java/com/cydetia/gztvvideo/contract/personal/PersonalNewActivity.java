package com.cydetia.gztvvideo.contract.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.cydetia.gztvvideo.contract.BaseActivity;
import com.hrsptv.hrtvvideo.R;

/**
 * The personal centre, opened from the top bar; it shows its title.
 */
public class PersonalNewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_title);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.home_person);
    }
}
