/*
 * Decides when a one-time key-behavior success is reported to Umeng analytics and what runs with
 * it. setAppInfo builds request parameters and fetches a behavioral config, polling again while
 * the server status is neither 1 nor 2 and stopping once app open time plus the stored timeout has
 * passed. A status-2 config feeds thresholds into the unit and price reporters. onAdRequest feeds
 * each ad into those reporters; when one reports its threshold met, reportSuccess applies the
 * chance and hour gates before running the success callback. State lives in the singleton's fields
 * and in the qb_ad_key_behaviors preferences.
 */
package com.qb.adsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import lib.support.core.http.HttpClient;
import lib.support.core.http.HttpRequest;
import lib.support.core.http.HttpResponse;
import lib.support.core.http.HttpResultCallback;
import lib.support.core.http.RequestParams;

import com.qb.adsdk.filter.QBAdLog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyBehaviorsManager implements KeyBehaviorsApi {
    /**
     * The default success callback: when the SDK has a context, it sends __cust_event_1 with
     * amount 1 and __register with the current user id. callback starts as this same object, so
     * reportSuccess can tell by identity whether the app replaced it.
     */
    private static final Runnable sendSuccessTask = new Runnable() {
        @Override
        public void run() {
            if (AdSdkManager.getInstance().getContext() != null) {
                QBAdLog.d("KeyBehaviors#show: success sendEvent __cust_event_1...");
                Map<String, String> amountMap = new HashMap<>(1);
                amountMap.put("amount", "1");
                MobclickAgent.onEvent(AdSdkManager.getInstance().getContext(), "__cust_event_1", amountMap);
                Map<String, String> registerMap = new HashMap<>(1);
                registerMap.put("userid", AdSdkManager.getInstance().getUserId());
                MobclickAgent.onEvent(AdSdkManager.getInstance().getContext(), "__register", registerMap);
            }
        }
    };
    private KeyBehaviorManager unitReporter;
    private KeyBehaviors priceReporter;
    /**
     * Set on the first initReporters call, so stored values are loaded and the reporters reset
     * once per process.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * In-memory copy of is_report_success; once true, onAdRequest and reportSuccess return at
     * once.
     */
    private boolean reportSuccess = false;
    private int hour = 0;
    private int chance = 0;
    /**
     * setCallback can replace this, including with null, which reportSuccess handles with a
     * warning in mode 1.
     */
    private Runnable callback = sendSuccessTask; //默认会上报sendEvent __cust_event_1
    /**
     * Built by setAppInfo. requestConfig writes into it without a null check, so setAppInfo must
     * run before any config request.
     */
    private RequestParams requestParams = null;

    private KeyBehaviorsManager() {
    }

    private void sendStartEvent(String pkgName) {
        logEvent(AdSdkManager.getInstance().getContext(), "key_start_event", "source", pkgName);
    }

    /**
     * Creates any missing reporter on every call, then on the first call only loads the stored
     * flag, hour and chance and resets both reporters. getPriceReporter, getUnitReporter,
     * updateConfig and onAdRequest all pass through here first.
     */
    private void initReporters(Context ctx) {
        if (priceReporter == null) {
            priceReporter = new KeyBehaviors(ctx);
        }
        if (unitReporter == null) {
            unitReporter = new KeyBehaviorManager(ctx);
        }

        if (!started.get()) {
            started.set(true);

            reportSuccess = SpUtils.get(ctx, "qb_ad_key_behaviors", "is_report_success", false);
            hour = SpUtils.get(ctx, "qb_ad_key_behaviors", "hour", 0);
            chance = SpUtils.get(ctx, "qb_ad_key_behaviors", "chance", 0);

            unitReporter.update(null, null, true);
            priceReporter.update("", "", true);
        }
    }

    @Override
    public KeyBehaviors getPriceReporter(Context ctx) {
        initReporters(ctx);
        return priceReporter;
    }

    public static KeyBehaviorsApi getInstance() {
        return SingletonHolder.instance;
    }

    private void sendEvent(Context context, String key) {
        logEvent(context, key, null, null);
    }

    @Override
    public void updateConfig(Context ctx, int hour, int chance) {
        // The stored values are loaded first, so only changed values are written to preferences.
        initReporters(ctx);
        if (this.hour != hour) {
            this.hour = hour;
            SpUtils.put("qb_ad_key_behaviors", ctx, "hour", hour);
        }
        if (this.chance != chance) {
            this.chance = chance;
            SpUtils.put("qb_ad_key_behaviors", ctx, "chance", chance);
        }
    }

    /**
     * Applies a status-2 config. It logs key_event_request_success, passes unitIds and upperLimit
     * to the unit reporter as one-element arrays, and passes the raw times and prices strings to
     * the price reporter, each with reset false.
     */
    private void handleReports(Context ctx, JSONObject cfg) {
        if (cfg != null) {
            sendEvent(ctx, "key_event_request_success");
            JSONObject unitReport = cfg.optJSONObject("ad_reports");
            if (unitReport != null) {
                int upperLimit = unitReport.optInt("upperLimit", 0);
                int mode = unitReport.optInt("mode", 0);
                String unitIds = unitReport.optString("unitIds", "");
                SpUtils.put("qb_ad_key_behaviors", ctx, "k_b_mode", mode);
                getInstance().getUnitReporter(ctx).update(new String[]{unitIds}, new int[]{upperLimit}, false);
            }
            JSONObject priceReport = cfg.optJSONObject("ad_price_reports");
            if (priceReport != null) {
                String times = priceReport.optString("times", "");
                String prices = priceReport.optString("prices", "");
                int mode = priceReport.optInt("mode", 0);
                // Both blocks write k_b_mode, so when both are present the price block's mode is
                // the one that stays.
                SpUtils.put("qb_ad_key_behaviors", ctx, "k_b_mode", mode);
                getInstance().getPriceReporter(ctx).update(times, prices, false);
            }
        }
    }

    @Override
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * 执行成功次数回调
     */
    @Override
    public void reportSuccess(Context ctx, String packageName) {
        if(reportSuccess){
            return;
        }
        // The flag is set and persisted before the gates, so a call that stops at the chance or
        // hour check still counts as reported and never runs again.
        reportSuccess = true;
        SpUtils.put("qb_ad_key_behaviors", ctx, "is_report_success", true);
        // k_b_mode comes from the latest config: 1 runs the app's callback and logs
        // key_success_event_active, and any other value runs the built-in Umeng task and logs
        // key_success_event_key.
        int mode = SpUtils.get(ctx, "qb_ad_key_behaviors", "k_b_mode", 0);
        QBAdLog.d("KeyBehaviors#show: success count sendEvent... mode=" + mode);
        sendStartEvent(packageName);
        // A true result means skip: only key_start_event has been logged.
        if(judgeChance(chance)){
            return;
        }
        sendNextEvent(packageName);
        // Past the hour limit, key_next_event has been logged but no success callback runs.
        if (judgeHour(ctx, hour)) {
            return;
        }
        if (mode == 1) {
            // If the default task is still in place, setCallback was never called; the error is
            // logged, and the default task still runs below.
            if(callback == sendSuccessTask) {
                QBAdLog.e("app没有设置延迟激活回调，请设置后再启用延迟激活功能");
                Log.e("UMENG", "app没有设置延迟激活回调，请设置后再启用延迟激活功能");
            }
            if (callback != null) {
                callback.run();
                sendSuccessEvent("active", packageName);
            } else {
                QBAdLog.w("KeyBehaviors#show: failure sendEvent Runnable null...");
            }
        } else {
            sendSuccessTask.run();
            sendSuccessEvent("key", packageName);
        }
    }

    /**
     * Returns true when more than hour hours have passed since app_open_time; 0 disables the
     * check. Example: hour = 2 gives a limit of 120 minutes, and an app opened 150 minutes ago
     * returns true. An unset open time is 0, so elapsed time counts from the epoch and exceeds any
     * positive limit.
     */
    private boolean judgeHour(Context ctx, int hour) {
        if (hour == 0) {
            QBAdLog.d("KeyBehaviorsManager#judgeHour: hour == 0 执行关键行为");
            return false;
        }
        long appOpenTime = SpUtils.get(ctx, "qb_ad_key_behaviors", "app_open_time", 0L);
        // Despite its name, timeHour holds minutes, since elapsed milliseconds are divided by 1000
        // and then by 60.
        long timeHour = (System.currentTimeMillis() - appOpenTime) / 1000 / 60;
        if (QBAdLog.isDebug()) {
            QBAdLog.d("KeyBehaviorsManager#judgeChance: minute-{} {} time-{}", hour * 60, "<", timeHour);
        }
        return timeHour > hour * 60;
    }

    private boolean judgeChance(int chance){
        if(chance == 0){
            QBAdLog.d("KeyBehaviorsManager#judgeChance: chance == 0 执行关键行为");
            return false;
        }
        // nextInt(100) gives 0 to 99, so chance works as a percent. With chance 30, draws 0 to 29
        // return true (skip), about 30% of calls. 100 or more always skips, and a negative value
        // never does.
        Random rand = new Random();
        int random = rand.nextInt(100);
        if (QBAdLog.isDebug()) {
            QBAdLog.d("KeyBehaviorsManager#judgeChance: chance == {} randow == {}, {}", chance, random, (random < chance) ? "不执行关键行为" : "执行关键行为");
        }
        return random < chance;
    }

    private void sendNextEvent(String packageName) {
        logEvent(AdSdkManager.getInstance().getContext(), "key_next_event", "source", packageName);
    }

    private void sendSuccessEvent(String type, String packageName) {
        logEvent(AdSdkManager.getInstance().getContext(), "key_success_event_" + type, "source", packageName);
    }

    @Override
    public void setAppInfo(Context ctx, AdRequestParams adParams, String clientId) {
        // Each call replaces requestParams and starts a new config request right away. With null
        // adParams, deviceId and appId fall back to empty strings.
        requestParams = HttpClientHolder.buildParams(adParams, "");
        requestParams.put("deviceId", adParams == null ? "" : adParams.getDeviceId());
        requestParams.put("appId", adParams == null ? "" : adParams.getAppId());

        requestConfig(ctx);
    }

    @Override
    public void onAdRequest(Context ctx, AdSource source, String adUnitId, int ecpm) {
        // A null source returns before initReporters, so nothing is loaded or recorded.
        if (source == null) {
            return;
        }
        QBAdLog.d("KeyBehaviors#show: unitConfig {}/[{}] {}/{}", source.toString());
        QBAdLog.d("KeyBehaviors#show: adunitId={},ecmpValue={}", adUnitId, ecpm);
        initReporters(ctx);
        if (reportSuccess) {
            return;
        }
        // The unit reporter is asked first; when it reports its condition met, the price reporter
        // never sees this ecpm.
        if (unitReporter.recordBehavior(adUnitId)) {
            reportSuccess(ctx, "");
            return;
        }
        long appOpenTime = SpUtils.get(ctx, "qb_ad_key_behaviors", "app_open_time", 0L);
        // The price reporter gets the ecpm together with the stored app open time.
        if (priceReporter.addPrice(ecpm, appOpenTime)) {
            reportSuccess(ctx, "");
        }
    }

    @Override
    public KeyBehaviorManager getUnitReporter(Context ctx) {
        initReporters(ctx);
        return unitReporter;
    }

    private static final class SingletonHolder {
        private static final KeyBehaviorsManager instance = new KeyBehaviorsManager();
    }

    private void requestConfig(Context ctx) {
        // A createTimeMillis stored from an earlier pending response is sent back with every later
        // poll.
        long createTimeMillis = (long) SpUtils.getObject("qb_ad_key_behaviors", ctx, "k_c_time", 0L);
        if (createTimeMillis != 0) {
            requestParams.put("createTimeMillis", createTimeMillis);
        }
        // Deadline is app_open_time plus k_req_timeout1 in ms. Before a pending response stores a
        // timeout, the default is Integer.MAX_VALUE ms, about 24.8 days. After timeOut 600 is
        // stored, the deadline is open time plus 600000 ms, ten minutes after app open. With no
        // stored open time the deadline falls near the epoch, so no request is made.
        long timeOut = SpUtils.get(ctx, "qb_ad_key_behaviors", "app_open_time", 0L) +
                (int) SpUtils.getObject("qb_ad_key_behaviors", ctx, "k_req_timeout1", Integer.MAX_VALUE);
        // 超过请求时限后不再请求配置
        if (timeOut < System.currentTimeMillis()) {
            QBAdLog.d("KeyBehaviorsManager#requestCfg timeout return {} < {}", timeOut, System.currentTimeMillis());
            return;
        }
        final String url = ConfigProvider.getInstance().getBaseUrl() + "/adsdk/api/app/core/behavioral/config";
        HttpClient client = HttpClientHolder.getClient();
        if (QBAdLog.isDebug()) {
            QBAdLog.d("KeyBehaviorsManager#requestCfg cfg url = {}", HttpClient.buildUrl(true, url, requestParams));
        }
        // Callbacks run on the main looper. A network failure always retries after 10 s, and each
        // retry passes the deadline check again.
        client.request(url, requestParams, new HttpResultCallback(ctx.getMainLooper()) {
            @Override
            public void onFailure(HttpRequest request, Throwable e) {
                if (!request.isCanceled()) {
                    QBAdLog.e(e, "cfg url ");
                }
                scheduleRequest(10000);
            }

            @Override
            public void onResponse(HttpRequest request, HttpResponse<String> response) {
                // A non-successful HTTP status, a null body or a code other than 1 ends polling
                // with no retry; only a JSON parse error retries.
                if (!response.isSuccessful()) {
                    QBAdLog.w("KeyBehaviorsManager#onResponse: code = {}", response.code());
                    return;
                }
                String body = response.body();
                if (body == null) {
                    QBAdLog.w("KeyBehaviorsManager#onResponse: body = null");
                    return;
                }
                QBAdLog.d("KeyBehaviorsManager#onResponse: body = {}", body);
                try {
                    JSONObject rspObj = new JSONObject(body);
                    if (rspObj.optInt("code") != 1) {
                        QBAdLog.w("KeyBehaviorsManager#onResponse: err {}", rspObj.optString("msg"));
                        return;
                    }
                    JSONObject data = rspObj.optJSONObject("data");
                    if (data != null) {
                        handleConfig(ctx, data);
                    }
                } catch (JSONException e) {
                    scheduleRequest(10000);
                }
            }
        });
    }

    /**
     * Status 2 applies the config and ends polling, and status 1 ends polling with nothing
     * applied. Any other status polls again after interval seconds and stores createTimeMillis,
     * interval and timeOut in ms for later requests. Example: status 0, interval 10, timeOut 600
     * gives a poll in 10000 ms and k_req_timeout1 = 600000.
     */
    private void handleConfig(Context ctx, JSONObject data) {
        int status = data.optInt("status", 0);
        //轮询间隔, s
        int interval = data.optInt("interval", 10);
        //请求超时时长, s
        int timeOut = data.optInt("timeOut", 600);
        long createTimeMillis = data.optLong("createTimeMillis", 0L);
        if (status == 2) {
            JSONObject cfg = data.optJSONObject("config");
            if (cfg != null) {
                handleReports(ctx, cfg);
            }
            return;
        } else if (status == 1) {
            return;
        }
        if (QBAdLog.isDebug()) {
            QBAdLog.d("KeyBehaviorsManager#requestCfg status {} interval {} timeOut {} createTimeMillis {}",
                    status, interval, timeOut, createTimeMillis);
            QBAdLog.d("KeyBehaviorsManager#requestCfg config {} ", "null");
        }
        // An interval of 0 or less schedules nothing, so polling ends there.
        scheduleRequest(interval * 1000L);
        SpUtils.put("qb_ad_key_behaviors", ctx, "k_c_time", createTimeMillis);
        SpUtils.put("qb_ad_key_behaviors", ctx, "k_i_time", interval);
        SpUtils.put("qb_ad_key_behaviors", ctx, "k_req_timeout1", timeOut * 1000);
    }

    /**
     * The delayed task reads the context from AdSdkManager when it runs, not when it is scheduled.
     */
    private void scheduleRequest(long delay) {
        if (delay > 0) {
            AdSdkManager.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestConfig(AdSdkManager.getInstance().getContext());
                }
            }, delay);
        } else if (QBAdLog.isDebug()) {
            QBAdLog.w("KeyBehaviorsManager#requestCfg delayMillis is error");
        }
    }

    /**
     * Adds key_t, the minutes since app_open_time or -1 when it is unset, and key_tStr, the open
     * time as yyyyMMddHH in the default time zone. For example, an app opened 90 minutes ago gives
     * key_t "90". The extra pair is added only when both key and value are non-empty. Any
     * exception is swallowed, so logging never breaks the caller.
     */
    private void logEvent(Context ctx, String key, String k, String v) {
        try {
            long time = SpUtils.get(ctx, "qb_ad_key_behaviors", "app_open_time", 0L);
            Map<String, String> map = new HashMap<>();
            if (time == 0) {
                map.put("key_t", "-1");
                map.put("key_tStr", new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date(time)));
            } else {
                map.put("key_t", String.valueOf((System.currentTimeMillis() - time) / 1000 / 60));
                map.put("key_tStr", new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date(time)));
            }
            if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                map.put(k, v);
            }
            MobclickAgent.onEvent(ctx, key, map);
        } catch (Exception ignore) {

        }
    }
}
