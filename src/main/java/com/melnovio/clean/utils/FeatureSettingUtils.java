/*
 * Stores the app's feature switches as booleans in SharedPrefs, one key per feature. Each feature
 * has a logged setter and a getter that supplies a default when the key is absent. Most setters
 * only store the value, but some also act at once: the smart-lock switch cancels the charging
 * notification and sends keyguard broadcasts, the power switch clears the charging flag, the float
 * switch updates the floating widget, and the recent-call switch starts or stops
 * ListenerPhoneRingService. A feature's setter and getter must use the same key string.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.content.Intent;

import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.notify.NotificationHelper;
import com.melnovio.clean.service.ListenerPhoneRingService;

/**
 * 功能设置统一接口
 *
 */
public class FeatureSettingUtils {
    public static final String TAG = "GlobleUtils";

    /**
     * Enabling cancels the charging notification. A keyguard broadcast goes out only when the
     * stored power flag is true: enabling sends DisableKeyguard and disabling sends
     * EnableKeyguard. While unplugged, the call only stores the setting.
     */
    public static void setSmartLockEnable(Context context, boolean enable) {
        Logger.debug(TAG, "setSmartLockEnable: " + enable);

        SharedPrefs.putBoolean2(context, "SmartLockEnable", enable);
        if (enable) {
            NotificationHelper.cancelNotification(context, NotificationHelper.NOTIFY_CHARGING);
        }
        if (isPowerConnected(context)) {
            if (enable) {
                context.sendBroadcast(new Intent("com.moncat.clean.DisableKeyguard"));
            } else {
                context.sendBroadcast(new Intent("com.moncat.clean.EnableKeyguard"));
            }
        }
    }

    /**
     * Defaults to false, so smart lock stays off until a setter stores true.
     */
    public static boolean isSmartLockEnable(Context context) {
        Logger.debug(TAG, "isSmartLockEnable");

        return SharedPrefs.getBooleanOrDefault(context, "SmartLockEnable", false);
    }

    public static void setNotificationEnable(Context context, boolean enable){
        Logger.debug(TAG, "setNotificationEnable: " + enable);

        SharedPrefs.putBoolean2(context, "NotificationEnable", enable);
    }

    public static boolean isNotificationEnable(Context context) {
        Logger.debug(TAG, "isNotificationEnable");

        // Defaults to true, as do the reminder switches below, so each reads as on until false is
        // stored.
        return SharedPrefs.getBooleanOrDefault(context, "NotificationEnable", true);
    }

    public static void setBatteryRemind(Context context, boolean enable){
        Logger.debug(TAG, "setBatteryRemind: " + enable);

        SharedPrefs.putBoolean2(context, "BatteryRemind", enable);
    }

    public static void setChargingRemind(Context context, boolean enable){
        Logger.debug(TAG, "setChargingRemind: " + enable);

        SharedPrefs.putBoolean2(context, "ChargingRemind", enable);
    }

    public static boolean isChargingRemind(Context context){
        Logger.debug(TAG, "isChargingRemind");

        return SharedPrefs.getBooleanOrDefault(context, "ChargingRemind", true);
    }

    public static boolean isBatteryRemind(Context context){
        Logger.debug(TAG, "isBatteryRemind");

        return SharedPrefs.getBooleanOrDefault(context, "BatteryRemind", true);
    }

    public static void setJunkCleanRemind(Context context, boolean enable){
        Logger.debug(TAG, "setJunkCleanRemind: " + enable);

        SharedPrefs.putBoolean2(context, "JunkCleanRemind", enable);
    }

    public static boolean isJunkCleanRemind(Context context){
        Logger.debug(TAG, "isJunkCleanRemind");

        return SharedPrefs.getBooleanOrDefault(context, "JunkCleanRemind", true);
    }

    public static void setMemoryRemind(Context context, boolean enable){
        Logger.debug(TAG, "setMemoryRemind: " + enable);

        SharedPrefs.putBoolean2(context, "MemoryRemind", enable);
    }

    public static boolean isMemoryRemind(Context context){
        Logger.debug(TAG, "isMemoryRemind");

        return SharedPrefs.getBooleanOrDefault(context, "MemoryRemind", true);
    }

