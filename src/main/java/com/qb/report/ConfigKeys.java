package com.qb.report;

import android.net.Uri;

/**
 * The provider's URIs for one package (authority package + ".QBDataContentProvider") and the
 * column that carries the remote config.
 */
public class ConfigKeys {
    public static final String CONFIG_COLUMN = "config";

    private final Uri configsUri;
    private final Uri eventsUri;

    public ConfigKeys(String packageName) {
        Uri base = Uri.parse("content://" + packageName + ".QBDataContentProvider");
        configsUri = Uri.withAppendedPath(base, "configs");
        eventsUri = Uri.withAppendedPath(base, "events");
    }

    public Uri getUri() {
        return configsUri;
    }

    public Uri getEventsUri() {
        return eventsUri;
    }
}
