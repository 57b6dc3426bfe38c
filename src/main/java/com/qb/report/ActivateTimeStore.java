package com.qb.report;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the activation time the device-info endpoint returns; null until one is stored.
 */
public class ActivateTimeStore {
    private final SharedPreferences sp;

    public ActivateTimeStore(Context context) {
        sp = context.getSharedPreferences("qb_report_activate", Context.MODE_PRIVATE);
    }

    public Long getActivateTime() {
        return sp.contains("activate_time") ? sp.getLong("activate_time", 0L) : null;
    }

    public void setActivateTime(long time) {
        sp.edit().putLong("activate_time", time).apply();
    }
}
