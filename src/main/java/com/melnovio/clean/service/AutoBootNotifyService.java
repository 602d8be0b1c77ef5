package com.melnovio.clean.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.melnovio.clean.activity.NotificationClickActivity;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.model.ProcessInfo;
import com.melnovio.clean.notify.NotificationHelper;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.CleanThrottle;
import com.melnovio.clean.utils.FileSizeUtil;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Started by BootReceiver on every broadcast. Once after each boot (BootReceiver stores the boot
 * time as "reboot_time") it collects the user apps that are running, i.e. that started together
 * with the phone, and posts notification 4003. A tap opens super boost with that list (extras
 * isSuperBoost and superBoostList), or the process manager when the list is empty; dismissing it
 * sends the same id with delete set. NotificationClickActivity reads those extras.
 */
public class AutoBootNotifyService extends Service {

    private static final String TAG = "AutoBootNotifyService";
    private static final int NOTIFY_ID = 4003;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Once per boot: not again until BootReceiver stores a newer "reboot_time".
        if (SharedPrefs.getLong2(this, "last_auto_boot_notify_time") >= SharedPrefs.getLong2(this, "reboot_time")) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Stored before the scan, so the starts that follow during it do nothing.
        SharedPrefs.putLong2(this, "last_auto_boot_notify_time", System.currentTimeMillis());
        final int id = startId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showNotification(collectBootApps());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopSelf(id);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Running user apps other than this one, one entry per package, filled the way super boost's
     * own scan fills them: appName holds the package name, packageName the label, processName the
     * formatted size, and systemApp the selection (whitelisted apps start unselected).
     */
    private ArrayList<ProcessInfo> collectBootApps() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = getPackageManager();

        // package -> pids, app processes first, then services in a process of their own
        LinkedHashMap<String, ArrayList<Integer>> packagePids = new LinkedHashMap<>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pkgList != null && info.pkgList.length > 0) {
                    addPid(packagePids, info.pkgList[0], info.pid);
                }
            }
        }
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(100);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null) {
                    addPid(packagePids, info.service.getPackageName(), info.pid);
                }
            }
        }

        ArrayList<ProcessInfo> apps = new ArrayList<>();
        for (Map.Entry<String, ArrayList<Integer>> entry : packagePids.entrySet()) {
            String packageName = entry.getKey();
            if (TextUtils.isEmpty(packageName) || packageName.equals(getPackageName())) {
                continue;
            }
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            boolean userApp = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                    || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
            if (!userApp || !CleanThrottle.isProcessCleanDue(this, packageName)) {
                continue;
            }
            ProcessInfo info = new ProcessInfo();
            for (Integer pid : entry.getValue()) {
                info.memorySize += getProcessPss(activityManager, pid) * 1000L;
                info.pids.add(pid);
            }
            boolean whiteFlag = WhiteListManager.getInstance().isProcessWhite(this, packageName, true);
            info.appName = packageName;
            info.packageName = applicationInfo.loadLabel(pm).toString();
            info.processName = FileSizeUtil.formatBytesWithUnit(info.memorySize);
            info.whitelisted = true;
            info.systemApp = !whiteFlag;
            info.checked = whiteFlag;
            apps.add(info);
        }
        return apps;
    }

    private static void addPid(LinkedHashMap<String, ArrayList<Integer>> packagePids, String packageName, int pid) {
        ArrayList<Integer> pids = packagePids.get(packageName);
        if (pids == null) {
            pids = new ArrayList<>();
            packagePids.put(packageName, pids);
        }
        if (!pids.contains(pid)) {
            pids.add(pid);
        }
    }

    private static int getProcessPss(ActivityManager activityManager, int pid) {
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
        if (memoryInfo == null || memoryInfo.length == 0 || memoryInfo[0] == null) {
            return 0;
        }
        return memoryInfo[0].getTotalPss();
    }

    private void showNotification(ArrayList<ProcessInfo> apps) {
        Logger.debug(TAG, "showNotification: " + apps.size());
        boolean isSuperBoost = apps.size() > 0;

        Intent clickIntent = new Intent(this, NotificationClickActivity.class);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.putExtra("id", NOTIFY_ID);
        clickIntent.putExtra("from_notify", true);
        clickIntent.putExtra("isSuperBoost", isSuperBoost);
        clickIntent.putParcelableArrayListExtra("superBoostList", apps);

        Intent deleteIntent = new Intent(this, NotificationClickActivity.class);
        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        deleteIntent.putExtra("id", NOTIFY_ID);
        deleteIntent.putExtra("from_notify", true);
        deleteIntent.putExtra("delete", true);

        // One request code per notification id, and id + 10000 for its delete intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFY_ID, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deletePendingIntent = PendingIntent.getActivity(this, NOTIFY_ID + 10000, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = isSuperBoost
                ? getResources().getQuantityString(R.plurals.auto_boot_notify_title, apps.size(), apps.size())
                : getString(R.string.auto_boot_notify_title_plain);
        String content = getString(isSuperBoost ? R.string.auto_boot_notify_content : R.string.auto_boot_notify_content_plain);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.icon_low_ram);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        builder.setDeleteIntent(deletePendingIntent);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (NotificationHelper.showNotification(this, notification, NOTIFY_ID)) {
            Analytics.logEvent(this, Analytics.remindNotification, Analytics.showAction, isSuperBoost ? "自启通知_超级加速" : "自启通知_加速");
        }
    }
}
