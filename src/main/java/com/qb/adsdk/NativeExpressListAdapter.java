package com.qb.adsdk;

import com.qb.adsdk.callback.AdNativeExpressResponse;

import java.util.List;

/**
 * onAdsLoaded hands the whole list on as the load result; the GDT adapter is typed here for a list
 * of responses.
 */
public class NativeExpressListAdapter extends GdtNativeExpressAdapter<List<AdNativeExpressResponse>> {

    @Override
    public void onAdsLoaded(List<AdNativeExpressResponse> adNativeExpressResponses) {
        onLoaded(adNativeExpressResponses);
    }
}
