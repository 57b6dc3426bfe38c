/*
 * Holds one static HttpClient for the SDK and builds the form parameters and header that go with
 * ad server requests.
 */
package com.qb.adsdk;

import android.content.Context;

import lib.support.core.http.HttpClient;
import lib.support.core.http.RequestParams;

/**
 * The ad SDK's one HTTP client and the parameters every request to the ad server carries.
 */
public class HttpClientHolder {
    private static final HttpClient CLIENT = new HttpClient();

    public static HttpClient getClient() {
        return CLIENT;
    }

    public static RequestParams buildParams(AdRequestParams request, String version) {
        RequestParams params = new FormParamsResponse();
        // A null request still yields appId and deviceId, both as empty strings, so the server
        // always receives these keys.
        params.put("appId", request == null ? "" : request.getAppId());
        params.put("deviceId", request == null ? "" : request.getDeviceId());
        params.put("version", version);
        return params;
    }

    public static void setupClient(HttpClient client, AdRequestParams request, Context context) {
        // Sets the app's package name as the pkg header on the client passed in, which need not be
        // CLIENT.
        client.addHeader("pkg", context.getPackageName());
    }
}
