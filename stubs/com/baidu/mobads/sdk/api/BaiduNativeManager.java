// Stand-in for the Baidu Mobads SDK's BaiduNativeManager: a feed load answers on the main looper.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BaiduNativeManager {
    /** The feed request carries no count, so the stand-in answers with a fixed batch. */
    static final int FEED_AD_COUNT = 3;

    public BaiduNativeManager(Context context, String adPlaceId) {
    }

    public void setCacheVideoOnlyWifi(boolean onlyWifi) {
    }

    public void loadFeedAd(RequestParameters parameters, final FeedAdListener listener) {
        SplashAd.post(new Runnable() {
            @Override
            public void run() {
                List<NativeResponse> ads = new ArrayList<>();
                for (int i = 0; i < FEED_AD_COUNT; i++) {
                    ads.add(new XAdNativeResponse());
                }
                listener.onNativeLoad(ads);
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(int code, String msg);

        void onNoAd(int code, String msg);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }
}
