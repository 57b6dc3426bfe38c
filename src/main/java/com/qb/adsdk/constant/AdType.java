package com.qb.adsdk.constant;

/**
 * Ad type families of a mix placement's units: the unit type is the family plus a variant, e.g. 42
 * is a splash (40) of variant 2.
 */
public class AdType {
    public static final int INTERSTITIAL = 10;
    public static final int NATIVE = 20;
    public static final int FULL_VIDEO = 30;
    public static final int SPLASH = 40;

    /**
     * The family of a unit type: 32 gives 30.
     */
    public static int mixType(int type) {
        return type - type % 10;
    }

    /**
     * The ad type string of a family, or null for an unknown one.
     */
    public static String typeToAdType(int type) {
        switch (mixType(type)) {
            case INTERSTITIAL:
                return "interstitial";
            case NATIVE:
                return "native";
            case FULL_VIDEO:
                return "full_video";
            case SPLASH:
                return "splash";
            default:
                return null;
        }
    }

    /**
     * The mix unit type of a unit filed under adType: a family type stays as it is, a plain variant
     * gets its family added ("splash", 2 gives 42).
     */
    public static int adTypeToType(String adType, int type) {
        if (type >= INTERSTITIAL) {
            return type;
        }
        if ("interstitial".equals(adType)) {
            return INTERSTITIAL + type;
        } else if ("native".equals(adType)) {
            return NATIVE + type;
        } else if ("full_video".equals(adType)) {
            return FULL_VIDEO + type;
        } else if ("splash".equals(adType)) {
            return SPLASH + type;
        }
        return type;
    }
}
