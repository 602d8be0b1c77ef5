/*
 * Holds one captured notification's text, identity keys, icon and the StatusBarNotification it
 * came from; the natural ordering puts newer post times first.
 */
package com.notification.model;

import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

public class NotificationInfo implements Comparable {


    public StatusBarNotification statusBarNotification;

    public String packageName;
    public String title;
    public String content;
    public boolean clearable;
    public String subText;
    public long postTime;
    public String tag;
    public int id;
    public String key;
    public Drawable icon;

    @Override
    public int compareTo(Object another) {
        // Casts without checking, so passing anything other than a NotificationInfo throws
        // ClassCastException.
        return compareByPostTime((NotificationInfo) another);
    }

    /**
     * Reverses time order. With postTime 200 and another.postTime 100 it returns -1, so the newer
     * item sorts first; equal times give 0. Comparing instead of subtracting avoids narrowing a
     * long difference to int.
     */
    public int compareByPostTime(NotificationInfo another) {
        if (postTime == another.postTime) {
            return 0;
        } else if (postTime > another.postTime) {
            return -1;
        } else {
            return 1;
        }
    }
}
