/*
 * Callbacks that a ParallelAdController uses to read its context and identifiers, check whether to
 * stop, forward failures and report that its index has run out.
 */
package com.qb.adsdk;

import android.content.Context;

public interface ParallelControllerHost {

    Context getContext();

    void onIndexExhausted(int index);

    void reportFailure(AdSource source, int event, int code, String message, long costTime);

    String getPlacementId();

    boolean isStopped();

    boolean isRunning();

    String getAdPosition();

    String getRequestId();
}
