// Stand-in for the Bytedance (Pangle) ad SDK's TTNativeExpressAd: a solid blue view; clicking it reports a click.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    private static final int COLOR = 0xFF1E88E5;
    /**
     * A fixed type is reported, where the real SDK reports each ad's own interaction type.
     */
    private static final int INTERACTION_TYPE = 5;

    private final View adView;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, float width, float height) {
        this.width = width;
        this.height = height;
        adView = new View(context);
        adView.setBackgroundColor(COLOR);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, INTERACTION_TYPE);
                }
            }
        });
    }

    public View getExpressAdView() {
        return adView;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    // The stand-in plays no video, so no video callback is ever made.
    public void setVideoAdListener(ExpressVideoAdListener listener) {
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    /** Reports the render, then the show once the view has been put in a container. */
    public void render() {
        TTAdNative.post(new Runnable() {
            @Override
            public void run() {
                ExpressAdInteractionListener l = listener;
                if (l == null) {
                    return;
                }
                // Render always succeeds and reports the requested size rather than a measured
                // one.
                l.onRenderSuccess(adView, width, height);
                if (adView.getParent() != null) {
                    l.onAdShow(adView, INTERACTION_TYPE);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }
}
