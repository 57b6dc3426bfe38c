/*
 * Delivers every Baidu feed ad of a load to onLoaded as one list, each ad wrapped as a native
 * express response.
 */
package com.qb.adsdk.baidu;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.qb.adsdk.callback.AdNativeExpressResponse;

import java.util.ArrayList;
import java.util.List;

public class BdNativeListAdapter extends BdNativeVideoAdapter {

    @Override
    public void deliver(List list) {
        // Presized to the incoming count, and the order of Baidu's list is kept.
        List<AdNativeExpressResponse> adResponses = new ArrayList<>(list.size());
        for (Object o : list) {
            adResponses.add(new NativeResponseAdapter(this, (NativeResponse) o));
        }
        onLoaded(adResponses);
    }
}
