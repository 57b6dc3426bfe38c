/*
 * Uses reflection to read field c, declared two superclasses above the view's class, then passes
 * every field declared by that value's class to ClickAdFieldParser.parseFields. A null view or any
 * failure returns null without logging.
 */
package com.qb.adsdk;

import com.qb.adsdk.bean.ClickAdData;

import java.lang.reflect.Field;

public class FieldClickAdParser {

    public static ClickAdData.ClickAdItem extractAdItem(Object view) {
        Object cValue = null;
        ClickAdData.ClickAdItem clickItem = null;
        if (view != null) {
            try {
                Class<?> superClazz = view.getClass().getSuperclass().getSuperclass();
                Field cField = superClazz.getDeclaredField("c");
                cField.setAccessible(true);
                cValue = cField.get(view);
                Field[] fields = cValue.getClass().getDeclaredFields();
                clickItem = ClickAdFieldParser.parseFields(fields, cValue);
            } catch (Exception ignored) {

            }
        }
        return clickItem;
    }
}
