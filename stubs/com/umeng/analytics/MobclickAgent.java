// Stand-in for Umeng analytics (com.umeng.analytics, not served by any registry here): a plain
// replacement written from the app's calls, not the library's code. No analytics service is
// reachable from here, so the page calls record nothing and send nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
