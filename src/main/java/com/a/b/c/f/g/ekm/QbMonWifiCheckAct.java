package com.a.b.c.f.g.ekm;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qb.adsdk.AdSdkManager;
import com.qb.adsdk.callback.AdFullVideoResponse;
import com.qb.mon.ActivityCallbacks;
import com.qb.mon.CloseTimeConfig;
import com.qb.mon.EventTracker;
import com.qb.mon.FullVideoAds;
import com.qb.mon.IconLoader;
import com.qb.mon.MonSdk;
import com.qb.mon.R;
import com.qb.mon.ScreenUtil;
import com.qb.mon.SpeedListener;
import com.qb.mon.SpeedTester;
import com.qb.mon.WifiTestScene;
import com.qb.mon.activity.PopupActivity;
import com.qb.mon.internal.core.base.BaseActivity;
import com.qb.mon.internal.core.base.DensityUtils;
import com.qb.mon.internal.core.base.NetUtil;
import com.qb.mon.internal.core.base.ViewStyler;
import com.qb.mon.internal.wifi.view.DownloadLock;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class QbMonWifiCheckAct extends BaseActivity implements View.OnClickListener {
    protected FrameLayout startLayout;
    private TextView startText;
    protected ImageView closeIcon;
    protected RelativeLayout adLayout;
    protected ImageView startIcon;
    protected FrameLayout checkLayout;
    protected DownloadLock downloadView;
    protected TextView speedText;
    protected LinearLayout checkCompleteLayout;
    protected TextView downloadSpeedText;
    protected LinearLayout speedCompleteLayout;
    protected TextView netSpeedText;

    private String speedResult;
    int stage;
    float averageSpeed, currentSpeed;
    boolean downloading;
    List<Float> speedSamples = new ArrayList<>();
    List<Float> pendingSamples = new ArrayList<>();
    private SpeedTester speedTester = new SpeedTester();

    public interface DoneCallback {
        void onDone();
    }

    ObjectAnimator animator;
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Countdown tick. arg1 holds the seconds left and drops by one per second. With
            // animTime 3 the text shows 3, 2, 1, 0, and the test starts on the 0 tick, about 3 s
            // after the first message.
            if (what == 257) {
                // Clears any queued tick first, so only one countdown chain runs even when
                // initViews posts a new one.
                uiHandler.removeMessages(257);
                if (msg.arg1 > 0) {
                    startText.setText(getResources().getString(R.string.qb_mon_wifi_hint_7, msg.arg1));
                    Message newMsg = uiHandler.obtainMessage(257);
                    newMsg.arg1 = msg.arg1 - 1;
                    uiHandler.sendMessageDelayed(newMsg, 1000);
                } else {
                    // At zero the hint is shown one last time, and then the test starts on its own
                    // as "auto".
                    startText.setText(getResources().getString(R.string.qb_mon_wifi_hint_7, msg.arg1));

                    MonSdk.report("ds", "mon_ds_wifi_start_test_auto", null);
                    startTest("auto");
                }
            } else if (what == 68) {
                // One speed sample from the tester. Every sample also counts toward the average
                // worked out on completion.
                float newSpeed = (float) msg.obj;
                speedSamples.add(newSpeed);
                downloadView.setCompleteDegreeWithAddReduce(newSpeed);
                // new BigDecimal(float) takes the exact binary value, and FLOOR cuts it to one
                // decimal, so 12.37 shows as 12.3 and never rounds up.
                BigDecimal b = new BigDecimal(newSpeed);
                Double speedResultD = b.setScale(1, RoundingMode.FLOOR).doubleValue();
                speedText.setText(String.valueOf(speedResultD));
                downloadSpeedText.setText(String.valueOf(speedResultD));
            } else if (what == 85) {
                // Test finished. Clearing downloading here lets the start text start a new test
                // again.
                downloading = false;
                float sum = 0;
                for (float speed : speedSamples) {
                    sum += speed;
                }
                // With no samples the average stays 0 rather than dividing by zero.
                averageSpeed = 0;
                if (!speedSamples.isEmpty())
                    averageSpeed = sum / speedSamples.size();

                BigDecimal b = new BigDecimal(averageSpeed);
                Double percentResult = b.setScale(1, RoundingMode.FLOOR).doubleValue();
                downloadSpeedText.setText(String.valueOf(percentResult));
                // speedResult must be set before showResult(), because showStage(2) reads it to
                // pick the button label.
                speedResult = String.valueOf(percentResult);

                int textSize = DensityUtils.dpToPx(QbMonWifiCheckAct.this, 14);
                SpannableStringBuilder ssb = new SpannableStringBuilder(speedResult + "Mb");
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize);
                // The span covers just the two "Mb" characters after the number. For "5.2" that is
                // the range 3 to 5, drawn at 14dp.
                ssb.setSpan(absoluteSizeSpan, speedResult.length(), speedResult.length() + 2, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                netSpeedText.setText(ssb);

                resetProgress();
                EventTracker.track("wifi_wifitest_resultpage_show");
                showResult();

                // The samples and speeds are reset only after the result is shown, so the next run
                // starts from empty lists.
                speedSamples.clear();
                pendingSamples.clear();
                currentSpeed = 0;
                averageSpeed = 0;
            }
        }
    };
    private StringBuilder eventTrail = new StringBuilder("none");
    private BroadcastReceiver screenReceiver = null;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
    private AtomicBoolean triggerTimer = new AtomicBoolean(false);

    /**
     * Tries MonSdk.startActivity first. The callback runs only when some launch went through: a
     * true return from that call, or a startActivity that did not throw.
     */
    public static void start(Context context, DoneCallback callback) {
        if (MonSdk.startActivity(QbMonWifiCheckAct.class, null)) {
            if (callback != null) callback.onDone();
            return;
        }
        boolean started = false;
        Intent intent = new Intent(context, QbMonWifiCheckAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            started = true;
        } catch (Exception ignore) {
        }
        if (started && callback != null) callback.onDone();
    }

    /**
     * Cancels the countdown so a manual start and the auto start cannot both fire. The type is
     * added to eventTrail, which onStop reports.
     */
    private void startTest(String type) {
        eventTrail.append("-").append(type);
        uiHandler.removeMessages(257);
        downloadSpeedText.setText("0");
        showFullVideo(this, type);
    }

    private void openPopup(int type) {
        PopupActivity.show(this, type);
    }

    /**
     * downloading must be true before the tester starts, since onClick uses it to ignore a second
     * start.
     */
    private void beginCheck() {
        downloading = true;
        showStage(1);
        startSpeedTest();
        closeIcon.setVisibility(View.VISIBLE);
        MonSdk.report("ds", "mon_ds_wifi_handle_check_logic", null);
    }

    /**
     * setListener replaces the previous listener. Both callbacks only post messages to uiHandler,
     * so the views are updated in handleMessage.
     */
    private void startSpeedTest() {
        speedTester.setListener(new SpeedListener() {
            @Override
            public void onComplete() {
                Message msg = new Message();
                msg.what = 85;
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onSpeed(float speed) {
                Message msg = new Message();
                msg.what = 68;
                msg.obj = speed;
                uiHandler.sendMessage(msg);
            }
        });
        speedTester.start();
    }

    /**
     * Runs from onCreate and again from onNewIntent, so every step here has to tolerate running
     * twice.
     */
    private void initViews() {
        TextView line1 = findViewById(android.R.id.text1);
        if (line1 != null) {
            line1.setText(NetUtil.getNetworkName(this));
        }
        ImageView img = findViewById(android.R.id.icon1);
        if (img != null) {
            IconLoader.load(this, img);
        }

        closeIcon = findViewById(R.id.iv_close);
        // Without the close icon the layout is not the expected one, and the activity finishes
        // before the other views are used.
        if (closeIcon == null) {
            finish();
            return;
        }
        closeIcon.setOnClickListener(this);

        adLayout = findViewById(R.id.rl_ad);
        ImageView startProgress = findViewById(R.id.iv_start_progress);
        startLayout = findViewById(R.id.fl_start);
        startText = findViewById(R.id.qb_mon_start_check_tv);
        startIcon = findViewById(R.id.iv_start);
        checkLayout = findViewById(R.id.fl_check);
        downloadView = findViewById(R.id.dl_check);
        speedText = findViewById(R.id.tv_speed);
        TextView kbs = findViewById(R.id.tv_speed_hint);
        checkCompleteLayout = findViewById(R.id.ll_check_complete);
        TextView speedPercent = findViewById(R.id.tv_speed_percent);
        TextView scopePercent = findViewById(R.id.tv_scope_percent);
        downloadSpeedText = findViewById(R.id.tv_download_speed);
        speedCompleteLayout = findViewById(R.id.cl_check_speed_complete);
        netSpeedText = findViewById(R.id.tv_download_net_speed);

        startIcon.setOnClickListener(this);
        startText.setOnClickListener(this);

        // A fresh eventTrail means each (re)init reports its own trail in onStop.
        triggerTimer = new AtomicBoolean(false);
        EventTracker.track("wifi_wifitest_homepage_show");
        showStage(0);
        loadBannerAd();
        applyBackground();
        MonSdk.report("ds", "mon_ds_wifi_init", null);

        eventTrail = new StringBuilder("none");
        registerReceivers();

        ViewStyler.startAnimation(startText);
        // 倒计时，结束后自动开始测速
        Message msg = uiHandler.obtainMessage(257);
        msg.arg1 = CloseTimeConfig.getConfigInt(WifiTestScene.class, "animTime", 3);
        uiHandler.sendMessage(msg);
    }

    /**
     * Used when switchCloseAd is 1. The activity finishes only when the ad closes.
     */
    private void showCloseAd() {
        showFullVideoAd("fv0305_mon", new CloseAdListener() {
            @Override
            public void onAdClick() {
                EventTracker.track("wifi_wifitest_resultpage_fv_click");
            }

            @Override
            public void onAdClose(boolean isComplete) {
                EventTracker.track("wifi_wifitest_resultpage_fv_close");
                finish();
            }

            @Override
            public void onAdShow() {
                EventTracker.track("wifi_wifitest_resultpage_fv_show");
            }
        });
    }

    private void registerReceivers() {
        // 异常下不处理
        try {
            // The previous receiver and callbacks are dropped before new ones are registered, so a
            // repeat call from onNewIntent does not leave duplicates. Any exception skips the rest
            // of the setup without being reported.
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS tells home and gesture
                    // presses apart from the recent-apps key.
                    String reason = intent.getStringExtra("reason");
                    if ("homekey".equals(reason)
                            || "fs_gesture".equals(reason)) {
                        eventTrail.append("-").append("home");
                    }
                    if ("recentapps".equals(reason)) {
                        eventTrail.append("-").append("recent");
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(screenReceiver, intentFilter);

            if (lifecycleCallbacks != null) {
                this.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                lifecycleCallbacks = null;
            }
            lifecycleCallbacks = new ActivityCallbacks() {
                @Override
                public void onActivityResumed(final Activity activity) {
                    // Every non-ad activity resumed anywhere in the app is added to the trail by
                    // its simple class name.
                    if (!MonSdk.isAdActivity(activity))
                        eventTrail.append("-").append(activity.getClass().getSimpleName());
                }
            };
            this.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (Exception ignore) {
        }
    }

    private void resetProgress() {
        downloadView.reset();
    }

    private void applyBackground() {
        String ssid = NetUtil.getSsid(this);
        TextView line1 = findViewById(android.R.id.text1);
        // line1 is used here without the null check that initViews makes.
        line1.setText(NetUtil.getNetworkName(this));
        ImageView bg = findViewById(android.R.id.icon1);
        if (bg != null) {
            Drawable drawable = NetUtil.getIconDrawable(this, ssid);
            if (drawable != null) {
                bg.setImageDrawable(drawable);
                // Saturation 0 turns the network icon grey, and alpha 0.2 keeps it faint behind
                // the content.
                ColorMatrix grayMatrix = new ColorMatrix();
                grayMatrix.setSaturation(0);
                ColorMatrixColorFilter defaultFilter = new ColorMatrixColorFilter(grayMatrix);
                bg.setColorFilter(defaultFilter);
                bg.setAlpha(0.2f);
            }
        }
    }

    /**
     * Stages are 0 (before the test), 1 (test running) and 2 (result). The stage also picks the
     * event names for the close and banner clicks.
     */
    protected void showStage(int stage) {
        this.stage = stage;
        if (stage == 0) {
            startLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.VISIBLE);
            checkCompleteLayout.setVisibility(View.VISIBLE);
            speedCompleteLayout.setVisibility(View.GONE);
        } else if (stage == 1) {
            EventTracker.track("wifi_wifitest_downloadpage_show");
            startLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.VISIBLE);
            checkCompleteLayout.setVisibility(View.VISIBLE);
            speedCompleteLayout.setVisibility(View.GONE);

            if (animator != null)
                animator.cancel();

            // The start text is disabled while the test runs and enabled again at stage 2.
            startText.setEnabled(false);
            startText.setText("测速中");
            startText.setTextColor(ContextCompat.getColor(this, R.color.color_c3c3c3));
        } else {
            startLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
            checkCompleteLayout.setVisibility(View.INVISIBLE);
            speedCompleteLayout.setVisibility(View.VISIBLE);
            if (animator != null)
                animator.cancel();

            startText.setEnabled(true);
            startText.setTextColor(ContextCompat.getColor(this, R.color.white));
            // The label must follow the same rule as the stage-2 branch in onClick. A speed above
            // 1 leads to popup 3, anything else to popup 0.
            if (!TextUtils.isEmpty(speedResult) && Double.parseDouble(speedResult) > 1) {
                startText.setText("安全检测");
            } else {
                startText.setText("立即加速");
            }
        }
    }

    protected void showFullVideo(final BaseActivity activity, String type) {
        boolean succ = FullVideoAds.getInstance().show(activity, "fv0302_mon", new AdFullVideoResponse.AdFullVideoInteractionListener() {
            @Override
            public void onAdShowError(int code, String message) {
                MonSdk.report("ds", "mon_ds_wifi_fullvideo_show_failure_" + message, null);
            }

            @Override
            public void onSkip() {

            }

            @Override
            public void onAdShow() {
                MonSdk.report("ds", "mon_ds_wifi_fullvideo_show_" + type, null);
                EventTracker.track("wifi_wifitest_homepage_fv_show");
            }

            @Override
            public void onAdClick() {
                EventTracker.track("wifi_wifitest_homepage_fv_click");
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onAdDismiss() {
                EventTracker.track("wifi_wifitest_homepage_fv_close");
                beginCheck();
            }
        });
        // If the ad cannot be shown, the check starts at once. Otherwise it waits for onAdDismiss.
        if (!succ) {
            beginCheck();
        }
        MonSdk.report("ds", "mon_ds_wifi_start_test_click_" + type + "_" + succ, null);
    }

    protected void showResult() {
        showStage(2);
    }

    protected void loadBannerAd() {
        // Banner width in dp is the screen width less 48dp on each side. For example, a 1080px
        // screen at density 3 gives 1080 - 288 = 792px, which is 264dp.
        final int expW = ScreenUtil.px2dp(this, (ScreenUtil.getScreenWidth(this) - 2 * DensityUtils.dpToPx(this, 48f)));

        try {
            AdSdkManager.getInstance().loadExpressAd(this, "l0303_mon", expW, 1, new AdSdkManager.ExpressAdListener() {

                @Override
                public void onAdClick(String requestId) {
                    if (stage == 0) {
                        EventTracker.track("wifi_wifitest_homepage_l_click");
                    } else if (stage == 1) {
                        EventTracker.track(downloading ? "wifi_wifitest_downloadpage_l_click" : "wifi_wifitest_uploadpage_l_click");
                    } else if (stage == 2) {
                        EventTracker.track("wifi_wifitest_resultpage_l_click");
                    }
                }

                @Override
                public void onAdLoad(List<AdSdkManager.ExpressAd> ads) {
                    // Only the first ad in the list is rendered.
                    AdSdkManager.ExpressAd ad = ads.get(0);
                    try {
                        if (adLayout != null) {
                            ad.render(adLayout);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdDismiss(String requestId) {
                    if (adLayout != null) {
                        adLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String requestId, int errorId, String errorMsg) {
                    if (adLayout != null) {
                        adLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdShow(String requestId) {
                    EventTracker.trackAdShow();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {// 执行关闭(单独处理，是否开启广告)
            EventTracker.track(stage == 0 ? "wifi_wifitest_homepage_close" : stage == 1 ? (downloading ? "wifi_wifitest_downloadpage_close" : "wifi_wifitest_uploadpage_close") : "wifi_wifitest_resultpage_close");
            // switchCloseAd 0 finishes at once and 1 shows an ad first. Any other value leaves the
            // activity open, and only the report is sent.
            int configInt = MonSdk.getConfigInt("switchCloseAd", 0);
            if (configInt == 0) {
                finish();
            } else if (configInt == 1) {
                showCloseAd();
            }

            MonSdk.report("ds", "mon_ds_wifi_close_" + configInt + "_" + stage, null);
        } else if (id == R.id.iv_start) {// 开启检测(手动)
            startTest("start");
        } else if (id == R.id.qb_mon_start_check_tv) {
            // On the result stage the button opens the popup that matches its label and then
            // closes this screen.
            if (stage == 2) {
                if (!TextUtils.isEmpty(speedResult) && Double.parseDouble(speedResult) > 1) {
                    openPopup(3);
                } else {
                    openPopup(0);
                }
                finish();
                return;
            }
            // The network check comes before the downloading check, so being offline always shows
            // the toast.
            if (!NetUtil.isConnected(this)) {
                Toast.makeText(this, getString(R.string.qb_mon_net_work_connect_fail_hint_text), Toast.LENGTH_SHORT).show();
                return;
            }
            // 检测中，不响应
            if (downloading) return;
            startTest("check");// 开启检测(手动)
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An instance recreated from saved state finishes at once instead of showing again.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setTheme(R.style.TranslucentThemeUsage);
        }
        // Assigning the flags replaces every window flag already set, rather than adding to them.
        getWindow().getAttributes().flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);// 状态栏
        }
        setContentView(R.layout.qb_mon_activity_wifi_check);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending tick and speed message, and the tester's listener, so handleMessage
        // never touches views after destroy.
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        speedTester.setListener(null);
        if (screenReceiver != null) unregisterReceiver(screenReceiver);
        if (lifecycleCallbacks != null)
            getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        if (startText != null)
            startText.clearAnimation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The running activity is reused. Unless a test is running, initViews resets the trail,
        // re-registers the receivers and restarts the countdown.
        setIntent(intent);
        if (!downloading) initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the pending countdown is cancelled, so the test never starts by itself while the
        // screen is hidden. Nothing here restarts it.
        uiHandler.removeMessages(257);
        // The whole trail goes into the event name, for example "mon_ds_wifi_stop_none-auto-home".
        MonSdk.report("ds", "mon_ds_wifi_stop_" + eventTrail.toString(), null);
    }
}
