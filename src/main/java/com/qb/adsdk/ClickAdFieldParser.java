package com.qb.adsdk;

import com.qb.adsdk.bean.ClickAdData;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class ClickAdFieldParser {

    /**
     * Returns the click item read from the first of the fields whose value in target is an ad info
     * JSONObject; null when none is.
     */
    public static ClickAdData.ClickAdItem parseFields(Field[] fields, Object target) throws IllegalAccessException {
        for (Field field : fields) {
            field.setAccessible(true);
            Object value = field.get(target);
            if (value instanceof JSONObject) {
                return AdItemParser.parseClickAdItem((JSONObject) value);
            }
        }
        return null;
    }
}
