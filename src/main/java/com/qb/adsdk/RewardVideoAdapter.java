/*
 * Adapts a reward-video ad from the bytedance openadsdk library to AdRewarResponse. loadAd
 * requests the ad for this adapter's unit id and reports the outcome to AdapterBase through
 * notifyError or onLoaded. show then plays the stored ad and turns the library's interaction
 * callbacks into the listener's calls; until a load has succeeded, show does nothing.
 */
package com.qb.adsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qb.adsdk.callback.AdRewarResponse;
import com.qb.adsdk.filter.QBAdLog;
import com.qb.adsdk.internal.adapter.AdapterBase;
import com.qb.adsdk.util.ActivityUtils;

/**
 * 激励视频
 */
public class RewardVideoAdapter extends AdapterBase<AdRewarResponse.AdRewardInteractionListener, AdRewarResponse> implements AdRewarResponse {

    private TTRewardVideoAd rewardVideoAd;

    @Override
    public void loadAd() {
        QBAdLog.d("TTRewardVideoAdapter load unitId {}", getAdUnitId());
        startTimeout();
        // config may be null; in that case an empty user id and empty media extra are sent.
        String userId = config == null ? "" : config.getUserId();
        String mediaExtra = config == null ? "" : config.getMediaExtra();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getAdUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(userId)
                .setMediaExtra(mediaExtra)
                .setOrientation(1)
                .build();

        TTAdSdk.getAdManager().createAdNative(context).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The library's error code and message are passed to notifyError unchanged.
                QBAdLog.d("TTRewardVideoAdapter onError code({}) message({}) = {}", code, message, adSlot);
                notifyError(code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                QBAdLog.d("TTRewardVideoAdapter onRewardVideoAdLoad");
                // The ad is stored before onLoaded so that a show() triggered from the
                // success callback finds it.
                rewardVideoAd = ad;
                onLoaded(RewardVideoAdapter.this);
            }

            @Override
            public void onRewardVideoCached() {
                QBAdLog.d("TTRewardVideoAdapter onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                QBAdLog.d("TTRewardVideoAdapter onRewardVideoCached");
            }
        });
    }

    @Override
    public void show(Activity activity, AdRewarResponse.AdRewardInteractionListener listener) {

        // Returns without calling the listener when no ad has loaded or the activity fails
        // ActivityUtils.isAvailable; the listener must not be null, since each callback below
        // calls it with no check.
        if (rewardVideoAd == null) {
            return;
        }
        if (!ActivityUtils.isAvailable(activity)) {
            return;
        }
        // The interaction listener is attached before showRewardVideoAd, so the callbacks from
        // that show reach it.
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                QBAdLog.d("TTRewardVideoAdapter onAdShow");
                listener.onAdShow();
            }

            @Override
            public void onAdVideoBarClick() {
                // A click on the video bar is reported as an ad click, and closing is reported as
                // a dismiss.
                QBAdLog.d("TTRewardVideoAdapter onAdVideoBarClick");
                listener.onAdClick();
            }

            @Override
            public void onAdClose() {
                QBAdLog.d("TTRewardVideoAdapter onAdClose");
                listener.onAdDismiss();
            }

            @Override
            public void onVideoComplete() {
                QBAdLog.d("TTRewardVideoAdapter onVideoComplete");
                listener.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                // A playback error becomes a show error with code -30001.
                QBAdLog.d("TTRewardVideoAdapter onVideoError");
                listener.onAdShowError(-30001, "视频错误");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                // Only a verified reward triggers onReward; the amount and name are not passed to
                // the listener.
                QBAdLog.d("TTRewardVideoAdapter onRewardVerify {} {} {}", rewardVerify, code, msg);
                if (rewardVerify) {
                    listener.onReward();
                }
            }

            @Override
            public void onSkippedVideo() {

            }
        });
        rewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public void destroy() {

    }
}
