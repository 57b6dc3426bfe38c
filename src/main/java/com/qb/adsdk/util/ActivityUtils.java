package com.qb.adsdk.util;

import android.app.Activity;

public class ActivityUtils {

    /**
     * True for an activity that can still show something.
     */
    public static boolean isAvailable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
