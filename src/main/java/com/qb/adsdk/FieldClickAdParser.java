package com.qb.adsdk;

import com.qb.adsdk.bean.ClickAdData;

import java.lang.reflect.Field;

public class FieldClickAdParser {

    /**
     * Reads field "c", declared two superclasses above the view's class, and hands all fields of
     * that object to ClickAdFieldParser. Returns null on null input or on any reflection failure.
     */
    public static ClickAdData.ClickAdItem extractAdItem(Object dVideoView) {
        Object wVideoView = null;
        ClickAdData.ClickAdItem clickItem = null;
        if (dVideoView != null) {
            try {
                Class<?> superClazz = dVideoView.getClass().getSuperclass().getSuperclass();
                Field cObject = superClazz.getDeclaredField("c");
                cObject.setAccessible(true);
                wVideoView = cObject.get(dVideoView);
                Field[] fields = wVideoView.getClass().getDeclaredFields();
                clickItem = ClickAdFieldParser.parseFields(fields, wVideoView);
            } catch (Exception ignored) {

            }
        }
        return clickItem;
    }
}
