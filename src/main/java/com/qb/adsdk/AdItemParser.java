package com.qb.adsdk;

import com.qb.adsdk.bean.ClickAdData;

import org.json.JSONObject;

public class AdItemParser {

    /**
     * Reads a click item from a vendor's ad info object; null for null input.
     */
    public static ClickAdData.ClickAdItem parseClickAdItem(JSONObject adInfo) {
        if (adInfo == null) {
            return null;
        }
        ClickAdData.ClickAdItem item = new ClickAdData.ClickAdItem();
        item.title = adInfo.optString("title");
        item.desc = adInfo.optString("desc");
        item.packageName = adInfo.optString("pkg_name");
        item.appName = adInfo.optString("app_name");
        item.clickUrl = adInfo.optString("click_url");
        return item;
    }
}
