/*
 * Logs, on a background thread, the label and every requested permission of one hard-coded package
 * under the "debug" tag. The method returns at once. A missing package only prints a stack trace.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PermissionDebugger {
	public static void logPermissions(final Context context){
		
		Log.d("debug", "getPermissions");
		 // The package lookup runs on a new thread, so the calling thread is not blocked. Its log
		 // lines may appear after the method has returned.
		 new Thread(new Runnable() {			
			@Override
			public void run() {
				PackageManager pm = context.getPackageManager();
				try {
					PackageInfo packinfo = pm.getPackageInfo("com.moncat.clean", android.content.pm.PackageManager.GET_PERMISSIONS);
					Log.d("debug", "appName: " + packinfo.applicationInfo.loadLabel(pm).toString());
					String[] permissions = packinfo.requestedPermissions;
					// requestedPermissions is null when the package declares no permissions, so in
					// that case only the label is logged.
					if (permissions != null) {
						for (int i = 0; i < permissions.length; i++) {
							Log.d("debug", "permission: "  + permissions[i]);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}				 
		 }).start();
	}
}
