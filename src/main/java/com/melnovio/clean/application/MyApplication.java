/*
 * Holds process-wide state and runs startup work in the main process. Other code sets and reads
 * in-memory lists and maps through the accessors here: junkCacheMap, residualCacheMap, cache
 * items, package names, process lists and locked apps. It also holds the floating menu widget and
 * the shared RemoteConfig. onCreate calls checkMainProcess, and only on a result of 1 builds the
 * widget, publishes instance, starts the resident notification service and initializes the ad SDK
 * and analytics.
 */
package com.melnovio.clean.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.notification.activity.QuietAppListActivity;
import com.melnovio.clean.ads.MsdkInitializer;
import com.melnovio.clean.ads.RemoteConfig;
import com.melnovio.clean.model.KeyValue;
import com.melnovio.clean.model.ProcessInfo;
import com.melnovio.clean.service.ResidentNtfService;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.evlavio.applock.mode.ImageRecord;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApplication extends Application {
    private static final String TAG = MyApplication.class.getCanonicalName();
    private HashMap<String, ArrayList<KeyValue>> junkCacheMap = new HashMap<>();
    private HashMap<String, ArrayList<KeyValue>> residualCacheMap = new HashMap<>();
    private ArrayList<KeyValue> cacheItems = new ArrayList<>();
    private ArrayList<String> packageNames = new ArrayList<>();
    /**
     * onCreate assigns this only in its main-process branch; RemoteConfig.loadAdConfig reaches it
     * through getInstance.
     */
    public static MyApplication instance;

    private ArrayList<ImageRecord> lockedApps = new ArrayList<>();

    public void setLockedApps(ArrayList<ImageRecord> lockedApps) {
        this.lockedApps = lockedApps;
    }

    public ArrayList<ImageRecord> getLockedApps(){
        return lockedApps;
    }
    private com.evlavio.widget.device.MenuConfig floatWidget;

    public com.evlavio.widget.device.MenuConfig getFloatWidget(){
        return floatWidget;
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public void setCacheItems(ArrayList<KeyValue> cacheItems) {
        this.cacheItems = cacheItems;
    }

    public ArrayList<KeyValue> getCacheItems() {
        return cacheItems;
    }

    public void setPackageNames(ArrayList<String> packageNames) {
        this.packageNames = packageNames;
    }

    public ArrayList<String> getPackageNames() {
        return packageNames;
    }

    public void setJunkCacheMap(HashMap<String, ArrayList<KeyValue>> junkCacheMap) {
        this.junkCacheMap = junkCacheMap;
    }

    public HashMap<String, ArrayList<KeyValue>> getJunkCacheMap() {
        return junkCacheMap;
    }

    public void setResidualCacheMap(HashMap<String, ArrayList<KeyValue>> residualCacheMap) {
        this.residualCacheMap = residualCacheMap;
    }

    public HashMap<String, ArrayList<KeyValue>> getResidualCacheMap() {
        return residualCacheMap;
    }

    /**
     * Returns -1 only when this pid is listed under a name other than the package name, e.g. a
     * "com.app:remote" process of package "com.app". A matching name, a null or empty list, or a
     * pid not found all give 1.
     */
    public static int checkMainProcess(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        // 有可能为null。
        if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
            return 1;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            int pid = runningAppProcessInfo.pid;
            if (pid == android.os.Process.myPid()) {
                if (runningAppProcessInfo.processName.equals(context.getPackageName())) {
                    return 1;
                }
                return -1;
            }
        }
        return 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int status = checkMainProcess(this);

        if(status == 1) {
            floatWidget = new com.evlavio.widget.device.MenuConfig(this);
            floatWidget.initMenu(false);
            instance = this;
            startService(new Intent(this, ResidentNtfService.class));
            QuietAppListActivity.init(this);

            MsdkInitializer.init(this);
            // Only when debug logging is off and reboot_time reads 0 is it set to one hour before
            // now; an existing value is kept.
            if (!Logger.debugEnabled && SharedPrefs.getLong2(this, "reboot_time") == 0) {
                SharedPrefs.putLong2(this, "reboot_time", System.currentTimeMillis() - 3600000L);
            }
            // Turns off Umeng analytics debug mode and its automatic activity duration tracking.
            MobclickAgent.setDebugMode(false);
            MobclickAgent.openActivityDurationTrack(false);
        }

    }

    private ArrayList<ProcessInfo> processInfos;

    public ArrayList<ProcessInfo> getProcessInfos() {
        return processInfos;
    }

    public void setProcessInfos(ArrayList<ProcessInfo> processInfos) {
        this.processInfos = processInfos;
    }

    private ArrayList<ProcessInfo> selectedProcessInfos;

    public ArrayList<ProcessInfo> getSelectedProcessInfos() {
        return selectedProcessInfos;
    }

    public void setSelectedProcessInfos(ArrayList<ProcessInfo> selectedProcessInfos) {
        this.selectedProcessInfos = selectedProcessInfos;
    }

    private RemoteConfig adConfig;

    /**
     * Loads on the first call; loadAdConfig itself also calls setAdConfig with the same object.
     * The result is cached even when loading failed and its placements are null, and getPlacements
     * then retries the load.
     */
    public synchronized RemoteConfig getAdConfig() {
        if (adConfig == null) {
            adConfig = RemoteConfig.loadAdConfig(this);
        }
        return adConfig;
    }

    /**
     * Called by each loadAdConfig that reaches its install step, replacing the config that every
     * caller sees.
     */
    public void setAdConfig(RemoteConfig adConfig) {
        this.adConfig = adConfig;
    }
}
