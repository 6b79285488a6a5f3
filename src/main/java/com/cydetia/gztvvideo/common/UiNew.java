/*
 * Builds and wires the shared top bar of an Activity layout, and offers dialog and navigation
 * helpers for several screens. configTopBar looks up the top-bar views by id and sets the clock,
 * note and network icon. It then attaches click handlers that start other activities, and focus
 * handlers, through setMenuFocusAnimator, whose FocusAction swaps icon and text color per item.
 * The focus helpers scale a view with ValueAnimator and check view.isFocused() on each frame, so a
 * zoom stops once focus leaves. Pages that need data get a sticky EventBus event posted right
 * after startActivity, and live-TV access is gated on FFTVApplication.vipDate against the current
 * time in milliseconds.
 */
package com.cydetia.gztvvideo.common;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.contract.history.VideoHistoryRcActivity;
import com.cydetia.gztvvideo.contract.list.VideoScreenActivity;
import com.cydetia.gztvvideo.contract.list.VideoScreenEvent;
import com.cydetia.gztvvideo.contract.live.EXOTVLiveActivity;
import com.cydetia.gztvvideo.contract.personal.AccountActivity;
import com.cydetia.gztvvideo.contract.personal.PersonalNewActivity;
import com.cydetia.gztvvideo.contract.personal.QrCodeActivity;
import com.cydetia.gztvvideo.contract.personal.QrCodeEvent;
import com.cydetia.gztvvideo.contract.search.SearchRcActivity;
import com.cydetia.gztvvideo.contract.vip.VipNewActivity;
import com.cydetia.gztvvideo.ui.dialog.MyAlert;
import com.hrsptv.hrtvvideo.R;

import org.greenrobot.eventbus.EventBus;

