/*
 * Reads the private field d of any object by reflection and passes all declared fields of that
 * value to ClickAdFieldParser to build a ClickAdItem. Null input, a missing field, a null value or
 * any exception while parsing yields null.
 */
package com.qb.adsdk;

import com.qb.adsdk.bean.ClickAdData;

import java.lang.reflect.Field;

public class ReflectClickAdParser {
    public static ClickAdData.ClickAdItem extractClickAdItem(Object object) {
        ClickAdData.ClickAdItem clickAdItem = null;
        if (null == object) {
            return clickAdItem;
        }
        try {
            Field field = object.getClass().getDeclaredField("d");
            field.setAccessible(true);
            Object element = field.get(object);

            Field[] fields = element.getClass().getDeclaredFields();
            clickAdItem = ClickAdFieldParser.parseFields(fields, element);
        } catch (Exception e) {

        }
        return clickAdItem;
    }
}
