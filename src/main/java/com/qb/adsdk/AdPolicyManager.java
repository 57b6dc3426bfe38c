/*
 * Keeps the SDK's ad policy configuration, fetching it from the control server, merging each
 * response into the in-memory copy and saving it to SpUtils storage under a key built from the app
 * id and policy key. loadPolicy limits requests to a server-set interval unless a callback is
 * given, falls back to the saved copy when the request fails, and passes the result to
 * PolicyCallback. The getters answer questions about units, vendors, timeouts and reporting from
 * the current config, and return fixed defaults when none is loaded. getSortedUnits reads a
 * per-ad-type index of vendor units, rebuilt after a newer config version arrives, and filters it
 * by floor price. requestConfig is a separate request that only pushes behavior-reporting settings
 * to KeyBehaviorsManager.
 */
package com.qb.adsdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import lib.support.core.http.HttpRequest;
import lib.support.core.http.RequestParams;
import lib.support.core.http.HttpResponse;
import lib.support.core.http.HttpResultCallback;
import lib.support.core.http.HttpClient;
import lib.support.core.http.JsonResultCallback;

import com.qb.adsdk.bean.AdPolicyConfig;
import com.qb.adsdk.bean.AdPolicyConfig.ActCfg;
import com.qb.adsdk.bean.AdPolicyConfig.AdCfg;
import com.qb.adsdk.bean.AdPolicyConfig.UnitConfig;
import com.qb.adsdk.bean.AdPolicyConfig.VendorConfig;
import com.qb.adsdk.bean.AdPolicyConfig.VendorUnit;
import com.qb.adsdk.bean.AdPolicyConfig.VendorUnitConfig;
import com.qb.adsdk.bean.ApiV2Response;
import com.qb.adsdk.constant.AdType;
import com.qb.adsdk.filter.QBAdLog;
import com.qb.adsdk.util.DeviceUtils;
import com.qb.adsdk.util.Objects;
import com.qb.report.ReportApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class AdPolicyManager {
    /**
     * Current policy, null until it is read from the saved copy or adopted from the first server
     * response; every getter below reads it.
     */
    private AdPolicyConfig policyConfig;
    /**
     * Holds the earliest time the next request may go out (now plus the interval), not the time of
     * the last one; 0 means no request has been made yet.
     */
    private long lastLoadTime = 0L;
    /**
     * Derived index of ad type to deduplicated vendor units, built from policyConfig by
     * buildUnitCache and null when the policy has no usable units.
     */
    private HashMap<String, List<VendorUnitConfig>> unitsByType = null;
    /**
     * Starts true so the first getSortedUnits call builds the index; set again whenever a response
     * carries a new config version.
     */
    private AtomicBoolean needRefresh = new AtomicBoolean(true);

    public AdPolicyManager() {
        new Handler();
    }

    public interface PolicyCallback {
        void onLoaded(AdPolicyConfig policyConfig);
    }

    /**
     * 是否允许发送请求了
     */
    private boolean canLoad() {
        // The interval comes from the server config in seconds; with no config or a value of 0 or
        // less, requests are never limited.
        AdPolicyConfig.SdkCfg sdkCfg = policyConfig == null ? null : policyConfig.getSdkCfg();
        int internal = sdkCfg == null ? 0 : sdkCfg.internal;
        if (internal <= 0) {
            return true;//不限制
        }
        // Example: with an interval of 30 and a first call at time T, the next allowed time
        // becomes T+30000; a call at T+10000 returns false, and a call at T+30001 returns true and
        // moves the window to T+60001.
        long lastTime = this.lastLoadTime;
        long now = System.currentTimeMillis();
        QBAdLog.d("AdPolicyManager#canLoad: internal {} {} {}", internal, lastTime, now);
        if (lastTime == 0) {
            this.lastLoadTime = now + (internal * 1000);//1S
            return true;
        }
        // A call at exactly the stored time is still refused, because the test uses >=.
        if (lastTime >= now) {
            return false;
        }
        this.lastLoadTime = now + (internal * 1000);//1S
        return true;
    }

    public void loadPolicy(final Context context, final AdRequestParams request, final String policyKey, final PolicyCallback callback) {
        // canLoad runs first on every call, so a call with a callback also moves the time window
        // forward even though it is never refused.
        if (!canLoad() && callback == null) {
            //时机未到,且非强制获取
            QBAdLog.d("AdPolicyManager#loadPolicy: canLoad false, ignore this time request.");
            return;
        }
        String appId = (null == request) ? "" : request.getAppId();
        if (TextUtils.isEmpty(appId)) {
            QBAdLog.w("App Id is null , please check init ");
        }
        // The saved copy is read only while nothing is in memory, so its version can be sent and
        // compared on the first request.
        if (null == policyConfig) {
            policyConfig = readCachedConfig(context, appId, policyKey);
        }
        // The server receives the version already held, or an empty string when there is no
        // config.
        String latestVersion = (policyConfig == null) ? "" : policyConfig.getLatestVersion() + "";
        if (QBAdLog.isDebug()) {
            QBAdLog.d("AdPolicyManager#loadPolicy: latestVersion = {}", latestVersion);
        }

        RequestParams params = HttpClientHolder.buildParams(request, latestVersion);
        HttpClient client = HttpClientHolder.getClient();
        if (request != null) {
            HashMap<String, String> headers = request.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                // Each header from the request params is added to the client before the request is
                // sent.
                for (String key : headers.keySet()) {
                    client.addHeader(key, headers.get(key));
                }
            }
        }
        HttpClientHolder.setupClient(client, request, context);
        String host = ConfigProvider.getInstance().getBaseUrl();
        final String url = host + "/adsdk/api/control/v3/ads";
        if (QBAdLog.isDebug()) {
            QBAdLog.d("c url = {} userCreateTime: {}", HttpClient.buildUrl(true, url, params),
                    DeviceUtils.getFirstInstallDate(context));
        }
        client.request(url, params, new JsonResultCallback<ApiV2Response<String>>(context.getMainLooper()) {
            @Override
            public void onFinish() {
                QBAdLog.d("AdPolicyManager#onFinish: ");
            }

            @Override
            public void onFailure(HttpRequest req, Throwable throwable) {
                QBAdLog.w("AdPolicyManager#onFailure: {} {}", req.isCanceled(), throwable.getMessage());
                // On failure the in-memory config is replaced by the saved copy, which may be null
                // if nothing was ever saved.
                policyConfig = readCachedConfig(context, appId, policyKey);
                // Calls without a callback only refresh internal state; the callback receives the
                // config whether it came from the server or from the cache.
                if (callback != null) {
                    callback.onLoaded(policyConfig);
                    onConfigReady();
                }
            }

            @Override
            public void onResponse(HttpRequest request, HttpResponse<ApiV2Response<String>> response) {
                boolean haveNewConfig = false;
                if (!response.isSuccessful()) {
                    QBAdLog.w("AdPolicyManager#onResponse: code = {}", response.code());
                } else {
                    ApiV2Response<String> apiResponse = response.body();
                    if (apiResponse == null) {
                        QBAdLog.w("AdPolicyManager#onResponse: body = null");
                    } else {
                        int errCode = apiResponse.getCode();
                        // This API reports success with the code 1; any other code leaves the
                        // current config untouched.
                        if (1 != errCode) {
                            QBAdLog.w("AdPolicyManager#onResponse: errCode = {}, errMsg = {}", errCode, apiResponse.getMsg());
                        } else {
                            String data = apiResponse.getData();
                            if (data != null) {
                                long start = System.currentTimeMillis();
                                // The data field holds a compressed JSON string, so it is
                                // decompressed by GZIPUtils before Gson parses it.
                                String uncompress = GZIPUtils.uncompress(data);
                                Gson gson = new Gson();
                                AdPolicyConfig serverConfig = gson.fromJson(uncompress, AdPolicyConfig.class);
                                if (QBAdLog.isDebug()) {
                                    QBAdLog.d("AdPolicyManager#onResponse: GZIPUtils.uncompress(data) and json time {}", System.currentTimeMillis() - start);
                                }
                                // && binds tighter than ||, so a config counts as new when none is
                                // held, or when the server version is non-empty and differs.
                                // Example: held "5", server "6" gives true; server "" gives false;
                                // held null, server "6" gives true.
                                haveNewConfig = (policyConfig == null
                                        || !TextUtils.isEmpty(serverConfig.getLatestVersion())
                                        && !serverConfig.getLatestVersion().equals(policyConfig == null ? "" : policyConfig.getLatestVersion()));
                                if (QBAdLog.isDebug()) {
                                    QBAdLog.d("AdPolicyManager#onResponse: 本地LatestVersion = {} " +
                                            "服务器端LatestVersion = {}, 是否有新的配置更新 {}",
                                            policyConfig != null ? policyConfig.getLatestVersion() : "",
                                            serverConfig.getLatestVersion(), haveNewConfig);
                                }

                                // The first config is adopted as is. Later ones are merged into
                                // the existing object below; in the first case the setters copy
                                // serverConfig's fields onto itself.
                                if (haveNewConfig) {
                                    if (policyConfig == null) {
                                        policyConfig = serverConfig;
                                    }
                                    needRefresh.set(true);
                                }

                                // The merge runs on every successful response, even when the
                                // version is unchanged, but needRefresh and the saved copy react
                                // only to a new version.
                                if (policyConfig != null) {
                                    // Vendors and ads are replaced only when the server sends a
                                    // non-empty map; the scalar fields and sub-configs below are
                                    // overwritten even with null.
                                    if (serverConfig.getVendors() != null && !serverConfig.getVendors().isEmpty()) {
                                        policyConfig.setVendors(serverConfig.getVendors());
                                    }
                                    if (serverConfig.getAds() != null && !serverConfig.getAds().isEmpty()) {
                                        policyConfig.setAds(serverConfig.getAds());
                                    }
                                    policyConfig.setLatestVersion(serverConfig.getLatestVersion());
                                    policyConfig.setEnable(serverConfig.isEnable());
                                    policyConfig.setCloseBaohuo(serverConfig.isCloseBaohuo());
                                    policyConfig.setSdkCfg(serverConfig.getSdkCfg());
                                    policyConfig.setAdCfg(serverConfig.getAdCfg());
                                    policyConfig.setActCfg(serverConfig.getActCfg());

                                    /**
                                     * 埋点默认配置,网络请求配置最终处理。
                                     */
                                    AdPolicyConfig.ActCfg actCfg = serverConfig.getActCfg();
                                    if (actCfg != null) {
                                        try {
                                            // Any error from the reporting setup is swallowed so
                                            // that it cannot stop the policy from loading.
                                            ReportApi.configure(actCfg.open, actCfg.internal, actCfg.batch, Arrays.asList(actCfg.realtime_event));
                                        } catch (Throwable e) {
                                            //ignore
                                        }
                                    }
                                }
                            } else {
                                QBAdLog.w("AdPolicyManager#onResponse: data = null");
                            }
                        }
                    }
                }
                // The keep-alive start and the save happen only for a new version; an unchanged
                // merge is not written back to storage.
                if (policyConfig != null) {
                    if (haveNewConfig) {
                        if (!policyConfig.isCloseBaohuo()) {//未关闭保活时触发保活
                            AdSdkManager.getInstance().startKeepAlive();
                        }
                        saveCachedConfig(context, appId, policyKey, policyConfig);
                    }
                } else {
                    // When the response produced no config, the saved copy is used instead.
                    policyConfig = readCachedConfig(context, appId, policyKey);
                }
                if (callback != null) {
                    callback.onLoaded(policyConfig);
                    onConfigReady();
                }
            }
        });
    }

    private void onConfigReady() {

    }

    private AdPolicyConfig readCachedConfig(final Context context, final String appId, final String key) {
        // Example key: appId "a1" and key "p" give "AdPolicy-a1-p"; saveCachedConfig builds the
        // same format, so the two always meet.
        String cacheKey = "AdPolicy-" + appId + "-" + key;
        String content = SpUtils.getString(context, cacheKey, null);
        // Returns null for a missing or empty entry and also when the JSON cannot be parsed.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Gson gson = new Gson();
        try {
            return gson.fromJson(content, AdPolicyConfig.class);
        } catch (Exception e) {
            QBAdLog.e(e, "AdPolicyManager#readPolicyConfigparse error");
        }
        return null;
    }

    public void requestConfig(final Context context, final AdRequestParams request, final String key) {
        final String host = ConfigProvider.getInstance().getBaseUrl();
        final String url = host + "/adsdk/api/control/cfg";
        // No version is sent to this endpoint; device id and app id are added explicitly, as empty
        // strings when request is null.
        RequestParams params = HttpClientHolder.buildParams(request, "");
        params.put("deviceId", request == null ? "" : request.getDeviceId());
        params.put("appId", request == null ? "" : request.getAppId());

        HttpClient client = HttpClientHolder.getClient();
        if (QBAdLog.isDebug()) {
            QBAdLog.d("cfg url = {}", HttpClient.buildUrl(true, url, params));
        }
        client.request(url, params, new HttpResultCallback(context.getMainLooper()) {
            @Override
            public void onFailure(HttpRequest httpRequest, Throwable throwable) {
                if (!httpRequest.isCanceled()) {
                    QBAdLog.e(throwable, "cfg url ");
                }
            }

            @Override
            public void onResponse(HttpRequest httpRequest, HttpResponse<String> response) {
                if (!response.isSuccessful()) {
                    QBAdLog.w("AdPolicyManager#onResponse: code = {}", response.code());
                    return;
                }
                String responseString = response.body();
                if (responseString == null) {
                    QBAdLog.w("AdPolicyManager#onResponse: body = null");
                    return;
                }
                QBAdLog.d("cfg data = {}", responseString);
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    // A missing or non-numeric code reads as 0 and is treated as an error, like
                    // any value other than 1.
                    if (responseJson.optInt("code") != 1) {
                        QBAdLog.w("AdPolicyManager#onResponse: err {}", responseJson.optString("msg"));
                        return;
                    }
                    JSONObject dataObj = responseJson.optJSONObject("data");
                    if (dataObj == null) {
                        return;
                    }
                    JSONObject paramsObj = dataObj.optJSONObject("params");
                    if (paramsObj == null) {
                        return;
                    }
                    JSONObject adReportsJson = paramsObj.optJSONObject("ad_reports");
                    if (adReportsJson != null) {
                        MobclickAgent.onEvent(context, "key_event_request_success");

                        // Each limit is sent as a string and parsed separately, so a missing or
                        // non-numeric field stays 0 without affecting the others.
                        int upperLimit = 0;
                        int upperLimit_1 = 0;
                        int chance = 0;
                        int hour = 0;
                        try {
                            upperLimit = Integer.parseInt(adReportsJson.optString("upperLimit", "0"));
                        } catch (Exception e) {
                        }
                        try {
                            upperLimit_1 = Integer.parseInt(adReportsJson.optString("upperLimit_1", "0"));
                        } catch (Exception e) {
                        }
                        try {
                            chance = Integer.parseInt(adReportsJson.optString("chance", "0"));
                        } catch (Exception e) {
                        }
                        try {
                            hour = Integer.parseInt(adReportsJson.optString("hour", "0"));
                        } catch (Exception e) {
                        }
                        String unitIds = adReportsJson.optString("unitIds", "");
                        String unitIds_1 = adReportsJson.optString("unitIds_1", "");

                        // The behavior mode flag is stored as 1 only when the request asks for
                        // mode 1, otherwise as 0, before the reporters are updated.
                        if (request != null && request.getBehaviorMode() == 1) {
                            SpUtils.put("qb_ad_key_behaviors", context, "k_b_mode", 1);
                        } else {
                            SpUtils.put("qb_ad_key_behaviors", context, "k_b_mode", 0);
                        }

                        // The two id strings and the two limits are paired by index: unitIds with
                        // upperLimit and unitIds_1 with upperLimit_1.
                        KeyBehaviorsManager.getInstance().getUnitReporter(context)
                                .update(new String[]{unitIds, unitIds_1}, new int[]{upperLimit, upperLimit_1}, false);
                        KeyBehaviorsManager.getInstance().updateConfig(context, hour, chance);
                    }

                    JSONObject adPriceReportsJson = paramsObj.optJSONObject("ad_price_reports");
                    // Price reporting is updated independently of ad_reports; either block may be
                    // present without the other.
                    if (adPriceReportsJson != null) {
                        String times = adPriceReportsJson.optString("times", "");
                        String prices = adPriceReportsJson.optString("prices", "");
                        if (request != null && request.getBehaviorMode() == 1) {
                            SpUtils.put("qb_ad_key_behaviors", context, "k_b_mode", 1);
                        } else {
                            SpUtils.put("qb_ad_key_behaviors", context, "k_b_mode", 0);
                        }
                        KeyBehaviorsManager.getInstance().getPriceReporter(context).update(times, prices, false);
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    private void saveCachedConfig(Context context, String appId, String key, AdPolicyConfig config) {
        String cacheKey = "AdPolicy-" + appId + "-" + key;
        Gson gson = new Gson();
        // The whole merged config is stored as JSON, replacing any earlier entry under the same
        // key.
        String content = gson.toJson(config);
        SpUtils.putString(context, cacheKey, content);
    }

    public Map<String, UnitConfig> getAdUnits() {
        // Returns the config's own map, or null before any config is loaded.
        if (policyConfig == null) {
            return null;
        }
        return policyConfig.getAds();
    }

    public Map<String, VendorConfig> getVendorConfigs() {
        if (policyConfig == null) {
            return null;
        }
        return policyConfig.getVendors();
    }

    public boolean isAdEnable() {
        boolean enable = policyConfig != null && policyConfig.isEnable();
        if (QBAdLog.isDebug()) {
            QBAdLog.d("AdPolicyManager#isAdEnable: isAdEnable = {}", enable);
        }
        return enable;
    }

    public String getUnionAppId(String type) {
        // Returns "" when no vendors are loaded or the vendor type is unknown.
        Map<String, VendorConfig> vendors = getVendorConfigs();
        if (null == vendors) {
            return "";
        }
        String appId = "";
        VendorConfig config = vendors.get(type);
        if (config != null) {
            appId = config.getUnionAppId();
        }
        return appId;
    }

    /**
     * 是否缓存资源.
     */
    public boolean isGlobalCache(String unitId) {
        // An unknown unit or a missing config counts as not cached.
        UnitConfig config = getUnitConfig(unitId);
        if (null == config) {
            return false;
        }
        return config.isGlobalCache();
    }

    /**
     * 是否是实时上报
     */
    public boolean isReportRealTime() {
        // True only for type 0 and mode 2; for example mode 1 with type 0 gives false here but
        // true from isReportEnable.
        boolean realTime = isRealTimeReport() && 2 == getReportMode();
        if (QBAdLog.isDebug()) {
            QBAdLog.d("AdPolicyManager#isAdEnable: is f real = {}", realTime);
        }
        return realTime;
    }

    /**
     * 是否需要上报
     */
    public boolean isReportNeed() {
        // Any non-zero mode counts as needing a report; with no config the mode is 0, so nothing
        // is reported.
        boolean need = getReportMode() != 0;
        if (QBAdLog.isDebug()) {
            QBAdLog.d("AdPolicyManager#isAdEnable: is c need = {}", need);
        }
        return need;
    }

    /**
     * 上报类型为0且需要上报
     */
    public boolean isReportEnable() {
        // True when the type is 0 and the mode is non-zero, so mode 2 with type 0 makes both this
        // and isReportRealTime true.
        boolean enable = isRealTimeReport() && isReportNeed();
        if (QBAdLog.isDebug()) {
            QBAdLog.d("AdPolicyManager#isAdEnable: c mode = = {}, c type = {}, c report = {}", getReportMode(), getReportType(), enable);
        }
        return enable;
    }

    /**
     * 上报类型是否为0
     */
    public boolean isRealTimeReport() {
        // With no config or no data report the type defaults to 0, so this returns true before any
        // policy is loaded.
        boolean realTime = getReportType() == 0;
        if (QBAdLog.isDebug()) {
            QBAdLog.d("AdPolicyManager#isAdEnable: isRealTimeReport = {}", realTime);
        }
        return realTime;
    }

    /**
     * 汇报模式
     */
    public int getReportMode() {
        // Defaults to 0 when either the config or its data report section is missing.
        return policyConfig != null && policyConfig.getDataReport() != null ? policyConfig.getDataReport().getMode() : 0;
    }

    /**
     * 汇报类型
     */
    public int getReportType() {
        return policyConfig != null && policyConfig.getDataReport() != null ? policyConfig.getDataReport().getType() : 0;
    }

    /**
     * 广告条目超时.
     *
     * @param unitId 分配的请求ID.
     */
    public long getUnitTimeout(String unitId) {
        // Units without config get the fixed fallback of 1600; otherwise the configured value is
        // returned unchanged.
        UnitConfig config = getUnitConfig(unitId);
        if (null == config) {
            return 1600L;
        }
        return config.getUnitTimeout();
    }

    /**
     * 广告单元原始信息
     *
     * @param unitId 分配的请求ID.
     */
    public UnitConfig getUnitConfig(String unitId) {
        // Null when no config is loaded, the config has no ads map, or the unit id is not in it.
        if (policyConfig == null) {
            return null;
        }
        Map<String, UnitConfig> units = policyConfig.getAds();
        if (null == units) {
            return null;
        }
        return units.get(unitId);
    }

    /**
     * 广告超时条目
     *
     * @param unitId 分配的请求ID.
     */
    public long getAdTimeout(String unitId) {
        UnitConfig config = getUnitConfig(unitId);
        if (null == config) {
            // The fallback for an unknown unit is 4000, separate from the 1600 used by
            // getUnitTimeout.
            return 4000L;
        }
        return config.getAdTimeout();
    }

    public VendorUnitConfig getVendorUnitConfig(String unitId, int groupIndex, int unitIndex) {
        UnitConfig config = getUnitConfig(unitId);
        List<VendorUnit> vendorUnits = config == null ? null : config.getVendors();
        if (Objects.isEmpty(vendorUnits)) {
            return null;
        }
        // Only the upper bound of each index is checked, so callers must pass non-negative group
        // and unit indices.
        if (groupIndex < vendorUnits.size()) {
            //第一维索引有效
            VendorUnit vendorUnit = vendorUnits.get(groupIndex);
            List<VendorUnitConfig> units = vendorUnit == null ? null : vendorUnit.getUnits();
            if (Objects.isEmpty(units)) {
                return null;
            }
            if (unitIndex < units.size()) {
                //第二维索引有效
                return units.get(unitIndex);
            }
        }
        return null;
    }

    public AdSource buildAdInfo(String unitId, String vendor) {
        UnitConfig config = getUnitConfig(unitId);
        // The returned object always carries unitId and vendor; strategy fields and ext are filled
        // only when the unit is configured.
        AdSource info = new AdSource();
        info.unitId = unitId;
        info.adType = vendor;
        if (null == config) {
            return info;
        }
        info.strategyId = config.getStrategyId();
        info.strategySort = config.getStrategySort();
        info.ext = config.getExt();
        return info;
    }

    public AdCfg getAdCfg() {
        return policyConfig == null ? null : policyConfig.getAdCfg();
    }

    public ActCfg getActCfg() {
        return policyConfig == null ? null : policyConfig.getActCfg();
    }

    public int getCachePolicy() {
        if (policyConfig == null) {
            return 0;
        }
        AdPolicyConfig.SdkCfg sdkCfg = policyConfig.getSdkCfg();
        // The policy defaults to 0 when there is no config or no SDK config.
        return (sdkCfg != null) ? sdkCfg.cachePolicy : 0;
    }

    public List<AdSource> getSortedUnits(String adType, int low, int high) {
        // The first build clears needRefresh, so the check below does not rebuild a second time on
        // the same call.
        if (unitsByType == null) {
            unitsByType = buildUnitCache();
        }
        if (needRefresh.get()) {
            unitsByType = buildUnitCache();
        }
        // The index stays null when the policy has no units, and then it is rebuilt on every call
        // until units appear.
        if (unitsByType == null) {
            return null;
        }

        //采集符合条件的单元列表
        List<AdSource> mapInfos = collectUnitsByPrice(adType, low, high);
        //重新排序
        Collections.sort(mapInfos, new Comparator<AdSource>() {
            @Override
            public int compare(AdSource t1, AdSource t2) {
                // Sorts by floor price from highest to lowest; for example prices 100, 300, 200
                // come out as 300, 200, 100.
                return t2.floorPrice - t1.floorPrice;
            }
        });
        return mapInfos;
    }

    private List<AdSource> collectUnitsByPrice(String adType, int left, int right) {
        boolean isMixedType = "mix".equals(adType);
        // "mix" expands to four concrete types; any other value is looked up as a single type, so
        // the array is never empty.
        String[] adTypes = isMixedType ? new String[]{"splash", "full_video", "interstitial", "native"} : new String[]{adType};
        if (Objects.isEmpty(adTypes)) {
            return null;
        }

        List<AdSource> adInfos = new ArrayList<>();
        for (String type : adTypes) {
            List<VendorUnitConfig> list = unitsByType.get(type);
            if (list != null) {
                for (VendorUnitConfig config : list) {
                    int adFloorPrice = config.getAdFloorPrice();
                    // The range is half-open: with left 100 and right 300, prices 100 and 299 are
                    // kept but 300 is not.
                    if (adFloorPrice >= left && adFloorPrice < right) {
                        AdSource info = new AdSource();
                        // For mixed requests every entry is labelled "mix" and its vendor type is
                        // derived from the real type and the unit's own type.
                        if (isMixedType) {
                            info.adType = "mix";
                            info.vendorType = AdType.adTypeToType(type, config.getType());
                        } else {
                            info.adType = type;
                            info.vendorType = config.getType();
                        }
                        info.vendorUnitId = config.getUnitId();
                        info.floorPrice = adFloorPrice;
                        adInfos.add(info);
                    }
                }
            }
        }
        return adInfos;
    }

    /**
     * 按广告类型分组收集各厂商单元，同一单元ID只保留一份
     */
    private HashMap<String, List<VendorUnitConfig>> buildUnitCache() {
        // The flag is cleared before reading the units, so the early null returns below also count
        // as a refresh.
        needRefresh.set(false);
        Map<String, UnitConfig> units = getAdUnits();
        if (Objects.isEmpty(units)) {
            return null;
        }

        HashMap<String, LinkedHashMap<String, VendorUnitConfig>> unitsByType = new HashMap<>();
        for (UnitConfig config : units.values()) {
            String type = config.getType();
            boolean isMixedType = "mix".equals(type);
            if (config.getVendors() == null) {
                continue;
            }
            for (VendorUnit vUnit : config.getVendors()) {
                if (vUnit == null) {
                    continue;
                }
                List<VendorUnitConfig> vendorUnitConfigs = vUnit.getUnits();
                if (vendorUnitConfigs == null) {
                    continue;
                }
                for (VendorUnitConfig unitConfig : vendorUnitConfigs) {
                    if (unitConfig == null) {
                        continue;
                    }
                    LinkedHashMap<String, VendorUnitConfig> configsMap;
                    if (isMixedType) {
                        // Units of a mixed policy are filed under the ad type derived from each
                        // vendor unit's own type rather than under "mix".
                        configsMap = getOrCreateUnitMap(unitsByType, AdType.typeToAdType(unitConfig.getType()));
                        // Keyed by vendor unit id, so a unit that appears in several policies is
                        // kept once; a later duplicate replaces the value but keeps the first
                        // position in the LinkedHashMap.
                        configsMap.put(unitConfig.getUnitId(), unitConfig);
                    } else {
                        configsMap = getOrCreateUnitMap(unitsByType, type);
                        configsMap.put(unitConfig.getUnitId(), unitConfig);
                    }
                }
            }
        }
        if (Objects.isEmpty(unitsByType)) {
            return null;
        }

        // Turns each ordered map into a list in insertion order, leaving out types whose map ended
        // up empty.
        HashMap<String, List<VendorUnitConfig>> hashMap = new HashMap<>();
        for (String adType : unitsByType.keySet()) {
            LinkedHashMap<String, VendorUnitConfig> map = unitsByType.get(adType);
            if (Objects.isEmpty(map)) {
                continue;
            }
            List<VendorUnitConfig> configList = new ArrayList<>();
            Set<String> keys = map.keySet();
            for (String unitId : keys) {
                configList.add(map.get(unitId));
            }
            hashMap.put(adType, configList);
        }
        return hashMap;
    }

    private LinkedHashMap<String, VendorUnitConfig> getOrCreateUnitMap(HashMap<String, LinkedHashMap<String, VendorUnitConfig>> hashMap, String adType) {
        // Returns the existing map for the ad type, or creates and registers an empty one so later
        // puts land in the shared structure.
        LinkedHashMap<String, VendorUnitConfig> linkedHashMap = hashMap.get(adType);
        if (linkedHashMap == null) {
            linkedHashMap = new LinkedHashMap<>();
            hashMap.put(adType, linkedHashMap);
        }
        return linkedHashMap;
    }
}
