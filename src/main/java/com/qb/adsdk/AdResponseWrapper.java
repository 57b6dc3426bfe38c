package com.qb.adsdk;

import com.qb.adsdk.callback.AdResponse;

/**
 * Forwards every AdResponse call to the wrapped response; vendor and placement are kept for
 * subclasses.
 */
public class AdResponseWrapper implements AdResponse {
    protected AdSource vendor;
    protected AdEventTracker placement;
    private AdResponse response;

    /**
     * The response comes last here but second in VendorResponseBuilder, so watch the argument
     * order.
     */
    public AdResponseWrapper(AdSource vendor, AdEventTracker placement, AdResponse contractor) {
        this.vendor = vendor;
        this.placement = placement;
        this.response = contractor;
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
     * Carries the same three values; its constructor takes response before placement.
     */
    public static class VendorResponseBuilder {
        protected AdSource vendor;
        protected AdEventTracker placement;
        protected AdResponse response;

        public VendorResponseBuilder(AdSource vendor, AdResponse response, AdEventTracker placement) {
            this.vendor = vendor;
            this.placement = placement;
            this.response = response;
        }
    }
}
