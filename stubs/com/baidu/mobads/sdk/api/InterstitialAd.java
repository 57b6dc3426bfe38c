// Stand-in for the Baidu Mobads SDK's InterstitialAd: a shown ad reports present, then dismissed.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class InterstitialAd {
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context, String adPlaceId) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        SplashAd.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    ready = true;
                    listener.onAdReady();
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /** Shows the loaded ad once: it is no longer ready afterwards. */
    public void showAd() {
        final InterstitialAdListener l = listener;
        if (!ready || l == null) {
            return;
        }
        ready = false;
        SplashAd.post(new Runnable() {
            @Override
            public void run() {
                l.onAdPresent();
                l.onAdDismissed();
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
