// Stand-in for the Bytedance (Pangle) ad SDK's TTAdSdk: no network, answers locally.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
