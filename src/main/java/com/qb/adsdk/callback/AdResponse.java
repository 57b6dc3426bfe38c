package com.qb.adsdk.callback;

/**
 * What every loaded ad tells about itself.
 */
public interface AdResponse {
    int getAdFloorPrice();

    String getAdPlatform();

    String getAdUnitId();

    boolean isExpired();

    /**
     * Keeps the unshown ad in the SDK's cache, where a later load of its unit finds it.
     */
    void storeToCache();

    interface AdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdShowError(int code, String message);
    }
}
