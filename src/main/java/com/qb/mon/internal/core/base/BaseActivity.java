package com.qb.mon.internal.core.base;

import android.app.Activity;

import com.qb.adsdk.callback.AdFullVideoResponse;
import com.qb.mon.FullVideoAds;

public class BaseActivity extends Activity {

    public interface CloseAdListener {
        void onAdClick();

        void onAdClose(boolean isComplete);

        void onAdShow();
    }

    /**
     * Shows the loaded full video of the placement; the listener hears its close, with whether
     * the video played to the end. When no ad can show, it hears onAdClose(false) at once.
     */
    protected void showFullVideoAd(String placement, final CloseAdListener listener) {
        final boolean[] complete = {false};
        boolean shown = FullVideoAds.getInstance().show(this, placement, new AdFullVideoResponse.AdFullVideoInteractionListener() {
            @Override
            public void onAdShowError(int code, String message) {
            }

            @Override
            public void onSkip() {
            }

            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onAdClick() {
                listener.onAdClick();
            }

            @Override
            public void onVideoComplete() {
                complete[0] = true;
            }

            @Override
            public void onAdDismiss() {
                listener.onAdClose(complete[0]);
            }
        });
        if (!shown) {
            listener.onAdClose(false);
        }
    }
}
