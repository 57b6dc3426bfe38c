// Stand-in for the Baidu Mobads SDK's XAdNativeResponse: the feed ad that a FeedNativeView draws.
package com.baidu.mobads.sdk.api;

import android.view.View;

public class XAdNativeResponse implements NativeResponse {
    private AdInteractionListener listener;

    XAdNativeResponse() {
    }

    @Override
    public void registerViewForInteraction(View view, AdInteractionListener listener) {
        this.listener = listener;
    }

    void exposed() {
        if (listener != null) {
            listener.onADExposed();
        }
    }

    void clicked() {
        if (listener != null) {
            listener.onAdClick();
        }
    }
}
