package com.qb.adsdk;

import java.util.HashMap;

/**
 * The SDK's request parameters, given at init: app and device ids, extra HTTP headers and the key
 * behaviour mode (1: the app's own callback reports success).
 */
public class AdRequestParams {
    private final String appId;
    private final String deviceId;
    private final int behaviorMode;
    private final HashMap<String, String> headers = new HashMap<>();

    public AdRequestParams(String appId, String deviceId, int behaviorMode) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.behaviorMode = behaviorMode;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getBehaviorMode() {
        return behaviorMode;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
