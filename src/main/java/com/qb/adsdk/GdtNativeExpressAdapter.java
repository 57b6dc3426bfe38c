/*
 * Loads native express ads through the com.qq.e ads library and wraps each returned view in a
 * response that callers render into their own container. loadAd starts the timeout and takes the
 * ad count and size from config. It then registers one library listener, which routes each
 * per-view event through a map filled when the ads load. Subclasses receive the wrapped list in
 * onAdsLoaded. Each wrapper relays click, show, dismiss and render-failure events to the listener
 * that its own show call set.
 */
package com.qb.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.qb.adsdk.callback.AdNativeExpressResponse;
import com.qb.adsdk.callback.AdResponse;
import com.qb.adsdk.filter.QBAdLog;
import com.qb.adsdk.internal.adapter.AdapterBase;
import com.qb.adsdk.internal.adapter.AdResponseBase;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GdtNativeExpressAdapter<R> extends AdapterBase<AdNativeExpressResponse.AdNativeExpressInteractionListener, R> {
    /**
     * Reassigned on every loadAd call. It holds the request object whose listener delivers the
     * later events.
     */
    NativeExpressAD nativeExpressAd;

    @Override
    public void loadAd() {
        QBAdLog.d("GDTNativeExpressAdapter load unitId {}", getAdUnitId());
        startTimeout();

        // Without config the request asks for one ad sized full width by wrap content; otherwise
        // the count, width and height all come from config.
        int adCount = config == null ? 1 : config.getAdCount();
        float width = config == null ? ViewGroup.LayoutParams.MATCH_PARENT : config.getWidth();
        float height = config == null ? ViewGroup.LayoutParams.WRAP_CONTENT : config.getHeight();

        // The layout constants MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unchanged, and
        // any other float is truncated, so a width of 320.7 becomes 320.
        int adWidth = width == ViewGroup.LayoutParams.MATCH_PARENT ?
                ViewGroup.LayoutParams.MATCH_PARENT : (int) width;
        int adHeight = height == ViewGroup.LayoutParams.WRAP_CONTENT ?
                ViewGroup.LayoutParams.WRAP_CONTENT : (int) height;

        nativeExpressAd = new NativeExpressAD(context, new ADSize(adWidth, adHeight), getAdUnitId(), new NativeExpressAD.NativeExpressADListener() {

            // Maps each loaded view to its response wrapper, so the per-view callbacks below reach
            // the right wrapper. Entries are added in onADLoaded and nothing here removes them; an
            // event for a view that is not in the map is ignored.
            private Map<NativeExpressADView, AdNativeExpressResponse.AdNativeExpressInteractionListener> listeners =
                    new HashMap<NativeExpressADView, AdNativeExpressResponse.AdNativeExpressInteractionListener>();

            @Override
            public void onNoAD(AdError adError) {
                int code  = adError.getErrorCode();
                String msg = adError.getErrorMsg();
                QBAdLog.d("GDTNativeExpressAdapter onError code({}) message({}) = ", code, msg);
                notifyError(code, msg);
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adViews) {
                if(QBAdLog.isDebug()) {
                    QBAdLog.d("GDTNativeExpressAdapter onADLoaded size {} ", adViews == null ? 0 : adViews.size());
                }
                // A null or empty list is reported as load error -20000 rather than delivered as
                // an empty list, so onAdsLoaded only ever sees at least one response.
                if(adViews == null || adViews.isEmpty()) {
                    notifyError(-20000, "暂无广告");
                    return ;
                }
                List<AdNativeExpressResponse> data = new ArrayList<AdNativeExpressResponse>(adViews.size());
                for(NativeExpressADView adView : adViews) {
                    // Each wrapper also serves as the interaction listener stored in the map. SDK
                    // events for a view therefore reach its wrapper, which forwards them to the
                    // listener passed to show.
                    GdtNativeExpressResponse response = new GdtNativeExpressResponse(GdtNativeExpressAdapter.this, adView);
                    listeners.put(adView, response);
                    data.add(response);
                }
                onAdsLoaded(data);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                QBAdLog.d("GDTNativeExpressAdapter onRenderSuccess");
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                QBAdLog.d("GDTNativeExpressAdapter onRenderFail");
                // A render failure is reported as show error -20001, because rendering only starts
                // from show through adView.render().
                AdNativeExpressResponse.AdNativeExpressInteractionListener listener = listeners.get(adView);
                if (listener != null) {
                    listener.onAdShowError(-20001, "广告渲染失败");
                }
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                QBAdLog.d("GDTNativeExpressAdapter onADExposure");
                AdResponse.AdInteractionListener listener = listeners.get(adView);
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                QBAdLog.d("GDTNativeExpressAdapter onADClicked");
                AdResponse.AdInteractionListener listener = listeners.get(adView);
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                QBAdLog.d("GDTNativeExpressAdapter onADClosed");
                AdNativeExpressResponse.AdNativeExpressInteractionListener listener = listeners.get(adView);
                if (listener != null) {
                    // Null is passed here because the wrapper puts itself in as the response when
                    // it forwards onAdDismiss.
                    listener.onAdDismiss(null);
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                QBAdLog.d("GDTNativeExpressAdapter onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
                QBAdLog.d("GDTNativeExpressAdapter onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {
                QBAdLog.d("GDTNativeExpressAdapter onADCloseOverlay");
            }
        });

        // These video settings are applied before loadAD is called; the policy values 0 and 1 go
        // to the library unchanged.
        nativeExpressAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        nativeExpressAd.setVideoPlayPolicy(1);

        // Requests adCount ads. The result arrives later, either in onADLoaded or in onNoAD.
        nativeExpressAd.loadAD(adCount);
    }

    /**
     * Receives the non-empty list built in onADLoaded, in the order the library returned the
     * views.
     */
    public abstract void onAdsLoaded(List<AdNativeExpressResponse> responses);

    /**
     * Wraps one loaded view. It is both the response handed to callers and the listener that the
     * adapter's map forwards events to.
     */
    public static class GdtNativeExpressResponse extends AdResponseBase implements AdNativeExpressResponse,
            AdNativeExpressResponse.AdNativeExpressInteractionListener {

        private NativeExpressADView adView;
        /**
         * Set by show and null until then, so any event that arrives before show is dropped.
         */
        private AdNativeExpressResponse.AdNativeExpressInteractionListener listener;

        public GdtNativeExpressResponse(AdapterBase<?, ?> adapter, NativeExpressADView adView) {
            super(adapter);
            this.adView = adView;
        }

        @Override
        public void destroy() {
            if (adView != null) {
                adView.destroy();
            }
        }

        @Override
        public void show(final ViewGroup container, final AdNativeExpressInteractionListener listener) {
            // If the container belongs to a finishing Activity, the method returns without
            // replacing the listener and without rendering.
            Context context = container.getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    return;
                }
            }
            this.listener = listener;
            // An Android view can have only one parent, so the ad view is first detached from any
            // earlier container. The target container is cleared so that it holds only this ad.
            if(adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            container.removeAllViews();
            container.addView(adView);
            // Rendering starts here. Its outcome comes back through the adapter's onRenderSuccess
            // or onRenderFail, and only a failure reaches the listener.
            adView.render();
        }

        @Override
        public void onAdClick() {
            if (listener != null) {
                listener.onAdClick();
            }
        }

        @Override
        public void onAdShow() {
            if (listener != null) {
                listener.onAdShow();
            }
        }

        @Override
        public void onAdDismiss(AdNativeExpressResponse response) {
            if (listener != null) {
                // Passes this wrapper instead of the argument, which is null when the call comes
                // from the adapter's onADClosed.
                listener.onAdDismiss(this);
            }
        }

        @Override
        public void onAdShowError(int code, String message) {
            if (listener != null) {
                listener.onAdShowError(code, message);
            }
        }
    }

}
