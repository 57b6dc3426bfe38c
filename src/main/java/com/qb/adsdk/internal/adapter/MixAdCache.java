package com.qb.adsdk.internal.adapter;

import com.qb.adsdk.callback.AdResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a mix response and its listener to MixActivity under a key.
 */
public class MixAdCache {
    private static final MixAdCache INSTANCE = new MixAdCache();

    private final Map<String, AdResponse> responses = new HashMap<>();
    private final Map<String, AdResponse.AdInteractionListener> listeners = new HashMap<>();

    public static MixAdCache getInstance() {
        return INSTANCE;
    }

    public Map<String, AdResponse> getResponses() {
        return responses;
    }

    public Map<String, AdResponse.AdInteractionListener> getListeners() {
        return listeners;
    }
}
