/*
 * Gives the ad server's base URL through one shared instance; the address is fixed in code.
 */
package com.qb.adsdk;

/**
 * Where the ad server is.
 */
public class ConfigProvider {
    private static final ConfigProvider INSTANCE = new ConfigProvider();

    public static ConfigProvider getInstance() {
        return INSTANCE;
    }

    public String getBaseUrl() {
        return "https://sdk-api.adsdk.example";
    }
}
