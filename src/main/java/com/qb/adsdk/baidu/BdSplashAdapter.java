/*
 * Adapts a Baidu splash ad to the SDK's splash response type. loadAd() starts the timeout, builds
 * request parameters that carry a fixed size and the adapter timeout, then creates and loads the
 * splash ad. onADLoaded sets the ready flag and hands this adapter to onLoaded, and onAdFailed
 * goes to notifyError. show() stores the listener and, once the ad is ready, draws it into the
 * given container.
 */
package com.qb.adsdk.baidu;

import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.qb.adsdk.callback.AdSplashResponse;
import com.qb.adsdk.filter.QBAdLog;
import com.qb.adsdk.internal.adapter.AdapterBase;

/**
 * Wraps a Baidu splash ad. It is fetched by loadAd() and drawn into a container by show().
 */
public class BdSplashAdapter extends AdapterBase implements AdSplashResponse {
    /**
     * Null until loadAd(); show() does nothing while it is null.
     */
    private SplashAd splashAd;
    /**
     * Set only by onADLoaded, and show() draws nothing until it is true.
     */
    private boolean ready;
    private AdSplashInteractionListener listener;
    /**
     * Never reset, so one adapter instance reports at most one dismiss over its whole lifetime,
     * even across later loads.
     */
    private boolean dismissed;

    @Override
    public void loadAd() {
        QBAdLog.d("BdSplashAdapter load unitId {} timeout {}", getAdUnitId(), getTimeout());
        startTimeout();

        // getTimeout() is converted with String.valueOf, so Baidu receives the same value the base
        // class timer was started with.
        RequestParameters.Builder builder = new RequestParameters.Builder()
                //设置开屏的尺寸
                .setHeight(640)
                .setWidth(360)
                //设置特殊入参：超时时长
                .addExtra("timeout", String.valueOf(getTimeout()))
                .addExtra("fetchAd", "false")
                //是否显示下载信息
                .addExtra("displayDownloadInfo", "true")
                .addExtra("use_dialog_frame", "true")
                .addExtra("region_click", "true");

        splashAd = new SplashAd(context, getAdUnitId(), builder.build(), new SplashInteractionListener() {
            @Override
            public void onAdDismissed() {
                QBAdLog.d("BdSplashAdapter onAdDismissed");
                // A dismiss that arrives before show() stored a listener is dropped without
                // setting dismissed, so a later one can still be reported.
                if (listener != null && !dismissed) {
                    dismissed = true;
                    listener.onAdDismiss();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                QBAdLog.d("BdSplashAdapter onAdFailed {}", reason);
                // The code is -1 because Baidu provides only a reason string.
                notifyError(-1, reason);
            }

            @Override
            public void onAdPresent() {
                QBAdLog.d("BdSplashAdapter onAdPresent");
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClick() {
                QBAdLog.d("BdSplashAdapter onAdClick");
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            // Closing the landing page also reports a dismiss; with onAdDismissed the listener
            // gets onAdDismiss once, from whichever comes first.
            @Override
            public void onLpClosed() {
                QBAdLog.d("BdSplashAdapter onLpClosed");
                if (listener != null && !dismissed) {
                    dismissed = true;
                    listener.onAdDismiss();
                }
            }

            @Override
            public void onAdCacheSuccess() {

            }

            @Override
            public void onAdCacheFailed() {

            }

            @Override
            public void onADLoaded() {
                QBAdLog.d("BdSplashAdapter onADLoaded");
                BdSplashAdapter.this.ready = true;
                onLoaded(BdSplashAdapter.this);
            }
        });
        splashAd.load();
    }

    @Override
    public void show(ViewGroup container, AdSplashInteractionListener listener) {
        // Stored before the readiness check, so even a call that returns early replaces the
        // listener, and later callbacks go to it.
        this.listener = listener;
        if (splashAd == null || !ready) {
            return;
        }
        splashAd.show(container);
    }
}
