/*
 * Holds the preference key names and lock-method values shared by the app lock, plus a check for
 * usage-access permission. PrefsHelper watches some of these keys. Writes to LOCK_KEY,
 * APP_LOCK_LEFT_TIME and APP_LOCK_LEFT_TIME_IS_OPEN are copied into AppLockService fields as well
 * as saved.
 */
package com.evlavio.applock.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class AppLockPrefKeys {

	public static final String KEY = "key";
	public static final String LOCK_KEY = "lock_key";
	public static final String LOCK_PRI_EMAIL = "lock_pri_email";
	/**
	 * PrefsHelper adds "_" and a package name to this prefix to build one key per locked app.
	 */
	public static final String LOCKED_APPNAME = "locked_appname";
	public static final String LOCK_METHOD = "lock_method";
	/**
	 * Values stored under LOCK_METHOD.
	 */
	public static final int LOCK_METHOD_ON = 1;
	public static final int LOCK_METHOD_OFF = 0;
	public static final String LOCK_KEY_NUMBER = "lock_key_number";
	public static final String IS_OPEN_CAMARA = "is_open_camara";

	/** 输入密码的错误数 */
	public static final String INPUT_PSW_ERRO_COUNT = "input_psw_erro_count";

	public static final String SCREEN_LOCKED = "screen_locked";

	public static final String IS_SHOW_DIALOG_OPEN_CAMERA = "is_show_dialog_open_camera";
	/**
	 * 锁定的延迟时间
	 */
	public static final String APP_LOCK_LEFT_TIME = "app_lock_left_time";
	

	/**
	 * 锁定的延迟时间_String
	 */
	public static final String APP_LOCK_LEFT_TIME_STR = "app_lock_left_time_str";

	/**
	 * 延迟锁定时间是否打开
	 */
	public static final String APP_LOCK_LEFT_TIME_IS_OPEN = "app_lock_left_time_is_open";

	public static final String PACKAGE_SHOW_TIME = "package_show_time";

	public static final String ALL_APP_NOT_CHECKED = "all_app_not_checked";


	public static boolean isUsageStatsPermitted(final Context context) {
		// Returns false below Lollipop without querying AppOpsManager.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports the mode for this app's own uid and package instead of throwing.
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT or any other mode gives false.
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        return granted;
	}
}
