package com.qb.adsdk;

import com.qb.adsdk.callback.AdNativeExpressResponse;

import java.util.List;

/**
 * onAdsLoaded only delegates to the GDT adapter, which is typed here for a list of responses.
 */
public class NativeExpressListAdapter extends GdtNativeExpressAdapter<List<AdNativeExpressResponse>> {

    @Override
    public void onAdsLoaded(List<AdNativeExpressResponse> adNativeExpressResponses) {
        super.onAdsLoaded(adNativeExpressResponses);
    }
}
