/*
 * Adapts a Baidu reward video to the SDK's reward response type. loadAd() starts the timeout, then
 * creates and requests the Baidu ad. onAdLoaded hands this adapter to onLoaded, and onAdFailed
 * goes to notifyError. show() stores the interaction listener and plays the video. Once the
 * listener is stored, the Baidu listener forwards show, click, close, completion, reward and
 * download-failure events to it.
 */
package com.qb.adsdk.baidu;

import android.app.Activity;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.qb.adsdk.callback.AdRewarResponse;
import com.qb.adsdk.filter.QBAdLog;
import com.qb.adsdk.internal.adapter.AdapterBase;
import com.qb.adsdk.util.ActivityUtils;

/**
 * Wraps a Baidu reward video. loadAd() reports through onLoaded or notifyError, and show() plays the
 * video.
 */
public class BdRewardVideoAdapter extends AdapterBase implements AdRewarResponse {
    private RewardVideoAd rewardAd;
    private boolean ready;
    /**
     * Null until show() stores it; every forwarding callback checks it.
     */
    private AdRewardInteractionListener listener;

    @Override
    public void loadAd() {
        QBAdLog.d("BdRewardVideoAdapter load unitId {}", getAdUnitId());
        startTimeout();

        rewardAd = new RewardVideoAd(context, getAdUnitId(), new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onVideoDownloadSuccess() {
                QBAdLog.d("BdRewardVideoAdapter onVideoDownloadSuccess");
            }

            @Override
            public void onVideoDownloadFailed() {
                QBAdLog.d("BdRewardVideoAdapter onVideoDownloadFailed");
                if (listener != null) {
                    // A download failure reaches the caller as a show error with code -1 and an
                    // empty message.
                    listener.onAdShowError(-1, "");
                }
            }

            @Override
            public void playCompletion() {
                QBAdLog.d("BdRewardVideoAdapter playCompletion");
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onAdShow() {
                QBAdLog.d("BdRewardVideoAdapter onAdShow");
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClick() {
                QBAdLog.d("BdRewardVideoAdapter onAdClick");
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdClose(float playScale) {
                QBAdLog.d("BdRewardVideoAdapter onAdClose");
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }

            @Override
            public void onAdLoaded() {
                QBAdLog.d("BdRewardVideoAdapter onAdLoaded");
                // Set before onLoaded, so code running inside onLoaded sees the ad as ready.
                BdRewardVideoAdapter.this.ready = true;
                onLoaded(BdRewardVideoAdapter.this);
            }

            @Override
            public void onAdFailed(String reason) {
                QBAdLog.d("BdRewardVideoAdapter onAdFailed code({}) message({}) = ", -1, reason);
                // The code is -1 because Baidu supplies only a reason string.
                notifyError(-1, reason);
            }

            @Override
            public void onAdSkip(float playScale) {
                // Skips are only logged; the listener receives no event for them.
                QBAdLog.d("BdRewardVideoAdapter onAdSkip");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify) {
                // The reward is passed on only when Baidu verifies it; an unverified result is
                // dropped without notice.
                if (listener != null && rewardVerify) {
                    listener.onReward();
                }
            }
        },true);
        rewardAd.load();
    }

    @Override
    public void destroy() {
    }

    @Override
    public void show(Activity activity, AdRewardInteractionListener listener) {
        // Returns silently when loadAd() was never called or the activity is unavailable, and the
        // caller gets no signal either way.
        if (rewardAd == null) {
            return;
        }
        if (!ActivityUtils.isAvailable(activity)) {
            return;
        }
        this.listener = listener;
        rewardAd.show();
    }
}
