package com.qb.adsdk.internal.adapter;

import com.qb.adsdk.AdSource;

/**
 * The group controller as an adapter's load sees it.
 */
public interface AdapterListener {
    boolean isStopped();

    boolean isRunning();

    void reportFailure(AdSource source, int event, int code, String message, long costTime);
}
