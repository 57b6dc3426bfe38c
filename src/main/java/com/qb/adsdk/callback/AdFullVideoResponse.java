/*
 * Full-screen video ad shown on an Activity; show reports whether anything appeared, and the
 * listener adds dismiss, completion and skip events.
 */
package com.qb.adsdk.callback;

import android.app.Activity;

public interface AdFullVideoResponse extends AdResponse {
    /**
     * @return false when nothing could be shown.
     */
    boolean show(Activity activity, AdFullVideoInteractionListener listener);

    void destroy();

    interface AdFullVideoInteractionListener extends AdInteractionListener {
        void onAdDismiss();

        void onVideoComplete();

        void onSkip();
    }
}
