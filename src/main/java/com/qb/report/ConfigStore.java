package com.qb.report;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the remote config JSON that the provider serves to every process.
 */
public class ConfigStore {
    private final SharedPreferences sp;

    public ConfigStore(Context context) {
        sp = context.getSharedPreferences("qb_report_configuration", Context.MODE_PRIVATE);
    }

    public String getConfig() {
        return sp.getString("config", null);
    }

    public void setConfig(String config) {
        sp.edit().putString("config", config).apply();
    }
}
