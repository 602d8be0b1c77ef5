package com.evlavio.applock.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evlavio.applock.service.AppLockService;

/**
 * Follows the usage-access grant after a screen has sent the user to the usage-access settings:
 * while the user is in the settings it checks once a second; when access is granted it brings
 * the user back to that screen and starts AppLockService. It stops watching when the screen is
 * resumed (refresh / onGuideResume), starting AppLockService if access was granted meanwhile.
 */
public class AppLockManager {

    private static final long CHECK_INTERVAL_MS = 1000;
    /** Gives up after 5 minutes in the settings. */
    private static final int MAX_CHECKS = 300;

    private static AppLockManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context appContext;
    /** The screen that opened the settings, brought back on the grant. */
    private Class<?> returnScreen;
    private boolean watching;
    private int checks;

    private final Runnable checkGrant = new Runnable() {
        @Override
        public void run() {
            if (!watching) {
                return;
            }
            if (AppLockPrefKeys.isUsageStatsPermitted(appContext)) {
                watching = false;
                Intent intent = new Intent(appContext, returnScreen);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                appContext.startActivity(intent);
                startLockService();
            } else if (++checks < MAX_CHECKS) {
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            } else {
                watching = false;
            }
        }
    };

    public static synchronized AppLockManager getInstance() {
        if (instance == null) {
            instance = new AppLockManager();
        }
        return instance;
    }

    /** Called right after the usage-access settings were opened from the lock list. */
    public void init(Context context) {
        startWatching(context);
    }

    /** Called right after the usage-access settings were opened from the usage-access guide. */
    public void onSettingsOpened(Context context) {
        startWatching(context);
    }

    /** The lock list is shown again. */
    public void refresh() {
        stopWatching();
    }

    /** The usage-access guide is shown again. */
    public void onGuideResume() {
        stopWatching();
    }

    private void startWatching(Context context) {
        appContext = context.getApplicationContext();
        returnScreen = context.getClass();
        checks = 0;
        watching = true;
        handler.removeCallbacks(checkGrant);
        handler.postDelayed(checkGrant, CHECK_INTERVAL_MS);
    }

    private void stopWatching() {
        if (!watching) {
            return;
        }
        watching = false;
        handler.removeCallbacks(checkGrant);
        if (AppLockPrefKeys.isUsageStatsPermitted(appContext)) {
            startLockService();
        }
    }

    private void startLockService() {
        appContext.startService(new Intent(appContext, AppLockService.class));
    }
}
