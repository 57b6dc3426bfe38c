package com.qb.adsdk;

import com.qb.adsdk.callback.AdResponse;

/**
 * The request as its group callbacks see it.
 */
public interface AdControllerContext {
    /** The request id of the current load. */
    String getPlacementId();

    void onLoadSuccess(AdSource placement);

    void reportAdFilled(AdSource placement, AdResponse response);

    void onAdShown(AdSource placement, AdResponse response);

    void onAdCancelled(AdSource placement);

    void nextVendor();
}
