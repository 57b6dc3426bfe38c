/*
 * Interstitial ad shown over an Activity; its listener adds a dismiss event to the base
 * interaction callbacks.
 */
package com.qb.adsdk.callback;

import android.app.Activity;

public interface AdInterstitialResponse extends AdResponse {
    void show(Activity activity, AdInterstitialInteractionListener listener);

    void destroy();

    interface AdInterstitialInteractionListener extends AdInteractionListener {
        void onAdDismiss();
    }
}
