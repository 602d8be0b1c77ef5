/*
 * Mutable holder for one menu slot: id, icon and label resources or values, package name and
 * toggle state.
 */
package com.evlavio.widget.device;

import android.graphics.drawable.Drawable;

public class MenuItem {
    public String label;
    public String packageName;
    public int labelRes;
    public int iconRes;
    public Drawable icon;
    public boolean enabled;
    public int subtitleRes;
    public int id; // Menu ID
}
