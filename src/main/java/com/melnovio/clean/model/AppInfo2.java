package com.melnovio.clean.model;

/**
 * One installed app in the app manager: AppInfo plus its sizes, display texts, battery share and
 * selection.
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