    public static void setTempRemind(Context context, boolean enable){
        Logger.debug(TAG, "setTempRemind: " + enable);

        // The key is spelled TemptureRemind, and isTempRemind reads the same spelling. Renaming
        // only one side would make the getter fall back to its default of true.
        SharedPrefs.putBoolean2(context, "TemptureRemind", enable);
    }

    public static boolean isTempRemind(Context context){
        Logger.debug(TAG, "isTempRemind");

        return SharedPrefs.getBooleanOrDefault(context, "TemptureRemind", true);
    }

    public static void setPowerConnected(Context context, boolean enable){
        Logger.debug(TAG, "setPowerConnected: " + enable);

        SharedPrefs.putBoolean2(context, "PowerConnected", enable);
        // Disconnecting also stores Charging as false. Connecting leaves Charging as it was, so
        // the caller must set it separately.
        if (!enable) {
            setCharging(context, false);
        }
    }

    public static boolean isPowerConnected(Context context){
        Logger.debug(TAG, "isPowerConnected");

        // Defaults to false; setSmartLockEnable reads this flag to decide whether to broadcast.
        return SharedPrefs.getBooleanOrDefault(context, "PowerConnected", false);
    }

    public static void setCharging(Context context, boolean charging){
        Logger.debug(TAG, "setCharging: " + charging);

        SharedPrefs.putBoolean2(context, "Charging", charging);
    }

    public static boolean isCharging(Context context){
        Logger.debug(TAG, "isCharging");

        return SharedPrefs.getBooleanOrDefault(context, "Charging", false);
    }

    public static void setFloatEnable(Context context, boolean enable){
        Logger.debug(TAG, "setFloatEnable: " + enable);

        SharedPrefs.putBoolean2(context, "FloatEnable", enable);
        // Besides storing the value, the switch is applied to the application's floating widget
        // right away.
        MyApplication.getInstance().getFloatWidget().setEnable(enable);
    }

    public static boolean isFloatEnable(Context context){
        Logger.debug(TAG, "isFloatEnable");

        // Defaults to false, unlike most switches here.
        return SharedPrefs.getBooleanOrDefault(context, "FloatEnable", false);
    }

    public static void setUnlockBoostEnable(Context context, boolean enable){
        Logger.debug(TAG, "setUnlockBoostEnable: " + enable);

        SharedPrefs.putBoolean2(context, "UnlockBoostEnable", enable);
    }

    public static boolean isUnlockBoostEnable(Context context){
        Logger.debug(TAG, "isUnlockBoostEnable");

        // Defaults to true when never set.
        return SharedPrefs.getBooleanOrDefault(context, "UnlockBoostEnable", true);
    }

    public static void setChargingDoneEnable(Context context, boolean enable){
        Logger.debug(TAG, "setChargingDoneEnable: " + enable);

        SharedPrefs.putBoolean2(context, "ChargingDoneEnable", enable);
    }

    public static boolean isChargingDoneEnable(Context context){
        Logger.debug(TAG, "isChargingDoneEnable");

        return SharedPrefs.getBooleanOrDefault(context, "ChargingDoneEnable", true);
    }

    public static void setWiFiSecurityScanEnable(Context context, boolean enable){
        Logger.debug(TAG, "setWiFiSecurityScanEnable: " + enable);

        SharedPrefs.putBoolean2(context, "WiFiSecurityScanEnable", enable);
    }

    public static boolean isWiFiSecurityScanEnable(Context context){
        Logger.debug(TAG, "isWiFiSecurityScanEnable");

        return SharedPrefs.getBooleanOrDefault(context, "WiFiSecurityScanEnable", true);
    }

    public static void setRecentCallManageEnable(Context context, boolean enable){
        Logger.debug(TAG, "setRecentCallManageEnable: " + enable);

        if (enable) {
            // The service is started or stopped before the flag is stored, so the stored value
            // follows the last request made here.
            context.startService(new Intent(context, ListenerPhoneRingService.class));
        } else {
            context.stopService(new Intent(context, ListenerPhoneRingService.class));
        }
        SharedPrefs.putBoolean2(context, "RecentCallManageEnable", enable);
    }

    public static boolean isRecentCallManageEnable(Context context){
        Logger.debug(TAG, "isRecentCallManageEnable");

        // Defaults to true even if this setter has never run.
        return SharedPrefs.getBooleanOrDefault(context, "RecentCallManageEnable", true);
    }

}
