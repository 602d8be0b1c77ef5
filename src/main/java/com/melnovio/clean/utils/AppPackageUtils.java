/*
 * Wraps PackageManager and ActivityManager calls for this app: opening store links, launching,
 * installing and uninstalling packages, reading version, label and icon data, and clearing memory
 * by ending other apps' processes. The two memory-clearing methods walk the running processes
 * first and then the running services. A package is a target only if it is a user app or its
 * white-list entry allows it, and only if CleanThrottle.isProcessCleanDue returns true for it.
 * Each target's PSS is summed into an approximate byte count. The other helpers are independent
 * one-shot lookups or intent launches that print and swallow most failures.
 */
package com.melnovio.clean.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.model.AppInfo2;
import com.melnovio.clean.model.WhiteProcess;
import com.evlavio.widget.device.MenuItem;
import com.dravotor.xianxia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppPackageUtils {

	private static final String PLAY_HOST = "play.google.com";
	private static final String MARKET_HOST = "market.android.com";
	private static final String MARKET_SCHEME = "market";
	/**
	 * Matched against each resolved activity's package so that a store link opens in the Play
	 * Store app rather than in a browser or another store.
	 */
	public static final String PLAY_STORE_PACKAGE = "com.android.vending";

	/**
	 * Opens a store link in the Play Store app when the URL is a store URL and that app resolves
	 * it; otherwise it falls back to a plain ACTION_VIEW chooser. The fallback also runs if the
	 * lookup throws before any start succeeds, so the link is still opened by some handler.
	 */
	public static void openMarketLink(Context context,String url) {
		boolean hasGp = false;
		if(isMarketUrl(url)){
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			try {
				// MATCH_DEFAULT_ONLY limits the results to activities that accept the implicit
				// intent, the same set startActivity would choose from.
				List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resInfo : resInfos) {
					// Every matching Play Store activity is started with an explicit class name.
					// hasGp then suppresses the generic fallback below.
					if (resInfo.activityInfo.packageName.equals(PLAY_STORE_PACKAGE)) {
						intent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
						context.startActivity(intent);
						hasGp = true;
					}
				}

			} catch ( Exception e) {
				e.printStackTrace();
			}
		}
		// This intent has none of the flags above, so it behaves as an ordinary view request. Any
		// start failure is only printed.
		if(!hasGp) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isMarketUrl(String url){
		boolean isMarketLink = false;
		if(url != null) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			if (PLAY_HOST.equals(host) || MARKET_HOST.equals(host)) {
				isMarketLink = true;
			} else if (MARKET_SCHEME.equals(scheme)) {
				isMarketLink = true;
			}
		}
		return isMarketLink;
	}

	//检查包是否已经安装
	public static boolean isPackageInstalled(Context context,String packageName){
		// getPackageInfo throws NameNotFoundException for an absent package, which leaves
		// packageInfo null and so yields false.
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo != null;
	}

    /**获取版本号*/
    public static String getVersionName(Context context){
        // Returns "" if the lookup fails. It can also return null when the manifest sets no
        // versionName.
        String versionName = "";
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionName
        	PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return versionName;
    }
    /**获取版本号*/
    public static int getVersionCode(Context context){
        // Stays 0 if the lookup fails, so callers cannot tell a failure from a real code of 0.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;//获取软件版本号，对应AndroidManifest.xml下android:versionCode
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return versionCode;
    }
    
	/**
	 * Does nothing when the package has no launcher activity, because getLaunchIntentForPackage
	 * returns null in that case.
	 */
	public static void launchApp(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

		if (launchIntent != null) {
			try {
				// NEW_TASK is needed when the context is not an Activity, such as a service or the
				// application context.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launchIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * May return null for a package that has no launch entry point. Callers must check for that.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        return pm.getLaunchIntentForPackage(packageName);
    }
    
    /**
     * Tries the legacy explicit settings component first, passing the package under both extra
     * keys. If starting it throws, it uses the public ACTION_APPLICATION_DETAILS_SETTINGS screen
     * with a "package:" URI. A failure of that second attempt is ignored.
     */
    public static void openAppSettings(Context context, String packageName){
    	try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
			intent.putExtra("pkg", packageName);
			context.startActivity(intent);
		} catch (Exception e) {
			try {
				context.startActivity(new Intent(
		                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
		                Uri.fromParts("package", packageName, null)));
			} catch (Exception t) {
			}
		}
    }
    
    /**
     * 卸载app
     * @param context
     * @param packageName
     */
    public static void uninstallApp(Context context, String packageName){
    	// The "package:" URI names the target for ACTION_DELETE. Unlike the other launch helpers,
    	// this method does not catch failures from startActivity, so they reach the caller.
    	Uri uri = Uri.parse("package:"+ packageName);
    	Intent intent = new Intent(Intent.ACTION_DELETE,uri);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(intent);
    }
    
	public static void installApk(Context context, String file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		File f = new File(file);
		// Only an existing absolute path is opened, as a file URI with the APK MIME type.
		// Otherwise the method silently does nothing.
		if (f.exists() && f.isAbsolute()) {
			intent.setDataAndType(Uri.fromFile(f),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
	/**
	 * Kill all running processes except white process list
	 * 
	 * @param context
	 * @return bytes to release
	 */
	public static long killBackgroundApps(Context context) {
		// Returns the estimated bytes freed, which is the sum of PSS times 1000 for each killed
		// process and service. It returns 0 when nothing qualifies.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = context.getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		// At most 100 running services are examined.
		List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(100);

		// whiteProcessNameList is kept index-aligned with whiteProcessList, so indexOf on the
		// names gives the matching WhiteProcess entry.
		ArrayList<WhiteProcess> whiteProcessList = WhiteListManager.getInstance().getWhiteProcesses(context);
		ArrayList<String> whiteProcessNameList = new ArrayList<String>();
		for (WhiteProcess whiteProcess : whiteProcessList) {
			whiteProcessNameList.add(whiteProcess.packageName);
		}
		ArrayList<Integer> killedPids = new ArrayList<Integer>();
		ArrayList<String> killedPackaegNames = new ArrayList<String>();
		long released = 0;

		for (int i = 0; i < appProcesses.size(); i++) {
			ActivityManager.RunningAppProcessInfo pi = appProcesses.get(i);
			// Processes without a package list are skipped. Only the first package in the list
			// decides the treatment of a shared process.
			if (pi.pkgList == null || pi.pkgList.length == 0) {
				continue;
			}
			String packageName = pi.pkgList[0];
			if (packageName.equals(context.getPackageName())) {
				// Skip self
				continue;
			}

			// Decide from the white list whether to skip this package
			boolean systemApp = true;
			// If getApplicationInfo throws, applicationInfo stays null and the process is skipped
			// below. An unknown package is therefore never killed.
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = packageManager.getApplicationInfo(packageName, 0);
				// An updated preinstalled app counts as a user app. A preinstalled app that was
				// never updated does not.
				boolean isUserApp = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
				if (isUserApp) {
					// A white-listed package takes its skip decision from its entry's systemApp.
					if (whiteProcessNameList.contains(packageName)) {
						// indexOf returns the first match, so with duplicate white-list names the
						// earliest entry decides. An entry whose systemApp is false makes even a
						// system package a target.
						systemApp = whiteProcessList.get(whiteProcessNameList.indexOf(packageName)).systemApp;
					} else {
						systemApp = false;
					}
				} else {
					if (whiteProcessNameList.contains(packageName)) {
						systemApp = whiteProcessList.get(whiteProcessNameList.indexOf(packageName)).systemApp;
					} else {
						systemApp = true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Skip except user process
			if (applicationInfo == null || systemApp) {
				continue;
			}
			// PSS is measured before the kill, because the process must still be alive to be
			// measured. For example, a PSS of 20,000 kB adds 20,000,000 to released.
			if (CleanThrottle.isProcessCleanDue(context,packageName)) {
				released += (getProcessPss(activityManager,pi.pid)*1000L);
				if(!killedPids.contains(pi.pid)){
					killedPids.add(pi.pid);
				}
				if(!killedPackaegNames.contains(packageName)){
					killedPackaegNames.add(packageName);
					Logger.debug("packageName", packageName);
				}
				CleanThrottle.recordProcessClean(context,packageName);
				// Both the pid kill and the package-level background kill are issued, so the
				// package's other background processes are also asked to stop.
				android.os.Process.killProcess(pi.pid);
				activityManager.killBackgroundProcesses(packageName);
			}

		}

		// Services whose pid was already killed in the process pass are skipped, so their memory
		// is not counted twice.
		for (int i = 0; i < runningServices.size(); i++) {
			ActivityManager.RunningServiceInfo info = runningServices.get(i);
			if (info.service == null) {
				continue;
			}
			String packageName = info.service.getPackageName();
			if (TextUtils.isEmpty(packageName)) {
				continue;
			}
			if (packageName.equals(context.getPackageName())) {
				// Skip self
				continue;
			}
			if (killedPids.contains(info.pid)) {
				continue;
			}

			// Decide from the white list whether to skip this package
			boolean systemApp = true;
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = packageManager.getApplicationInfo(packageName, 0);
				boolean isUserApp = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
				if (isUserApp) {
					if (whiteProcessNameList.contains(packageName)) {
						systemApp = whiteProcessList.get(whiteProcessNameList.indexOf(packageName)).systemApp;
					} else {
						systemApp = false;
					}
				} else {
					if (whiteProcessNameList.contains(packageName)) {
						systemApp = whiteProcessList.get(whiteProcessNameList.indexOf(packageName)).systemApp;
					} else {
						systemApp = true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Skip except user process
			if (applicationInfo == null || systemApp) {
				continue;
			}

			if (CleanThrottle.isProcessCleanDue(context,packageName)) {
				if(!killedPids.contains(info.pid)){
					killedPids.add(info.pid);
				}
				if(!killedPackaegNames.contains(packageName)){
					killedPackaegNames.add(packageName);
					Logger.debug("packageName", packageName);
				}
				CleanThrottle.recordProcessClean(context, packageName);
				// Here the PSS is read after recordProcessClean but still before the kill, so the
				// counted memory belongs to the live service process.
				released += (getProcessPss(activityManager,info.pid)*1000L);					
				android.os.Process.killProcess(info.pid);
				activityManager.killBackgroundProcesses(packageName);
			}                  				
		}
		return released;

	}
	
	/**
	 * Clean memory and get summary
	 * @param context
	 * @return
	 */
	public static String cleanAndGetSummary(Context context) {
		// Runs the same two passes as killBackgroundApps, but also spares the default input method
		// and, in the process pass, a second hard-coded package. It returns a localized summary of
		// how many distinct packages were killed, how much memory was freed and the freed
		// percentage. It returns the no_need_clean text when the total is 0.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = context.getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(100);

		ArrayList<WhiteProcess> whiteProcessList = WhiteListManager.getInstance().getWhiteProcesses(context);
		ArrayList<String> whiteProcessNameList = new ArrayList<String>();
		for (WhiteProcess whiteProcess : whiteProcessList) {
			whiteProcessNameList.add(whiteProcess.packageName);
		}
		ArrayList<Integer> killedPids = new ArrayList<Integer>();
		ArrayList<String> killedPackaegNames = new ArrayList<String>();
		long released = 0;

		for (int i = 0; i < appProcesses.size(); i++) {
			ActivityManager.RunningAppProcessInfo pi = appProcesses.get(i);
			if (pi.pkgList == null || pi.pkgList.length == 0) {
				continue;
			}
			String packageName = pi.pkgList[0];
			// Besides this app itself, the hard-coded package name is also never killed in the
			// process pass. The service pass below checks only this app.
			if (packageName.equals(context.getPackageName())||packageName.equals("com.moncat.clean")) {
				// Skip self
				continue;
			}
			// Do not kill default input method
			String defaultInputMethodId = android.provider.Settings.Secure.getString(
					context.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
			// The setting has the form "package/class". For example, "com.example.ime/.Service"
			// yields "com.example.ime", and that package is spared. A missing value or a value
			// without "/" spares nothing.
			if(!TextUtils.isEmpty(defaultInputMethodId)&&defaultInputMethodId.contains("/")){
				String defaultInputMethodPackage = defaultInputMethodId.substring(0, defaultInputMethodId.indexOf("/"));
			      if(packageName.equals(defaultInputMethodPackage)){
			    	  continue;
			      }
			}


			// Decide from the white list whether to skip this package
			boolean systemApp = true;
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = packageManager.getApplicationInfo(packageName, 0);
				boolean isUserApp = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
				if (isUserApp) {
					if (whiteProcessNameList.contains(packageName)) {
						systemApp = whiteProcessList.get(whiteProcessNameList.indexOf(packageName)).systemApp;
					} else {
						systemApp = false;
					}
				} else {
					if (whiteProcessNameList.contains(packageName)) {
						systemApp = whiteProcessList.get(whiteProcessNameList.indexOf(packageName)).systemApp;
					} else {
						systemApp = true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Skip except user process
			if (applicationInfo == null || systemApp) {
				continue;
			}
			if (CleanThrottle.isProcessCleanDue(context,packageName)) {
				released += (getProcessPss(activityManager,pi.pid)*1000L);
				if(!killedPids.contains(pi.pid)){
					killedPids.add(pi.pid);
				}
				if(!killedPackaegNames.contains(packageName)){
					killedPackaegNames.add(packageName);
					Logger.debug("packageName", packageName);
				}
				CleanThrottle.recordProcessClean(context,packageName);
				android.os.Process.killProcess(pi.pid);
				activityManager.killBackgroundProcesses(packageName);
			}

		}

		for (int i = 0; i < runningServices.size(); i++) {
			ActivityManager.RunningServiceInfo info = runningServices.get(i);
			if (info.service == null) {
				continue;
			}
			String packageName = info.service.getPackageName();
			if (TextUtils.isEmpty(packageName)) {
				continue;
			}
			if (packageName.equals(context.getPackageName())) {
				// Skip self
				continue;
			}
			if (killedPids.contains(info.pid)) {
				continue;
			}
			// Do not kill default input method
			String defaultInputMethodId = android.provider.Settings.Secure.getString(
					context.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
			if(!TextUtils.isEmpty(defaultInputMethodId)&&defaultInputMethodId.contains("/")){
				String defaultInputMethodPackage = defaultInputMethodId.substring(0, defaultInputMethodId.indexOf("/"));
			      if(packageName.equals(defaultInputMethodPackage)){
			    	  continue;
			      }
			}

			// Decide from the white list whether to skip this package
			boolean systemApp = true;
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = packageManager.getApplicationInfo(packageName, 0);
				boolean isUserApp = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
				if (isUserApp) {
					if (whiteProcessNameList.contains(packageName)) {
						systemApp = whiteProcessList.get(whiteProcessNameList.indexOf(packageName)).systemApp;
					} else {
						systemApp = false;
					}
				} else {
					if (whiteProcessNameList.contains(packageName)) {
						systemApp = whiteProcessList.get(whiteProcessNameList.indexOf(packageName)).systemApp;
					} else {
						systemApp = true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Skip except user process
			if (applicationInfo == null || systemApp) {
				continue;
			}
			if (CleanThrottle.isProcessCleanDue(context,packageName)) {
				if(!killedPids.contains(info.pid)){
					killedPids.add(info.pid);
				}
				if(!killedPackaegNames.contains(packageName)){
					killedPackaegNames.add(packageName);
					Logger.debug("packageName", packageName);
				}
				CleanThrottle.recordProcessClean(context, packageName);
				released += (getProcessPss(activityManager,info.pid)*1000L);					
				android.os.Process.killProcess(info.pid);
				activityManager.killBackgroundProcesses(packageName);
			}                  				
		}
		// The percentage is the freed share of MemoryInfo.getTotalMemory() and is truncated to an
		// integer. For example, 40,000,000 freed against a total of 2,000,000,000 gives 2, which
		// the floor below raises to 3.
		int percent=(int)(100*released/MemoryInfo.getTotalMemory());
		
		// Any non-zero result is reported as at least 3%. A zero result never reaches the summary,
		// because the branch below returns the no_need_clean text instead.
		if(percent<3){
			percent=3;
		}
    	if(released > 0){
    		return context.getResources().getString(R.string.main_boost_result,killedPackaegNames.size(),FileSizeUtil.formatBytesWithUnit(released),percent +"%");
        }else{
        	return context.getString(R.string.no_need_clean);
        }
	}

	/**
	 * 获取进程的使用内存大小
	 * pss，使用内存数大小。
	 * 单位为kB.
	 * @param mActivityManager
	 * @param pId
	 * @return
	 */
	public static int getProcessPss(ActivityManager mActivityManager,int pId) {
		int memUsed = 0;
		int[] myMempid = new int[]{ pId };
		// getProcessMemoryInfo returns one entry per requested pid, so index 0 belongs to pId.
		android.os.Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(myMempid);
		android.os.Debug.MemoryInfo memoryInfo = memoryInfoArray[0];
		memUsed = memoryInfo.getTotalPss();
		
		return memUsed;
	}
	
    /**
     * Returns "" when the package is not installed.
     */
    public static String getAppLabel(Context context, String packageName){
    	String label = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			label = appInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return label;
    }
    
    /**
     * Always returns a new AppInfo2. If the package is missing, every field stays at its default.
     * The icon and name are set before getPackageInfo runs, so a failure there still leaves them
     * filled but leaves versionName unset.
     */
    public static AppInfo2 getAppInfo(Context context, String packageName){
    	AppInfo2 appinfo2 = new AppInfo2();
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
	    	appinfo2.icon = appInfo.loadIcon(pm);
	    	appinfo2.appName = appInfo.loadLabel(pm).toString();
	    	PackageInfo pi=pm.getPackageInfo(packageName, 0);
	    	appinfo2.versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appinfo2;
    }
    
    /**
     * Fills the given item in place from item.packageName and returns that same object. If the
     * package is missing, the item is left unchanged.
     */
    public static MenuItem fillMenuItem(Context context, MenuItem item){
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(item.packageName, 0);
			item.icon = appInfo.loadIcon(pm);
			item.label = appInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return item;
    }
    
    /**
     * Uses the same user-app test as the clearing loops. A missing package returns false.
     */
    public static boolean isUserApp(Context context, String packageName) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			boolean isUserApp =(appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
			if (isUserApp) {
				return true;
			}
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
    }
}
