/*
 * Thin static wrapper over the context's default SharedPreferences, with a get and a put for each
 * value type. Every put writes synchronously with commit. Some puts also copy the value into
 * static fields of AppLockService: LOCK_KEY strings, APP_LOCK_LEFT_TIME longs,
 * APP_LOCK_LEFT_TIME_IS_OPEN booleans and every per-app int from putLockedAppInt. clearPreferences
 * removes every key but leaves those fields untouched.
 */
package com.evlavio.applock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evlavio.applock.service.AppLockService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PrefsHelper {

	public static void clearPreferences(final Context context) {
		// commit writes synchronously on the calling thread, and its success result is ignored
		// here.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
	}
	
    public static int getInt(final Context context, String key) {
    	// A missing key reads as 0, the same as a stored 0.
    	return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }
    
    public static int getInt(final Context context, String key, int defaultValue) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }
    
    public static void putInt(final Context context, String key, int value) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }
    
    public static boolean getBoolean(final Context context, String key) {
    	// A missing key reads as false.
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
    
    public static boolean getBoolean(final Context context, String key, boolean defaultValue) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
    
    public static void putBoolean(final Context context ,String key, boolean value) {
    	// Keeps the service's in-memory flag in step with the stored one.
    	if(AppLockPrefKeys.APP_LOCK_LEFT_TIME_IS_OPEN.equals(key)) {
    		AppLockService.leftTimeEnabled = value;
    	}
    	
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
    
    /**
     * Reads the int stored for a locked app's package.
     * @param context
     * @param packgeName
     * @param defaultViewId value returned when nothing is stored
     */
    public static int getLockedAppInt(final Context context, final String packgeName, final int defaultViewId) {
    	// Key example: package "com.example.app" is stored under "locked_appname_com.example.app";
    	// defaultViewId is returned when that key is absent.
    	int viewId = PreferenceManager.getDefaultSharedPreferences(context).getInt(AppLockPrefKeys.LOCKED_APPNAME + "_" + packgeName, defaultViewId);
    	return viewId;
    }
    
    public static void putLockedAppInt(final Context context, final String packgeName, final int viewId) {
    	// Updates the service's in-memory map before persisting, so the service sees the value
    	// even while the commit is still running.
    	AppLockService.lockedPackages.put(packgeName, viewId);
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AppLockPrefKeys.LOCKED_APPNAME + "_" + packgeName, viewId).commit();
    }
    
    public static String getString(final Context context, String key) {
    	// A missing key reads as "", not null.
    	return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
    
    public static String getString(final Context context, String key, String defaultValue) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
    
    public static void putString(final Context context ,String key, String value) {
    	// Only LOCK_KEY is copied into the service.
    	if(AppLockPrefKeys.LOCK_KEY.equals(key)) {
    		AppLockService.lockKey = value;
    	}
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
    
    public static float getFloat(final Context context, String key) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, 0f);
    }
    
    public static float getFloat(final Context context, String key, float defaultValue) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defaultValue);
    }
    
    public static void putFloat(final Context context ,String key, float value) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).commit();
    }
    
    public static long getLong(final Context context, String key) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }
    
    public static long getLong(final Context context, String key, long defaultValues) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValues);
    }
    
    public static void putLong(final Context context ,String key, long value) {
    	// The test checks whether the key is a substring of the APP_LOCK_LEFT_TIME string, so that
    	// exact key matches and the value goes to AppLockService.leftTimeMillis.
    	if(AppLockPrefKeys.APP_LOCK_LEFT_TIME.contains(key)) {
    		AppLockService.leftTimeMillis = value;
    	}
    	
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }
    
    public static ArrayList<String> getStringList(final Context context, String key) {
    	// A null default tells an absent key apart from a stored set.
    	Set<String> set = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, null);
    	ArrayList<String> list = null;
    	if(set != null) {
    		list = new ArrayList<String>();
    		// The list follows the set's iteration order, not the order of the list that was
    		// saved.
    		Iterator<String> iterator = set.iterator();
    		while (iterator.hasNext()) {
    			String string = (String) iterator.next();
    			list.add(string);
    		}
    	} else  {
    		// An absent key gives an empty list, so callers never receive null.
    		list = new ArrayList<String>();
    	}
    	return list;
    }
    
    public static void putStringList(final Context context ,String key, ArrayList<String> list) {
    	// A null list writes nothing and keeps any earlier stored value.
    	if(list != null) {
    		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    		// Copying into a set drops duplicates and order: ["a", "b", "a"] is stored as {a, b}.
    		Set<String> set = new HashSet<String>();
    		for (String s : list) {
    			set.add(s);
    		}
    		sharedPreferences.edit().putStringSet(key, set).commit();
    	}
    }
}
