package com.qb.adsdk;

import java.util.List;

/**
 * One vendor unit of a placement, as AdController builds it from the policy (or, for the global
 * cache, as AdPolicyManager.getSortedUnits lists it: vendorUnitId, vendorType, floorPrice).
 */
public class AdSource {
    public String placementId;
    public String strategyId;
    public int strategySort;
    public String adType;
    public String ext;
    public String vendor;
    public String unitId;
    public int reqInterval;
    public int maxImpression;
    /** 0 for a plain unit, else the variant (mix: the AdType family plus variant). */
    public int unitType;
    public int adFloorPrice;
    public int groupSort;
    public int parallelSort;
    public String requestId;
    public int index;

    public int vendorType;
    public String vendorUnitId;
    public int floorPrice;

    @Override
    public String toString() {
        return "AdSource{" + placementId + " " + adType + " " + vendor + ":" + (unitId != null ? unitId : vendorUnitId)
                + " type=" + unitType + " price=" + adFloorPrice + "}";
    }

    /**
     * Units loaded at the same time.
     */
    public static class VendorGroup {
        public List<AdSource> sources;

        @Override
        public String toString() {
            return "VendorGroup" + sources;
        }
    }
}
