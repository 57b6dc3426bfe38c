package com.qb.adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qb.adsdk.bean.AdPolicyConfig;
import com.qb.adsdk.callback.AdLoadListener;
import com.qb.adsdk.callback.AdNativeExpressResponse;
import com.qb.adsdk.constant.Err;
import com.qb.mon.MonSdk;
import com.qb.report.ReportApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's state behind AdSdk: the policy, the request parameters, the main-thread timers, the
 * unit limits and event tracking.
 */
public class AdSdkManager {
    static final String POLICY_KEY = "ads";

    private static final Settings SETTINGS = new Settings();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdPolicyManager policyManager = new AdPolicyManager();
    private final List<Runnable> pendingLoads = new ArrayList<>();
    private Context context;
    private AdRequestParams requestParams;
    private String userId;
    private boolean debugMode;
    private boolean policyLoading;
    private boolean policyLoaded;

    private AdSdkManager() {
    }

    private static final class InstanceHolder {
        private static final AdSdkManager INSTANCE = new AdSdkManager();
    }

    public static AdSdkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static Settings getSettings() {
        return SETTINGS;
    }

    void init(Context context, AdRequestParams params, String userId, boolean debugMode) {
        this.context = context.getApplicationContext();
        this.requestParams = params;
        this.userId = userId;
        this.debugMode = debugMode;
        // Each init fetches the policy anew, whatever an earlier fetch is doing.
        policyLoading = false;
        loadPolicy();
    }

    /**
     * Fetches the policy (the cached copy when the server fails), then runs the loads that wait
     * for it.
     */
    private void loadPolicy() {
        if (policyLoading) {
            return;
        }
        policyLoading = true;
        policyManager.loadPolicy(context, requestParams, POLICY_KEY, new AdPolicyManager.PolicyCallback() {
            @Override
            public void onLoaded(AdPolicyConfig policyConfig) {
                policyLoading = false;
                policyLoaded = policyConfig != null;
                List<Runnable> loads = new ArrayList<>(pendingLoads);
                pendingLoads.clear();
                for (Runnable load : loads) {
                    load.run();
                }
            }
        });
    }

    public AdPolicyManager getPolicyManager() {
        return policyManager;
    }