// 新版顶栏 UI 通用工具：顶栏配置（历史/搜索/点播/电视直播/网络/时间）、展示 Notice / Alert 对话框、
// 读取当前网络状态辅助方法。
public class UiNew {
    // 配置顶栏，无备注默认
    public static void configTopBar(Activity context) {
        // Passes an empty note, which skips the branch in the two-argument overload that would
        // show and fill the note view.
        configTopBar(context, "");
    }
    // 配置顶栏，带备注文字
    public static void configTopBar(Activity context, String rightNote) {
        // 菜单根容器
        View rootHistory = context.findViewById(R.id.top_bar_menu_root_history);
        View rootSearch = context.findViewById(R.id.top_bar_menu_root_search);
        View rootPerson = context.findViewById(R.id.top_bar_menu_root_person);
        View rootList = context.findViewById(R.id.top_bar_menu_root_list);
        View rootTvLive = context.findViewById(R.id.top_bar_menu_root_tv_live);
        // 图标视图
        ImageView historyIV = context.findViewById(R.id.top_bar_iv_history);
        ImageView searchIV = context.findViewById(R.id.top_bar_iv_search);
        ImageView personIV = context.findViewById(R.id.top_bar_iv_person);
        ImageView listIV = context.findViewById(R.id.top_bar_iv_list);
        ImageView tvLiveIV = context.findViewById(R.id.top_bar_iv_tv_live);
        // 文字视图
        TextView historyTV = context.findViewById(R.id.top_bar_tv_history);
        TextView searchTV = context.findViewById(R.id.top_bar_tv_search);
        TextView personTV = context.findViewById(R.id.top_bar_tv_person);
        TextView listTV = context.findViewById(R.id.top_bar_tv_list);
        TextView tvLiveTV = context.findViewById(R.id.top_bar_tv_tv_live);
        // 右侧备注文字 + 网络状态图标 + 时钟文字 + VIP 剩余天数文字
        TextView topBarMenuRightNote = context.findViewById(R.id.top_bar_menu_right_note);
        // Every lookup here assumes the activity's layout contains these ids; a missing one yields
        // null and the later setter calls on it throw.
        ImageView topBarMenuRightNetworkImage = context.findViewById(R.id.connection_image);
        TextClock topBarMenuRightClock = context.findViewById(R.id.tc_timeText_24);

        // The clock shows hours and minutes only, e.g. 09:05, when the device is in 24-hour mode.
        topBarMenuRightClock.setFormat24Hour("HH:mm");
        TextView vipDayText = context.findViewById(R.id.vip_day_text);
        // 显示电视直播 + 历史按钮
        rootTvLive.setVisibility(View.VISIBLE);
        rootHistory.setVisibility(View.VISIBLE);
        // 主标题控件，默认隐藏（仅显示备注）
        TextView topBarMenuRightTitle = context.findViewById(R.id.top_bar_menu_right_title);
        // The title is filled with the app name but hidden right after, so it appears only if
        // other code makes it visible.
        String title = context.getResources().getString(R.string.app_name);

        topBarMenuRightTitle.setText(title);
        topBarMenuRightTitle.setVisibility(View.GONE);
        // 有备注：主标题隐藏，备注显示
        if (!rightNote.isEmpty()) {
            topBarMenuRightTitle.setVisibility(View.GONE);
            topBarMenuRightNote.setVisibility(View.VISIBLE);
            topBarMenuRightNote.setText(rightNote);
        }
        // 根据当前网络状态切换 Wi-Fi 图标
        if (isNetworkConnected(context) && isWifiConnected(context)) {
            topBarMenuRightNetworkImage.setImageResource(R.mipmap.wifi);
        } else {
            topBarMenuRightNetworkImage.setImageResource(R.mipmap.wifix);
        }
        // 电视直播：由 goLivePage 按 VIP 有效期分流
        rootTvLive.setOnClickListener((view)->{
            UiNew.goLivePage(context, "live_top_bar");
        });
        // 历史记录：已登录进入历史页，未登录提示并跳转账号页
        rootHistory.setOnClickListener(view -> {
            // FFTVApplication.login is read at click time, not when the bar is configured, so a
            // login made after setup is picked up.
            Intent intent;
            if (FFTVApplication.login) {
                intent = new Intent(context, VideoHistoryRcActivity.class);
            } else {
                Toast.makeText(context, "请先登录账号", Toast.LENGTH_LONG).show();
                intent = new Intent(context, AccountActivity.class);
                // NEW_TASK with CLEAR_TASK clears the existing activities of the task, so pressing
                // back on the account page does not return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(intent);
        });
        // 搜索
        rootSearch.setOnClickListener(view -> {
            Intent intent = new Intent(context, SearchRcActivity.class);     //打开搜索页面
            context.startActivity(intent);
        });
        // 个人中心
        rootPerson.setOnClickListener(view -> {
            Intent intent = new Intent(context, PersonalNewActivity.class);     //打开个人中心新版页面
            context.startActivity(intent);
        });
        // 点播列表：跳转并通过 EventBus 告诉筛选页默认类型
        rootList.setOnClickListener(view -> {
            Intent intent = new Intent(context, VideoScreenActivity.class);     //打开视频筛选页
            context.startActivity(intent);
            // Posted sticky after startActivity, so EventBus keeps the event and delivers it to
            // the screening page once that page registers; it carries the default category pair
            // shown here.
            EventBus.getDefault().postSticky(new VideoScreenEvent("连续剧", "全部连续剧"));
        });

        // 各菜单项获得焦点时切换图标 + 文字颜色
        setMenuFocusAnimator(context, rootHistory,new FocusAction(){
            @Override
            public void onFocus() {
                historyIV.setImageResource(R.mipmap.ls3);
                historyTV.setTextColor(context.getResources().getColor(R.color.colorTextFocusNew));
            }

            @Override
            public void onLoseFocus() {
                historyIV.setImageResource(R.mipmap.ls1);
                historyTV.setTextColor(context.getResources().getColor(R.color.colorTextFocus));
            }
        });
        setMenuFocusAnimator(context, rootTvLive,new FocusAction(){
            @Override
            public void onFocus() {
                tvLiveIV.setImageResource(R.mipmap.zb3);
                tvLiveTV.setTextColor(context.getResources().getColor(R.color.colorTextFocusNew));
            }

            @Override
            public void onLoseFocus() {
                tvLiveIV.setImageResource(R.mipmap.zb);
                tvLiveTV.setTextColor(context.getResources().getColor(R.color.colorTextFocus));
            }
        });
        setMenuFocusAnimator(context, rootSearch,new FocusAction(){
            @Override
            public void onFocus() {
                searchIV.setImageResource(R.mipmap.cs3);
                searchTV.setTextColor(context.getResources().getColor(R.color.colorTextFocusNew));
            }

            @Override
            public void onLoseFocus() {
                searchIV.setImageResource(R.mipmap.cs);
                // Search is the one item whose label goes back to colorTextNormalFirst, instead of
                // colorTextFocus, when it loses focus.
                searchTV.setTextColor(context.getResources().getColor(R.color.colorTextNormalFirst));
            }
        });
        setMenuFocusAnimator(context, rootPerson,new FocusAction(){
            @Override
            public void onFocus() {
                personIV.setImageResource(R.mipmap.wd3);
                personTV.setTextColor(context.getResources().getColor(R.color.colorTextFocusNew));
            }

            @Override
            public void onLoseFocus() {
                personIV.setImageResource(R.mipmap.wd);
                personTV.setTextColor(context.getResources().getColor(R.color.colorTextFocus));
            }
        });
        setMenuFocusAnimator(context, rootList,new FocusAction(){
            @Override
            public void onFocus() {
                listIV.setImageResource(R.mipmap.sx3);
                listTV.setTextColor(context.getResources().getColor(R.color.colorTextFocusNew));
            }

            @Override
            public void onLoseFocus() {
                listIV.setImageResource(R.mipmap.sx);
                listTV.setTextColor(context.getResources().getColor(R.color.colorTextFocus));
            }
        });

        // 有授权码时隐藏 VIP 剩余天数
        if (!TextUtils.isEmpty(FFTVApplication.authcode)) {
            vipDayText.setVisibility(View.GONE);
        }
    }

    // 给控件接入焦点：获得焦点切换背景并放大，失去焦点恢复
    public static void setTextFocusAnimatorWithoutRound(final Activity context, final View view, final FocusAction action) {
        // Replaces any focus listener already on the view; the animators are created anew on every
        // focus change and are not kept between calls.
        view.setOnFocusChangeListener(((v, hasFocus) -> {
            if(hasFocus){
                //获得焦点
                view.setBackgroundResource(R.drawable.bg_btn_focus_corner5);
                if(action!=null) action.onFocus();
                // Timeline on focus: from 0 to 200 ms the scale grows from 1.0 to 1.15, then the
                // second animator, delayed 200 ms, settles from 1.15 to 1.1 over 100 ms, ending at
                // 1.1 after 300 ms.
                ValueAnimator focusZoomIn = ValueAnimator.ofFloat(1.0f, 1.15f).setDuration(200);
                ValueAnimator focusZoomOut = ValueAnimator.ofFloat(1.15f, 1.1f).setDuration(100);
                // If focus has left before a frame, the animator cancels itself so it cannot
                // overwrite the shrink started by the blur branch.
                focusZoomIn.addUpdateListener((animation -> {
                    if(view.isFocused()){
                        view.setScaleX((Float)animation.getAnimatedValue());
                        view.setScaleY((Float)animation.getAnimatedValue());
                    }else{
                        focusZoomIn.cancel();
                    }
                }));
                focusZoomOut.addUpdateListener((animation -> {
                    if(view.isFocused()){
                        view.setScaleX((Float)animation.getAnimatedValue());
                        view.setScaleY((Float)animation.getAnimatedValue());
                    }else{
                        focusZoomOut.cancel();
                    }
                }));
                focusZoomIn.start();
                focusZoomOut.setStartDelay(200);
                focusZoomOut.start();
            }else{
                // Blur always animates from 1.1 down to 1.0 over 200 ms, even if the zoom was
                // cancelled partway, so the view can jump to 1.1 on the first frame.
                view.setBackgroundResource(R.drawable.bg_btn_normal_corner5);
                if(action!=null) action.onLoseFocus();
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(200);
                valueAnimator.addUpdateListener((animation -> {
                    view.setScaleX((Float)animation.getAnimatedValue());
                    view.setScaleY((Float)animation.getAnimatedValue());
                }));
                valueAnimator.start();
            }
        }));
    }

    // 设置顶栏菜单项焦点动画：获得焦点切换背景+放大，失去焦点恢复
    public static void setMenuFocusAnimator(final Activity context, final View view, final FocusAction action) {
        // Same two-phase zoom as the helper above but starting from 1.1: 1.1 to 1.15 in 100 ms,
        // the scale holds at 1.15 until the 200 ms delay ends, then 1.15 back to 1.1 by 300 ms.
        view.setOnFocusChangeListener(((v, hasFocus) -> {
            if(hasFocus){
                //获得焦点
                view.setBackground(context.getDrawable(R.drawable.bg_common_menu_focus));
                if(action!=null) action.onFocus();
                ValueAnimator focusZoomIn = ValueAnimator.ofFloat(1.1f, 1.15f).setDuration(100);
                ValueAnimator focusZoomOut = ValueAnimator.ofFloat(1.15f, 1.1f).setDuration(100);
                focusZoomIn.addUpdateListener((animation -> {
                    if(view.isFocused()){
                        view.setScaleX((Float)animation.getAnimatedValue());
                        view.setScaleY((Float)animation.getAnimatedValue());
                    }else{
                        focusZoomIn.cancel();
                    }
                }));
                focusZoomOut.addUpdateListener((animation -> {
                    if(view.isFocused()){
                        view.setScaleX((Float)animation.getAnimatedValue());
                        view.setScaleY((Float)animation.getAnimatedValue());
                    }else{
                        focusZoomOut.cancel();
                    }
                }));
                focusZoomIn.start();
                focusZoomOut.setStartDelay(200);
                focusZoomOut.start();
            }else{
                // The blur background depends on the view id: the four listed top-bar items get
                // the common normal background, and any other view, the search item included, gets
                // the search background.
                if(view.getId() == R.id.top_bar_menu_root_history
                || view.getId() == R.id.top_bar_menu_root_person
                || view.getId() == R.id.top_bar_menu_root_list
                || view.getId() == R.id.top_bar_menu_root_tv_live){
                    view.setBackground(context.getResources().getDrawable(R.drawable.bg_top_common_normal));
                }else{
                    view.setBackground(context.getResources().getDrawable(R.drawable.bg_top_search_normal));
                }
                if(action!=null) action.onLoseFocus();
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(200);
                valueAnimator.addUpdateListener((animation -> {
                    view.setScaleX((Float)animation.getAnimatedValue());
                    view.setScaleY((Float)animation.getAnimatedValue());
                }));
                valueAnimator.start();
            }
        }));
    }
    // 通用焦点缩放动画：获得焦点放大至 1.1 倍，失去焦点恢复为 1.0
    public static void setViewFocusScaleAnimator(final View view, final FocusAction action) {

        // Unlike the two helpers above, no background is changed here; only the scale and the
        // optional callbacks.
        view.setOnFocusChangeListener(((v, hasFocus) -> {
            if(hasFocus){
                //获得焦点
                if(action!=null) action.onFocus();
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).setDuration(300);
                valueAnimator.addUpdateListener((animation -> {
                    if(view.isFocused()){
                        view.setScaleX((Float)animation.getAnimatedValue());
                        view.setScaleY((Float)animation.getAnimatedValue());
                    }else{
                        valueAnimator.cancel();
                    }
                }));
                // OvershootInterpolator lets the value pass 1.1 briefly before settling, so the
                // view pops slightly past its final size.
                valueAnimator.setInterpolator(new OvershootInterpolator());
                valueAnimator.start();
            }else{
                if(action!=null) action.onLoseFocus();
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(200);
                valueAnimator.addUpdateListener((animation -> {
                    view.setScaleX((Float)animation.getAnimatedValue());
                    view.setScaleY((Float)animation.getAnimatedValue());
                }));
                valueAnimator.start();
            }
        }));
    }

