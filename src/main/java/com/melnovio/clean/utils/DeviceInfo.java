/*
 * Reads device facts: screen size in pixels from the default display's metrics and two identifiers
 * from TelephonyManager and Settings.Secure.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfo {
	public static int screenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills the given DisplayMetrics in place; widthPixels and heightPixels follow
		// the display's current rotation.
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;

	}

	public static int screenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static String deviceId(Context context) {
		final TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission; without it the platform refuses the call.
		return phoneManager.getDeviceId();
	}

	public static String androidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
