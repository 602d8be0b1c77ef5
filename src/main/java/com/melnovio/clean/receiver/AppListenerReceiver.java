/*
 * Reacts to package install and removal broadcasts. For either event it drops the cached icon for
 * that package. For a real uninstall it may start the leftover-file cleanup service and unlocks
 * the package in the app-lock map. For a fresh install of another app it records the app in the
 * app list and opens the APK-cleanup screen. Whatever the action, it then starts the resident
 * notification service.
 */
package com.melnovio.clean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melnovio.clean.activity.ClearApkFileActivity;
import com.melnovio.clean.ads.RemoteConfig;
import com.melnovio.clean.database.AppListDao;
import com.melnovio.clean.service.ClearRemainFileService;
import com.melnovio.clean.service.ResidentNtfService;
import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.evlavio.applock.service.AppLockService;

import java.net.URI;

public class AppListenerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null)
                Logger.info( "AppListenerReceiver", "action: " + action);
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // The data string has the form "package:com.example.app", so the scheme-specific
                // part is the bare package name.
                URI uri = URI.create(intent.getDataString());
                String packageName = uri.getSchemeSpecificPart();
                // Storing null for the package clears any cached icon, so a reinstalled app does
                // not show a stale one.
                ImageLoader.getInstance(context).putBitmap(packageName, (Bitmap) null);
                // EXTRA_REPLACING is true when the removal is part of an update, which is not
                // treated as an uninstall.
                boolean isupdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (FeatureSettingUtils.isJunkCleanRemind(context) && !isupdate && !TextUtils.isEmpty(packageName)) {
                    // A missing record defaults to 0, making delta huge, so the first uninstall of
                    // a package always passes the time check.
                    long lastTime = SharedPrefs.getLongOrDefault(
                            context, "me_uninstall_" + packageName, 0l);
                    long delta = System.currentTimeMillis() - lastTime;
                    // The cleanup service starts only if more than 180000 ms (3 minutes) have
                    // passed since the stored time and remote config enables it.
                    if (delta > 3 * 60 * 1000 && RemoteConfig.isUninsEnabled(context)) {
                        Intent removeIntent = new Intent(context, ClearRemainFileService.class);
                        removeIntent.putExtra("packageName", packageName);
                        context.startService(removeIntent);
                    }
                }
                if (!isupdate) {
                    if (AppLockService.lockedPackages != null && AppLockService.lockedPackages.containsKey(packageName)) {
                        AppLockService.lockedPackages.remove(packageName);
                    }
                }
            }

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                URI uri = URI.create(intent.getDataString());
                String packageName = uri.getSchemeSpecificPart();
                ImageLoader.getInstance(context).putBitmap(packageName, (Bitmap) null);
                // Skips this app's own package and updates, so only genuinely new third-party
                // installs are recorded or prompted.
                if (!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    String appName = AppPackageUtils.getAppLabel(context, packageName);
                    if (!TextUtils.isEmpty(appName))
                        AppListDao.getInstance().addApp(context, packageName, appName);
                    if (FeatureSettingUtils.isJunkCleanRemind(context)) {
                        ClearApkFileActivity.start(context, packageName, appName);
                    }
                }
            }
            // This runs for every non-null intent, even actions handled neither above nor below.
            Intent intent2 = new Intent(context, ResidentNtfService.class);
            context.startService(intent2);
        }

    }
}
