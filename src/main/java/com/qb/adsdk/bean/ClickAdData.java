package com.qb.adsdk.bean;

/**
 * What is known of a clicked ad.
 */
public class ClickAdData {

    /**
     * One clicked ad, read from the vendor's ad info.
     */
    public static class ClickAdItem {
        public String title;
        public String desc;
        public String packageName;
        public String appName;
        public String clickUrl;
    }
}
