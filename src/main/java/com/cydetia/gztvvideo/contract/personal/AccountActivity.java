/*
 * Runs the TV login screen, with three tabs (device, phone plus password, and email plus
 * verification code) and one login request for each. Moving focus onto a tab shows its panel and
 * hides the other two, and setBtnFocusAnimator adds a scale animation to every focusable control.
 * Each login handler raises isLogging, shows a progress dialog and sends its request through
 * RequestManager. On success the response's user fields go into static fields on FFTVApplication
 * and into persistent storage, MainActivity is started and this screen finishes. The email-code
 * button is throttled by canSend, isCodeTimerRunning and totalTime, driven by a java.util.Timer
 * countdown.
 */
package com.cydetia.gztvvideo.contract.personal;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.bean.CheckSettingBean;
import com.cydetia.gztvvideo.bean.UserBean;
import com.cydetia.gztvvideo.common.CommonUtils;
import com.cydetia.gztvvideo.common.FocusAction;
import com.cydetia.gztvvideo.common.GlideApp;
import com.cydetia.gztvvideo.common.UiNew;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.contract.home.MainActivity;
import com.cydetia.gztvvideo.model.Model;
import com.cydetia.gztvvideo.model.account.LoginResult;
import com.cydetia.gztvvideo.model.video.ry.AppUpdate;
import com.cydetia.gztvvideo.model.video.ry.User;
import com.cydetia.gztvvideo.network.RequestManager;
import com.cydetia.gztvvideo.utils.ShareUitls;
import com.cydetia.gztvvideo.utils.UserUtils;
import com.hrsptv.hrtvvideo.R;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountActivity extends BaseActivity {

    //总时长，单位秒
    private int totalTime = 60;
    /**
     * Gate checked by getEmailCode: false from the moment a code request is sent until
     * stopEmailCodeTimer runs, so a second request cannot start mid-countdown.
     */
    private boolean canSend = true;
    /**
     * Background timer for the resend countdown; it is nulled after every cancel because a
     * cancelled java.util.Timer cannot schedule again.
     */
    protected Timer codeTimer;
    /**
     * The one scheduled countdown task, cancelled and replaced on every start or stop.
     */
    private TimerTask codeTimerTask;
    /**
     * Set together with canSend; the click listener and onKeyDown use it to send focus to the code
     * field instead of requesting another code.
     */
    private boolean isCodeTimerRunning = false;

    /**
     * Holds only the most recently shown dialog, which dismissProgressDialog closes.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The tab box that last gained focus; onLoseFocus uses it to keep the active tab highlighted
     * while focus is inside that tab's panel.
     */
    private RelativeLayout mFocusBox;

    //记录登录状态，防止重复点击登录
    private boolean isLogging = false;

    /**
     * Device tab: device_no shows the ID from UserUtils.getUUID and device_text is the tab label.
     */
    @BindView(R.id.device_no)
    TextView device_no;
    @BindView(R.id.device_text)
    TextView device_text;
    @BindView(R.id.email_text)
    TextView email_text;
    @BindView(R.id.mobile_text)
    TextView mobile_text;
    @BindView(R.id.email_send_text)
    TextView email_send_text;

    /**
     * Input fields as the login handlers read them: email_title holds the email address, email_no
     * the verification code, mobile_title the phone number and mobile_no the password.
     */
    @BindView(R.id.email_title)
    EditText email_title;
    @BindView(R.id.email_no)
    EditText email_no;
    @BindView(R.id.mobile_title)
    EditText mobile_title;
    @BindView(R.id.mobile_no)
    EditText mobile_no;

    /**
     * Inline message bar, hidden at startup and at the start of each login attempt, shown for the
     * intent's "msg" extra or for a result whose expiration is 0.
     */
    @BindView(R.id.login_toast)
    TextView login_toast;

    /**
     * The three tab panels; the tab focus handlers keep exactly one of them visible.
     */
    @BindView(R.id.device_content)
    LinearLayout device_content;
    @BindView(R.id.mobile_content)
    LinearLayout mobile_content;
    @BindView(R.id.email_content)
    LinearLayout email_content;

    /**
     * QR images, all filled by showQrcode from the same URL that getKFurl fetches.
     */
    @BindView(R.id.device_qrcode)
    ImageView device_qrcode;
    @BindView(R.id.email_qrcode)
    ImageView email_qrcode;
    @BindView(R.id.mobile_qrcode)
    ImageView mobile_qrcode;
    /**
     * Toggles mobile_no between hidden and visible text; its icon depends on both focus and the
     * current input type.
     */
    @BindView(R.id.mobile_eye)
    ImageView mobile_eye;

    /**
     * Tab icons, swapped among three states: default (titleDefaultStyle), focused, and selected
     * but unfocused.
     */
    @BindView(R.id.device_img)
    ImageView device_img;
    @BindView(R.id.email_img)
    ImageView email_img;
    @BindView(R.id.mobile_img)
    ImageView mobile_img;

    @BindView(R.id.device_login)
    Button device_login;
    @BindView(R.id.email_login)
    Button email_login;
    @BindView(R.id.mobile_login)
    Button mobile_login;

    /**
     * The focusable tab containers whose focus changes switch the visible panel.
     */
    @BindView(R.id.device_box)
    RelativeLayout device_box;
    @BindView(R.id.email_box)
    RelativeLayout email_box;
    @BindView(R.id.mobile_box)
    RelativeLayout mobile_box;

    /**
     * Spinners over the QR images, hidden by showQrcode's listener once the image loads or fails.
     */
    @BindView(R.id.device_loading)
    LinearLayout device_loading;
    @BindView(R.id.email_loading)
    LinearLayout email_loading;
    @BindView(R.id.mobile_loading)
    LinearLayout mobile_loading;

    /**
     * Inflates the layout, binds the views and sets up focus handling, then shows any message that
     * the caller passed in the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        //注册黄油刀apt
        ButterKnife.bind(this);
        // ButterKnife.bind above must run first, because initView uses bound fields that are null
        // until binding.
        initView();

        login_toast.setVisibility(View.GONE);

        // An optional message from the caller, such as a reason for landing on this screen; it is
        // shown only when non-empty.
        String msg= getIntent().getStringExtra("msg");
        if (msg!=null && !TextUtils.isEmpty(msg)){
            login_toast.setText(msg);
            login_toast.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the countdown so its Timer thread ends and no task posts UI updates after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopEmailCodeTimer();
    }

    /**
     * Fills in the device ID, starts the QR URL fetch, attaches focus styling to each control,
     * then puts initial focus on the email tab.
     */
    private void initView() {
        String uuid= UserUtils.getUUID(this);
        device_no.setText(uuid);

        // The email panel is visible from the start, matching the initial focus given to email_box
        // at the end of this method.
        device_content.setVisibility(View.GONE);
        mobile_content.setVisibility(View.GONE);
        email_content.setVisibility(View.VISIBLE);
        // Asynchronous; the QR views keep their loading spinners until showQrcode's listener hides
        // them.
        getKFurl();

        //设备焦点
        setBtnFocusAnimator(device_box, new FocusAction() {
            @Override
            public void onFocus() {
                // Resets all three tabs to default styling before this tab applies its focused
                // look, so a previously selected tab does not stay highlighted.
                titleDefaultStyle();

                device_img.setImageResource(R.mipmap.login_device1);
                device_text.setTextColor(getResources().getColor(R.color.colorTextFocusNew));
                device_box.setBackgroundResource(R.drawable.bg_btn_focus_corner5);
                // Records this tab as the active one, which the onLoseFocus handlers compare
                // against.
                mFocusBox = device_box;

                // Shows this tab's panel and hides the others, so moving focus across tabs
                // switches panels with no click.
                device_content.setVisibility(View.VISIBLE);
                mobile_content.setVisibility(View.GONE);
                email_content.setVisibility(View.GONE);

            }

            @Override
            public void onLoseFocus() {
                // Clears every tab to default first; only the tab still recorded in mFocusBox then
                // gets its selected-but-unfocused icon and colour back.
                titleDefaultStyle();
                // True when focus leaves this tab for something other than another tab, for
                // example its own panel's fields, so the tab stays marked as the one whose panel
                // is showing.
                if (mFocusBox == device_box){
                    device_img.setImageResource(R.mipmap.login_device2);
                    device_text.setTextColor(getResources().getColor(R.color.colorTextNormalFirst));
                }

                // The background goes back to normal whatever the branch above did; the focused
                // border stays only on the focused view.
                device_box.setBackgroundResource(R.drawable.bg_btn_normal_corner5);
            }
        });
        //手机焦点
        setBtnFocusAnimator(mobile_box, new FocusAction() {
            @Override
            public void onFocus() {
                titleDefaultStyle();

                mobile_img.setImageResource(R.mipmap.login_mobile1);
                mobile_text.setTextColor(getResources().getColor(R.color.colorTextFocusNew));
                mobile_box.setBackgroundResource(R.drawable.bg_btn_focus_corner5);
                mFocusBox = mobile_box;

                device_content.setVisibility(View.GONE);
                mobile_content.setVisibility(View.VISIBLE);
                email_content.setVisibility(View.GONE);

            }

            @Override
            public void onLoseFocus() {
                titleDefaultStyle();
                if (mFocusBox == mobile_box){
                    mobile_img.setImageResource(R.mipmap.login_mobile2);
                    mobile_text.setTextColor(getResources().getColor(R.color.colorTextNormalFirst));
                }
                mobile_box.setBackgroundResource(R.drawable.bg_btn_normal_corner5);
            }
        });
        //邮箱焦点
        setBtnFocusAnimator(email_box, new FocusAction() {
            @Override
            public void onFocus() {
                titleDefaultStyle();

                email_img.setImageResource(R.mipmap.login_email1);
                email_text.setTextColor(getResources().getColor(R.color.colorTextFocusNew));
                email_box.setBackgroundResource(R.drawable.bg_btn_focus_corner5);
                mFocusBox = email_box;

                device_content.setVisibility(View.GONE);
                mobile_content.setVisibility(View.GONE);
                email_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoseFocus() {
                titleDefaultStyle();
                if (mFocusBox == email_box){
                    email_img.setImageResource(R.mipmap.login_email2);
                    email_text.setTextColor(getResources().getColor(R.color.colorTextNormalFirst));
                }
                email_box.setBackgroundResource(R.drawable.bg_btn_normal_corner5);
            }
        });

        //设备登录
        setBtnFocusAnimator(device_login, new FocusAction() {
            @Override
            public void onFocus() {
                // The login buttons only restyle on focus; their click behaviour comes from the
                // @OnClick handlers.
                device_login.setBackgroundResource(R.drawable.bg_login_btn_focus);
                device_login.setTextColor(getResources().getColor(R.color.colorTextFocusNew));
            }

            @Override
            public void onLoseFocus() {
                device_login.setBackgroundResource(R.drawable.bg_login_btn_normal);
                device_login.setTextColor(getResources().getColor(R.color.whiteB3));
            }
        });
        //手机登录
        setBtnFocusAnimator(mobile_login, new FocusAction() {
            @Override
            public void onFocus() {
                mobile_login.setBackgroundResource(R.drawable.bg_login_btn_focus);
                mobile_login.setTextColor(getResources().getColor(R.color.colorTextFocusNew));
            }

            @Override
            public void onLoseFocus() {
                mobile_login.setBackgroundResource(R.drawable.bg_login_btn_normal);
                mobile_login.setTextColor(getResources().getColor(R.color.whiteB3));
            }
        });
        //邮箱登录
        setBtnFocusAnimator(email_login, new FocusAction() {
            @Override
            public void onFocus() {
                email_login.setBackgroundResource(R.drawable.bg_login_btn_focus);
                email_login.setTextColor(getResources().getColor(R.color.colorTextFocusNew));
            }

            @Override
            public void onLoseFocus() {
                email_login.setBackgroundResource(R.drawable.bg_login_btn_normal);
                email_login.setTextColor(getResources().getColor(R.color.whiteB3));
            }
        });

        //眼睛
        setBtnFocusAnimator(mobile_eye, new FocusAction() {
            @Override
            public void onFocus() {
                // The exact equality works because onMobileEye sets
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD alone, without a class flag; this branch
                // picks the focused icon for visible text, the else branch the focused icon for
                // hidden text.
                if (mobile_no.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                    mobile_eye.setImageResource(R.mipmap.yanjing22);
                }else {
                    mobile_eye.setImageResource(R.mipmap.yanjing11);
                }
                mobile_eye.setBackgroundResource(R.drawable.bg_btn_focus_corner5);
            }

            @Override
            public void onLoseFocus() {
                // Same check as in onFocus, but choosing the unfocused icon pair.
                if (mobile_no.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                    mobile_eye.setImageResource(R.mipmap.yanjing2);
                }else {
                    mobile_eye.setImageResource(R.mipmap.yanjing1);
                }
                mobile_eye.setBackgroundResource(R.drawable.bg_eye_btn);
            }
        });

        //获取验证码焦点
        setBtnFocusAnimator(email_send_text, new FocusAction() {
            @Override
            public void onFocus() {
                email_send_text.setTextColor(getResources().getColor(R.color.colorTextFocusNew));
                email_send_text.setBackgroundResource(R.drawable.bg_btn_focus_corner5);
            }

            @Override
            public void onLoseFocus() {
                email_send_text.setTextColor(getResources().getColor(R.color.white));
                email_send_text.setBackgroundResource(R.drawable.bg_eye_btn);
            }
        });
        //获取验证码
        email_send_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the countdown runs, a click moves focus to the code field instead of
                // sending again; this listener replaces the one bound by @OnClick, since
                // ButterKnife.bind ran earlier.
                if (isCodeTimerRunning){
                    email_no.requestFocus();
                }else {
                    getEmailCode();
                }
            }
        });

        // Set before requestFocus so the email tab counts as active even before any focus callback
        // runs.
        mFocusBox = email_box;
        // Triggers email_box's onFocus handler, which applies the focused styling and shows the
        // email panel.
        email_box.requestFocus();
    }

    /**
     * Flips the password field between masked and plain text and updates the eye icon to its
     * focused look, since the control has focus when clicked.
     */
    @OnClick(R.id.mobile_eye)
    public void onMobileEye() {
        // Visible state is detected by this exact input type value, so the two setInputType calls
        // below must stay as they are for the checks here and in the focus handlers to match.
        if (mobile_no.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
            //切换为不可见
            mobile_no.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // The transformation method masks the text, and the input type makes the keyboard
            // treat the field as a password again.
            mobile_no.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mobile_eye.setImageResource(R.mipmap.yanjing11);
            mobile_eye.setBackgroundResource(R.drawable.bg_btn_focus_corner5);
        }else {
            //切换为可见
            mobile_no.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Stored as the bare variation without TYPE_CLASS_TEXT, which is the value every
            // equality check compares against.
            mobile_no.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mobile_eye.setImageResource(R.mipmap.yanjing22);
            mobile_eye.setBackgroundResource(R.drawable.bg_btn_focus_corner5);

        }
    }

    /**
     * 获取登录验证码
     */
    @OnClick(R.id.email_send_text)
    public void getEmailCode(){
        // The address comes from email_title; an empty field silently does nothing.
        final String email = email_title.getText().toString().trim();
        if (TextUtils.isEmpty(email)){
            return;
        }
        // Blocks a second request while a countdown from the previous send is still running.
        if (!canSend){
            return;
        }

        // An address that fails CommonUtils.isEmail is also ignored without a message.
        if (CommonUtils.isEmail(email)) {
            // The flags and countdown start before the request is sent; every failure path below
            // calls stopEmailCodeTimer to undo them.
            canSend = false;
            isCodeTimerRunning = true;
            // The countdown starts at 60 and re-enables sending about 60 seconds later unless a
            // failure resets it sooner.
            startEmailCodeTimer();

            RequestManager.getInstance().sendEmailCodeRequest(new Callback<UserBean>() {
                @Override
                public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                    try {
                        UserBean datas= response.body();
                        // Treated as failure: no body, a non-zero code, no data, or an error field
                        // other than "0". On success nothing else happens and the countdown keeps
                        // running.
                        if (datas==null || datas.getCode()!=0 || datas.getData()==null || !datas.getData().getError().equals("0")){
                            stopEmailCodeTimer();
                            // Shows the server's message when the data object exists, otherwise a
                            // generic failure text.
                            Toast.makeText(AccountActivity.this, datas==null || datas.getData()==null ? "验证码发送失败" : datas.getData().getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }catch (Exception e){
                        // Reached for example when the error field is null and equals throws; the
                        // send state is reset and the exception message is shown.
                        stopEmailCodeTimer();
                        Toast.makeText(AccountActivity.this,
                                "验证码发送异常错误:"+e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<UserBean> call, Throwable t) {
                    //获取验证码失败，复位
                    stopEmailCodeTimer();
                    // Network-level failure: resets the button so the user can retry at once.
                    Toast.makeText(AccountActivity.this, "验证码发送失败，请检查网络", Toast.LENGTH_SHORT).show();
                }
            }, email);
        }
    }

    /**
     * 默认焦点状态
     */
    private void titleDefaultStyle() {
        // Puts all three tab icons and labels into their default, unselected look; every tab focus
        // handler calls this first.
        device_img.setImageResource(R.mipmap.login_device);
        device_text.setTextColor(getResources().getColor(R.color.whiteB3));

        mobile_img.setImageResource(R.mipmap.login_mobile);
        mobile_text.setTextColor(getResources().getColor(R.color.whiteB3));

        email_img.setImageResource(R.mipmap.login_email);
        email_text.setTextColor(getResources().getColor(R.color.whiteB3));
    }

    /**
     * Catches the confirm key while the input method is active and focus is on the send-code
     * button, and runs the same logic as its click listener.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //输入法开启时，焦点在获取验证码按钮上的确认键做特殊处理
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // getSystemService may return null, which the check below handles.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
            // Only intercepts when the input method reports it is active; otherwise the key goes
            // to the normal handling at the end.
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                // 如果开启
                View currentFocus= getCurrentFocus();
                // Handles only the send-code button; the confirm key on any other view falls
                // through.
                if (currentFocus!=null && currentFocus.getId() == R.id.email_send_text){
                    //获取验证码
                    if (isCodeTimerRunning){
                        email_no.requestFocus();
                    }else {
                        getEmailCode();
                    }
                    // Returning true consumes the key so the default handling does not act on it
                    // as well.
                    return true;//拦截事件消费掉
                }
            }
        }
        // All other keys, and the confirm key in other states, get the normal activity handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出处理
     */
    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing straight away; the listener passed here
        // dismisses the dialog and finishes the activity.
        UiNew.showAlert(this, "是否确认退出？", "", "", "",
            (dialog, which) -> {
                dialog.dismiss();
                finish();
            });
    }

    /**
     * 设置焦点动画
     *
     * @param btn         view
     * @param focusAction 焦点
     */
    private void setBtnFocusAnimator(final View btn, final FocusAction focusAction) {
        // Replaces any earlier focus listener on the view; the callback runs before the 200 ms
        // scale animation starts.
        btn.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                focusAction.onFocus();
                // Grows the view from 1.0 to 1.05 over 200 ms, for example 1.0, about 1.025
                // halfway, 1.05 at the end.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 1.05f).setDuration(200);
                valueAnimator.addUpdateListener(animation -> {
                    // Checks focus on each frame; if focus has already left, the grow animation
                    // cancels itself so it does not override the shrink animation started by the
                    // lose-focus branch.
                    if (btn.isFocused()) {
                        btn.setScaleX((float) animation.getAnimatedValue());
                        btn.setScaleY((float) animation.getAnimatedValue());
                    } else {
                        // Cancelling inside an update callback stops later frames; the shrink
                        // animator then controls the scale.
                        valueAnimator.cancel();
                    }
                });
                valueAnimator.start();
            } else {
                focusAction.onLoseFocus();
                // Shrinks from 1.05 back to 1.0 over 200 ms with no focus check, since the view
                // should end up unscaled whatever happens.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.05f, 1f).setDuration(200);
                valueAnimator.addUpdateListener(animation -> {
                    btn.setScaleX((float) animation.getAnimatedValue());
                    btn.setScaleY((float) animation.getAnimatedValue());
                });
                valueAnimator.start();
            }
        });
    }

    /**
     * Phone and password login: checks both fields, then hands them to passLogin.
     */
    @OnClick(R.id.mobile_login)
    public void onLoginClick() {
        // Ignores clicks while any login request is pending; isLogging is shared by all three
        // login methods.
        if (isLogging) {
            return;
        }
        // Hides any earlier message so only this attempt's result is shown.
        login_toast.setVisibility(View.GONE);

        String account = mobile_title.getText().toString().trim();
        String password = mobile_no.getText().toString().trim();

        // Values are trimmed first, so input made only of spaces counts as empty.
        if (account.isEmpty()) {
            toast("手机号不能为空");
            return;
        }
        if (password.isEmpty()) {
            toast("密码不能为空");
            return;
        }

        // passLogin sets isLogging itself, which is why it is not set here.
        passLogin(account, password);
    }

    /**
     * Email and code login; on success it also stops the countdown and leads on to MainActivity.
     */
    @OnClick(R.id.email_login)
    public void onEmailLoginClick() {
        if (isLogging) {
            return;
        }
        login_toast.setVisibility(View.GONE);

        String email = email_title.getText().toString().trim();
        String code = email_no.getText().toString().trim();

        // Both fields are trimmed and must be non-empty; the address format is not checked here,
        // only in getEmailCode.
        if (email.isEmpty()) {
            toast("邮箱不能为空");
            return;
        }
        if (code.isEmpty()) {
            toast("验证码不能为空");
            return;
        }

        // Raised before the request and lowered in both callbacks, so no second login can start
        // until this one answers.
        isLogging = true;

        showProgressDialog("正在登录...");

        //调用登录请求，回调获取数据
        RequestManager.getInstance().emailCodeLoginRequest(new Callback<UserBean>() {
            @Override
            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                // Reset first, so later exceptions in this callback cannot leave the screen locked
                // against new attempts.
                isLogging = false;

                // Starts as a failure; each branch below fills in the message and the expiration
                // value that decides how the message is shown.
                LoginResult result = new LoginResult();
                result.setSuccess(false);
                result.setMessage("登录失败, 请检查网络");

                try {
                    UserBean datas = response.body();
                    if (datas != null && datas.getData() != null) {
                        // Unlike password and device login, any non-zero code or error other than
                        // "0" shows the server's message, or a fixed text when that message is
                        // empty.
                        if (datas.getCode() != 0 || !datas.getData().getError().equals("0")) {
                            // -1 marks a failure so the message goes to a Toast and not to the
                            // inline bar.
                            result.setExpirationDate(-1);
                            if (TextUtils.isEmpty(datas.getData().getMsg())) {
                                result.setMessage("验证登录失败，网络异常");
                            } else {
                                result.setMessage(datas.getData().getMsg());
                            }
                        } else {
                            // Success path: copies the user's session fields into the static
                            // fields on FFTVApplication and persists the auth code and token.
                            User data = datas.getData();
                            //保存授权码
                            FFTVApplication.authcode = data.getAuthcode();
                            // Persisted under the key "UserAutoCode" through ShareUitls, next to
                            // the in-memory copy above.
                            ShareUitls.putUserString(AccountActivity.this, "UserAutoCode", data.getAuthcode());

                            //头像
                            if (data.getAvatar() != null && !data.getAvatar().equals("")) {
                                FFTVApplication.avatar = data.getAvatar();
                            }
                            //邮箱
                            if (data.getEmail() != null && !data.getEmail().equals("")) {
                                //加星号显示
                                FFTVApplication.email = UserUtils.getSecretNumber(data.getEmail());
                            } else {
                                FFTVApplication.email = "未设置";
                            }
                            //手机号
                            if (TextUtils.isEmpty(data.getMobile())) {
                                FFTVApplication.mobile = "未设置";
                            } else {
                                FFTVApplication.mobile = UserUtils.getSecretNumber(data.getMobile());
                            }

                            //用户名
                            FFTVApplication.account = data.getNickname();
                            // The token is kept both in memory and through UserUtils.putToken.
                            FFTVApplication.token = data.getUser_token();
                            UserUtils.putToken(AccountActivity.this, data.getUser_token());

                            result.setSuccess(true);
                            result.setMessage("登录成功");
                            // end_time arrives as a string of seconds and is turned into
                            // milliseconds, e.g. "3600" gives 3600000; a missing or empty value
                            // gives 0.
                            if (data.getEnd_time() != null && !data.getEnd_time().equals("")) {
                                result.setExpirationDate(Long.parseLong(data.getEnd_time()) * 1000);
                                FFTVApplication.vipDate = Long.parseLong(data.getEnd_time()) * 1000;
                            } else {
                                // An expiration of 0 on success sends the "登录成功" message to the
                                // inline bar and not to a Toast.
                                result.setExpirationDate(0);
                                FFTVApplication.vipDate = 0;
                            }

                            // After a successful email login the countdown is stopped and the send
                            // button text is restored.
                            stopEmailCodeTimer();
                        }
                    } else {
                        // Body or data missing: reported as a malformed server response.
                        result.setExpirationDate(-1);
                        result.setMessage("登录失败，服务器返回数据异常");
                    }
                } catch (Exception e) {
                    // Any exception while reading the response, for example parseLong on a
                    // non-numeric end_time or a null error field, gives a network failure message.
                    e.printStackTrace();
                    result.setExpirationDate(-1);
                    result.setMessage("登录失败，请检查网络");
                }

                // The dialog is dismissed for every outcome before the result is shown.
                dismissProgressDialog();
                // Only a result with expiration exactly 0 uses the inline bar; failures (-1) and
                // successes with an end time use a Toast.
                if (result.getExpirationDate() == 0) {
                    //在页面提示栏显示
                    login_toast.setText(result.getMessage());
                    login_toast.setVisibility(View.VISIBLE);
                } else {
                    toast(result.getMessage());
                }
                // On success the global login flags are set before MainActivity starts, so it can
                // tell from isReloading that its data must be refreshed.
                if (result.isSuccess()) {
                    FFTVApplication.login = true;
                    //登出标记复位
                    FFTVApplication.isLogout = false;
                    //登录成功，进入MainActivity，原来界面数据刷新
                    FFTVApplication.isReloading = true;
                    Intent intent = new Intent(AccountActivity.this, MainActivity.class);
                    startActivity(intent);

                    // Closes this screen so back from MainActivity does not return to the login
                    // form.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                // Network failure: unlocks login, closes the dialog and shows a fixed message.
                isLogging = false;

                dismissProgressDialog();
                toast("登录失败，请检查网络");
            }
        }, email, code);
    }

    /**
     * 账号密码登录
     */
    private void passLogin(final String account, final String password) {
        // Marks a login as pending before the dialog and request, so the guard in onLoginClick
        // turns away repeat clicks.
        isLogging = true;

        showProgressDialog("正在登录...");

        //调用登录请求，回调获取数据
        RequestManager.getInstance().getPassLoginRequest(new Callback<UserBean>() {
            @Override
            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                // Cleared at the start of the callback, whatever the result, so the user can try
                // again.
                isLogging = false;

                LoginResult result = new LoginResult();
                result.setSuccess(false);
                result.setMessage("登录失败, 请检查网络");

                try {
                    UserBean datas = response.body();
                    if (datas != null && datas.getData() != null) {
                        // Success needs code 0 and error "0"; code 0 with error "2" shows the
                        // server's own message, and every other combination shows a fixed
                        // wrong-credentials text.
                        if (datas.getCode() == 0 && datas.getData().getError().equals("0")) {
                            User data = datas.getData();
                            //保存授权码
                            FFTVApplication.authcode = data.getAuthcode();
                            ShareUitls.putUserString(AccountActivity.this, "UserAutoCode", data.getAuthcode());

                            //头像
                            if (data.getAvatar() != null && !data.getAvatar().equals("")) {
                                FFTVApplication.avatar = data.getAvatar();
                            }
                            //邮箱
                            if (data.getEmail() != null && !data.getEmail().equals("")) {
                                //加星号显示
                                FFTVApplication.email = UserUtils.getSecretNumber(data.getEmail());
                            } else {
                                FFTVApplication.email = "未设置";
                            }
                            //手机号
                            if (TextUtils.isEmpty(data.getMobile())) {
                                FFTVApplication.mobile = "未设置";
                            } else {
                                FFTVApplication.mobile = UserUtils.getSecretNumber(data.getMobile());
                            }

                            //用户名
                            FFTVApplication.account = data.getNickname();
                            FFTVApplication.token = data.getUser_token();
                            UserUtils.putToken(AccountActivity.this, data.getUser_token());

                            result.setSuccess(true);
                            result.setMessage("登录成功");
                            if (data.getEnd_time() != null && !data.getEnd_time().equals("")) {
                                result.setExpirationDate(Long.parseLong(data.getEnd_time()) * 1000);
                                FFTVApplication.vipDate = Long.parseLong(data.getEnd_time()) * 1000;
                            } else {
                                result.setExpirationDate(0);
                                FFTVApplication.vipDate = 0;
                            }

                        } else if (datas.getCode() == 0 && datas.getData().getError().equals("2")) {
                            // The server's message is shown only for error "2"; other errors are
                            // replaced by a fixed wrong-credentials text.
                            result.setExpirationDate(-1);
                            result.setMessage(datas.getData().getMsg());
                        } else {
                            result.setExpirationDate(-1);
                            result.setMessage("登录失败，账号或密码填写错误");
                        }
                    } else {
                        result.setExpirationDate(-1);
                        result.setMessage("登录失败，服务器返回数据异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setExpirationDate(-1);
                    result.setMessage("登录失败，请检查网络");
                }

                // The display rule below is the same as in the email and device handlers:
                // expiration 0 goes inline, everything else to a Toast.
                dismissProgressDialog();
                if (result.getExpirationDate() == 0) {
                    //在页面提示栏显示
                    login_toast.setText(result.getMessage());
                    login_toast.setVisibility(View.VISIBLE);
                } else {
                    toast(result.getMessage());
                }
                // Only password login also stores the account and password through Model, after
                // the global flags are set and before MainActivity opens.
                if (result.isSuccess()) {
                    FFTVApplication.login = true;
                    //登出标记复位
                    FFTVApplication.isLogout = false;
                    //账号密码保存
                    Model.getData().setAccount(AccountActivity.this, account);
                    Model.getData().setPassword(AccountActivity.this, password);

                    //登录成功，进入MainActivity，原来界面数据刷新
                    FFTVApplication.isReloading = true;
                    Intent intent = new Intent(AccountActivity.this, MainActivity.class);
                    startActivity(intent);

                    finish();
                }
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                // Network failure: unlocks login and reports a network error.
                isLogging = false;

                dismissProgressDialog();
                toast("登录失败，请检查网络");
            }
        }, account, password);
    }

    /**
     * 设备登录
     */
    @OnClick(R.id.device_login)
    public void onUUIDLoginClick() {
        // Device login: sends no user input, so there are no field checks; the request itself
        // carries the device identity.
        if (isLogging) {
            return;
        }
        login_toast.setVisibility(View.GONE);

        // Set before the dialog and request, as in the other login methods, so repeat clicks are
        // ignored.
        isLogging = true;
        showProgressDialog("正在登录...");

        //调用登录请求，回调获取数据
        RequestManager.getInstance().getUdidLoginRequest(new Callback<UserBean>() {
            @Override
            public void onResponse(Call<UserBean> call, Response<UserBean> response) {
                // Cleared as soon as any response arrives.
                isLogging = false;

                LoginResult result = new LoginResult();
                result.setSuccess(false);
                result.setMessage("登录失败, 请检查网络");

                try {
                    UserBean datas = response.body();
                    if (datas != null && datas.getData() != null) {
                        // Same success and error-"2" rules as password login; other errors show a
                        // fixed device-login failure message.
                        if (datas.getCode() == 0 && datas.getData().getError().equals("0")) {
                            User data = datas.getData();
                            //保存授权码
                            FFTVApplication.authcode = data.getAuthcode();
                            ShareUitls.putUserString(AccountActivity.this, "UserAutoCode", data.getAuthcode());

                            //头像
                            if (data.getAvatar() != null && !data.getAvatar().equals("")) {
                                FFTVApplication.avatar = data.getAvatar();
                            }
                            //邮箱
                            if (data.getEmail() != null && !data.getEmail().equals("")) {
                                //加星号显示
                                FFTVApplication.email = UserUtils.getSecretNumber(data.getEmail());
                            } else {
                                FFTVApplication.email = "未设置";
                            }
                            //手机号
                            if (TextUtils.isEmpty(data.getMobile())) {
                                FFTVApplication.mobile = "未设置";
                            } else {
                                FFTVApplication.mobile = UserUtils.getSecretNumber(data.getMobile());
                            }

                            //用户名
                            FFTVApplication.account = data.getNickname();
                            FFTVApplication.token = data.getUser_token();
                            UserUtils.putToken(AccountActivity.this, data.getUser_token());

                            result.setSuccess(true);
                            result.setMessage("登录成功");
                            if (data.getEnd_time() != null && !data.getEnd_time().equals("")) {
                                // Same conversion as the other handlers: seconds from end_time
                                // times 1000, so "60" becomes 60000.
                                result.setExpirationDate(Long.parseLong(data.getEnd_time()) * 1000);
                                FFTVApplication.vipDate = Long.parseLong(data.getEnd_time()) * 1000;
                            } else {
                                result.setExpirationDate(0);
                                FFTVApplication.vipDate = 0;
                            }

                        } else if (datas.getCode() == 0 && datas.getData().getError().equals("2")) {
                            // Error "2" passes the server's message through to a Toast.
                            result.setExpirationDate(-1);
                            result.setMessage(datas.getData().getMsg());
                        } else {
                            // All other errors show a fixed device-login failure text.
                            result.setExpirationDate(-1);
                            result.setMessage("设备号登录失败");
                        }
                    } else {
                        result.setExpirationDate(-1);
                        result.setMessage("登录失败，服务器返回数据异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setExpirationDate(-1);
                    result.setMessage("登录失败，请检查网络");
                }

                dismissProgressDialog();
                if (result.getExpirationDate() == 0) {
                    //在页面提示栏显示
                    login_toast.setText(result.getMessage());
                    login_toast.setVisibility(View.VISIBLE);
                } else {
                    toast(result.getMessage());
                }
                // On success the same global flags are set as in email login, with no stored
                // credentials, before MainActivity opens.
                if (result.isSuccess()) {
                    FFTVApplication.login = true;
                    //登出标记复位
                    FFTVApplication.isLogout = false;
                    //登录成功，进入MainActivity，原来界面数据刷新
                    FFTVApplication.isReloading = true;
                    Intent intent = new Intent(AccountActivity.this, MainActivity.class);
                    startActivity(intent);

                    finish();
                }
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                isLogging = false;

                dismissProgressDialog();
                toast("登录失败，请检查网络");
            }
        });

    }

    /**
     * 显示进度ProgressDialog
     */
    private void showProgressDialog(String msg) {
        // Creates a dialog that is not cancelable and keeps it in the field; each call replaces
        // the reference to the previous one.
        mProgressDialog = ProgressDialog.show(this, "", msg, false, false);
        // ProgressDialog.show has already shown the dialog, so this call repeats a show on a
        // visible dialog.
        mProgressDialog.show();
    }

    /**
     * ProgressDialog消失
     */
    private void dismissProgressDialog() {
        // The null check covers a dismiss before any dialog was ever created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 显示提示框
     *
     * @param msg 提示文字
     */
    private void toast(String msg) {
        // Short Toast used for validation and login results.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 获取客服二维码地址
     */
    private void getKFurl() {
        // Fetches app settings and, when they contain a non-empty kf_url, loads that image into
        // all three QR views.
        RequestManager.getInstance().getCheckSettingRequest(new Callback<CheckSettingBean>() {
            @Override
            public void onResponse(Call<CheckSettingBean> call, Response<CheckSettingBean> response) {
                try {
                    CheckSettingBean htBean = response.body();
                    // A null body makes this line throw; the catch below only logs it, and the
                    // loading spinners stay visible.
                    if (htBean.getCode() == 0 && htBean.getData() != null) {
                        AppUpdate appUpdate = htBean.getData();
                        // With an empty URL nothing is loaded and the spinners stay visible.
                        if (!TextUtils.isEmpty(appUpdate.kf_url)) {
                            //二维码及隐藏加载
                            showQrcode(appUpdate.kf_url, device_qrcode,device_loading);
                            showQrcode(appUpdate.kf_url, mobile_qrcode,mobile_loading);
                            showQrcode(appUpdate.kf_url, email_qrcode,email_loading);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failure is ignored; the QR views keep their loading state.
            @Override
            public void onFailure(Call<CheckSettingBean> call, Throwable t) {
            }
        });
    }

    /**
     * 显示二维码
     */
    private void showQrcode(String kf_url,ImageView qrcode_view, View loadingView) {
        // Loads the URL with no memory or disk cache, so every call fetches the image again, and
        // falls back to the rykfcode drawable on error.
        GlideApp.with(this)
            .load(kf_url)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .error(R.drawable.rykfcode)
            .listener(new RequestListener<Drawable>() {
                // Hides the spinner on failure; returning false lets Glide still show the error
                // drawable.
                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                        Target<Drawable> target, boolean isFirstResource) {
                    loadingView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                        Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Hides the spinner once the image arrives; returning false lets Glide set the
                    // image on the view as usual.
                    loadingView.setVisibility(View.GONE);
                    return false;
                }
            })
            .into(qrcode_view);
    }

    /**
     * 启动获取验证码Timer
     */
    private void startEmailCodeTimer() {
        // Cancels any earlier timer and task first, so only one countdown is ever running.
        releaseEmailCodeTimer();
        try {
            // Always true after the release above, so a fresh Timer is created for each countdown.
            if (codeTimer == null) {
                codeTimer = new Timer();
            }

            // Each countdown restarts at 60 seconds.
            totalTime = 60;
            // Runs on the Timer thread and only posts work to the UI thread, where the text and
            // totalTime are both changed.
            codeTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        // Shows the value before it is decremented: the first tick shows "60s",
                        // the 61st shows "0s" and then stops.
                        email_send_text.setText(totalTime+"s");
                        // When the count reaches 0, stopEmailCodeTimer releases the timer and
                        // restores the button text and flags.
                        if (totalTime <= 0) {
                            stopEmailCodeTimer();
                        } else {
                            totalTime--;
                        }
                    });
                }
            };
            // No initial delay and a one-second period, so the first "60s" appears at once.
            codeTimer.schedule(codeTimerTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止获取验证码计时
     */
    private void stopEmailCodeTimer() {
        // Cancels the timer and task, then restores the send state and the button label.
        releaseEmailCodeTimer();

        // Re-enables sending and clears the running flag so clicks and the confirm key send a code
        // again.
        canSend = true;
        isCodeTimerRunning = false;
        totalTime = 60;
        // Replaces the countdown text with the normal label from R.string.getcode.
        email_send_text.setText(getResources().getString(R.string.getcode));
    }

    /**
     * 释放获取验证码Timer
     */
    private void releaseEmailCodeTimer() {
        // Cancelling a Timer ends its thread; nulling it forces startEmailCodeTimer to create a
        // new one.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        // The task is cancelled separately as well, and the field nulled, so no stale task
        // reference remains.
        if (codeTimerTask != null) {
            codeTimerTask.cancel();
            codeTimerTask = null;
        }
    }

}
