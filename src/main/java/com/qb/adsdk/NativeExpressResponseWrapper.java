/*
 * Wraps a vendor native-express response so that show gives the vendor a listener that records
 * clicks and shows through the AdEventTracker and then forwards each event to the app's listener.
 * destroy goes straight to the delegate.
 */
package com.qb.adsdk;

import android.view.ViewGroup;

import com.qb.adsdk.callback.AdNativeExpressResponse;
import com.qb.adsdk.callback.AdResponse;

public class NativeExpressResponseWrapper extends AdResponseWrapper implements AdNativeExpressResponse {

    private AdNativeExpressResponse delegate;

    public NativeExpressResponseWrapper(AdNativeExpressResponse delegate, AdSource source, AdEventTracker tracker) {
        super(source, tracker, delegate);
        this.delegate = delegate;
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public void show(ViewGroup container, AdNativeExpressInteractionListener adExpressInteractionListener) {
        // A new wrapper is made for each show call, and the tracker records against the delegate
        // rather than this wrapper.
        delegate.show(container, new ExpressInteractionWrapper(adExpressInteractionListener, source, delegate, tracker));
    }

    public static class ExpressInteractionWrapper extends AdResponseWrapper.VendorResponseBuilder implements AdNativeExpressInteractionListener {
        AdNativeExpressInteractionListener listener;

        public ExpressInteractionWrapper(AdNativeExpressInteractionListener listener, AdSource source, AdResponse response, AdEventTracker tracker) {
            super(source, response, tracker);
            this.listener = listener;
        }

        @Override
        public void onAdClick() {
            // Tracker and listener may each be null; a click is still recorded when the app passes
            // no listener.
            if (tracker != null) {
                tracker.recordClick(source, response);
            }
            if(listener != null) {
                listener.onAdClick();
            }
        }

        @Override
        public void onAdDismiss(AdNativeExpressResponse response) {
            // Dismiss and show errors are forwarded without any tracking.
            if(listener != null) {
                listener.onAdDismiss(response);
            }
        }

        @Override
        public void onAdShow() {
            if (tracker != null) {
                tracker.recordShow(source, response);
            }
            if (listener != null) {
                listener.onAdShow();
            }
        }

        @Override
        public void onAdShowError(int code, String error) {
            if (listener != null) {
                listener.onAdShowError(code, error);
            }
        }
    }
}
