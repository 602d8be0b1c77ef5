/*
 * Collects shared constants used across the app: compile-time debug switches, action strings
 * naming broadcast intents for locker, battery-protector, keyguard and app-stop events, and file
 * paths on external storage.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.os.Environment;

public class AppConstants {
    public final static String KEY = "YOUR_APP_KEY";

    public static void init(Context context) {
    }

    /**
     * Because these are compile-time constants, Java inlines them into every reader, so changing
     * one requires recompiling the classes that use it.
     */
    public static final boolean debugFlag = false;
    public static final boolean verboseFlag = false;
    /**
     * Broadcast senders and receivers match on these exact strings.
     */
    public static final String updateLockerMessageAction = "ACTION_UPDATE_LOCKER_MESSAGE";
    public static final String updateLockerMessageCountAction = "ACTION_UPDATE_LOCKER_MESSAGE_COUNT";
    public static final String updateBatteryProtectorAction = "ACTION_UPDATE_BATTERY_PROTECTOR";
    public static final String disableKeyguardAction = "com.moncat.clean.DisableKeyguard";
    public static final String enableKeyguardAction = "com.moncat.clean.EnableKeyguard";
    /** Signature permission that a sender of the app's own commanding broadcasts must hold. */
    public static final String internalBroadcastPermission = "com.dravotor.xianxia.permission.INTERNAL_BROADCAST";
    public static final String endAppSuccessAction = "end_app_success_receiver";
    public static final String forceStopOverAction = "force_stop_over";//结束某个应用后的回调
    public static final String forceStopOverStartAnimAction = "force_stop_over_startAnim";//结束某个应用后的回调

    /**
     * Evaluated once, at class initialization; the ".nomedia" marker conventionally stops
     * Android's media scanner from indexing the image cache directory.
     */
    public static final String appRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/turbo_clean/";
    public static final String imageCacheDir = appRootDir + "imagecache" + "/";
    public static final String noMediaFile = imageCacheDir + ".nomedia";
}
