/*
 * Exercises AccountActivity's device, password and e-mail logins, its QR panels and the
 * login-check error path against TestServer. open() starts the server before building the
 * activity, so requests made during setup get answers. Tests fill the activity's public view
 * fields and press buttons through click(), which drains the main looper. Missing-field errors are
 * checked on the latest toast straight away, because they are raised while the click is handled.
 * Server replies arrive later, so those checks poll with TestServer.waitFor. assertLoggedIn
 * collects the checks shared by each successful login: the page finishes, MainActivity is started,
 * and the login flags are set.
 */
package com.cydetia.gztvvideo.contract.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.TestServer;
import com.cydetia.gztvvideo.contract.home.MainActivity;
import com.cydetia.gztvvideo.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A1-A4: the account page against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /** Opens the page as a fresh start of the app would. */
    public static AccountActivity open() {
        TestServer.start();
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    private static void click(View v) {
        v.performClick();
        // Runs work that the click posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) throws InterruptedException {
        // The server's reply comes back asynchronously, so this polls for up to 10 s. Calling
        // equals on the expected text also copes with the case where no toast has been shown yet.
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** A successful login opens MainActivity and closes the page; the server answers unpaid. */
    static void assertLoggedIn(AccountActivity a) throws InterruptedException {
        // The login reply is handled off the test thread, so this waits for the page to finish
        // before reading the activity it started.
        TestServer.waitFor(a::isFinishing, 10000);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(FFTVApplication.login);
        // A vipDate earlier than now means no current membership, which fits the server's unpaid
        // answer.
        assertTrue(FFTVApplication.vipDate < System.currentTimeMillis());
        assertEquals("登录成功", a.login_toast.getText().toString());
    }

    @Test
    public void deviceLogin() throws Exception {
        AccountActivity a = open();
        a.device_box.requestFocus();
        assertEquals(View.VISIBLE, a.device_content.getVisibility());
        assertEquals(UserUtils.getUUID(a), a.device_no.getText().toString());
        click(a.device_login);
        assertLoggedIn(a);
        // The server names a new device account after the device number it was sent: the one shown.
        assertEquals("设备用户" + a.device_no.getText().toString().substring(0, 6), FFTVApplication.account);
    }

    @Test
    public void passwordLoginRefusesAWrongPassword() throws Exception {
        AccountActivity a = open();
        a.mobile_box.requestFocus();
        click(a.mobile_login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // As the toasts show, mobile_title holds the account and mobile_no the password.
        a.mobile_title.setText("demo");
        click(a.mobile_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        a.mobile_no.setText("654321");
        click(a.mobile_login);
        waitForToast("登录失败，账号或密码填写错误");
        // A refused login starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.mobile_no.setText("123456");
        click(a.mobile_login);
        assertLoggedIn(a);
        // The stored mobile number keeps only its first three and last four digits.
        assertEquals("138****0000", FFTVApplication.mobile);
    }

    @Test
    public void emailCodeSentThenOnlyTheRightCodeLogsIn() throws Exception {
        AccountActivity a = open();
        a.email_box.requestFocus();
        assertEquals(View.VISIBLE, a.email_content.getVisibility());
        click(a.email_login);
        assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
        a.email_title.setText("new@example.com");
        click(a.email_login);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        // The server replacement writes the code it sends to its log (standard output).
        PrintStream out = System.out;
        // System.out is swapped for a buffer. The finally block restores it even if waitFor
        // throws, so later output is not captured.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // autoFlush makes each printed line reach the buffer promptly for the polling below.
        System.setOut(new PrintStream(log, true));
        Matcher code;
        try {
            click(a.email_send_text);
            Pattern p = Pattern.compile("e-mail code for new@example.com: (\\d{6})");
            TestServer.waitFor(() -> p.matcher(log.toString()).find(), 10000);
            // A new matcher is needed because find state belongs to a matcher. Calling find() on
            // it is what makes group(1) readable.
            code = p.matcher(log.toString());
            code.find();
        } finally {
            System.setOut(out);
        }
        // After a code is sent, the send button shows a countdown that ends in "s".
        assertTrue(a.email_send_text.getText().toString().endsWith("s"));

        // Picks a six-digit code that is sure to be wrong: 000000, unless the server sent 000000,
        // in which case 111111.
        a.email_no.setText(code.group(1).equals("000000") ? "111111" : "000000");
        click(a.email_login);
        waitForToast("验证码错误");
        assertNull(shadowOf(a).getNextStartedActivity());
        a.email_no.setText(code.group(1));
        click(a.email_login);
        assertLoggedIn(a);
        assertEquals("ne****@example.com", FFTVApplication.email);
    }

    @Test
    public void customerServiceQrFromTheSettings() throws Exception {
        AccountActivity a = open();
        // Glide loads into a panel's QR once that panel is shown and laid out.
        a.mobile_box.requestFocus();
        // The QR has finished loading once its loading view turns GONE.
        TestServer.waitFor(() -> a.mobile_loading.getVisibility() == View.GONE, 10000);
        assertNotNull(a.mobile_qrcode.getDrawable());
        // The e-mail panel was never shown, so its loading view stays visible and its QR is not
        // loaded.
        assertEquals(View.VISIBLE, a.email_loading.getVisibility());
    }

    @Test
    public void loginCheckErrorOpensThisPageWithTheServerMessage() throws Exception {
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        FFTVApplication.showLoginCheckError(live, "登录已失效，请重新登录");
        // The page is built from the intent that showLoginCheckError started, so the server
        // message reaches it through that intent.
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, a.login_toast.getVisibility());
        assertEquals("登录已失效，请重新登录", a.login_toast.getText().toString());
    }
}