    // 显示通知对话框：根据内容前缀分发到不同形式（二维码 / 纯文本 / 纯文本）
    // e+ 前缀：跳转二维码页并显示内容
    // t+ 前缀：纯文本 AlertDialog
    // 其它：默认走文本对话框
    public static void showNotice(Activity activity,String title,String content){
        // Only the two-character prefix is stripped: "e+hello" reaches the QR path as "hello",
        // "t+hello" reaches the text dialog as "hello", and "hello" is shown as is. A null content
        // throws here.
        if(content.startsWith("e+")){
            String cleanContent = content.substring(2);
            showNoticeQrcode(activity,title,cleanContent);
        }else if(content.startsWith("t+")){
            String cleanContent = content.substring(2);
            showNoticeText(activity,title,cleanContent);
        }else{
            showNoticeText(activity,title,content);
        }
    }

    // 纯文本系统 AlertDialog：标题、内容、关闭按钮
    private static void showNoticeText(Activity activity,String title,String content){
        // Uses the platform AlertDialog rather than MyAlert, so it takes the system dialog theme
        // and default button focus.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }
    // 二维码通知：跳转二维码页面并通过 EventBus 传入标题与内容
    private static void showNoticeQrcode(Activity activity,String title,String content) {
        // Title and content travel in a sticky QrCodeEvent instead of intent extras; the event
        // constructor takes content first, then title.
        Intent intent = new Intent(activity, QrCodeActivity.class);
        activity.startActivity(intent);
        EventBus.getDefault().postSticky(new QrCodeEvent(content,title));
    }
    // 自定义 MyAlert 双按钮对话框（标题/消息/正负按钮文字 + 动作）
    public static void showAlert(Activity activity, String title, String detail, String buttonOKText, String buttonCancelText, DialogInterface.OnClickListener onClickListener){

        // Empty button texts fall back to the defaults; all text arguments must be non-null
        // because equals is invoked on them.
        String buttonOK = buttonOKText.equals("")?"确定": buttonOKText;
        String buttonCancel = buttonCancelText.equals("")?"取消": buttonCancelText;

        // The cancel button only dismisses; the caller's listener is attached to the positive
        // button alone.
        MyAlert.Builder builder = new MyAlert.Builder(activity)
                .setNegativeButton(buttonCancel,
                        (dialog, which) -> dialog.dismiss())
                .setPositiveButton(buttonOK, onClickListener);
        // An empty title or detail is simply not set, leaving MyAlert's own default for that part.
        if(!title.equals("")){
            builder.setTitle(title);
        }
        if(!detail.equals("")){
            builder.setMessage(detail);
        }

        // setFirstFocus is called after show(), once the dialog's views exist.
        builder.create().show();

        builder.setFirstFocus();

    }
    // 单按钮提示对话框（仅确认按钮）
    public static void showAlert2(Activity activity, String title, String detail, String buttonOKText, DialogInterface.OnClickListener onClickListener){

        String buttonOK = buttonOKText.equals("")?"确定": buttonOKText;

        // showNegativeButton(false) leaves a single button, and setSureFocus runs only after
        // show().
        MyAlert.Builder builder = new MyAlert.Builder(activity)
                .setPositiveButton(buttonOK, onClickListener).showNegativeButton(false);
        if(!title.equals("")){
            builder.setTitle(title);
        }
        if(!detail.equals("")){
            builder.setMessage(detail);
        }

        builder.create().show();

        builder.setSureFocus();

    }
    // 返回键拦截对话框：带确认/取消按钮，焦点变化改变按钮背景与文字色
    public static void showBackPressNotice(Activity activity, String title, String detail, String buttonOKText, String buttonCancelText, DialogInterface.OnClickListener onClickListener){

        String buttonOK = buttonOKText.equals("")?"确定": buttonOKText;
        String buttonCancel = buttonCancelText.equals("")?"取消": buttonCancelText;
        // A platform AlertDialog is used here so its buttons can be fetched and styled once the
        // dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(buttonCancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(buttonOK, onClickListener);
        if(!title.equals("")){
            builder.setTitle(title);
        }
        if(!detail.equals("")){
            builder.setMessage(detail);
        }

        // getButton returns the buttons only after the dialog is shown, which is why show() runs
        // before they are read.
        final AlertDialog dialog = builder.show();
        Button nButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button pButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Making the negative button focusable in touch mode lets it take focus below, so the
        // default choice is cancel.
        nButton.setFocusable(true);
        nButton.setFocusableInTouchMode(true);
        // Each listener styles its own button: the focused one gets the highlight background and
        // focus color, and the other loses its background and returns to the normal color.
        pButton.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                v.setBackground(activity.getResources().getDrawable(R.drawable.bg_common_text_focus));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorTextFocusNew));
            }else{
                v.setBackground(null);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorTextNormal));
            }
        });
        nButton.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                v.setBackground(activity.getResources().getDrawable(R.drawable.bg_common_text_focus));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorTextFocusNew));
            }else{
                v.setBackground(null);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorTextNormal));
            }
        });
        // Focus goes to the negative button, and the positive label is set to the normal color
        // because it starts unfocused and its listener has not yet fired.
        if(nButton!=null){
            nButton.requestFocus();
            nButton.setSelected(true);
            pButton.setTextColor(activity.getResources().getColor(R.color.colorTextNormal));
        }
    }

    // 判断当前设备是否连接任何网络
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network gives false; otherwise the active network's
        // isAvailable() decides.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    // 判断当前设备是否处于 Wi-Fi 连接状态
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Queries the Wi-Fi network info by type rather than the active network and returns
            // its isAvailable() result; null info gives false.
            NetworkInfo wifiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo != null) {
                return wifiNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    // 隐藏 VIP 剩余天数文字，刷新网络图标状态
    public static void getVipDay(Activity context){
        // Always hides the VIP-day text and recomputes the network icon with the same rule as
        // configTopBar; both ids must exist in the current layout.
        TextView vipDayText = context.findViewById(R.id.vip_day_text);
        vipDayText.setVisibility(View.GONE);
        ImageView topBarMenuRightNetworkImage = context.findViewById(R.id.connection_image);

        if (isNetworkConnected(context) && isWifiConnected(context)){
            topBarMenuRightNetworkImage.setImageResource(R.mipmap.wifi);
        } else{
            topBarMenuRightNetworkImage.setImageResource(R.mipmap.wifix);
        }
    }

    // 进入直播页：按 VIP 有效期分流，有 VIP → 直播页；无 VIP → VIP 页
    public static void goLivePage(Context context) {
        // Defaults the source tag to live_top_bar, the same value the top bar's live button
        // passes.
        goLivePage(context, "live_top_bar");
    }

    public static void goLivePage(Context context, String fromPage) {
        // vipDate is compared with epoch milliseconds, and access is granted only while it is
        // strictly later than now, so a value equal to now, or zero, sends the user to the VIP
        // page.
        if(FFTVApplication.vipDate > System.currentTimeMillis()) {
            Intent intent = new Intent(context, EXOTVLiveActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, VipNewActivity.class);
            // The VIP page receives fromPage so it can tell which entry opened it; isLiveVipEntry
            // recognises the live-related values.
            intent.putExtra("fromPage", fromPage);
            context.startActivity(intent);
        }
    }

    // 判断来源页面是否为直播相关的 VIP 入口
    public static boolean isLiveVipEntry(String fromPage) {
        // Null is handled first, though the comparisons below put the literal on the left and
        // would be null-safe anyway.
        if (fromPage == null) {
            return false;
        }
        // Exact, case-sensitive match against five values; live_top_bar is also the default tag
        // from goLivePage.
        return "live_top_bar".equals(fromPage)
                || "live_history".equals(fromPage)
                || "live_favorite".equals(fromPage)
                || "live_channel_nav".equals(fromPage)
                || "fromLiveRequest".equals(fromPage);
    }

    // 将顶栏菜单项的向下焦点指向 home_title
    public static void setNextFocus(Activity context){
        // 获取菜单项
        View rootHistory = context.findViewById(R.id.top_bar_menu_root_history);
        // Unlike configTopBar, each item is checked for null below, so a layout that lacks some
        // menu items is tolerated and only the items present are pointed down to home_title.
        View rootSearch = context.findViewById(R.id.top_bar_menu_root_search);
        View rootPerson = context.findViewById(R.id.top_bar_menu_root_person);
        View rootList = context.findViewById(R.id.top_bar_menu_root_list);
        View rootTvLive = context.findViewById(R.id.top_bar_menu_root_tv_live);

        // 设置菜单项的向下焦点
        if (rootHistory != null)
            rootHistory.setNextFocusDownId(R.id.home_title);
        if (rootTvLive != null)
            rootTvLive.setNextFocusDownId(R.id.home_title);
        if (rootSearch != null)
            rootSearch.setNextFocusDownId(R.id.home_title);
        if (rootPerson != null)
            rootPerson.setNextFocusDownId(R.id.home_title);
        if (rootList != null)
            rootList.setNextFocusDownId(R.id.home_title);
    }
}
