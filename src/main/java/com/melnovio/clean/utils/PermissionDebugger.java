package com.melnovio.clean.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PermissionDebugger {
	public static void logPermissions(final Context context){
		
		Log.d("debug", "getPermissions");
		 // Runs the package lookup off the calling thread and logs this app's permissions (it
		 // used to name "com.moncat.clean", another package).
		 new Thread(new Runnable() {			
			@Override
			public void run() {
				PackageManager pm = context.getPackageManager();
				try {
					PackageInfo packinfo = pm.getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
					Log.d("debug", "appName: " + packinfo.applicationInfo.loadLabel(pm).toString());
					String[] permissions = packinfo.requestedPermissions;
					// requestedPermissions is null when the package requests none.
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
