package com.qb.adsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    /**
     * When the app was first installed, in ms; 0 when the package is not found.
     */
    public static long getFirstInstallDate(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
