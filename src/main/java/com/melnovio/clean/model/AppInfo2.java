package com.melnovio.clean.model;

/**
 * One installed app in the app manager: AppInfo plus its sizes, display texts, battery share and
 * selection. One field per value: the label is appName, the APK date is lastUsedTime, the size is
 * totalSize and the battery share is batteryUsage.
 */
public class AppInfo2 extends AppInfo {
    public long dataSize;
    public long codeSize;
    /** cacheSize + dataSize + codeSize. */
    public long totalSize;
    public String sizeText;
    public String timeText;
    /** CPU share in percent, as recorded by AppBatteryUtils and summed by BatteryUsageDao. */
    public float batteryUsage;
    public int pid;
    public boolean selected;
}
