/*
 * Handles several system broadcasts. Power events set a charging flag. Boot stores the reboot time
 * and resets battery usage data. Unlock schedules a boost and an interstitial and counts unlocks.
 * Every broadcast, whatever its action, also starts the floating widget when enabled, the memory
 * observer when that reminder is on, and the resident and auto-boot services. It also refreshes
 * remote config and records app battery use last.
 */
package com.melnovio.clean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.notification.service.NotificationCleanUtils;
import com.melnovio.clean.activity.UnlockBoostActivity;
import com.melnovio.clean.ads.RemoteConfig;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.database.BatteryUsageDao;
import com.melnovio.clean.network.NetworkUtils;
import com.melnovio.clean.service.AutoBootNotifyService;
import com.melnovio.clean.service.InterstitialAdService;
import com.melnovio.clean.service.MemoryObserverService;
import com.melnovio.clean.service.ReadTopProcessService;
import com.melnovio.clean.service.ResidentNtfService;
import com.melnovio.clean.utils.AppBatteryUtils;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.evlavio.widget.service.WidgetService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.debug("BootReceiver", "action: " + action);
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                FeatureSettingUtils.setPowerConnected(context, true);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                FeatureSettingUtils.setPowerConnected(context, false);
            }
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                // The reboot time is taken from the wall clock at the moment the boot broadcast
                // arrives.
                SharedPrefs.putLong2(context, "reboot_time", System.currentTimeMillis());
                BatteryUsageDao.getInstance().clearBatteryUsage(context);
            }
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                UnlockBoostActivity.scheduleBoost(context);
                // The counter is read and written back incremented; a missing value is whatever
                // getInt2 returns by default.
                SharedPrefs.putInt2(context, "USER_PRESENT_COUNT", SharedPrefs.getInt2(context, "USER_PRESENT_COUNT") + 1);
                InterstitialAdService.scheduleInterstitial(context);
            }
            // Checked on every broadcast, so the widget service is restarted whenever it stopped
            // while the floating widget stays enabled.
            if (!WidgetService.running && MyApplication.getInstance().getFloatWidget().isEnabled()) {
                context.startService(new Intent(context, WidgetService.class));
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // The quiet-notification check is scheduled only when a connectivity change leaves
                // the device connected.
                if (NetworkUtils.isNetworkConnected(context)) {
                    NotificationCleanUtils.scheduleQuietNotifyCheck(context);
                }

            }
            if (FeatureSettingUtils.isMemoryRemind(context)) {
                context.startService(new Intent(context, MemoryObserverService.class));
            }
            context.startService(new Intent(context, ResidentNtfService.class));
            context.startService(new Intent(context, AutoBootNotifyService.class));
            ReadTopProcessService.startIfNeeded(context);
            RemoteConfig.updateIfNeeded(context);
            // Battery usage is also cleared on shutdown, so stats start fresh on both sides of a
            // restart.
            if (Intent.ACTION_SHUTDOWN.equals(action)) {
                BatteryUsageDao.getInstance().clearBatteryUsage(context);
            }
            // Runs for every broadcast, including shutdown, after all other handling.
            AppBatteryUtils.recordAppBattery(context, false);
        }

    }
}
