/*
 * Looks up an installed package through PackageManager and returns its icon, and in loadAppInfo
 * also its display label. A package that is not found is logged and yields an empty AppLockAppInfo
 * or a null icon rather than an exception.
 */
package com.evlavio.applock.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.evlavio.applock.mode.AppLockAppInfo;

public class AppInfoLoader {

	public static AppLockAppInfo loadAppInfo(final Context context, String component) {
		AppLockAppInfo appInfo = new AppLockAppInfo();
		try {
			PackageManager pm = context.getPackageManager();
			// The flag 0 requests no extra metadata; an unknown package throws
			// NameNotFoundException, which is caught below.
			ApplicationInfo applicationInfo = pm.getApplicationInfo(component, 0);
			appInfo.icon = applicationInfo.loadIcon(pm);
			// The packageName field receives the app's user-visible label, not the package id that
			// was passed in.
			appInfo.packageName = applicationInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	public static Drawable loadAppIcon(final Context context, String component) {
		new AppLockAppInfo();

		Drawable icon = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(component, 0);
			icon = applicationInfo.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return icon;

	}

}
