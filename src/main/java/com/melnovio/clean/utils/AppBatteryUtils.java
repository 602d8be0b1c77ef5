/*
 * Samples how much CPU each running third-party app process has used and stores the result as a
 * battery-usage figure. recordAppBattery throttles itself with a timestamp in SharedPrefs. It then
 * works on a new thread: it reads the system-wide CPU total from /proc/stat, walks the running
 * processes and then the running services, and asks getProcessCpuPercent for the share of each new
 * pid. Entries with a share above zero are collected as AppInfo2 objects and handed in one batch
 * to BatteryUsageDao. Both readers return 0 on any failure, and the sampler treats 0 as no data.
 */
package com.melnovio.clean.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.melnovio.clean.database.BatteryUsageDao;
import com.melnovio.clean.model.AppInfo2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppBatteryUtils {

    /**
     * With first set, the timestamp is reset and a sample always runs. Otherwise a sample runs
     * only when three hours (10,800,000 ms) have passed since the stored time. The stored time is
     * moved forward before the work starts, so a sample that finds nothing still waits another
     * three hours.
     */
    public static void recordAppBattery(final Context context, boolean first) {
        if (first) {
            SharedPrefs.putLong2(context, "initBatteryUsageTime", System.currentTimeMillis());
        } else {
            long lastTime = SharedPrefs.getLong2(context, "initBatteryUsageTime");
            // Record at most once every three hours
            if (System.currentTimeMillis() - lastTime < 1000L * 60 * 60 * 3) {
                return;
            } else {
                SharedPrefs.putLong2(context, "initBatteryUsageTime", System.currentTimeMillis());
            }
        }

        // The /proc reads and package checks run off the caller's thread, so this method returns
        // before any data is stored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                double cpuTime = readTotalCpuTime();
                // A total of 0 means /proc/stat could not be read or parsed, so the whole sample
                // is skipped instead of dividing by it.
                if (cpuTime > 0) {
                    ArrayList<Integer> doneList = new ArrayList<>();
                    ArrayList<AppInfo2> list = new ArrayList<>();
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

                    // Up to 100 running services are scanned after the processes.
                    List<ActivityManager.RunningServiceInfo> runingService = am.getRunningServices(100);
                    if (null != appProcesses) {
                        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
                            if (runningAppProcessInfo.pkgList == null || runningAppProcessInfo.pkgList.length == 0) {
                                continue;
                            }

                            // Only the first package listed for the process is credited with its
                            // CPU time.
                            String pkgName = runningAppProcessInfo.pkgList[0];
                            // The app's own package is kept out of its own statistics.
                            if (TextUtils.isEmpty(pkgName) || pkgName.equals(context.getPackageName())) {
                                continue;
                            }

                            // doneList records each pid before the user-app check. A pid already
                            // handled in the process loop, whether sampled or rejected, is
                            // therefore skipped when it shows up again as a service.
                            if (!doneList.contains(runningAppProcessInfo.pid)) {
                                doneList.add(runningAppProcessInfo.pid);
                            } else {
                                continue;
                            }

                            // Only packages that AppPackageUtils.isUserApp accepts are sampled.
                            if (!AppPackageUtils.isUserApp(context, pkgName)) {
                                continue;
                            }

                            float cpuPercent = getProcessCpuPercent(runningAppProcessInfo.pid, cpuTime);
                            // A zero share, which is also what a failed read returns, adds no
                            // entry.
                            if (cpuPercent > 0.0f) {
                                AppInfo2 appInfo = new AppInfo2();
                                appInfo.packageName = pkgName;
                                appInfo.pid = runningAppProcessInfo.pid;
                                appInfo.batteryUsage = cpuPercent;
                                Logger.debug("AppBattery", appInfo.packageName + "|" + appInfo.pid + "|" + appInfo.batteryUsage);
                                list.add(appInfo);
                            }
                        }
                    }

                    if (null != runingService) {
                        for (ActivityManager.RunningServiceInfo r : runingService) {
                            if (r.service == null) {
                                continue;
                            }

                            String pkgName = r.service.getPackageName();
                            if (TextUtils.isEmpty(pkgName) || pkgName.equals(context.getPackageName())) {
                                continue;
                            }

                            if (!doneList.contains(r.pid)) {
                                doneList.add(r.pid);
                            } else {
                                continue;
                            }

                            if (!AppPackageUtils.isUserApp(context, pkgName)) {
                                continue;
                            }

                            float cpuPercent = getProcessCpuPercent(r.pid, cpuTime);
                            if (cpuPercent > 0.0f) {
                                AppInfo2 appInfo = new AppInfo2();
                                appInfo.packageName = pkgName;
                                appInfo.pid = r.pid;
                                appInfo.batteryUsage = cpuPercent;
                                Logger.debug("AppBattery", appInfo.packageName + "|" + appInfo.pid + "|" + appInfo.batteryUsage);
                                list.add(appInfo);
                            }
                        }
                    }

                    // Nothing is written when no app had a nonzero share.
                    if (list.size() > 0) {
                        BatteryUsageDao.getInstance().addBatteryUsage(context, list);
                    }
                }
            }
        }).start();
    }

    //获取cpu总运行时间
    public static double readTotalCpuTime() {
        // The first line of /proc/stat is the aggregate "cpu" line, counted in clock ticks since
        // boot. Fields 1 and 3 are user and system time, so nice, idle and the later fields are
        // left out. For example "cpu 4000 20 1000 90000" gives 5000. Any exception, or a line with
        // fewer than four fields, yields 0.
        try {
            FileReader fileReader = new FileReader("/proc/stat");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String[] cpuTime = bufferedReader.readLine().trim().split("\\s+");
            bufferedReader.close();
            fileReader.close();
            if (cpuTime.length > 3) {
                return Double.parseDouble(cpuTime[1]) + Double.parseDouble(cpuTime[3]);
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    //获取某一时刻的cpu时间占比
    public static float getProcessCpuPercent(int pid, double cpuTime) {
        // Fields 14 to 17 of /proc/<pid>/stat (indexes 13 to 16 after splitting) are utime, stime,
        // cutime and cstime in clock ticks, and their sum is taken as the process's CPU time. A
        // process that has exited, or a line with 16 fields or fewer, yields 0.
        try {
            String statPath = "/proc/" + pid + "/stat";
            FileReader fileReader = new FileReader(statPath);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String[] procTime;
            try {
                procTime = bufferedReader.readLine().trim().split("\\s+");
            } finally {
                bufferedReader.close();
                fileReader.close();
            }
            if (procTime.length > 16) {
                long processCpuTime = Long.parseLong(procTime[13]) + Long.parseLong(procTime[14]) + Long
                        .parseLong(procTime[15]) + Long.parseLong(procTime[16]);

                // Multiplying by 10000 and later dividing by 100 gives processCpuTime*100/cpuTime,
                // a percentage of the system total. cpuTime is truncated to a whole number first.
                // The US-locale format always uses a dot, so parseFloat can read it. Example: 500
                // ticks against 100000 gives 5000000/100000 = 50, then 0.5, formatted "0.50" and
                // returned as 0.5.
                double cpuPercent = (double) (processCpuTime * (long) 100 * 100) / (long) cpuTime;
                DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                return Float.parseFloat(df.format(cpuPercent / (long) 100));
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

}
