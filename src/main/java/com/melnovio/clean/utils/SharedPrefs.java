/*
 * Wraps the app's default SharedPreferences in static getters and setters for int, boolean,
 * string, float, long and string-list values. Each call looks up the default preferences for the
 * context, and each write uses commit(), which writes synchronously, so an immediate read sees the
 * new value. The plain getters use fixed defaults (0, false, empty string, 0f and 0), while the
 * OrDefault variants take the caller's default. String lists are stored as sets, so their order
 * and duplicates are lost.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SharedPrefs {

    public SharedPrefs() {
    }

    public static void clearAll(Context context) {
        // Removes every key in the default preferences, including the clean throttle timestamps
        // and the commented flag that other helpers read.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    public static int getInt2(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static int getIntOrDefault(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void putInt2(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean2(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static String getString2(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static String getStringOrDefault(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void putString2(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static float getFloat2(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, 0f);
    }

    public static float getFloatOrDefault(Context context, String key, float defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defValue);
    }

    public static void putFloat2(Context context, String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).commit();
    }

    /**
     * A missing key reads as 0, and the clean throttle depends on this to treat a clean that never
     * ran as due.
     */
    public static long getLong2(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }

    public static long getLongOrDefault(Context context, String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
    }

    public static void putLong2(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    /**
     * Always returns a new, modifiable list, which is empty when the key is absent. The order
     * follows the stored set's iteration, not the order in which items were put.
     */
    public static ArrayList<String> getStringList(Context context, String key) {
        Set<String> set = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, null);
        ArrayList<String> list;
        if (set != null) {
            list = new ArrayList<>();
            for (String s : set) {
                list.add(s);
            }
        } else {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * A null list writes nothing and leaves any old value in place. Duplicates collapse, so [a, a,
     * b] is stored as {a, b}. Because a new set is built, the caller can change its list later
     * without affecting the stored value.
     */
    public static void putStringList(Context context, String key, ArrayList<String> list) {
        if (list != null) {
            Set<String> set = new HashSet<>();
            for (String str : list) {
                set.add(str);
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(key, set).commit();
        }
    }

}
