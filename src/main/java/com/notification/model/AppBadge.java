package com.notification.model;

import android.graphics.drawable.Drawable;

/**
 * One app's entry in the blocked-notification summary: how many of its notifications are stored,
 * and its icon.
 */
public class AppBadge {

    public int count;
    public Drawable icon;
}
