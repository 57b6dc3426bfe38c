/*
 * Gathers device identifiers and the user agent into static fields shared by all callers. getImei
 * and getImei2 ask TelephonyManager lazily and keep any non-empty result, swallowing every
 * failure. initUserAgentAndOaid must run before getUserAgent or getOaid return anything but the
 * empty string, and the OAID arrives later through a Umeng callback.
 */
package com.qb.report;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

/**
 * 设备、系统等信息获取
 */
public class DeviceInfo {

    private static String userAgent = "";
    private static String cachedId = "";

    private static String imei = "";
    private static String imei2 = "";
    private static String oaid = "";

    static {
        new DeviceInfo();
    }

    public static String getImei(Context context) {
        // An empty cache means not yet known, so a null or empty answer from the system is
        // requested again on the next call.
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId needs the phone-state permission and throws without it; the catch
                // below then returns the cached value, still "".
                imei = tm.getDeviceId();
            }
        } catch (Throwable ignore) {
        }
        return imei;
    }

    public static String getImei2(Context context) {
        if (!TextUtils.isEmpty(imei2)) {
            return imei2;
        }

        try {
            // getDeviceId(int) takes a SIM slot and exists from API 23; slot 1 is the second slot,
            // so older systems always get "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei2 = tm.getDeviceId(1);
            }
        } catch (Throwable ignore) {
        }
        return imei2;
    }

    public static String getCachedId(Context context) {
        return cachedId;
    }

    public static String getUserAgent(Context context) {
        return userAgent;
    }

    public static void initUserAgentAndOaid(Context c) {
        try {
            UMConfigure.getOaid(c, new OnGetOaidListener() {
                @Override
                public void onGetOaid(String oaidStr) {
                    // This callback can run after initUserAgentAndOaid returns; until it does,
                    // getOaid returns "".
                    oaid = oaidStr;
                }
            });
        } catch (Throwable ignore) {
        }

        try {
            // Building a WebView can fail, for example off the main thread; the fallback is the
            // system http.agent property, which may be null.
            userAgent = new WebView(c).getSettings().getUserAgentString();
        } catch (Exception ignored) {
            userAgent = System.getProperty("http.agent");
        }
    }

    /**
     * 取Android_ID字段
     *
     * @return 一台设备的唯一标记
     */
    public static String getAndroidId(Context context) {
        try {
            // Returns "" only when the lookup throws; the platform itself may still return null.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return  "";
        }
    }

    public static String getDeviceModel() {
        // Null or empty models become "UNKNOWN"; any other value is trimmed.
        return TextUtils.isEmpty(Build.MODEL) ? "UNKNOWN" : Build.MODEL.trim();
    }

    public static String getOaid() {
        return oaid;
    }

}
