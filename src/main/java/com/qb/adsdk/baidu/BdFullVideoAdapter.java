/*
 * Adapts a Baidu full-screen video ad to the SDK's full-video response type. loadAd() starts the
 * base class timeout, then builds the Baidu ad with a listener and requests it. The listener's
 * onAdLoaded sets the loaded flag and hands this adapter to onLoaded, while onAdFailed goes to
 * notifyError. show() stores the caller's interaction listener, and the same Baidu listener then
 * forwards show, click, close, skip, completion and download-failure events to it. Events that
 * arrive before a listener is stored are only logged.
 */
package com.qb.adsdk.baidu;

import android.app.Activity;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.qb.adsdk.callback.AdFullVideoResponse;
import com.qb.adsdk.filter.QBAdLog;
import com.qb.adsdk.internal.adapter.AdapterBase;
import com.qb.adsdk.util.ActivityUtils;

/**
 * Wraps a Baidu full-screen video ad. loadAd() reports through onLoaded or notifyError, and show() plays
 * the ad once it has loaded.
 */
public class BdFullVideoAdapter extends AdapterBase implements AdFullVideoResponse {
    /**
     * Created by loadAd() and null until then, which show() treats as not loaded.
     */
    private FullScreenVideoAd fullVideoAd;
    /**
     * Set only by onAdLoaded; show() will not play the ad until it is true.
     */
    private boolean loaded;
    /**
     * Assigned in show() and null until then, so each forwarding callback checks it before use.
     */
    private AdFullVideoInteractionListener listener;

    @Override
    public void loadAd() {
        QBAdLog.d("BdFullVideoAdapter load unitId {} timeout {}", getAdUnitId(), getTimeout());
        // Started before the request, so a load that never calls back is still ended by the base
        // class timeout.
        startTimeout();

        fullVideoAd = new FullScreenVideoAd(context, getAdUnitId(), new FullScreenVideoAd.FullScreenVideoAdListener() {
            @Override
            public void onVideoDownloadSuccess() {
                QBAdLog.d("BdFullVideoAdapter onVideoDownloadSuccess");
            }

            @Override
            public void onVideoDownloadFailed() {
                QBAdLog.d("BdFullVideoAdapter onVideoDownloadFailed");
                if (listener != null) {
                    // A failed video download is forwarded as a show error with code -1 and an
                    // empty message, not as a load error.
                    listener.onAdShowError(-1, "");
                }
            }

            @Override
            public void playCompletion() {
                QBAdLog.d("BdFullVideoAdapter playCompletion");
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onAdShow() {
                QBAdLog.d("BdFullVideoAdapter onAdShow");
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClick() {
                QBAdLog.d("BdFullVideoAdapter onAdClick");
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdClose(float playScale) {
                QBAdLog.d("BdFullVideoAdapter onAdClose");
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }

            @Override
            public void onAdLoaded() {
                QBAdLog.d("BdFullVideoAdapter onAdLoaded");
                // Set before onLoaded, so a show() triggered from inside onLoaded already sees the
                // ad as loaded.
                BdFullVideoAdapter.this.loaded = true;
                onLoaded(BdFullVideoAdapter.this);
            }

            @Override
            public void onAdFailed(String reason) {
                QBAdLog.d("BdFullVideoAdapter onAdFailed code({}) message({}) = ", -1, reason);
                // Baidu gives no numeric code here, so -1 is reported along with the reason text.
                notifyError(-1, reason);
            }

            @Override
            public void onAdSkip(float playScale) {
                QBAdLog.d("BdFullVideoAdapter onAdSkip");
                if (listener != null) {
                    listener.onSkip();
                }
            }
        }, true);
        // The request is sent only after the constructor has attached the listener.
        fullVideoAd.load();
    }

    @Override
    public boolean show(Activity activity, AdFullVideoInteractionListener listener) {
        // An unavailable activity returns false before the listener is stored, so any earlier
        // listener stays in place.
        if (!ActivityUtils.isAvailable(activity)) {
            return false;
        }
        this.listener = listener;
        // Returns false when loadAd() was never called or onAdLoaded has not arrived yet.
        if (fullVideoAd == null || !loaded) {
            return false;
        }
        fullVideoAd.show();
        return true;
    }

}
