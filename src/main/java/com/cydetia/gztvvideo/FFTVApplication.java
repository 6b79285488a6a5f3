package com.cydetia.gztvvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.cydetia.gztvvideo.contract.personal.AccountActivity;
import com.cydetia.gztvvideo.utils.ShareUitls;
import com.haohaohu.cachemanage.CacheUtil;

/**
 * The app: the logged-in account, the VIP end date and the live/player timings shared by the screens.
 */
public class FFTVApplication extends Application {

    private static FFTVApplication instance;

    /** Interval of the background refresh alarm, in ms. */
    public static int cacheTime = 30 * 60 * 1000;
    /** Buffering wait of the on-demand player before it switches source, in ms. */
    public static int PLAYER_CHANGE_SOURCE_TIMER = 15 * 1000;
    /** Waits of the live player before each automatic switch to the next source, in ms. */
    public static int[] LIVE_CHANGE_SOURCE_TIMER_NUMBERS = {10 * 1000, 15 * 1000, 20 * 1000};
    /** Time without a key press after which live TV shows the idle notice, in ms. */
    public static long LIVE_NO_ACTION_HOUR = 4 * 60 * 60 * 1000L;
    /** Shown with the device number when live TV cannot play. */
    public static String LIVE_KF_TIPS = "如无法播放，请联系客服";
    /** Server code for a login that is no longer valid. */
    public static int EC_LOGIN_CHECK_ERROR = 401;

    public static boolean login;
    public static boolean isLogout;
    public static boolean isReloading;
    public static boolean reload1;
    public static boolean reload2;
    public static boolean reload3;
    public static boolean reload4;
    public static boolean reload5;
    /** VIP end time, epoch ms; live TV is open while it lies in the future. */
    public static long vipDate;
    public static String authcode;
    public static String avatar;
    public static String email;
    public static String mobile;
    public static String account;
    public static String token;

    public static FFTVApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // AlarmReceiver keeps each channel in CacheUtil.
        CacheUtil.init(this);
        // The login a previous run kept: AccountActivity saves the authcode under "UserAutoCode".
        authcode = ShareUitls.getUserString(this, "UserAutoCode", "");
        login = !TextUtils.isEmpty(authcode);
    }

    /**
     * The server refused the login (EC_LOGIN_CHECK_ERROR): opens the account page in a fresh task,
     * which shows msg in its banner.
     */
    public static void showLoginCheckError(Activity activity, String msg) {
        Intent intent = new Intent(activity, AccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("msg", msg);
        activity.startActivity(intent);
    }
}
