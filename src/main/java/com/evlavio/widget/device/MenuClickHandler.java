/*
 * Runs the action for a tapped menu item: it logs an analytics click, then after 200 ms dispatches
 * on item.id to an accessibility key, an activity launch, a device switch or an app launch. Toggle
 * branches write the new state into the item and hand it to the float widget's updateMenu under
 * the same slot key. sendAccessibilityKey forwards a key to MyAccessibility when that service is
 * enabled and otherwise opens AccessibilityDialogActivity.
 */
package com.evlavio.widget.device;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;

import com.melnovio.clean.activity.MyAccessibility;
import com.melnovio.clean.activity.UnlockBoostActivity;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.Analytics;
import com.evlavio.widget.activity.AccessibilityDialogActivity;
import com.evlavio.widget.activity.FlashLightActivity;
import com.dravotor.xianxia.R;

public class MenuClickHandler {

    /**
     * key is the slot key under which pItem is stored and is passed back unchanged to updateMenu;
     * pItem is changed in place.
     */
    public static void handleClick(final Context context, final String key, final MenuItem pItem) {

        // Items with a package name log "APP"; others log their label, or their id when labelRes
        // is 0, so id 7 without a label logs "7".
        if (!TextUtils.isEmpty(pItem.packageName)) {
            Analytics.logEvent(context, "PAGE_TURBO_TEXT", Analytics.clickAction, "APP");
        } else {
            Analytics.logEvent(context, "PAGE_TURBO_TEXT", Analytics.clickAction, pItem.labelRes != 0 ? context.getString(pItem.labelRes) : String.valueOf(pItem.id)); // toggle slots have no label (labelRes 0)
        }

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one; the action runs there 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final MenuItem item = pItem;
                if (item.id == MenuConfig.ITEM_BACK) {
                    // Back, home and recent send key codes 1, 2 and 3, which MyAccessibility
                    // receives as the "key" extra.
                    sendAccessibilityKey(context, 1);
                } else if (item.id == MenuConfig.ITEM_HOME) {
                    // The only accessibility action with a fallback: with the service off, the
                    // launcher intent fires directly instead of the accessibility prompt.
                    boolean enable = MyAccessibility.isServiceEnabled(context);
                    if (enable) {
                        sendAccessibilityKey(context, 2);
                    } else {
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(Intent.CATEGORY_HOME);
                        // NEW_TASK is required because context need not be an Activity.
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(home);
                    }
                } else if (item.id == MenuConfig.ITEM_RECENT) {
                    sendAccessibilityKey(context, 3);
                } else if (item.id == MenuConfig.ITEM_ID_13) {
                    // Below API 21 this tap does nothing beyond the analytics event.
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        sendAccessibilityKey(context, 6);
                    }
                } else if (item.id == MenuConfig.ITEM_ID_1) {
                    boolean enabled = DeviceSwitches.toggleBluetooth();
                    // The returned state is stored before the item is passed on, so the widget
                    // redraws with it.
                    item.enabled = enabled;
                    MyApplication.getInstance().getFloatWidget().updateMenu(key, item);

                } else if (item.id == MenuConfig.ITEM_ID_9) {
                    boolean enabled = DeviceSwitches.toggleWifi(context);
                    item.enabled = enabled;
                    MyApplication.getInstance().getFloatWidget().updateMenu(key, item);

                } else if (item.id == MenuConfig.ITEM_ID_2) {
                    boolean enabled = DeviceSwitches.toggleMobileData(context);
                    item.enabled = enabled;
                    MyApplication.getInstance().getFloatWidget().updateMenu(key, item);

                } else if (item.id == MenuConfig.ITEM_FLASHLIGHT) {
                    Intent intent = new Intent(context, FlashLightActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (item.id == MenuConfig.ITEM_ID_6) {
                    boolean enabled = !DeviceSwitches.toggleAutoRotate(context); // it returns the state before the toggle
                    item.enabled = enabled;
                    MyApplication.getInstance().getFloatWidget().updateMenu(key, item);
                } else if (item.id == MenuConfig.ITEM_ID_7) {
                    // Only the icon changes; a mode other than the three RINGER_MODE constants
                    // keeps the old iconRes.
                    int mode = DeviceSwitches.cycleRingerMode(context);
                    switch (mode) {
                        case AudioManager.RINGER_MODE_SILENT:
                            item.iconRes = R.drawable.icon_quiet;
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            item.iconRes = R.drawable.icon_shake;
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            item.iconRes = R.drawable.icon_ring;
                            break;
                    }
                    MyApplication.getInstance().getFloatWidget().updateMenu(key, item);
                } else if (item.id == MenuConfig.ITEM_BOOST) {

                    Intent intent = new Intent(context, UnlockBoostActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("show_ad", true);
                    context.startActivity(intent);
                } else if (item.id == MenuConfig.ITEM_ID_12) {
                    AppPackageUtils.launchApp(context, item.packageName);
                }
            }
        }, 200);
    }

    /**
     * Both branches start MyAccessibility with the code in the "key" extra; a running service gets
     * it through onStartCommand. With the service off, the key is not sent and
     * AccessibilityDialogActivity opens in a new task instead.
     */
    public static void sendAccessibilityKey(Context mContext, int key) {
        boolean enable = MyAccessibility.isServiceEnabled(mContext);
        if (enable) {
            if (key == 3) {
                Intent intent = new Intent(mContext, MyAccessibility.class);
                intent.putExtra("key", key);
                mContext.startService(intent);
            } else {
                Intent intent = new Intent(mContext, MyAccessibility.class);
                intent.putExtra("key", key);
                mContext.startService(intent);
            }
        } else {
            Intent intent = new Intent(mContext, AccessibilityDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
