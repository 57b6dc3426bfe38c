/*
 * Adapts a Baidu interstitial ad to the SDK's interstitial response type. loadAd() starts the
 * timeout, creates the Baidu ad, attaches a listener and requests the ad; onAdReady hands this
 * adapter to onLoaded and onAdFailed goes to notifyError. show() plays the ad only when Baidu
 * reports it ready and the activity is available. It also stores the interaction listener that
 * later presentation, click and dismiss events are forwarded to. destroy() releases the Baidu ad.
 */
package com.qb.adsdk.baidu;

import android.app.Activity;

import com.baidu.mobads.sdk.api.InterstitialAd;
import com.baidu.mobads.sdk.api.InterstitialAdListener;
import com.qb.adsdk.callback.AdInterstitialResponse;
import com.qb.adsdk.filter.QBAdLog;
import com.qb.adsdk.internal.adapter.AdapterBase;
import com.qb.adsdk.util.ActivityUtils;

/**
 * Wraps a Baidu interstitial ad. The load result is reported through onLoaded or notifyError.
 */
public class BdInterstitialAdapter extends AdapterBase implements AdInterstitialResponse {
    /**
     * Null until loadAd(); show() and destroy() both check for that.
     */
    private InterstitialAd interstitialAd;
    private boolean ready;
    /**
     * Set by show() just before showAd(); the callbacks check it for null.
     */
    private AdInterstitialInteractionListener listener;

    @Override
    public void loadAd() {
        QBAdLog.d("BdFullVideoAdapter load unitId {} timeout {}", getAdUnitId(), getTimeout());
        startTimeout();

        interstitialAd = new InterstitialAd(context, getAdUnitId());
        // The listener is attached before loadAd(), so the load result reaches onLoaded or
        // notifyError.
        interstitialAd.setListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                QBAdLog.d("BdInterstitialAdapter onAdPresent");
                ready = true;
                onLoaded(BdInterstitialAdapter.this);
            }

            @Override
            public void onAdPresent() {
                QBAdLog.d("BdInterstitialAdapter onAdPresent");
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClick(InterstitialAd interstitialAd) {
                QBAdLog.d("BdInterstitialAdapter onAdClick");
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdDismissed() {
                QBAdLog.d("BdInterstitialAdapter onAdDismissed");
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                QBAdLog.d("BdInterstitialAdapter onAdFailed {}", reason);
                // The code is -1 because Baidu supplies only a reason string.
                notifyError(-1, reason);
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void destroy() {
        // Does nothing if loadAd() was never called.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void show(Activity activity, AdInterstitialInteractionListener listener) {
        // Readiness comes from Baidu's isAdReady(). A call made before the ad is ready returns
        // silently and gives the caller no signal.
        if (interstitialAd == null || !interstitialAd.isAdReady()) {
            return;
        }
        if (!ActivityUtils.isAvailable(activity)) {
            return;
        }
        // Stored only after both checks pass, so a rejected call does not replace the listener.
        this.listener = listener;
        interstitialAd.showAd();
    }
}
