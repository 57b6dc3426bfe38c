/*
 * Full-screen activity for a splash-family mix ad. startActivity passes a type and a cache key in
 * the intent; onCreate takes the response and listener for that key out of MixAdCache and hands
 * the ad an empty FrameLayout. The ad's show, click, error and dismiss events go on to the stored
 * listener, and error or dismiss closes the screen.
 */
package com.qb.adsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.qb.adsdk.callback.AdMixRespone;
import com.qb.adsdk.callback.AdResponse;
import com.qb.adsdk.callback.AdSplashResponse;
import com.qb.adsdk.constant.AdType;
import com.qb.adsdk.internal.adapter.MixAdCache;

/**
 * Shows a mix ad full screen: the splash response and listener that MixResponseWrapper left in
 * MixAdCache under the key; it closes when the ad is dismissed or cannot be shown.
 */
public class MixActivity extends Activity {
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_KEY = "key";

    public static void startActivity(Context context, int type, String key) {
        Intent intent = new Intent(context, MixActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_KEY, key);
        // Starting from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra(EXTRA_KEY);
        // Both entries are removed before any check, so even a rejected launch clears the key and
        // a second launch with the same key finds nothing and finishes.
        AdResponse response = MixAdCache.getInstance().getResponses().remove(key);
        final AdResponse.AdInteractionListener listener = MixAdCache.getInstance().getListeners().remove(key);
        // A type other than SPLASH, a missing response, or one that is not an AdSplashResponse
        // ends the activity at once without calling the listener.
        if (getIntent().getIntExtra(EXTRA_TYPE, 0) != AdType.SPLASH || !(response instanceof AdSplashResponse)) {
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        ((AdSplashResponse) response).show(container, new AdSplashResponse.AdSplashInteractionListener() {
            @Override
            public void onAdShow() {
                // The listener is null when nothing was stored under the key, so every callback
                // checks it first.
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClick() {
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdShowError(int code, String message) {
                if (listener != null) {
                    listener.onAdShowError(code, message);
                }
                finish();
            }

            @Override
            public void onAdDismiss() {
                // Only a mix listener has onAdDismiss; a plain AdInteractionListener gets no
                // dismiss call, but the screen still closes.
                if (listener instanceof AdMixRespone.AdMixInteractionListener) {
                    ((AdMixRespone.AdMixInteractionListener) listener).onAdDismiss();
                }
                finish();
            }
        });
    }
}
