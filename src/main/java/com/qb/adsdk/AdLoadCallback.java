package com.qb.adsdk;

/**
 * Result of one load step: an adapter's load, or a group's load in ParallelAdController.
 */
public interface AdLoadCallback<T> {
    void onSuccess(AdSource source, T response);

    void onError(String adUnitId, int code, String message);
}
