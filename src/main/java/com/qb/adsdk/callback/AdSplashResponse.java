/*
 * Splash ad shown in a caller's container; MixActivity shows it and closes its screen once
 * onAdDismiss arrives.
 */
package com.qb.adsdk.callback;

import android.view.ViewGroup;

public interface AdSplashResponse extends AdResponse {
    void show(ViewGroup container, AdSplashInteractionListener listener);

    void destroy();

    interface AdSplashInteractionListener extends AdInteractionListener {
        void onAdDismiss();
    }
}
