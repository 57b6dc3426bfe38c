package com.qb.adsdk;

import android.content.Context;

import com.qb.adsdk.callback.AdDrawVideoResponse;
import com.qb.adsdk.callback.AdFullVideoResponse;
import com.qb.adsdk.callback.AdInterstitialResponse;
import com.qb.adsdk.callback.AdLoadListener;
import com.qb.adsdk.callback.AdMixRespone;
import com.qb.adsdk.callback.AdNativeExpressResponse;
import com.qb.adsdk.callback.AdResponse;
import com.qb.adsdk.callback.AdRewarResponse;
import com.qb.adsdk.callback.AdSplashResponse;
import com.qb.adsdk.constant.Err;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad SDK's public face: init once, then one load call per ad type. Each load runs an
 * AdController for the placement, whose units must be of that type.
 */
public class AdSdk {

    /**
     * Starts the SDK: fetches the ad policy and the server's cfg, starts key behaviours and crash
     * reporting, and keeps the first open time.
     */
    public static void init(Context context, AdRequestParams params, String userId, boolean debugMode) {
        AdSdkManager manager = AdSdkManager.getInstance();
        Object openTime = SpUtils.getObject("qb_ad_key_behaviors", context, "app_open_time", null);
        if (openTime == null) {
            SpUtils.put("qb_ad_key_behaviors", context, "app_open_time", System.currentTimeMillis());
        }
        manager.init(context, params, userId, debugMode);
        manager.getPolicyManager().requestConfig(manager.getContext(), params, AdSdkManager.POLICY_KEY);
        KeyBehaviorsManager.getInstance().setAppInfo(manager.getContext(), params, userId);
        new CrashReporter().install(manager.getContext(), params);
    }

    public static void loadSplash(Context context, String placementId, AdConfig config, AdLoadListener<AdSplashResponse> listener) {
        load(context, "splash", placementId, config, listener);
    }

    public static void loadInterstitial(Context context, String placementId, AdConfig config, AdLoadListener<AdInterstitialResponse> listener) {
        load(context, "interstitial", placementId, config, listener);
    }

    public static void loadFullVideo(Context context, String placementId, AdConfig config, AdLoadListener<AdFullVideoResponse> listener) {
        load(context, "full_video", placementId, config, listener);
    }

    public static void loadRewardVideo(Context context, String placementId, AdConfig config, AdLoadListener<AdRewarResponse> listener) {
        load(context, "reward_video", placementId, config, listener);
    }

    public static void loadNativeExpress(Context context, String placementId, AdConfig config, AdLoadListener<List<AdNativeExpressResponse>> listener) {
        load(context, "native", placementId, config, listener);
    }

    public static void loadDrawVideo(Context context, String placementId, AdConfig config, AdLoadListener<List<AdDrawVideoResponse>> listener) {
        load(context, "draw_video", placementId, config, listener);
    }

    public static void loadMix(Context context, String placementId, AdConfig config, AdLoadListener<AdMixRespone> listener) {
        load(context, "mix", placementId, config, listener);
    }

    private static <T> void load(Context context, String type, String placementId, AdConfig config, AdLoadListener<T> listener) {
        TypedController<T> controller = new TypedController<>(type);
        controller.setListener(listener);
        controller.setRequestInfo(config);
        controller.load(context, placementId);
    }

    /**
     * An AdController whose request id is its ad type.
     */
    private static class TypedController<T> extends AdController<T> {
        private final String type;

        TypedController(String type) {
            this.type = type;
        }

        @Override
        public String getRequestId() {
            return type;
        }

        @Override
        public AdLoadCallback<T> createCallback(AdLoadListener<T> listener, List<AdSource> group, AdControllerContext control) {
            return new DeliveryCallback<>(type, listener, control);
        }
    }

    /**
     * Hands a group's result to the caller: native ads as a list of tracked wrappers, a mix's
     * splash as a MixResponseWrapper, others as loaded; a group error moves on to the next group.
     */
    private static class DeliveryCallback<T> implements AdLoadCallback<T>, AdEventTracker {
        private final String type;
        private final AdLoadListener<T> listener;
        private final AdControllerContext control;

        DeliveryCallback(String type, AdLoadListener<T> listener, AdControllerContext control) {
            this.type = type;
            this.listener = listener;
            this.control = control;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(AdSource source, T response) {
            Object result = response;
            List<?> list = result instanceof List ? (List<?>) result : Collections.singletonList(result);
            if ("native".equals(type)) {
                List<AdNativeExpressResponse> wrapped = new ArrayList<>();
                for (Object item : list) {
                    wrapped.add(new NativeExpressResponseWrapper((AdNativeExpressResponse) item, source, this));
                }
                result = wrapped;
            } else if ("mix".equals(type)) {
                // MixActivity shows splash responses only.
                if (!(result instanceof AdSplashResponse)) {
                    onError(source.unitId, Err.AD_CODE_TYPE_NOT_SUPPORT.code, Err.AD_CODE_TYPE_NOT_SUPPORT.msg);
                    return;
                }
                result = new MixResponseWrapper((AdSplashResponse) result);
            }
            control.onLoadSuccess(source);
            control.reportAdFilled(source, (AdResponse) list.get(0));
            if (listener != null) {
                listener.onLoaded((T) result);
            }
        }

        @Override
        public void onError(String adUnitId, int code, String message) {
            control.nextVendor();
        }

        @Override
        public void recordShow(AdSource source, AdResponse response) {
            control.onAdShown(source, response);
        }

        @Override
        public void recordClick(AdSource source, AdResponse response) {
            StatisticsReporter.getInstance().reportDetail(control.getPlacementId(), source, 6, 0, null, 0,
                    response.getAdUnitId(), response.getAdPlatform(), String.valueOf(response.getAdFloorPrice()));
        }
    }
}
