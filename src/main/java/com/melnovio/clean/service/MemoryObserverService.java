/*
 * Decides from stored counters and timestamps whether to measure memory used by other apps on a
 * background thread, posts a custom notification if the total is large enough, and then stops
 * itself. Within 30 minutes of the last notification it needs at least 10 in USER_PRESENT_COUNT
 * and 10 minutes since the last scan, waits 10 s, then scans against a 250 MiB threshold.
 * Otherwise it needs 5 minutes since the last scan and UnlockBoostActivity.scheduled false, scans,
 * then waits 5 s before notifying if the total reaches 200 MiB. A shown notification resets
 * USER_PRESENT_COUNT and records the time. An analytics session opens in onCreate and pauses in
 * onDestroy.
 */
package com.melnovio.clean.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Debug;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.melnovio.clean.activity.NotificationClickActivity;
import com.melnovio.clean.activity.UnlockBoostActivity;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.model.WhiteProcess;
import com.melnovio.clean.notify.NotificationHelper;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.CleanThrottle;
import com.melnovio.clean.utils.ColorTextUtils;
import com.melnovio.clean.utils.FileSizeUtil;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.MemoryInfo;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.view.RoundProgressView;
import com.dravotor.xianxia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MemoryObserverService extends Service {

    public MemoryObserverService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service works only when started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Sum of PSS over counted processes, in kB times 1000; each instance starts at 0 and onCreate
     * runs at most one scan per instance.
     */
    private long totalMemory;
    /**
     * Pids already counted; the service pass skips these so a process is not added twice.
     */
    private ArrayList<Integer> pids = new ArrayList<>();
    /**
     * Filled next to pids, one entry per counted package.
     */
    private ArrayList<String> packageNames = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            MobclickAgent.onResume(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        int presentCount = SharedPrefs.getInt2(this, "USER_PRESENT_COUNT");
        // 30 * 60 * 1000L = 1,800,000 ms; this branch covers the time shortly after a notification
        // was shown.
        if (System.currentTimeMillis() - SharedPrefs.getLong2(this, "last_show_memory_notification") < 30 * 60 * 1000L) {
            if (presentCount >= 10) {
                // 10 * 60 * 1000L = 600,000 ms since the last scan is required here.
                if (System.currentTimeMillis() - SharedPrefs.getLong2(this, "last_memory_scan_time") >= 10 * 60 * 1000L) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The scan time is saved before the 10 s sleep, so another instance
                            // created meanwhile sees a recent scan and stops.
                            SharedPrefs.putLong2(MemoryObserverService.this, "last_memory_scan_time", System.currentTimeMillis());
                            //判断是否能进行内存优化
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            collectProcessInfo();
                            Logger.debug("totalMemory", totalMemory);
                            // 250 * 1024 * 1024 = 262,144,000 in the same kB-times-1000 units as
                            // totalMemory.
                            if (totalMemory >= 250 * 1024 * 1024L) {
                                //显示 通知
                                if (showNotification()) {
                                    SharedPrefs.putInt2(MemoryObserverService.this, "USER_PRESENT_COUNT", 0);
                                    SharedPrefs.putLong2(MemoryObserverService.this, "last_show_memory_notification", System.currentTimeMillis());
                                }
                            }
                            // stopSelf runs on every path out of the thread, shown or not.
                            MemoryObserverService.this.stopSelf();
                        }
                    }).start();
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        } else {
            // 5 * 60 * 1000L = 300,000 ms since the last scan is enough in this branch.
            if (System.currentTimeMillis() - SharedPrefs.getLong2(this, "last_memory_scan_time") >= 5 * 60 * 1000L) {
                if (!UnlockBoostActivity.scheduled) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPrefs.putLong2(MemoryObserverService.this, "last_memory_scan_time", System.currentTimeMillis());
                            //收集信息
                            collectProcessInfo();
                            Logger.debug("totalMemory", totalMemory);
                            // 200 * 1024 * 1024 = 209,715,200; unlike the other branch, the wait
                            // comes after the scan and before notifying.
                            if (totalMemory >= 200 * 1024 * 1024L) {
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                //显示 通知
                                if (showNotification()) {
                                    SharedPrefs.putInt2(MemoryObserverService.this, "USER_PRESENT_COUNT", 0);
                                    SharedPrefs.putLong2(MemoryObserverService.this, "last_show_memory_notification", System.currentTimeMillis());
                                }
                            }
                            MemoryObserverService.this.stopSelf();
                        }
                    }).start();
                } else {
                    stopSelf();
                }
            } else {
                stopSelf();
            }
        }
    }

    /**
     * Builds a RemoteViews notification whose click and dismiss both open
     * NotificationClickActivity, the dismiss intent marked with "delete". It returns
     * NotificationHelper.showNotification's result, which the caller uses to decide whether to
     * reset its counters.
     */
    private boolean showNotification() {
        Logger.debug(MemoryObserverService.class.getSimpleName(), "showNotify");

        Intent activityIntent = new Intent(this, NotificationClickActivity.class);
        activityIntent.putExtra("from_notify", true);
        activityIntent.putExtra("id", NotificationHelper.NOTIFY_MEMORY);

        Intent deleteIntent = new Intent(this, NotificationClickActivity.class);
        deleteIntent.putExtra("delete", true);
        deleteIntent.putExtra("from_notify", true);
        deleteIntent.putExtra("id", NotificationHelper.NOTIFY_MEMORY);
        // PendingIntent matching ignores extras. Request codes 4000 (click) and 14000 (delete), one per
        // notification id, keep every alert's intents apart.
        PendingIntent deletePenddingIntent = PendingIntent.getActivity(this, NotificationHelper.NOTIFY_MEMORY + 10000, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.memory_notify);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotificationHelper.NOTIFY_MEMORY, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.icon_low_ram);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContent(view);
        builder.setDeleteIntent(deletePenddingIntent);
        // The same formatted size is both inserted in the title and passed to colorize, which
        // colors that text red within the title.
        String content = getResources().getString(R.string.memory_overusing_title, FileSizeUtil.formatBytesWithUnit(totalMemory));

        SpannableString colorString = ColorTextUtils.colorize(getResources().getColor(R.color.red_text), content, FileSizeUtil.formatBytesWithUnit(totalMemory));
        long totalMem = MemoryInfo.getTotalMemory();
        long unUsedMem = MemoryInfo.getAvailableMemory(this);
        // Percent of device memory in use, multiplied before dividing to keep integer precision:
        // total 4,000 MB with 1,000 MB available gives 3,000 * 100 / 4,000 = 75; the result is
        // clamped to 0..100 next.
        int value = (int) ((totalMem - unUsedMem) * 100 /totalMem);
        if (value < 0) {
            value = 0;
        }
        if (value > 100) {
            value = 100;
        }

        view.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);
        view.setImageViewBitmap(R.id.iv_percent, createPercentBitmap(value));
        view.setTextViewText(R.id.tv_button, getResources().getString(R.string.btn_clear_process));
        view.setTextViewText(R.id.tv_title, colorString);
        view.setTextViewText(R.id.tv_percent, value + "%");
        view.setTextViewText(R.id.tv_content, getResources().getString(R.string.memory_overusing_content));
        Notification notification = builder.build();
        // Assigning replaces the flags build() produced with only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        boolean isSystemNotify = NotificationHelper.showNotification(this, notification, NotificationHelper.NOTIFY_MEMORY);
        // Analytics are logged only when the helper reports it showed the notification.
        if (isSystemNotify) {
            Analytics.logEvent(this, Analytics.remindNotification, Analytics.showAction, "内存占用");
            Analytics.trackPageResumePause(getApplicationContext());
        }
        return isSystemNotify;
    }

    /**
     * RemoteViews can host only framework widgets, so the layout with the custom RoundProgressView
     * is inflated off-screen, measured, laid out and drawn into a bitmap that the notification
     * shows as an image.
     */
    protected final Bitmap createPercentBitmap(int value) {
        RelativeLayout view = new RelativeLayout(this);

        LayoutInflater.from(this).inflate(R.layout.memory_notify_percent, view, true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);

        // UNSPECIFIED with size 0 lets the wrap-content layout take its natural size, which then
        // sets the bitmap size.
        int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int specHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(specWidth, specHeight);

        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        RoundProgressView percentView = (RoundProgressView) view.findViewById(R.id.progress);
        // Progress is set before layout and draw so the ring is drawn with this value.
        percentView.setProgress(value);
        view.requestLayout();
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(
                width, height,
                Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bitmap);
        view.draw(c);
        return bitmap;
    }

    //收集应用内存使用信息
    private void collectProcessInfo() {
        // Two passes: running app processes, then up to 100 running services whose pid was not
        // already counted. The own package is skipped. If the package lookup fails,
        // applicationInfo stays null and the entry is skipped. Despite its name, canKill true
        // means excluded from the count. User apps (non-system or updated system) not on the white
        // list are counted, and system apps not on it are excluded. A white-listed package is
        // counted only when its entry's systemApp is false.
        Logger.debug(MemoryObserverService.class.getSimpleName(), "getProcessInfo");
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(100);
        ArrayList<WhiteProcess> whiteProcesses = WhiteListManager.getInstance().getWhiteProcesses(this);
        ArrayList<String> whitePackages = new ArrayList<>();
        for (WhiteProcess whiteProcess : whiteProcesses) {
            whitePackages.add(whiteProcess.packageName);
        }
        if (processes != null) {
            for (int i = 0; i < processes.size(); i++) {
                ActivityManager.RunningAppProcessInfo info = processes.get(i);
                if (info.pkgList == null || info.pkgList.length == 0) {
                    continue;
                }
                // Only the first package of a process decides how it is classified.
                String packageName = info.pkgList[0];
                if (packageName.equals(this.getPackageName())) {
                    continue;
                }
                ApplicationInfo applicationInfo = null;
                boolean canKill = false;
                try {
                    applicationInfo = pm.getApplicationInfo(packageName, 0);
                    boolean isUserApp = ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) || ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
                    if (isUserApp) {
                        if (whitePackages.contains(packageName)) {
                            canKill = whiteProcesses.get(whitePackages.indexOf(packageName)).systemApp;
                        } else {
                            canKill = false;
                        }
                    } else {
                        if (whitePackages.contains(packageName)) {
                            canKill = whiteProcesses.get(whitePackages.indexOf(packageName)).systemApp;
                        } else {
                            canKill = true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (applicationInfo != null && !canKill) {
                    // Packages CleanThrottle reports as not due are skipped before their pid is
                    // recorded or memory added.
                    if (!CleanThrottle.isProcessCleanDue(this, packageName)) {
                        continue;
                    }
                    if (!pids.contains(info.pid)) {
                        pids.add(info.pid);
                    }
                    if (!packageNames.contains(packageName)) {
                        packageNames.add(packageName);
                    }
                    // getTotalPss is in kB; multiplying by 1000 gives e.g. 50,000 kB as
                    // 50,000,000.
                    totalMemory += getProcessPss(activityManager, info.pid) * 1000L;
                }
            }
        }

        if (runningServices != null) {
            for (int i = 0; i < runningServices.size(); i++) {
                ActivityManager.RunningServiceInfo info = runningServices.get(i);
                if (info.service == null) {
                    continue;
                }
                String packageName = info.service.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                String processName = info.process;
                // Service processes whose name ends with ":nk_v1" are left out.
                if (processName != null && processName.endsWith(":nk_v1")) {
                    continue;
                }
                if (packageName.equals(this.getPackageName())) {
                    continue;
                }
                // A pid counted in the app-process pass is skipped here so its memory is not added
                // twice.
                if (pids.contains(info.pid)) {
                    continue;
                }

                ApplicationInfo applicationInfo = null;
                boolean canKill = false;
                try {
                    applicationInfo = pm.getApplicationInfo(packageName, 0);
                    boolean isUserApp = ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) || ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
                    if (isUserApp) {
                        if (whitePackages.contains(packageName)) {
                            canKill = whiteProcesses.get(whitePackages.indexOf(packageName)).systemApp;
                        } else {
                            canKill = false;
                        }
                    } else {
                        if (whitePackages.contains(packageName)) {
                            canKill = whiteProcesses.get(whitePackages.indexOf(packageName)).systemApp;
                        } else {
                            canKill = true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (applicationInfo != null && !canKill) {
                    if (!CleanThrottle.isProcessCleanDue(this, packageName)) {
                        continue;
                    }
                    if (!pids.contains(info.pid)) {
                        pids.add(info.pid);
                    }
                    if (!packageNames.contains(packageName)) {
                        packageNames.add(packageName);
                    }
                    totalMemory += getProcessPss(activityManager, info.pid) * 1000L;
                }
            }
        }
    }

    private int getProcessPss(ActivityManager activityManager, int pid) {
        // Asks for a single pid; a null or empty result counts as 0.
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
        if (memoryInfo == null || memoryInfo.length == 0) {
            return 0;
        }
        return memoryInfo[0].getTotalPss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Closes the analytics session opened by onResume in onCreate; failures are printed
            // and ignored.
            MobclickAgent.onPause(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
