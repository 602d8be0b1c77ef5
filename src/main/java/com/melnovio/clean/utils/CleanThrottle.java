/*
 * Throttles five kinds of cleaning per package string by storing the time of the last run in the
 * default shared preferences. Each record method writes System.currentTimeMillis() under a key
 * built from a resource string, an underscore and the package string, and the matching due check
 * reads that same key. A check passes once three minutes have gone by since the last record.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dravotor.xianxia.R;

public class CleanThrottle {

	
	/**
	 * The key uses the current resource text, so if clean_cache is translated, each locale reads
	 * and writes its own key.
	 */
	public static void recordCacheClean(Context context,String packages){
		SharedPrefs.putLong2(context, (context.getString(R.string.clean_cache)+"_"+packages), System.currentTimeMillis());
	}
	public static boolean isCacheCleanDue(Context context,String packages){
		// A key never written reads as 0, so the first check always passes. The limit is 3*1000*60
		// = 180000 ms; for example, recorded at 1000000 and checked at 1170000 gives 170000, which
		// is not yet due.
		return (System.currentTimeMillis()-SharedPrefs.getLong2(context, (context.getString(R.string.clean_cache)+"_"+packages)))>=(3*1000*60l);
	}
	
	public static void recordApkClean(Context context,String packages){
		SharedPrefs.putLong2(context, (context.getString(R.string.clean_apk)+"_"+packages), System.currentTimeMillis());
	}
	public static boolean isApkCleanDue(Context context,String packages){
		return (System.currentTimeMillis()-SharedPrefs.getLong2(context, (context.getString(R.string.clean_apk)+"_"+packages)))>=(3*1000*60l);
	}
	
	public static void recordJunkClean(Context context,String packages){
		SharedPrefs.putLong2(context, (context.getString(R.string.clean_junk)+"_"+packages), System.currentTimeMillis());
	}
	public static boolean isJunkCleanDue(Context context,String packages){
		return (System.currentTimeMillis()-SharedPrefs.getLong2(context, (context.getString(R.string.clean_junk)+"_"+packages)))>=(3*1000*60l);
	}
	
	public static void recordAdClean(Context context,String packages){
		SharedPrefs.putLong2(context, (context.getString(R.string.clean_ad)+"_"+packages), System.currentTimeMillis());
	}
	public static boolean isAdCleanDue(Context context,String packages){
		return (System.currentTimeMillis()-SharedPrefs.getLong2(context, (context.getString(R.string.clean_ad)+"_"+packages)))>=(3*1000*60l);
	}
	
	public static void recordProcessClean(Context context,String packages){
		SharedPrefs.putLong2(context, (context.getString(R.string.clean_process)+"_"+packages), System.currentTimeMillis());
	}
	public static boolean isProcessCleanDue(Context context,String packages){
		return (System.currentTimeMillis()-SharedPrefs.getLong2(context, (context.getString(R.string.clean_process)+"_"+packages)))>=(3*1000*60l);
	}
	
	public static String blankKey(Context context, String packages){
		if(TextUtils.isEmpty(packages)) {}
		return null;
	}

}
