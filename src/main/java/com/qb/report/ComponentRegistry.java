package com.qb.report;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Named stores of the SDK: "activate_time" is an ActivateTimeStore and "qb_report_configuration"
 * a ConfigStore, both kept in SharedPreferences.
 */
public class ComponentRegistry {
    private static final Map<String, Object> components = new HashMap<>();

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        components.put("activate_time", new ActivateTimeStore(app));
        components.put("qb_report_configuration", new ConfigStore(app));
    }

    public static synchronized Object get(String name) {
        return components.get(name);
    }
}
