/*
 * Uses reflection to reach ad information behind a click view. It follows private fields named a,
 * a, a and d. If the last value is a NativeExpressADView, its bound data is serialized with Gson
 * and walked through two nested a objects to the ad_info string, which
 * AdItemParser.parseClickAdItem turns into the result. A null input returns null. Any failure on
 * the way, such as a missing field or a null link, is printed and also returns null.
 */
package com.qb.adsdk;

import com.google.gson.Gson;

import com.qb.adsdk.bean.ClickAdData;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class ClickAdItemParser {

    public static ClickAdData.ClickAdItem extractAdItem(Object clickView) {
        ClickAdData.ClickAdItem clickItem = null;
        if (clickView != null) {
            try {
                Field aField = clickView.getClass().getDeclaredField("a");
                aField.setAccessible(true);
                Object aDeclaredView = aField.get(clickView);

                Field aField1 = aDeclaredView.getClass().getDeclaredField("a");
                aField1.setAccessible(true);
                Object aDeclaredView1 = aField1.get(aDeclaredView);

                Field aField2 = aDeclaredView1.getClass().getDeclaredField("a");
                aField2.setAccessible(true);
                Object aDeclaredView2 = aField2.get(aDeclaredView1);

                Field dField = aDeclaredView2.getClass().getDeclaredField("d");
                dField.setAccessible(true);
                Object dDeclare = dField.get(aDeclaredView2);

                if (dDeclare instanceof NativeExpressADView) {
                    NativeExpressADView expressAD = (NativeExpressADView) dDeclare;
                    Object boundData = expressAD.getBoundData();
                    Gson gson = new Gson();
                    String s = gson.toJson(boundData);
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject expObj = jsonObject.optJSONObject("a");
                    expObj = expObj.optJSONObject("a");
                    // ad_info holds JSON as a string inside the serialized object, so it is parsed
                    // a second time.
                    String adInfo = expObj.optString("ad_info");
                    JSONObject adObj = new JSONObject(adInfo);
                    clickItem = AdItemParser.parseClickAdItem(adObj);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return clickItem;
    }
}
