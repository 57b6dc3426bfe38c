/*
 * Draw video ad shown in a caller's container; its listener adds nothing to the base interaction
 * events.
 */
package com.qb.adsdk.callback;

import android.view.ViewGroup;

public interface AdDrawVideoResponse extends AdResponse {
    void show(ViewGroup container, AdDrawVideoInteractionListener listener);

    void destroy();

    interface AdDrawVideoInteractionListener extends AdInteractionListener {
    }
}
