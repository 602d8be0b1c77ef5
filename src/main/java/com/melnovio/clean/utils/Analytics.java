/*
 * Sends app usage events to the Umeng agent and, for ad clicks and ad load errors, to Firebase as
 * well. The public static strings serve as event names, one per screen or feature, and as labels
 * such as SHOW and CLICK; callers pick one of each and pass them to logEvent. The two ad methods
 * report to both back ends in one call, Firebase first and Umeng second, and return early on null
 * input. All methods are static and keep no state of their own.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Analytics {

    /**
     * Event names passed as the event argument of logEvent; for example logEvent(ctx, pageRate,
     * clickAction, label) reports event PAGE_RATE with the single pair CLICK=label.
     */
    public static String pageMain = "PAGE_MAIN";
    public static String pageJunkClean = "PAGE_JUNK_CLEAN";
    public static String pageProcessClean = "PAGE_PROCESS_CLEAN";
    public static String pageSuperClean = "PAGE_SUPER_CLEAN";
    public static String pageAppManager = "PAGE_APP_MANAGER";
    public static String pageSetting = "PAGE_SETTING";
    public static String pageFeedback = "PAGE_FEEDBACK";
    public static String pageAbout = "PAGE_ABOUT";
    public static String pageRate = "PAGE_RATE";
    public static String pageLockerNew = "PAGE_LOCKER_NEW";
    public static String pageLockerOld = "PAGE_LOCKER_OLD";
    public static String pageShortcutClean = "PAGE_SHORTCUT_CLEAN";
    public static String residentNotification = "RESIDENT_NOTIFICATION";
    public static String remindNotification = "REMIND_NOTIFICATION";
    public static String unlockBoost = "UNLOCK_BOOST";
    public static String junkFileRemain = "JUNKFILE_REMAIN";
    public static String listSelfAd="LIST_SELF_AD";
    public static String splashAd="SPLASH_AD";
    public static String exitAd="EXIT_AD";
    public static String pageTurboWidget="PAGE_TURBOWIDGET";
    public static String pageQuietNotification = "PAGE_QUIET_NOTIFICATION";



    /**
     * Keys for the single pair that logEvent sends, telling whether a screen was shown or a
     * control was clicked.
     */
    public static String showAction = "SHOW";
    public static String clickAction = "CLICK";
    public static String eventTestRequest = "EVENT_TEST_REQUEST";
    public static String pushReceiver = "PUSH_RECEIVER";
    public static String pageTemperatureCool="PAGE_TEMPTERATURE_COOL";
    public static String pageAppLock="PAGE_APP_LOCk";
    public static final String pageCallLog="PAGE_CALL_LOG";
    public static final String pageBatteryFull="PAGE_BATTERY_FULL";
    public static String pageWifiInfo="PAGE_WIFI_INFO";
    public static final String pageTurboLocation="PAGE_TURBO_LOCATION";
    public static final String pageTurboText="PAGE_TURBO_TEXT";


    /**
     * Content type that logErrorEvent puts on the Firebase SELECT_CONTENT event, so load errors
     * can be told apart from ad selections that use the same event.
     */
    public static String loadError="loadError";


    /**
     * Wraps one key/value pair in a fresh map, so each call reports exactly one attribute with the
     * event.
     */
    public static void logEvent(Context context, String event, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(context, event, map);
    }

    /**
     * Passes a caller-built map straight through, for events that need more than one attribute.
     */
    public static void logEventWithMap(Context context, String event, HashMap<String, String> map) {
        MobclickAgent.onEvent(context, event, map);
    }

    /**
     * Reports a resume and then an immediate pause for the given context within one call. Any
     * exception from the agent is printed and dropped, so callers never see it.
     */
    public static void trackPageResumePause(Context context) {
        try {
            MobclickAgent.onResume(context);
            MobclickAgent.onPause(context);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    /**
     * Does nothing if either argument is null. The item is logged twice. Firebase gets
     * SELECT_CONTENT with action as the content type. Umeng gets action as the event name,
     * item.getTitle() as key and item.getKey() as value.
     */
    public static void logContentSelect(Context context, FirebaseAnalytics firebaseAnalytics, com.sollania.msdk.api.base.interaction.AdItem item, String action) {
        if (firebaseAnalytics == null || item == null)return;

        Bundle params = new Bundle();
        // The key is turned into text by concatenation, so a key of 42 becomes "42" and a null key
        // becomes "null".
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "" + item.getKey());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, item.getTitle());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, action);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // The same title and key reach Umeng as one pair, and action becomes the Umeng event name
        // rather than a key.
        logEvent(context,action,item.getTitle(),""+item.getKey());
    }

    /**
     * Does nothing if either argument is null. Logged to Firebase as SELECT_CONTENT with content
     * type loadError. Also reported to Umeng as an error string joining getCode() and getMessage().
     */
    public static void logErrorEvent(Context context, FirebaseAnalytics firebaseAnalytics, com.sollania.msdk.api.base.common.AdData adData) {
        if (firebaseAnalytics == null || adData == null)return;
        Bundle params = new Bundle();
        // Example: code 3 and message timeout give the item id "code: 3" and the item name
        // "message: timeout".
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "code: " + adData.getCode());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "message: " + adData.getMessage());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, loadError);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // Umeng receives one combined line; the example above becomes "code: 3   message:timeout".
        MobclickAgent.reportError(context,"code: " + adData.getCode()+"   message:"+adData.getMessage());
    }
}
