package com.qb.adsdk.internal.adapter;

import com.qb.adsdk.callback.AdResponse;

/**
 * A response object of its own, made by an adapter that loads several ads; it answers the
 * AdResponse queries from that adapter.
 */
public abstract class AdResponseBase implements AdResponse {
    private final AdapterBase<?, ?> adapter;

    public AdResponseBase(AdapterBase<?, ?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getAdFloorPrice() {
        return adapter.getAdFloorPrice();
    }

    @Override
    public String getAdPlatform() {
        return adapter.getAdPlatform();
    }

    @Override
    public String getAdUnitId() {
        return adapter.getAdUnitId();
    }

    @Override
    public boolean isExpired() {
        return adapter.isExpired();
    }

    @Override
    public void storeToCache() {
        adapter.storeToCache(this);
    }
}
