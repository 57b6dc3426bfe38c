/*
 * Loads Baidu feed ads and hands them to subclasses for delivery. loadAd() builds a request,
 * optionally sized by the configured width, and on success passes the non-empty list to deliver(),
 * which subclasses implement to call onLoaded. Empty lists, failures and no-fill all go to
 * notifyError. NativeResponseAdapter wraps one Baidu response, so its show() can register
 * interaction callbacks on a container and add a Baidu feed view that renders the ad.
 */
package com.qb.adsdk.baidu;

import android.content.Context;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.FeedNativeView;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.qb.adsdk.callback.AdNativeExpressResponse;
import com.qb.adsdk.filter.QBAdLog;
import com.qb.adsdk.internal.adapter.AdResponseBase;
import com.qb.adsdk.internal.adapter.AdapterBase;

import java.util.List;

public abstract class BdNativeVideoAdapter extends AdapterBase {
    /**
     * Created on each loadAd() and kept as a field, so it stays reachable after loadAd() returns.
     */
    protected BaiduNativeManager bdManager;

    @Override
    public void loadAd() {
        QBAdLog.d("BdNativeVideoAdapter load unitId {}", getAdUnitId());
        startTimeout();

        bdManager = new BaiduNativeManager(context, getAdUnitId());
        //是否仅在wifi下载视频
        bdManager.setCacheVideoOnlyWifi(true);
        // The configured width is cast to int, which drops any fraction, so 360.7 becomes 360. A
        // null config, or a width that truncates to 0, gives 0, and the builder's width is then
        // left unset.
        int width = (config != null) ? (int) config.getWidth() : 0;

        //构建请求参数对象RequestParameters
        RequestParameters.Builder builder = new RequestParameters.Builder();
        if (width != 0) {
            builder.setWidth(width);
        }
        RequestParameters requestParameters = builder
                //设置下载确认策略
                .downloadAppConfirmPolicy(1)
                .build();
        bdManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                QBAdLog.d("BdNativeVideoAdapter onNativeLoad size" + (list == null ? 0 : list.size()));
                // A null or empty list is treated as a load failure, so deliver() can always read
                // at least one element.
                if (list == null || list.isEmpty()) {
                    notifyError(-30002, "\u6682\u65e0\u5e7f\u544a");
                    return;
                }
                // Subclasses decide whether one response or all of them reach onLoaded.
                deliver(list);
            }

            @Override
            public void onNativeFail(int code, String msg) {
                QBAdLog.d("BdNativeVideoAdapter onError code({}) message({}) = ", code, msg);
                notifyError(code, msg);
            }

            @Override
            public void onNoAd(int code, String msg) {
                QBAdLog.d("BdNativeVideoAdapter onNoAd code({}) message({}) = ", code, msg);
                // No-fill is reported the same way as a failure, with Baidu's own code and
                // message.
                notifyError(code, msg);
            }

            @Override
            public void onVideoDownloadSuccess() {
                QBAdLog.d("BdNativeVideoAdapter onVideoDownloadSuccess");
            }

            @Override
            public void onVideoDownloadFailed() {
                QBAdLog.d("BdNativeVideoAdapter onVideoDownloadFailed");
            }

            @Override
            public void onLpClosed() {
                QBAdLog.d("BdNativeVideoAdapter onLpClosed");
            }
        });
    }

    /**
     * Receives the raw list of NativeResponse objects, which is never empty or null when called
     * from onNativeLoad.
     */
    public abstract void deliver(List list);

    /**
     * Wraps one Baidu response; the adapter passed to the base class is the one that loaded it.
     */
    public static class NativeResponseAdapter extends AdResponseBase implements AdNativeExpressResponse {
        private NativeResponse nativeResponse;

        public NativeResponseAdapter(AdapterBase adapter, NativeResponse nativeResponse) {
            super(adapter);
            this.nativeResponse = nativeResponse;
        }

        @Override
        public void show(ViewGroup container, AdNativeExpressInteractionListener listener) {
            Context context = container.getContext();
            //注册广告交互回调
            nativeResponse.registerViewForInteraction(container, new NativeResponse.AdInteractionListener() {
                @Override
                public void onAdUnionClick() {
                    QBAdLog.d("BdNativeVideoAdapter onAdUnionClick");
                }

                @Override
                public void onADExposed() {
                    QBAdLog.d("BdNativeVideoAdapter onAdShow");
                    // The listener is used without a null check, so callers of show() must pass
                    // one.
                    listener.onAdShow();
                }

                @Override
                public void onADExposureFailed(int reason) {
                    QBAdLog.d("BdNativeVideoAdapter onADExposureFailed:" + reason);
                    // Baidu's exposure failure reason is only logged; the listener gets a fixed
                    // code and message.
                    listener.onAdShowError(-20001, "\u5e7f\u544a\u6e32\u67d3\u5931\u8d25");
                }

                @Override
                public void onADStatusChanged() {
                    QBAdLog.d("BdNativeVideoAdapter onADStatusChanged");
                }

                @Override
                public void onAdClick() {
                    QBAdLog.d("BdNativeVideoAdapter onAdClicked");
                    listener.onAdClick();
                }
            });
            // A new view is created on every show(), so showing the same response twice adds a
            // second view to the container.
            FeedNativeView feedNativeView = new FeedNativeView(context);
            if (feedNativeView.getParent() != null) {
                ((ViewGroup) feedNativeView.getParent()).removeView(feedNativeView);
            }
            // The cast requires the response to be Baidu's XAdNativeResponse; any other
            // NativeResponse throws ClassCastException.
            feedNativeView.setAdData((XAdNativeResponse) nativeResponse);
            //展示信息流广告
            container.addView(feedNativeView);
        }

        @Override
        public void destroy() {

        }
    }
}
