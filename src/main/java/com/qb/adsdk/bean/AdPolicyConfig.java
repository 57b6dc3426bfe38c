/*
 * Holds the ad policy as parsed from JSON: top-level flags, SDK, report and data-report settings,
 * vendor settings and the placements. A placement's UnitConfig lists VendorUnit groups and each
 * group lists VendorUnitConfig units, giving a placement, group, unit tree. Gson fills fields by
 * reflection, so private fields without setters, such as dataReport, still get their JSON values.
 */
package com.qb.adsdk.bean;

import java.util.List;
import java.util.Map;

/**
 * The ad policy the server sends (gzip, base64) and the SDK caches; read by gson, so each field is
 * named as its JSON key.
 */
public class AdPolicyConfig {
    private String latestVersion;
    /**
     * A missing JSON key leaves a primitive at its default, false here and 0 for the int fields.
     */
    private boolean enable;
    private boolean closeBaohuo;
    /**
     * Nested objects stay null when their key is absent, so readers of sdkCfg, adCfg, actCfg and
     * dataReport must check for null.
     */
    private SdkCfg sdkCfg;
    private AdCfg adCfg;
    private ActCfg actCfg;
    private DataReport dataReport;
    /** Vendor key (tt, gdt, bd) to its settings. */
    private Map<String, VendorConfig> vendors;
    /** Placement id to its units. */
    private Map<String, UnitConfig> ads;

    public String getLatestVersion() {
        return latestVersion;
    }

    /**
     * Only top-level fields have setters; the nested classes are set by gson, or through public
     * fields in SdkCfg and ActCfg.
     */
    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isCloseBaohuo() {
        return closeBaohuo;
    }

    public void setCloseBaohuo(boolean closeBaohuo) {
        this.closeBaohuo = closeBaohuo;
    }

    public SdkCfg getSdkCfg() {
        return sdkCfg;
    }

    public void setSdkCfg(SdkCfg sdkCfg) {
        this.sdkCfg = sdkCfg;
    }

    public AdCfg getAdCfg() {
        return adCfg;
    }

    public void setAdCfg(AdCfg adCfg) {
        this.adCfg = adCfg;
    }

    public ActCfg getActCfg() {
        return actCfg;
    }

    public void setActCfg(ActCfg actCfg) {
        this.actCfg = actCfg;
    }

    /**
     * dataReport has no setter; gson writes the field directly.
     */
    public DataReport getDataReport() {
        return dataReport;
    }

    /**
     * Returns the parsed map itself, so a caller's changes alter this config.
     */
    public Map<String, VendorConfig> getVendors() {
        return vendors;
    }

    public void setVendors(Map<String, VendorConfig> vendors) {
        this.vendors = vendors;
    }

    /**
     * Returns the parsed map itself; a placement id absent from it gives null from get.
     */
    public Map<String, UnitConfig> getAds() {
        return ads;
    }

    public void setAds(Map<String, UnitConfig> ads) {
        this.ads = ads;
    }

    public static class SdkCfg {
        /** Seconds between two policy loads; 0 or less means no limit. */
        public int internal;
        public int cachePolicy;
    }

    /**
     * With no fields, an adCfg object in JSON parses to an empty instance and its contents are
     * ignored.
     */
    public static class AdCfg {
    }

    /** Report SDK settings, handed to ReportApi.configure. */
    public static class ActCfg {
        public boolean open;
        public int internal;
        public int batch;
        /**
         * The underscore stays because gson matches field names to JSON keys exactly by default.
         */
        public String[] realtime_event;
    }

    /** Statistics reporting: mode 0 is off, type 0 with mode 2 is real time. */
    public static class DataReport {
        /**
         * Read with type as the class comment says: mode 0 turns reporting off, and type 1 with
         * mode 2 is reported but not in real time.
         */
        private int mode;
        private int type;

        public int getMode() {
            return mode;
        }

        public int getType() {
            return type;
        }
    }

    public static class VendorConfig {
        private String unionAppId;

        public String getUnionAppId() {
            return unionAppId;
        }
    }

    /** One placement: its ad type and its vendor groups in load order. */
    public static class UnitConfig {
        private String type;
        private boolean enable;
        private String strategyId;
        private int strategySort;
        private String ext;
        private boolean globalCache;
        private long unitTimeout;
        private long adTimeout;
        private List<VendorUnit> vendors;

        public String getType() {
            return type;
        }

        public boolean isEnable() {
            return enable;
        }

        public String getStrategyId() {
            return strategyId;
        }

        public int getStrategySort() {
            return strategySort;
        }

        public String getExt() {
            return ext;
        }

        public boolean isGlobalCache() {
            return globalCache;
        }

        public long getUnitTimeout() {
            return unitTimeout;
        }

        public long getAdTimeout() {
            return adTimeout;
        }

        /**
         * The groups as they appear in JSON; each also has a sort value, so the order used is up
         * to the reader.
         */
        public List<VendorUnit> getVendors() {
            return vendors;
        }
    }

    /** One group of units loaded in parallel. */
    public static class VendorUnit {
        private int sort;
        private List<VendorUnitConfig> units;

        public int getSort() {
            return sort;
        }

        public List<VendorUnitConfig> getUnits() {
            // The units of one group; a group without a units key gives null here.
            return units;
        }
    }

    public static class VendorUnitConfig {
        private String vendor;
        private String unitId;
        /** 0 for a plain unit; in a mix placement the AdType family code (10, 20, 30, 40). */
        private int type;
        private int reqInterval;
        private int maxImpression;
        private int adFloorPrice;
        private int parallelSort;
        private String ext;

        public String getVendor() {
            return vendor;
        }

        public String getUnitId() {
            return unitId;
        }

        public int getType() {
            return type;
        }

        public int getReqInterval() {
            return reqInterval;
        }

        public int getMaxImpression() {
            return maxImpression;
        }

        public int getAdFloorPrice() {
            return adFloorPrice;
        }

        public int getParallelSort() {
            return parallelSort;
        }

        public String getExt() {
            return ext;
        }
    }
}
