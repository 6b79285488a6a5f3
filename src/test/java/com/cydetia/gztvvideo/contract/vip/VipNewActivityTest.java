/*
 * Drives the VIP page under Robolectric against the API server replacement. A device login through
 * AccountActivity runs first, so the page has an account to show. The page is then built with a
 * fromPage extra, and the test waits until the QR error view is gone and three package rows are
 * laid out. The back lock is checked by moving the main looper's clock forward rather than by
 * waiting in real time.
 */
package com.cydetia.gztvvideo.contract.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.TestServer;
import com.cydetia.gztvvideo.contract.personal.AccountActivity;
import com.cydetia.gztvvideo.contract.personal.AccountActivityTest;
import com.hrsptv.hrtvvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** P1: packages, payment QR and the user line; back stays locked for the server's paytime (30 s). */
@RunWith(RobolectricTestRunner.class)
public class VipNewActivityTest {

    @Test
    public void packagesAndQrShownAndBackLockedUntilThePaytimeEnds() throws Exception {
        AccountActivity account = AccountActivityTest.open();
        account.findViewById(R.id.device_login).performClick();
        // The login is complete once AccountActivity finishes; waitFor idles the main looper so
        // the request's callback can run on it.
        TestServer.waitFor(account::isFinishing, 10000);

        Intent intent = new Intent().putExtra("fromPage", "live_top_bar");
        VipNewActivity v = Robolectric.buildActivity(VipNewActivity.class, intent).setup().get();
        TestServer.waitFor(() -> v.vip_qrcode_error.getVisibility() == View.GONE
                && v.recycler_view_viplist.getChildCount() == 3, 10000);
        assertEquals(FFTVApplication.account + " 未开通VIP", v.vip_tv_title.getText().toString());
        // The server replacement answers every account as unpaid, so the end date stays 0, and the
        // title line reads "未开通VIP".
        assertEquals(0L, FFTVApplication.vipDate);
        View first = v.recycler_view_viplist.getChildAt(0);
        assertEquals("月卡", ((TextView) first.findViewById(R.id.viptext4)).getText().toString());
        assertEquals("30", ((TextView) first.findViewById(R.id.viptext3)).getText().toString());
        // The first package is the selected one before any has the focus.
        assertEquals(View.VISIBLE, first.findViewById(R.id.vipline).getVisibility());
        assertEquals(View.GONE, v.recycler_view_viplist.getChildAt(1).findViewById(R.id.vipline).getVisibility());

        // Back pressed at once is refused with a toast giving the seconds left. After 25 s of
        // looper time it is still refused. Only after 31 s in all, past the 30 s paytime, does
        // back finish the page.
        v.onBackPressed();
        assertFalse(v.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().matches("请等待 \\d+ 秒后再返回"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        v.onBackPressed();
        assertFalse(v.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The test expects btn_pay_wait to be visible once the lock has run out.
        assertEquals(View.VISIBLE, v.btn_pay_wait.getVisibility());
        v.onBackPressed();
        assertTrue(v.isFinishing());
    }
}
