/*
 * Native express ad shown in a caller's container; its dismiss callback passes back the response,
 * so one listener can serve several ads.
 */
package com.qb.adsdk.callback;

import android.view.ViewGroup;

public interface AdNativeExpressResponse extends AdResponse {
    void show(ViewGroup container, AdNativeExpressInteractionListener listener);

    void destroy();

    interface AdNativeExpressInteractionListener extends AdInteractionListener {
        void onAdDismiss(AdNativeExpressResponse response);
    }
}
