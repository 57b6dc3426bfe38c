/*
 * Loads one full-screen video ad through the com.bytedance openadsdk library and acts as its own
 * response, so a successful load passes this adapter to onLoaded. loadAd requests a slot using the
 * configured user id and stores the ad it gets back. show checks that an ad and a usable Activity
 * exist, wires the library's interaction events to the caller's listener and then plays the ad.
 */
package com.qb.adsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.qb.adsdk.callback.AdFullVideoResponse;
import com.qb.adsdk.constant.Err;
import com.qb.adsdk.filter.QBAdLog;
import com.qb.adsdk.internal.adapter.AdapterBase;
import com.qb.adsdk.util.ActivityUtils;

public class TtFullVideoAdapter extends AdapterBase<AdFullVideoResponse.AdFullVideoInteractionListener, AdFullVideoResponse> implements AdFullVideoResponse {
    /**
     * Null until onFullScreenVideoAdLoad runs; show refuses to play while it is null.
     */
    private TTFullScreenVideoAd fullVideoAd;

    @Override
    public void loadAd() {
        QBAdLog.d("TTFullVideoAdapter load unitId {}", getAdUnitId());
        startTimeout();
        // Without config the user id is an empty string.
        String uid = config == null ? "" : config.getUserId();
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(getAdUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(uid)
                .setOrientation(1)
                .build();

        TTAdSdk.getAdManager().createAdNative(context)
                .loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {

                    @Override
                    public void onError(int code, String message) {
                        QBAdLog.d("TTFullVideoAdapter onError code({}) message({}) = ", code, message);
                        // Load errors go straight to notifyError with the library's own code and
                        // message.
                        notifyError(code, message);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        QBAdLog.d("TTFullVideoAdapter onFullScreenVideoAdLoad");
                        fullVideoAd = ad;
                        // The adapter itself is the response passed on, so callers later call show
                        // on it.
                        onLoaded(TtFullVideoAdapter.this);
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                        // Both cache notifications only log, because delivery already happened in
                        // onFullScreenVideoAdLoad.
                        QBAdLog.d("TTFullVideoAdapter onFullScreenVideoCached");
                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                        QBAdLog.d("TTFullVideoAdapter onFullScreenVideoCached");

                    }
                });

    }

    @Override
    public boolean show(Activity activity, final AdFullVideoInteractionListener listener) {
        // listener must not be null, since both error paths and every event below call it
        // directly. Errors are reported to the listener with a "tt-" message prefix and also
        // through a false return.
        if (fullVideoAd == null) {
            listener.onAdShowError(Err.AD_SHOW_FAIL_NO_OBJECT.code, "tt-" + Err.AD_SHOW_FAIL_NO_OBJECT.msg);
            return false;
        }
        if (!ActivityUtils.isAvailable(activity)) {
            listener.onAdShowError(Err.AD_SHOW_FAIL_ACTIVITY_NOT_AVAILABLE.code, "tt-" + Err.AD_SHOW_FAIL_ACTIVITY_NOT_AVAILABLE.msg);
            return false;
        }
        // The interaction listener is replaced on each show, so events go to the most recent
        // caller's listener. onAdVideoBarClick maps to onAdClick and onSkippedVideo maps to
        // onSkip.
        fullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                QBAdLog.d("TTFullVideoAdapter onAdShow");
                listener.onAdShow();
            }

            //广告点击回调
            @Override
            public void onAdVideoBarClick() {
                QBAdLog.d("TTFullVideoAdapter onAdVideoBarClick");
                listener.onAdClick();
            }

            //广告关闭回调
            @Override
            public void onAdClose() {
                QBAdLog.d("TTFullVideoAdapter onAdClose");
                listener.onAdDismiss();
            }

            //视频播放完毕回调
            @Override
            public void onVideoComplete() {
                QBAdLog.d("TTFullVideoAdapter onVideoComplete");
                listener.onVideoComplete();
            }

            //播放跳过回调
            @Override
            public void onSkippedVideo() {
                QBAdLog.d("TTFullVideoAdapter onSkippedVideo");
                listener.onSkip();
            }
        });
        // Returns true once playback is requested; this method reports no display failure that
        // happens after this point.
        fullVideoAd.showFullScreenVideoAd(activity);
        return true;
    }
}
