/*
 * Holds an app's label, sort key, icon and pinned flag, ordered so that unpinned apps come before
 * pinned ones and each group is sorted by sortName.
 */
package com.notification.model;

import android.graphics.drawable.Drawable;

public class SortableAppItem implements Comparable {

    public boolean pinned;
    public String packageName;
    public String label;
    public String sortName;
    public Drawable icon;

    @Override
    public int compareTo(Object another) {
        return compareByPinnedAndName((SortableAppItem) another);
    }

    /**
     * A pinned item against an unpinned one returns 1, so an ascending sort places every pinned
     * item after every unpinned one. Within a group, String.compareTo compares sortName
     * case-sensitively, and a null sortName throws.
     */
    public int compareByPinnedAndName(SortableAppItem another) {
        if (pinned) {
            if (another.pinned) {
                return sortName.compareTo(another.sortName);
            }
            else {
                return 1;
            }
        } else {
            if (another.pinned) {
                return -1;
            } else {
                return sortName.compareTo(another.sortName);
            }
        }
    }
}
