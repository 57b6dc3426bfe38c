package com.qb.adsdk;

/**
 * What ParallelAdController hears of each slot it loads.
 */
public interface ResultListener<T> {
    <R> void reportSuccess(AdSource source, int step, R result);

    void onSlotLoaded(int step, T response);

    void onSlotFailed(int step, String adUnitId, int code, String message);
}
