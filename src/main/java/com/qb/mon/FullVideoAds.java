package com.qb.mon;

import android.app.Activity;
import android.content.Context;

import com.qb.adsdk.AdConfig;
import com.qb.adsdk.AdSdk;
import com.qb.adsdk.callback.AdFullVideoResponse;
import com.qb.adsdk.callback.AdLoadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one loaded full video per placement. show() shows it when there is one, else (or when it
 * can't show) starts a load for the next time.
 */
public class FullVideoAds {
    private static final FullVideoAds INSTANCE = new FullVideoAds();

    private final Map<String, AdFullVideoResponse> loaded = new HashMap<>();

    public static FullVideoAds getInstance() {
        return INSTANCE;
    }

    public boolean show(Activity activity, String placement, AdFullVideoResponse.AdFullVideoInteractionListener listener) {
        AdFullVideoResponse response = loaded.remove(placement);
        if (response != null && response.show(activity, listener)) {
            return true;
        }
        load(activity.getApplicationContext(), placement);
        return false;
    }

    private void load(Context context, final String placement) {
        AdSdk.loadFullVideo(context, placement, AdConfig.newBuilder().build(), new AdLoadListener<AdFullVideoResponse>() {
            @Override
            public void onLoaded(AdFullVideoResponse response) {
                loaded.put(placement, response);
            }

            @Override
            public void onError(String placementId, int code, String message) {
                Logger.log("FullVideoAds " + placement + " load error " + code + " " + message);
            }
        });
    }
}
