package com.qb.adsdk;

import android.content.Context;

import com.qb.adsdk.callback.AdResponse;

/**
 * The request as its group callbacks see it.
 */
public interface AdControllerContext {
    Context getContext();

    /** The request id of the current load. */
    String getPlacementId();

    String getAdPosition();

    void onLoadSuccess(AdSource placement);

    void reportAdFilled(AdSource placement, AdResponse response);

    void onAdShown(AdSource placement, AdResponse response);

    void onAdCancelled(AdSource placement);

    void nextVendor();
}
