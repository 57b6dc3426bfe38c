package com.qb.adsdk.internal.adapter;

import com.qb.adsdk.AdSource;
import com.qb.adsdk.callback.AdResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Loaded results not yet handed out, kept by unit id. A lookup takes the first unexpired entry of
 * the first listed source that has one, and removes it.
 */
public class AdCache {
    private static final AdCache INSTANCE = new AdCache();

    private final List<CacheEntry> entries = new ArrayList<>();

    public static AdCache getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps a result loaded for source; requestId, placementId, step and stored (put back by the
     * app) are not kept.
     */
    public synchronized void put(String requestId, String placementId, AdSource source, int step, Object result, boolean stored) {
        if (source == null || result == null) {
            return;
        }
        CacheEntry entry = new CacheEntry();
        entry.source = source;
        entry.result = result;
        entries.add(entry);
    }

    public synchronized CacheEntry get(List<AdSource> sources) {
        if (sources == null) {
            return null;
        }
        for (AdSource source : sources) {
            String unitId = unitIdOf(source);
            for (int i = 0; i < entries.size(); i++) {
                CacheEntry entry = entries.get(i);
                if (unitId == null || !unitId.equals(unitIdOf(entry.source))) {
                    continue;
                }
                if (isExpired(entry.result)) {
                    entries.remove(i--);
                    continue;
                }
                entries.remove(i);
                return entry;
            }
        }
        return null;
    }

    private static String unitIdOf(AdSource source) {
        return source.unitId != null ? source.unitId : source.vendorUnitId;
    }

    private static boolean isExpired(Object result) {
        if (result instanceof List && !((List<?>) result).isEmpty()) {
            result = ((List<?>) result).get(0);
        }
        return result instanceof AdResponse && ((AdResponse) result).isExpired();
    }

    public static class CacheEntry {
        /** The source the result was loaded for. */
        public AdSource source;
        /** The loaded result. */
        public Object result;
    }
}
