package com.sollania.msdk.api.base.common;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Looks up styleables of the host app's R by name at run time, so the msdk views work without
 * compiling against the app's R.
 */
public class ResourceHelper {

    private static Object getStyleableField(Context context, String name) {
        try {
            Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = styleable.getField(name);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the attribute array of the styleable, or null if the app has none of that name
     */
    public static int[] getStyleableArray(Context context, String name) {
        Object value = getStyleableField(context, name);
        return value instanceof int[] ? (int[]) value : null;
    }

    /**
     * @return the index of the styleable attribute (e.g. "MStarViewStyle_mCount"), or -1 if absent
     */
    public static int getStyleableIndex(Context context, String name) {
        Object value = getStyleableField(context, name);
        return value instanceof Integer ? (Integer) value : -1;
    }
}
