/*
 * Static, stateless helpers for the report SDK: screen size in natural orientation, a network
 * label from ConnectivityManager, list comparison that treats null as empty, and main-process
 * lookup and detection. The lookups catch their own failures and fall back to "NULL", an empty
 * name or true, so callers never see an exception from them.
 */
package com.qb.report;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;

import java.util.List;

/**
 * Small device and process helpers of the report SDK.
 */
public class SdkUtils {

    /**
     * The width in the device's natural orientation: width and height swap at 90 and 270 degrees.
     */
    public static int getScreenWidth(int rotation, int width, int height) {
        // For ROTATION_90 with width 1920 and height 1080, the natural width is 1080.
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180 ? width : height;
    }

    public static int getScreenHeight(int rotation, int width, int height) {
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180 ? height : width;
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "MOBILE" for another cellular type, or "NULL" when offline.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service and no active network both end up as "NULL".
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NULL";
            }
            // The transport type is checked first; only non-wifi connections go on to the cellular
            // subtype.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Subtypes follow the TelephonyManager NETWORK_TYPE constants; any code not listed,
            // including an unknown subtype, is reported as "MOBILE".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "MOBILE";
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when network-state permission is missing,
            // is reported the same as being offline.
            return "NULL";
        }
    }

    /**
     * Same elements in the same order; null and empty count as the same.
     */
    public static boolean isSameList(List<String> a, List<String> b) {
        boolean emptyA = a == null || a.isEmpty();
        boolean emptyB = b == null || b.isEmpty();
        // A null list and an empty list compare equal, while null against ["x"] is false.
        if (emptyA || emptyB) {
            return emptyA && emptyB;
        }
        // List.equals compares position by position, so ["a","b"] and ["b","a"] are not the same.
        return a.equals(b);
    }

    /**
     * The app's main process name as the manifest declares it (the package name by default).
     */
    public static String getProcessName(Context context) {
        try {
            // Reads the app's declared default process name, not the name of the process this code
            // runs in. Any failure, a null context included, yields "".
            return context.getApplicationInfo().processName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when the current process is the named main process, or when either name is unknown.
     */
    public static boolean isMainProcess(Context context, String mainProcessName) {
        // An unknown main name is treated as a match, so callers go ahead as if in the main
        // process.
        if (TextUtils.isEmpty(mainProcessName)) {
            return true;
        }
        String current = null;
        // From API 28 the name comes straight from Application; older devices, and an empty
        // result, fall back to scanning the running processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            current = Application.getProcessName();
        }
        if (TextUtils.isEmpty(current)) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // The pid of this process picks its entry. Any exception here is logged and
                // current stays empty.
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        current = info.processName;
                    }
                }
            } catch (Exception e) {
                ReportLog.logError(e, "");
            }
        }
        // If the current name could not be found, the result is true, so a failed lookup never
        // holds back main-process work.
        return TextUtils.isEmpty(current) || mainProcessName.equals(current);
    }
}
