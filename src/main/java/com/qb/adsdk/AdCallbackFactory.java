package com.qb.adsdk;

import com.qb.adsdk.internal.adapter.AdapterListener;

/**
 * Makes the callback that an adapter reports its load to: a loaded result goes to the cache and
 * marks the slot loaded, an error is reported and marks the slot failed.
 */
public class AdCallbackFactory {

    public static <T> AdLoadCallback<T> create(final ResultListener<T> results, final int step, final AdSource source,
                                               final long costTime, final AdapterListener listener) {
        return new AdLoadCallback<T>() {
            @Override
            public void onSuccess(AdSource loaded, T response) {
                results.reportSuccess(source, step, response);
                results.onSlotLoaded(step, response);
            }

            @Override
            public void onError(String adUnitId, int code, String message) {
                listener.reportFailure(source, 0, code, message, costTime);
                results.onSlotFailed(step, adUnitId, code, message);
            }
        };
    }
}
