package com.qb.mon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.a.b.c.f.g.ekm.QbMonWifiCheckAct;
import com.qb.mon.internal.core.base.NetUtil;

/**
 * Opens the Wi-Fi test screen when the device connects to a Wi-Fi network and SceneFilter passes
 * the scene's params.
 */
public class WifiTestScene extends BaseScene {
    @Override
    public String getSceneName() {
        return "wifi_test";
    }

    @Override
    public void start() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The sticky broadcast sent on registering tells of the old connection, not a new one.
                if (isInitialStickyBroadcast() || !NetUtil.isWifiConnected(ctx)) {
                    return;
                }
                if (SceneFilter.getInstance().check(sceneParams) != 0) {
                    QbMonWifiCheckAct.start(context, null);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
