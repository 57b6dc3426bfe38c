/*
 * Pulls click details from a native express ad view. It serializes the view's bound data to JSON
 * with Gson, walks the nested objects "a" then "a", and parses that object's ad_info string into a
 * ClickAdItem with AdItemParser.
 */
package com.qb.adsdk;

import android.text.TextUtils;

import com.google.gson.Gson;

import com.qb.adsdk.bean.ClickAdData;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.json.JSONObject;

public class NativeExpressClickParser {

    public static ClickAdData.ClickAdItem parseClickAdItem(Object object) {
        ClickAdData.ClickAdItem clickAdItem = null;

        // Returns null in several cases: null input, an object that is not a NativeExpressADView,
        // an empty ad_info, or any exception. A missing nested object throws when it is
        // dereferenced, and the catch below swallows that exception.
        if (null == object) {
            return clickAdItem;
        }

        if (object instanceof NativeExpressADView) {
            try {
                NativeExpressADView nativeView = (NativeExpressADView) object;
                String text = new Gson().toJson(nativeView.getBoundData());
                JSONObject jsonObject = new JSONObject(text);
                JSONObject pObj = jsonObject.optJSONObject("a");
                JSONObject cObj = pObj.optJSONObject("a");
                String adInfo = cObj.optString("ad_info");
                if (!TextUtils.isEmpty(adInfo)) {
                    JSONObject obj = new JSONObject(adInfo);
                    clickAdItem = AdItemParser.parseClickAdItem(obj);
                }
            } catch (Exception e) {

            }

        }

        return clickAdItem;
    }
}
