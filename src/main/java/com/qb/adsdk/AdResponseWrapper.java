/*
 * Pairs a vendor's AdResponse with the AdSource it was loaded for and an event tracker, exposing
 * the three as one AdResponse; the nested VendorResponseBuilder holds the same three values.
 */
package com.qb.adsdk;

import com.qb.adsdk.callback.AdResponse;

/**
 * Forwards every AdResponse call to the wrapped response; source and tracker are kept for
 * subclasses.
 */
public class AdResponseWrapper implements AdResponse {
    protected AdSource source;
    protected AdEventTracker tracker;
    /**
     * Private, so subclasses reach the wrapped response only through the delegating methods; a
     * null response makes each of them throw NullPointerException.
     */
    private AdResponse response;

    public AdResponseWrapper(AdSource source, AdEventTracker tracker, AdResponse response) {
        this.source = source;
        this.tracker = tracker;
        this.response = response;
    }

    @Override
    public int getAdFloorPrice() {
        return response.getAdFloorPrice();
    }

    @Override
    public String getAdPlatform() {
        return response.getAdPlatform();
    }

    @Override
    public String getAdUnitId() {
        return response.getAdUnitId();
    }

    @Override
    public boolean isExpired() {
        return response.isExpired();
    }

    @Override
    public void storeToCache() {
        response.storeToCache();
    }

    /**
     * Carries the same three values; its constructor takes response before tracker.
     */
    public static class VendorResponseBuilder {
        protected AdSource source;
        protected AdEventTracker tracker;
        protected AdResponse response;

        public VendorResponseBuilder(AdSource source, AdResponse response, AdEventTracker tracker) {
            this.source = source;
            this.tracker = tracker;
            this.response = response;
        }
    }
}
