package com.qb.adsdk.callback;

/**
 * The caller's side of a load: the response (or list of responses) of its ad type, or an error.
 */
public interface AdLoadListener<T> {
    void onLoaded(T response);

    void onError(String placementId, int code, String message);
}
