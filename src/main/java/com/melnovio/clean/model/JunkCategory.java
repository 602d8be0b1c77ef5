package com.melnovio.clean.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A group of junk items, selected by default. Natural order puts the largest totalSize first.
 */
public class JunkCategory implements Comparable {
    public String key;
    public String name;
    public String label;
    public long totalSize;
    public int count;
    public Drawable icon;
    /** Drawable resource shown when icon is null. */
    public int iconRes;
    /** APK entries: the package file's path and its version. */
    public String apkPath;
    public String versionName;
    public String summary;
    public boolean hidden;
    public ArrayList<JunkItem> children = new ArrayList<JunkItem>();
    public boolean selected = true;
    public boolean expanded;
    public int priority;
    public String rootPath;
    public ArrayList<String> paths = new ArrayList<String>();
    public ArrayList<Integer> ids = new ArrayList<Integer>();

    @Override
    public int compareTo(Object another) {
        return this.compareByTotalSize((JunkCategory) another);
    }

    /**
     * Larger totals return -1, smaller totals return 1, and equal totals return 0.
     */
    public int compareByTotalSize(JunkCategory another) {
        return this.totalSize > another.totalSize ? -1 : (this.totalSize < another.totalSize ? 1 : 0);
    }
}
