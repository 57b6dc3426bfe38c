package com.qb.adsdk.internal.adapter;

import android.text.TextUtils;

import com.qb.adsdk.AdDrawVideoAdapter;
import com.qb.adsdk.AdSdkManager;
import com.qb.adsdk.NativeExpressListAdapter;
import com.qb.adsdk.RewardVideoAdapter;
import com.qb.adsdk.TtFullVideoAdapter;
import com.qb.adsdk.baidu.BdFullVideoAdapter;
import com.qb.adsdk.baidu.BdInterstitialAdapter;
import com.qb.adsdk.baidu.BdNativeAdapter;
import com.qb.adsdk.baidu.BdNativeListAdapter;
import com.qb.adsdk.baidu.BdRewardVideoAdapter;
import com.qb.adsdk.baidu.BdSplashAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * The vendors (tt, gdt, bd) and, for each, the adapter of each ad type key. ParallelAdController
 * appends a unit's non-zero type to the key: "native1" is a Baidu native unit of type 1, loading a
 * single ad.
 */
public class AdapterRegistry {

    interface Factory {
        AdapterBase create();
    }

    private static final Map<String, VendorEntry> VENDORS = new HashMap<>();

    static {
        VendorEntry tt = new VendorEntry("tt");
        tt.factories.put("reward_video", RewardVideoAdapter::new);
        tt.factories.put("full_video", TtFullVideoAdapter::new);
        tt.factories.put("draw_video", AdDrawVideoAdapter::new);
        VENDORS.put(tt.name, tt);

        VendorEntry gdt = new VendorEntry("gdt");
        gdt.factories.put("native", NativeExpressListAdapter::new);
        VENDORS.put(gdt.name, gdt);

        VendorEntry bd = new VendorEntry("bd");
        bd.factories.put("splash", BdSplashAdapter::new);
        bd.factories.put("interstitial", BdInterstitialAdapter::new);
        bd.factories.put("full_video", BdFullVideoAdapter::new);
        bd.factories.put("reward_video", BdRewardVideoAdapter::new);
        bd.factories.put("native", BdNativeListAdapter::new);
        bd.factories.put("native1", BdNativeAdapter::new);
        VENDORS.put(bd.name, bd);
    }

    /**
     * The vendor of that name, or null for an unknown one.
     */
    public static VendorEntry get(String vendor) {
        return vendor == null ? null : VENDORS.get(vendor);
    }

    /**
     * One vendor: its adapters by type key; it counts as initialised once the policy gives it a
     * unionAppId.
     */
    public static class VendorEntry {
        final String name;
        final Map<String, Factory> factories = new HashMap<>();

        VendorEntry(String name) {
            this.name = name;
        }

        public boolean initSuccess() {
            return !TextUtils.isEmpty(AdSdkManager.getInstance().getPolicyManager().getUnionAppId(name));
        }

        /**
         * A new adapter for that type key, or null when the vendor has none.
         */
        public AdapterBase createAdapter(String typeKey) {
            Factory factory = factories.get(typeKey);
            return factory == null ? null : factory.create();
        }
    }
}
