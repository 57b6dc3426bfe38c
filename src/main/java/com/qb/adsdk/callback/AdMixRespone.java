package com.qb.adsdk.callback;

import android.app.Activity;

/**
 * A mix placement's ad, shown full screen in MixActivity.
 */
public interface AdMixRespone extends AdResponse {
    void show(Activity activity, AdMixInteractionListener listener);

    void destroy();

    interface AdMixInteractionListener extends AdInteractionListener {
        void onAdDismiss();
    }
}
