/*
 * Mutable junk entry holding a size, its display text, an icon and a list of paths; its natural
 * ordering puts the largest size first.
 */
package com.melnovio.clean.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class JunkItem implements Comparable {
    public String name;
    public String title;
    public String description;
    public long size;
    /** The size formatted for display. */
    public String summary;
    public Drawable icon;
    public ArrayList<String> paths = new ArrayList<String>();
    public int type;
    public String packageName;

    /**
     * Example: sizes 10 and 20 return 1, so 20 sorts first; equal sizes return 0.
     */
    public int compareBySize(JunkItem other) {
        if (this.size == other.size) {
            return 0;
        } else {
            return this.size > other.size ? -1 : 1;
        }
    }

    @Override
    public int compareTo(Object another) {
        return this.compareBySize((JunkItem) another);
    }
}
