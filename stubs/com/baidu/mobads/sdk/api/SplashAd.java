// Stand-in for the Baidu Mobads SDK's SplashAd: a solid red view; it reports present, then dismissed;
// a click opens a landing page that is closed at once (onLpClosed).
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    static final int COLOR = 0xFFE53935;

    private final Context context;
    private final SplashInteractionListener listener;

    /**
     * The place ID and parameters are ignored here, unlike the real SDK.
     */
    public SplashAd(Context context, String adPlaceId, RequestParameters parameters, SplashInteractionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void load() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onADLoaded();
                listener.onAdCacheSuccess();
            }
        });
    }

    public void show(ViewGroup container) {
        View view = new View(context);
        view.setBackgroundColor(COLOR);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLpClosed();
                    }
                });
            }
        });
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdPresent();
                // The splash is dismissed at once, unlike the real splash, which stays until its
                // countdown ends or it is skipped.
                listener.onAdDismissed();
            }
        });
    }
}
