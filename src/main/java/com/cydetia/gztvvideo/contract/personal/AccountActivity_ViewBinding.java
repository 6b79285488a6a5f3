/*
 * Fills AccountActivity's view fields from the given root and attaches click listeners that call
 * the activity's handler methods. A view with a click handler is found once as a plain View, cast
 * for its field, and kept here so unbind can detach its listener. unbind nulls every field and
 * listener and may run only once. The one-argument constructor searches the window's decor view,
 * so the layout must be set before it runs.
 */
package com.cydetia.gztvvideo.contract.personal;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hrsptv.hrtvvideo.R;

/**
 * Binds AccountActivity's views by id and wires its five @OnClick methods. Each lookup throws when
 * the id is absent or the view has another type.
 */
public class AccountActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound. unbind sets it to null and uses null to detect a second call.
     */
    private AccountActivity target;
    /**
     * These five views are held only so unbind can remove their click listeners.
     */
    private View emailSendTextView;
    private View mobileEyeView;
    private View mobileLoginView;
    private View emailLoginView;
    private View deviceLoginView;

    public AccountActivity_ViewBinding(AccountActivity target) {
        // Uses the decor view as the root so that lookups cover the whole window.
        this(target, target.getWindow().getDecorView());
    }

    public AccountActivity_ViewBinding(final AccountActivity target, View source) {
        this.target = target;
        // Reused for each clickable view: it is found as a View, cast for the field, and then kept
        // for its listener.
        View view;
        // The quoted text names the field in the exception thrown when the lookup fails.
        target.device_no = Utils.findRequiredViewAsType(source, R.id.device_no, "field 'device_no'", TextView.class);
        target.device_text = Utils.findRequiredViewAsType(source, R.id.device_text, "field 'device_text'", TextView.class);
        target.email_text = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'email_text'", TextView.class);
        target.mobile_text = Utils.findRequiredViewAsType(source, R.id.mobile_text, "field 'mobile_text'", TextView.class);
        // The description names both the field and the method, because this one view serves both.
        view = Utils.findRequiredView(source, R.id.email_send_text, "field 'email_send_text' and method 'getEmailCode'");
        target.email_send_text = Utils.castView(view, R.id.email_send_text, "field 'email_send_text'", TextView.class);
        emailSendTextView = view;
        // Butter Knife's debouncing listener ignores a click that comes before its posted
        // re-enable runs, so a quick double press calls getEmailCode once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.getEmailCode();
            }
        });
        target.email_title = Utils.findRequiredViewAsType(source, R.id.email_title, "field 'email_title'", EditText.class);
        target.email_no = Utils.findRequiredViewAsType(source, R.id.email_no, "field 'email_no'", EditText.class);
        target.mobile_title = Utils.findRequiredViewAsType(source, R.id.mobile_title, "field 'mobile_title'", EditText.class);
        target.mobile_no = Utils.findRequiredViewAsType(source, R.id.mobile_no, "field 'mobile_no'", EditText.class);
        target.login_toast = Utils.findRequiredViewAsType(source, R.id.login_toast, "field 'login_toast'", TextView.class);
        target.device_content = Utils.findRequiredViewAsType(source, R.id.device_content, "field 'device_content'", LinearLayout.class);
        target.mobile_content = Utils.findRequiredViewAsType(source, R.id.mobile_content, "field 'mobile_content'", LinearLayout.class);
        target.email_content = Utils.findRequiredViewAsType(source, R.id.email_content, "field 'email_content'", LinearLayout.class);
        target.device_qrcode = Utils.findRequiredViewAsType(source, R.id.device_qrcode, "field 'device_qrcode'", ImageView.class);
        target.email_qrcode = Utils.findRequiredViewAsType(source, R.id.email_qrcode, "field 'email_qrcode'", ImageView.class);
        target.mobile_qrcode = Utils.findRequiredViewAsType(source, R.id.mobile_qrcode, "field 'mobile_qrcode'", ImageView.class);
        // The eye icon is both a field and the trigger for onMobileEye.
        view = Utils.findRequiredView(source, R.id.mobile_eye, "field 'mobile_eye' and method 'onMobileEye'");
        target.mobile_eye = Utils.castView(view, R.id.mobile_eye, "field 'mobile_eye'", ImageView.class);
        mobileEyeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMobileEye();
            }
        });
        target.device_img = Utils.findRequiredViewAsType(source, R.id.device_img, "field 'device_img'", ImageView.class);
        target.email_img = Utils.findRequiredViewAsType(source, R.id.email_img, "field 'email_img'", ImageView.class);
        target.mobile_img = Utils.findRequiredViewAsType(source, R.id.mobile_img, "field 'mobile_img'", ImageView.class);
        // A click on device_login calls onUUIDLoginClick.
        view = Utils.findRequiredView(source, R.id.device_login, "field 'device_login' and method 'onUUIDLoginClick'");
        target.device_login = Utils.castView(view, R.id.device_login, "field 'device_login'", Button.class);
        deviceLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUUIDLoginClick();
            }
        });
        // A click on email_login calls onEmailLoginClick.
        view = Utils.findRequiredView(source, R.id.email_login, "field 'email_login' and method 'onEmailLoginClick'");
        target.email_login = Utils.castView(view, R.id.email_login, "field 'email_login'", Button.class);
        emailLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEmailLoginClick();
            }
        });
        // A click on mobile_login calls onLoginClick.
        view = Utils.findRequiredView(source, R.id.mobile_login, "field 'mobile_login' and method 'onLoginClick'");
        target.mobile_login = Utils.castView(view, R.id.mobile_login, "field 'mobile_login'", Button.class);
        mobileLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLoginClick();
            }
        });
        // The remaining boxes and loading layouts are fields only and have no listeners.
        target.device_box = Utils.findRequiredViewAsType(source, R.id.device_box, "field 'device_box'", RelativeLayout.class);
        target.email_box = Utils.findRequiredViewAsType(source, R.id.email_box, "field 'email_box'", RelativeLayout.class);
        target.mobile_box = Utils.findRequiredViewAsType(source, R.id.mobile_box, "field 'mobile_box'", RelativeLayout.class);
        target.device_loading = Utils.findRequiredViewAsType(source, R.id.device_loading, "field 'device_loading'", LinearLayout.class);
        target.email_loading = Utils.findRequiredViewAsType(source, R.id.email_loading, "field 'email_loading'", LinearLayout.class);
        target.mobile_loading = Utils.findRequiredViewAsType(source, R.id.mobile_loading, "field 'mobile_loading'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Kept in a local so the fields can still be cleared after this.target is set to null.
        AccountActivity target = this.target;
        // A second unbind throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All 29 bound view fields are cleared so the activity no longer holds its views.
        target.device_no = null;
        target.device_text = null;
        target.email_text = null;
        target.mobile_text = null;
        target.email_send_text = null;
        target.email_title = null;
        target.email_no = null;
        target.mobile_title = null;
        target.mobile_no = null;
        target.login_toast = null;
        target.device_content = null;
        target.mobile_content = null;
        target.email_content = null;
        target.device_qrcode = null;
        target.email_qrcode = null;
        target.mobile_qrcode = null;
        target.mobile_eye = null;
        target.device_img = null;
        target.email_img = null;
        target.mobile_img = null;
        target.device_login = null;
        target.email_login = null;
        target.mobile_login = null;
        target.device_box = null;
        target.email_box = null;
        target.mobile_box = null;
        target.device_loading = null;
        target.email_loading = null;
        target.mobile_loading = null;

        // Each stored view drops its anonymous listener, which refers to the target, and then the
        // reference is cleared.
        emailSendTextView.setOnClickListener(null);
        emailSendTextView = null;
        mobileEyeView.setOnClickListener(null);
        mobileEyeView = null;
        mobileLoginView.setOnClickListener(null);
        mobileLoginView = null;
        emailLoginView.setOnClickListener(null);
        emailLoginView = null;
        deviceLoginView.setOnClickListener(null);
        deviceLoginView = null;
    }
}
