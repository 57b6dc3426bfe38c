// Stand-in for the Baidu Mobads SDK's NativeResponse: one feed ad.
package com.baidu.mobads.sdk.api;

import android.view.View;

public interface NativeResponse {

    void registerViewForInteraction(View view, AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClick();

        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdUnionClick();
    }
}
