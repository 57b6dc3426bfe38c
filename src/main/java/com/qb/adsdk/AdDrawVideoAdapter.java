/*
 * Loads TTAdSdk express draw-feed video ads for one ad unit and wraps each result as an
 * AdDrawVideoResponse. loadAd needs an Activity context, starts the base class timeout, sizes the
 * express view to the screen and asks for the configured number of ads. Errors and empty results
 * go to notifyError, and a non-empty list goes to onLoaded. Each response's show installs
 * listeners and renders; on render success it moves the ad view into the caller's container and
 * forwards show, click and render-failure events.
 */
package com.qb.adsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qb.adsdk.callback.AdDrawVideoResponse;
import com.qb.adsdk.filter.QBAdLog;
import com.qb.adsdk.internal.adapter.AdapterBase;
import com.qb.adsdk.internal.adapter.AdResponseBase;

import java.util.ArrayList;
import java.util.List;

public class AdDrawVideoAdapter extends AdapterBase<AdDrawVideoResponse.AdDrawVideoInteractionListener, List<AdDrawVideoResponse>> {

    @Override
    public void loadAd() {
        QBAdLog.d("TTDrawVideoAdapter load unitId {}", getAdUnitId());

        // Requests one ad unless a config is present, in which case its ad count is passed on
        // unchanged.
        int adCount = 1;
        if (config != null) {
            adCount = config.getAdCount();
        }

        // This check runs before startTimeout, so a non-Activity context fails at once with -400
        // and nothing is prepared.
        if (!isActivityContext()) {
            notifyError(-400, "不支持非Activity请求广告");
            return;
        }

        // The timeout starts only after the Activity check has passed.
        startTimeout();
        final Activity activity = (Activity) context;
        // Screen width and height become the accepted express view size, so the SDK renders each
        // ad at screen size.
        float width = AdScreenUtils.getScreenWidth(activity);
        float height = AdScreenUtils.getScreenHeight(activity);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getAdUnitId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(width, height)
                .setAdCount(adCount)
                .build();
        // The SDK calls back here; notifyError and onLoaded are the base class paths for failure
        // and success.
        TTAdSdk.getAdManager().createAdNative(activity).loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                QBAdLog.d("TTDrawVideoAdapter onError code({}) message({}) = ", code, message);
                notifyError(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                QBAdLog.d("TTDrawVideoAdapter onNativeExpressAdLoad size" + (ads == null ? 0 : ads.size()));
                // A null or empty list is reported as a load failure (-30002), not as an empty
                // success, so onLoaded always receives at least one response.
                if (ads != null && !ads.isEmpty()) {
                    List<AdDrawVideoResponse> drawVideoResponses = new ArrayList<>(ads.size());
                    for (TTNativeExpressAd expressDrawVideoAd : ads) {
                        drawVideoResponses.add(new DrawVideoResponseImpl(AdDrawVideoAdapter.this, expressDrawVideoAd, source));
                    }
                    onLoaded(drawVideoResponses);
                } else {
                    notifyError(-30002, "暂无广告");
                }
            }
        });
    }

    /**
     * Holds one loaded express ad; show renders it into a container and destroy releases it.
     */
    public static class DrawVideoResponseImpl extends AdResponseBase implements AdDrawVideoResponse {

        private TTNativeExpressAd ad;

        public DrawVideoResponseImpl(AdapterBase<?, ?> adapter, TTNativeExpressAd ad, AdSource source) {
            super(adapter);
            this.ad = ad;
        }

        @Override
        public void destroy() {
            if (ad != null) {
                ad.destroy();
            }
        }

        @Override
        public void show(final ViewGroup container, final AdDrawVideoInteractionListener listener) {

            // Video playback callbacks are received here, but none of them reach the app's
            // listener.
            ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {

                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {

                }

                @Override
                public void onVideoAdStartPlay() {

                }

                @Override
                public void onVideoAdPaused() {

                }

                @Override
                public void onVideoAdContinuePlay() {

                }

                @Override
                public void onProgressUpdate(long current, long duration) {

                }

                @Override
                public void onVideoAdComplete() {

                }

                @Override
                public void onClickRetry() {

                }
            });
            ad.setCanInterruptVideoPlay(true);
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    QBAdLog.d("TTDrawVideoAdapter onAdClicked");
                    listener.onAdClick();
                }

                @Override
                public void onAdShow(View view, int type) {
                    QBAdLog.d("TTDrawVideoAdapter onAdShow");
                    listener.onAdShow();
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    QBAdLog.d("TTDrawVideoAdapter onRenderFail");
                    // A render failure reaches the app as a show error, with the SDK's code and
                    // message swapped into the listener's order.
                    listener.onAdShowError(code, msg);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    QBAdLog.d("TTDrawVideoAdapter onRenderSuccess");
                    // The express view may already sit in another parent, and addView throws
                    // IllegalStateException for a child that has a parent, so it is detached
                    // first.
                    View adView = ad.getExpressAdView();
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    // The container is cleared so that it holds only this ad view.
                    container.removeAllViews();
                    container.addView(adView);
                }
            });
            ad.render();
        }
    }
}
