/*
 * Checks and requests the usage-access grant and reads recent per-app usage statistics.
 * isUsageAccessOpen gates loadUsageStats, and openUsageAccessSettings sends the user to the system
 * screen where the grant is switched on. The check and the loader only do work on Lollipop (API
 * 21) and later; on older versions the check reports false and loading does nothing.
 */
package com.melnovio.clean.utils;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.format.DateUtils;

import java.lang.reflect.Field;
import java.util.List;

public class UsageStatsUtils {
    public static final String TAG = "AppUsageUtils";

    /**
     * Returns at once. The query runs on a new thread, and only when usage access is already
     * granted.
     */
    public static void loadUsageStats(final Context context) {
        Logger.debug(TAG, "readAppUsage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isUsageAccessOpen(context)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Access UsageStatsManager via SystemService
                        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

                        // Query the usage stats of the last five hours
                        long end = System.currentTimeMillis();
                        // Stats are requested in daily buckets, so entries that overlap the
                        // five-hour window can also cover time before it.
                        long begin = end - DateUtils.HOUR_IN_MILLIS * 5;
                        List<UsageStats> usageStatsList = usageStatsManager
                                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY, /* interval */
                                        begin, /* begin timeMillis */
                                        end /* end timeMillis */);

                        final String launchedCountFieldName = "mLaunchCount";

                        if (usageStatsList != null && usageStatsList.size() > 0) {
                            for (UsageStats usageStats : usageStatsList) {
                                try {
                                    // getField finds only public fields. When UsageStats has no
                                    // public field of that name, NoSuchFieldException is printed
                                    // and the loop moves on to the next entry.
                                    final Field field = usageStats.getClass().getField(launchedCountFieldName);
                                    final int launchedAmount = (int) field.get(usageStats);
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * checkOpNoThrow reports problems as a mode value instead of throwing. Only MODE_ALLOWED
     * counts as granted; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all return false.
     */
    public static boolean isUsageAccessOpen(Context context) {
        Logger.debug(TAG, "appUsageOpen");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        }
        return false;
    }

    public static void openUsageAccessSettings(Context context) {
        Logger.debug(TAG, "startUsageActivity");
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // setFlags replaces any flags already on the intent. NO_HISTORY drops the settings
            // screen from the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If the generic action cannot start, the same action is retried with an explicit
            // component in the stock Settings app. A second failure is only logged.
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setClassName("com.android.settings", "com.android.settings.Settings$UsageAccessSettingsActivity");
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();

            }
        }
    }

}