    public Context getContext() {
        return context;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Runs onReady once a policy is at hand, loading it first if needed, else refreshing it within
     * the policy's sdkCfg interval; before init the request fails with AD_DISABLE.
     */
    public void prepareLoad(Context context, String placementId, LoadErrorCallback errorCallback, Runnable onReady) {
        if (this.context == null) {
            errorCallback.onError(placementId, Err.AD_DISABLE.code, Err.AD_DISABLE.msg);
            return;
        }
        if (policyLoaded) {
            policyManager.loadPolicy(this.context, requestParams, POLICY_KEY, null);
            onReady.run();
            return;
        }
        pendingLoads.add(onReady);
        loadPolicy();
    }

    /**
     * True when a policy is at hand and enables ads.
     */
    public boolean isAdReady() {
        return policyManager.isAdEnable();
    }

    /**
     * True when the policy at hand switches the app's ads off.
     */
    public boolean isAppAdDisabled() {
        return policyLoaded && !policyManager.isAdEnable();
    }

    public void scheduleTimeout(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void cancelTimeout(Runnable task) {
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /**
     * Sends the event to the report SDK unless RequestThrottle holds it back.
     */
    public void trackEvent(String event, Map<String, String> attrs) {
        if (RequestThrottle.getInstance().tryAcquire(event)) {
            ReportApi.reportEventWithAttrs(event, attrs);
        }
    }

    public void recordShow(String placementId, AdSource source) {
        SETTINGS.recordShow(source);
    }

    public void startKeepAlive() {
        MonSdk.start();
    }

    /**
     * Loads native express ads of the placement at widthDp and hands them on as ExpressAds.
     */
    public void loadExpressAd(Activity activity, final String placementId, int widthDp, int count, final ExpressAdListener listener) {
        AdConfig config = AdConfig.newBuilder()
                .setExpressSize(widthDp, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAdCount(count)
                .build();
        AdSdk.loadNativeExpress(activity, placementId, config, new AdLoadListener<List<AdNativeExpressResponse>>() {
            @Override
            public void onLoaded(List<AdNativeExpressResponse> responses) {
                List<ExpressAd> ads = new ArrayList<>();
                for (AdNativeExpressResponse response : responses) {
                    ads.add(new ExpressAd(placementId, response, listener));
                }
                listener.onAdLoad(ads);
            }

            @Override
            public void onError(String id, int code, String message) {
                listener.onError(id, code, message);
            }
        });
    }

    public interface LoadErrorCallback {
        void onError(String id, int code, String msg);
    }

    public interface ExpressAdListener {
        void onAdLoad(List<ExpressAd> ads);

        void onAdShow(String requestId);

        void onAdClick(String requestId);

        void onAdDismiss(String requestId);

        void onError(String requestId, int errorId, String errorMsg);
    }

    /**
     * One loaded express ad; render shows it in the container.
     */
    public static class ExpressAd {
        private final String requestId;
        private final AdNativeExpressResponse response;
        private final ExpressAdListener listener;

        ExpressAd(String requestId, AdNativeExpressResponse response, ExpressAdListener listener) {
            this.requestId = requestId;
            this.response = response;
            this.listener = listener;
        }

        public void render(ViewGroup container) {
            response.show(container, new AdNativeExpressResponse.AdNativeExpressInteractionListener() {
                @Override
                public void onAdShow() {
                    listener.onAdShow(requestId);
                }

                @Override
                public void onAdClick() {
                    listener.onAdClick(requestId);
                }

                @Override
                public void onAdShowError(int code, String message) {
                    listener.onError(requestId, code, message);
                }

                @Override
                public void onAdDismiss(AdNativeExpressResponse response) {
                    listener.onAdDismiss(requestId);
                }
            });
        }
    }

    /**
     * Load settings and the unit limits: a unit is skipped while it is inside its reqInterval
     * (seconds) since its last request, or has had maxImpression shows in the current UTC day.
     */
    public static class Settings {
        /** checkLimit codes. */
        static final int LIMIT_IMPRESSION = 1;
        static final int LIMIT_INTERVAL = 2;
        private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

        private final Map<String, Long> lastRequests = new HashMap<>();
        private final Map<String, Integer> shows = new HashMap<>();
        private final Limiter limiter = new Limiter();

        /**
         * The policy's sdkCfg.cachePolicy: 0 keeps the units' priority within a group; any other
         * value takes the first loaded.
         */
        public int getLoadMode() {
            return getInstance().getPolicyManager().getCachePolicy();
        }

        public Limiter getLimiter() {
            return limiter;
        }

        /**
         * 0 when the unit at (groupIndex, step) of the placement may be requested, else
         * LIMIT_IMPRESSION or LIMIT_INTERVAL.
         */
        public synchronized int checkLimit(String placementId, int groupIndex, int step) {
            AdPolicyConfig.VendorUnitConfig unit = getInstance().getPolicyManager().getVendorUnitConfig(placementId, groupIndex, step);
            if (unit == null) {
                return 0;
            }
            Integer count = shows.get(showKey(unit.getUnitId()));
            if (unit.getMaxImpression() > 0 && count != null && count >= unit.getMaxImpression()) {
                return LIMIT_IMPRESSION;
            }
            Long last = lastRequests.get(unit.getUnitId());
            if (unit.getReqInterval() > 0 && last != null
                    && System.currentTimeMillis() - last < unit.getReqInterval() * 1000L) {
                return LIMIT_INTERVAL;
            }
            return 0;
        }

        public synchronized void recordRequest(String placementId, int groupIndex, int step) {
            long now = System.currentTimeMillis();
            limiter.lastRequests.put(placementId, now);
            AdPolicyConfig.VendorUnitConfig unit = getInstance().getPolicyManager().getVendorUnitConfig(placementId, groupIndex, step);
            if (unit != null) {
                lastRequests.put(unit.getUnitId(), now);
            }
        }

        synchronized void recordShow(AdSource source) {
            if (source == null || source.unitId == null) {
                return;
            }
            String key = showKey(source.unitId);
            Integer count = shows.get(key);
            shows.put(key, count == null ? 1 : count + 1);
        }

        public void recordFailure(String requestId, AdSource source, int limit, long time) {
            StatisticsReporter.getInstance().reportFailure(requestId, source, 8, limit,
                    limit == LIMIT_IMPRESSION ? "maxImpression" : "reqInterval", time);
        }

        private static String showKey(String unitId) {
            return unitId + "@" + System.currentTimeMillis() / DAY_MILLIS;
        }
    }

    /**
     * Time since a placement's last request.
     */
    public static class Limiter {
        private final Map<String, Long> lastRequests = new HashMap<>();

        public synchronized long getInterval(String placementId) {
            Long last = lastRequests.get(placementId);
            return last == null ? 0L : System.currentTimeMillis() - last;
        }
    }
}
