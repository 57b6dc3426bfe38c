/*
 * Reads and writes SharedPreferences values, choosing the typed getter or setter from the runtime
 * type of the value or default. getString and putString use the qb_ad_sdk file; put, get and
 * getObject take a file name, with their arguments in differing orders. Every write goes through
 * apply, so it is queued to disk and not waited on.
 */
package com.qb.adsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access; the value's type picks the getter and setter. Without a file name the
 * SDK's own file is used.
 */
public class SpUtils {
    private static final String FILE_NAME = "qb_ad_sdk";

    private static SharedPreferences sp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context, FILE_NAME).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context, FILE_NAME).edit().putString(key, value).apply();
    }

    /**
     * Integer, Long, Boolean and Float get their own setter; any other value, such as a Double or
     * a list, is stored as its toString text, and null goes to putString as null, which removes
     * the key.
     */
    public static void put(String fileName, Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context, fileName).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String fileName, String key, T defValue) {
        SharedPreferences sp = sp(context, fileName);
        Object value;
        if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else {
            // Any other default lands here: a String or null works, but a default of another type,
            // such as a Double, makes the String cast throw ClassCastException.
            value = sp.getString(key, (String) defValue);
        }
        // The cast is unchecked, so T follows the default's type: get(ctx, file, key, 0) gives an
        // Integer, and a key stored under another type throws from the typed getter.
        return (T) value;
    }

    /**
     * The stored value whatever its type, or defValue when the key is absent.
     */
    public static Object getObject(String fileName, Context context, String key, Object defValue) {
        // getAll returns every stored entry, so this reads a key without knowing its type; a
        // missing key gives defValue.
        Object value = sp(context, fileName).getAll().get(key);
        return value == null ? defValue : value;
    }
}
