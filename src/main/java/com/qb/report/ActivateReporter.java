/*
 * Reports device activation to a server and keeps the activation time the server returns. activate
 * decides from the stored time whether a report is needed and runs reportActivate on a new thread.
 * reportActivate collects app properties and device identifiers into a JSON body and posts it to
 * the device-info URL held by ReportCore. On a successful reply it writes the returned time to
 * both the ActivateTimeStore and the "$activateTime" report property, and getActivateTime reads
 * that same store.
 */
package com.qb.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import common.net.http.HttpClient;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivateReporter {
    Context context;
    ActivateTimeStore activateTimeStore;

    public ActivateReporter(Context context) {
        this.context = context;
        // The registry lookup needs ComponentRegistry.init to have run first; ReportCore.init
        // calls it before constructing this class.
        activateTimeStore = (ActivateTimeStore) ComponentRegistry.get("activate_time");
    }

    /**
     * Any failure, whether building the JSON, sending the request or parsing the reply, is caught
     * at the end and logged only when debug logging is on, so the stored activation time stays
     * unchanged.
     */
    private void reportActivate() {
        String deviceInfoUrl = ReportCore.getInstance().getDeviceInfoUrl();
        try {
            String upgradeFlag = ReportCore.getInstance().getUpgradeFlag(context);
            String os = Build.BRAND + "-" + Build.MODEL + "-" + String.valueOf(Build.VERSION.SDK_INT) + "-" + Build.VERSION.RELEASE;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", ReportProperties.getProperty("$appId", ""));
            jsonObject.put("appVersion", ReportProperties.getProperty("$appVersion", ""));
            jsonObject.put("channel", ReportProperties.getProperty("$channel", ""));
            jsonObject.put("deviceId", ReportProperties.getProperty("$deviceId", ""));
            jsonObject.put("appType", "android");
            jsonObject.put("osVersion", os);
            jsonObject.put("androidid", DeviceInfo.getAndroidId(context));
            jsonObject.put("oaid", DeviceInfo.getOaid());
            jsonObject.put("imei", DeviceInfo.getImei(context));
            jsonObject.put("model", DeviceInfo.getDeviceModel());
            jsonObject.put("isUpgradeUser", upgradeFlag);
            try {
                String smDid = ReportCore.getInstance().getDistinctId();
                // The distinct id is added only when one has been set; an empty value leaves the
                // key out of the body.
                if (!TextUtils.isEmpty(smDid)) {
                    jsonObject.put("smDid", smDid);
                }
            } catch (Exception e) {

            }
            // "$createTime" holds the first-install time in milliseconds as text; an empty or
            // non-numeric value is sent as 0.
            String createTime = ReportProperties.getProperty("$createTime", "");
            if (TextUtils.isEmpty(createTime)) {
                jsonObject.put("installDate", 0L);
            } else {
                try {
                    jsonObject.put("installDate", Long.parseLong(createTime));
                } catch (Exception e) {
                    jsonObject.put("installDate", 0L);
                }
            }
            String json = jsonObject.toString();
            if (ReportLog.isDebug()) {
                ReportLog.logInfo("NewUserReporter#reportActivate url {} body {}", deviceInfoUrl, json);
            }

            HttpClient httpUtils = new HttpClient();
            HttpClient.Request request = new HttpClient.DefaultRequest();
            request.setUrl(deviceInfoUrl);
            request.setMethod(1);
            HashMap<String, String> headers = new HashMap<>(1);
            headers.put("isUpgradeUser", upgradeFlag);
            request.setHeaders(headers);
            request.setBody(json.getBytes());
            HttpClient.Response response = httpUtils.execute(request);
            String responseBody = response.getBody().asString();
            ReportLog.logInfo("NewUserReporter#reportActivate: code = {} body = {}", response.getCode(), responseBody);
            JSONObject jsonResponse = new JSONObject(responseBody);
            int code = jsonResponse.optInt("code", 0);
            // Only a reply whose "code" is 1 and which carries a "data" object updates the time; a
            // missing "activeDate" stores 0, which activate later treats as not yet activated.
            if (code == 1) {
                JSONObject data = jsonResponse.optJSONObject("data");
                if (data != null) {
                    long activateTime = data.optLong("activeDate", 0L);
                    ReportLog.logInfo("NewUserReporter#reportActivate: activateTime = {} ", activateTime);
                    activateTimeStore.setActivateTime(activateTime);
                    ReportProperties.setProperty("$activateTime", String.valueOf(activateTime));
                }
            }
        } catch (Exception e) {
            if (ReportLog.isDebug()) {
                ReportLog.logError(e, "NewUserReporter#reportActivate ");
            }
        }
    }

    /**
     * Passing true forces a report even when a time is stored; otherwise a report runs only while
     * the stored time is null or 0. In both cases the request runs on a new thread, so this
     * returns before any result is stored.
     */
    public void activate(final boolean sync) {
        Long activateTime = activateTimeStore.getActivateTime();
        if (sync || activateTime == null || activateTime == 0) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    reportActivate();
                }
            });
            thread.start();
        }
    }

    /**
     * A null or 0 stored time both come back as 0.
     */
    public long getActivateTime() {
        Long activateTime = activateTimeStore.getActivateTime();
        if (activateTime == null || activateTime == 0) {
            return 0;
        }
        return activateTime;
    }
}
