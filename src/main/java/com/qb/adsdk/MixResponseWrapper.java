/*
 * Presents a splash response as a mix response: the price, platform, unit id, expiry and cache
 * calls go straight to the splash response, and show hands the response to MixActivity through
 * MixAdCache.
 */
package com.qb.adsdk;

import android.app.Activity;

import com.qb.adsdk.activity.MixActivity;
import com.qb.adsdk.callback.AdMixRespone;
import com.qb.adsdk.callback.AdSplashResponse;
import com.qb.adsdk.constant.AdType;
import com.qb.adsdk.internal.adapter.MixAdCache;

import java.util.UUID;

public class MixResponseWrapper implements AdMixRespone {

    protected AdSplashResponse splashResponse;

    public MixResponseWrapper(AdSplashResponse splashResponse) {
        this.splashResponse = splashResponse;
    }

    @Override
    public int getAdFloorPrice() {
        return splashResponse.getAdFloorPrice();
    }

    @Override
    public String getAdPlatform() {
        return splashResponse.getAdPlatform();
    }

    @Override
    public String getAdUnitId() {
        return splashResponse.getAdUnitId();
    }

    @Override
    public boolean isExpired() {
        return splashResponse.isExpired();
    }

    @Override
    public void show(Activity activity, AdMixInteractionListener listener) {
        // A random UUID keys both the response and the listener in MixAdCache, and MixActivity is
        // started with that key; both entries are removed 5000 ms later, so the key finds them
        // only within that window.
        String key = UUID.randomUUID().toString();
        MixAdCache.getInstance().getResponses().put(key, splashResponse);
        MixAdCache.getInstance().getListeners().put(key, listener);
        MixActivity.startActivity(activity, AdType.SPLASH, key);
        AdSdkManager.getInstance().scheduleTimeout(() -> removeCache(key), 5000L);
    }

    private static void removeCache(String cacheKey) {
        MixAdCache.getInstance().getResponses().remove(cacheKey);
        MixAdCache.getInstance().getListeners().remove(cacheKey);
    }

    @Override
    public void storeToCache() {
        splashResponse.storeToCache();
    }

    @Override
    public void destroy() {

    }
}
