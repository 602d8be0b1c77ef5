package com.melnovio.clean.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Memory and storage figures, in bytes. "Memory" means RAM; the storage figures are the
 * "...Size" members.
 */
public class MemoryInfo {

    /** Total RAM, from the MemTotal line of /proc/meminfo. */
    public static long getTotalMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // "MemTotal:        3903920 kB"
                    String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    return Long.parseLong(kb) * 1024L;
                }
            }
        } catch (IOException | NumberFormatException e) {
            Logger.debug("MemoryInfo", "meminfo: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return 0;
    }

    /** RAM the system reports as available. */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /** Size of the internal data partition. */
    public static long getDataTotalSize() {
        return getPathTotalSize(Environment.getDataDirectory().getPath());
    }

    /** Free space of the internal data partition. */
    public static long getDataAvailSize() {
        return getPathAvailSize(Environment.getDataDirectory().getPath());
    }

    /** Size of the primary shared storage (often the same space as the data partition). */
    public static long getExternalTotalSize() {
        return getPathTotalSize(StorageUtils.getExternalStoragePath());
    }

    /** Free space of the primary shared storage. */
    public static long getExternalAvailSize() {
        return getPathAvailSize(StorageUtils.getExternalStoragePath());
    }

    /** Size of the file system holding path; 0 when it cannot be read. */
    public static long getPathTotalSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Free space of the file system holding path; 0 when it cannot be read. */
    public static long getPathAvailSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Asks the system to free all app caches, through the hidden
     * PackageManager.freeStorageAndNotify(long, IPackageDataObserver). Needs the
     * CLEAR_APP_CACHE permission; where the system refuses, nothing is cleared.
     */
    public static void clearSystemCache(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            Class<?> observerClass = Class.forName("android.content.pm.IPackageDataObserver");
            Method method = pm.getClass().getMethod("freeStorageAndNotify", long.class, observerClass);
            method.invoke(pm, Long.MAX_VALUE, null);
        } catch (Exception e) {
            Logger.debug("MemoryInfo", "freeStorageAndNotify: " + e);
        }
    }
}
