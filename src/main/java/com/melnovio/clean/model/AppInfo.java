/*
 * Plain mutable record for an app's identity, version, icon, cache size, last-used time, state
 * flags, paths and category, with public fields and no behavior.
 */
package com.melnovio.clean.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public String packageName;
    public String appName;
    public String versionName;
    public int versionCode;
    public Drawable icon;
    public long cacheSize;
    public long lastUsedTime;
    public boolean systemApp;
    public boolean enabled;
    public boolean running;
    public String installPath;
    public String sourceDir;
    public String category;
}
