/*
 * Rewarded video ad shown on an Activity; its listener adds dismiss, video completion and reward
 * events to the base callbacks.
 */
package com.qb.adsdk.callback;

import android.app.Activity;

public interface AdRewarResponse extends AdResponse {
    void show(Activity activity, AdRewardInteractionListener listener);

    void destroy();

    interface AdRewardInteractionListener extends AdInteractionListener {
        void onAdDismiss();

        void onVideoComplete();

        void onReward();
    }
}
