/*
 * Delivers only the first Baidu feed ad of a load, wrapped as a native express response.
 */
package com.qb.adsdk.baidu;

import com.baidu.mobads.sdk.api.NativeResponse;

import java.util.List;

public class BdNativeAdapter extends BdNativeVideoAdapter {

    @Override
    public void deliver(List list) {
        onLoaded(new NativeResponseAdapter(this, (NativeResponse) list.get(0)));
    }
}
