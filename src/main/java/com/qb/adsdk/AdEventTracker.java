package com.qb.adsdk;

import com.qb.adsdk.callback.AdResponse;

/**
 * Records the shows and clicks of a delivered response.
 */
public interface AdEventTracker {
    void recordShow(AdSource source, AdResponse response);

    void recordClick(AdSource source, AdResponse response);
}
