/*
 * Runs the VIP purchase screen: one request returns the user, the package list, a payment QR code
 * and a wait time, and the page blocks leaving until that wait has run out. On a successful
 * response, initData starts the countdown (paytime seconds, or 15 if paytime is not positive),
 * fills the title and stores the VIP end time in FFTVApplication.vipDate. It then loads the QR
 * image and builds a VipAdapter with card 0 chosen. Back and the wait button both call
 * performBack, which shows a wait message until the countdown runnable sets canGoBack. When the
 * page is opened with fromPage "fromPlayerRequest", leaving reposts the playback state from the
 * sticky VipPayEvent and opens the player before finishing.
 */
package com.cydetia.gztvvideo.contract.vip;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cydetia.gztvvideo.FFTVApplication;
import com.cydetia.gztvvideo.bean.BuyVipBean;
import com.cydetia.gztvvideo.common.FocusAction;
import com.cydetia.gztvvideo.common.GlideApp;
import com.cydetia.gztvvideo.contract.BaseActivity;
import com.cydetia.gztvvideo.contract.player.EXOplayerActivity;
import com.cydetia.gztvvideo.contract.player.VideoPlayerEvent;
import com.cydetia.gztvvideo.model.video.ry.Goods;
import com.cydetia.gztvvideo.model.video.ry.Payqrcode;
import com.cydetia.gztvvideo.model.video.ry.User;
import com.cydetia.gztvvideo.network.RequestManager;
import com.hrsptv.hrtvvideo.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VipNewActivity extends BaseActivity implements VipAdapter.VipListener {

    @BindView(R.id.btn_pay_wait)
    Button btn_pay_wait;

    @BindView(R.id.tv_countdown)
    TextView tv_countdown;

    @BindView(R.id.recycler_view_viplist)
    RecyclerView recycler_view_viplist;

    @BindView(R.id.vip_qrcode)
    ImageView vip_qrcode;

    @BindView(R.id.vip_tv_title)
    TextView vip_tv_title;

    @BindView(R.id.vip_qrcode_error)
    TextView vip_qrcode_error;

    @BindView(R.id.pb_loading)
    LinearLayout mPbLoading;

    /**
     * Replaced by the response's unit when that is non-empty, and passed to the adapter for every
     * card.
     */
    private String unit="$";
    private User mUser;
    private List<Goods> goodList;
    /**
     * Playback state from the sticky VipPayEvent. It stays null if no such event was posted, and
     * restorePlayerPage then does nothing.
     */
    private VipPayEvent videoData;
    private VipAdapter vipAdapter;
    private Payqrcode payqrcode;
    // 支付等待时间相关（接口返回paytime<=0时，兜底15秒）
    private int countdownTime = 15; // 默认等待时间（秒）
    /**
     * Counted down by countdownRunnable and read by performBack for its wait message.
     */
    private int countdownRemaining = 15; // 剩余时间（秒）
    private Runnable countdownRunnable;
    /**
     * Created with the activity on the main thread, so the countdown ticks run there and may touch
     * views.
     */
    private Handler handler = new Handler();
    private boolean canGoBack = false; // 标记是否可以返回（等待时间到后为true）
    /**
     * Goods id of the last focused card, written by onVipItemFocus.
     */
    private int selectGoodsId=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_new);
        // Must run before initView, which uses the bound views.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers a pending sticky VipPayEvent right away. The isRegistered check
        // avoids the error EventBus raises on a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面销毁时，清除Handler的回调，避免内存泄漏
        if (handler != null && countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onVipPayEvent(VipPayEvent videoData) {
        this.videoData = videoData;
        // Removing the sticky event stops it from being delivered again when onStart registers
        // once more, or to another subscriber.
        EventBus.getDefault().removeStickyEvent(videoData);
    }

    @Override
    public void onBackPressed() {
        performBack();
    }
    /**
     * 统一返回逻辑：
     * 1. 只有倒计时结束后才允许返回
     * 2. 来自播放页时，返回播放页并恢复原状态
     * 3. 其他来源，只允许关闭当前 VIP 页面
     */
    private void performBack() {
        // 倒计时未结束，禁止返回
        if (!canGoBack) {
            // Example: after the runnable shows 1, it drops countdownRemaining to 0 but sets
            // canGoBack only one second later. In that gap the message says 1 instead of 0.
            int waitSeconds = countdownRemaining > 0 ? countdownRemaining : 1;
            Toast.makeText(this, "请等待 " + waitSeconds + " 秒后再返回", Toast.LENGTH_SHORT).show();
            return;
        }

        // The player is started before finish, so the new screen replaces this one.
        handleBackWithoutPay();

        // 直接结束当前页面
        finish();
    }
    /**
     * 未支付返回时：
     * 1. 如果是从播放页请求跳转过来的，恢复播放页
     * 2. 如果是其他入口，不做额外跳转，只允许关闭当前页
     */
    private void handleBackWithoutPay() {
        Intent intent = getIntent();
        String fromPage = intent.getStringExtra("fromPage");
        // Calling equals on the literal treats a missing extra as some other source.
        if ("fromPlayerRequest".equals(fromPage)) {
            restorePlayerPage();
        }
    }
    /**
     * 回到视频播放页，恢复进入 VIP 页前的播放状态
     */
    private void restorePlayerPage() {
        // Without saved state there is nothing to resume, so the page just closes.
        if (videoData == null) {
            return;
        }

        // Posted sticky so the player still receives it when it registers, even though it starts
        // after the post.
        EventBus.getDefault().postSticky(new VideoPlayerEvent(
                videoData.getVideo(),
                videoData.getVideoHistory(),
                videoData.getAdvertList(),
                videoData.getTitle(),
                videoData.getSubtitle(),
                videoData.getPosition()
        ));

        Intent intent = new Intent(this, EXOplayerActivity.class);
        startActivity(intent);
    }


    private void initView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_view_viplist.setLayoutManager(layoutManager);
        recycler_view_viplist.setHasFixedSize(false);

        // 初始化按钮状态：默认禁用
        btn_pay_wait.setEnabled(false);
        btn_pay_wait.setAlpha(0.5f); // 半透明提示不可用
        btn_pay_wait.setVisibility(View.GONE); // 初始隐藏按钮
        tv_countdown.setVisibility(View.VISIBLE); // 显示等待时间

        // The button swaps colours and background through the FocusAction and scales up when
        // focused.
        setBtnFocusAnimator(btn_pay_wait, new FocusAction() {
            @Override
            public void onFocus() {
                btn_pay_wait.setTextColor(getResources().getColor(R.color.btn_vip_focus));
                btn_pay_wait.setBackground(getResources().getDrawable(R.drawable.vip_btn_focus_bg));
            }

            @Override
            public void onLoseFocus() {
                btn_pay_wait.setTextColor(getResources().getColor(R.color.white));
                btn_pay_wait.setBackground(getResources().getDrawable(R.drawable.vip_btn_normal_bg));
            }
        });

        // Clicks follow the same back rule; the button is only shown and enabled once the
        // countdown ends.
        btn_pay_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performBack();
            }
        });
    }

    private void initData(){
        mPbLoading.setVisibility(View.VISIBLE);
        RequestManager.getInstance().getBuyVipRequest(new Callback<BuyVipBean>() {
            @Override
            public void onResponse(Call<BuyVipBean> call, Response<BuyVipBean> response) {
                mPbLoading.setVisibility(View.GONE);
                BuyVipBean body = response.body();
                // Success needs a body, code 0 and data. Anything else shows the failure toast and
                // leaves the list empty.
                if (body != null && body.getCode() == 0 && body.getData() != null){
                    // 解析接口返回的paytime并设置倒计时
                    if (body.getData().getPaytime() > 0){
                        countdownTime = body.getData().getPaytime(); // 取接口返回的秒数
                    } else {
                        countdownTime = 15;
                    }
                    countdownRemaining = countdownTime;

                    // 启动倒计时
                    startCountdown();

                    if (!TextUtils.isEmpty(body.getData().getUnit())){
                        unit = body.getData().getUnit();
                    }else {
                        unit = "$";
                    }
                    mUser = body.getData().getUser_info();
                    goodList = body.getData().getGoods_list();
                    payqrcode = body.getData().getPayinfo();
                    if (mUser != null){
                        vip_tv_title.setText(mUser.getNickname() + " " + mUser.getDesc());
                        if (mUser.getEnd_time()!=null && !mUser.getEnd_time().equals("")){
                            // end_time is parsed as seconds and stored in milliseconds, so "1000"
                            // becomes 1000000. A non-numeric value makes parseLong throw.
                            FFTVApplication.vipDate = Long.parseLong(mUser.getEnd_time()) * 1000L;
                        }else {
                            FFTVApplication.vipDate = 0L;
                        }
                    }
                    if (!TextUtils.isEmpty(payqrcode.getImg_url())){
                        // Both caches are skipped so each visit fetches the QR image anew;
                        // rykfcode is shown if loading fails.
                        GlideApp.with(VipNewActivity.this).load(payqrcode.getImg_url())
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .error(R.drawable.rykfcode)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        vip_qrcode_error.setText("支付二维码加载失败");
                                        // Returning false lets Glide still put the error drawable
                                        // into vip_qrcode.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        vip_qrcode_error.setVisibility(View.GONE);
                                        // Returning false lets Glide set the image itself; this
                                        // callback only hides the error text.
                                        return false;
                                    }
                                })
                                .into(vip_qrcode);
                    }
                    vipAdapter = new VipAdapter(VipNewActivity.this, goodList, unit, VipNewActivity.this);
                    // Choosing position 0 before setAdapter makes the first card bind in the
                    // chosen style. requestFocus then moves focus into the list.
                    vipAdapter.setSelectedPosition(0);
                    recycler_view_viplist.setAdapter(vipAdapter);
                    recycler_view_viplist.requestFocus();
                }else {
                    Toast.makeText(VipNewActivity.this,
                            "vip套餐查询失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BuyVipBean> call, Throwable t) {
                mPbLoading.setVisibility(View.GONE);
                Toast.makeText(VipNewActivity.this,
                        "vip套餐查询失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    // VIP页面按钮焦点动画
    private void setBtnFocusAnimator(Button btn, FocusAction focusAction) {
        // Each focus change starts a fresh 300 ms animator: 1.0 to 1.1 with overshoot on gain, and
        // 1.1 to 1.0 on loss. Updates are dropped once the activity is finishing.
        btn.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // 调用焦点状态回调
                if (focusAction != null) focusAction.onFocus();
                // 放大动画
                ValueAnimator scaleAnimator = ValueAnimator
                        .ofFloat(1.0f, 1.1f)
                        .setDuration(300);
                scaleAnimator.addUpdateListener(animation -> {
                    if (!isFinishing()){
                        btn.setScaleX((float) animation.getAnimatedValue());
                        btn.setScaleY((float) animation.getAnimatedValue());
                    }
                });
                scaleAnimator.setInterpolator(new OvershootInterpolator());
                scaleAnimator.start();
            } else {
                // 调用失去焦点回调
                if (focusAction != null) focusAction.onLoseFocus();
                // 缩小回动画
                ValueAnimator scaleAnimator = ValueAnimator
                        .ofFloat(1.1f, 1.0f)
                        .setDuration(300);
                scaleAnimator.addUpdateListener(animation -> {
                    if (!isFinishing()){
                        btn.setScaleX((float) animation.getAnimatedValue());
                        btn.setScaleY((float) animation.getAnimatedValue());
                    }
                });
                scaleAnimator.start();
            }
        });
    }

    // 启动倒计时的方法
    private void startCountdown() {
        // 重置状态
        canGoBack = false;
        // Back stays blocked and the button stays hidden while the timer runs.
        tv_countdown.setVisibility(View.VISIBLE);
        btn_pay_wait.setVisibility(View.GONE);
        btn_pay_wait.setEnabled(false);
        btn_pay_wait.setAlpha(0.5f);

        // 停止之前的倒计时（如果有）
        if (countdownRunnable != null) {
            // Cancelling a pending tick keeps two timers from running together and counting twice
            // as fast.
            handler.removeCallbacks(countdownRunnable);
        }

        // 初始化剩余时间
        countdownRemaining = countdownTime;

        // 创建新的倒计时任务
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Example with countdownTime 3: the ticks at 0, 1 and 2 s show 3, 2 and 1. The
                // tick at 3 s finds 0, swaps the text for the enabled button, allows back and
                // stops reposting.
                if (countdownRemaining > 0) {

                        tv_countdown.setText("请等待 " + countdownRemaining + " 秒后再返回");

                    countdownRemaining--;
                    handler.postDelayed(this, 1000);
                } else {
                    // 时间到，启用按钮
                    tv_countdown.setVisibility(View.GONE);
                    btn_pay_wait.setVisibility(View.VISIBLE);
                    btn_pay_wait.setEnabled(true);
                    btn_pay_wait.setAlpha(1.0f);
                    btn_pay_wait.setTextColor(getResources().getColor(R.color.white));
                    btn_pay_wait.setTypeface(null, android.graphics.Typeface.BOLD); // 加粗样式


                    canGoBack = true;
                }
            }
        };

        // 开始倒计时
        handler.post(countdownRunnable);
    }

    @Override
    public void onVipItemFocus(int postion) {
        // Ignores positions at or past the end of goodList, and does nothing before the list has
        // loaded.
        if (goodList != null && goodList.size() > postion){
            selectGoodsId = goodList.get(postion).getGoods_id();
        }
    }
}
