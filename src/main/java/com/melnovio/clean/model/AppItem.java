/*
 * Plain mutable record of a name, count, icon, path and selection flag.
 */
package com.melnovio.clean.model;

import android.graphics.drawable.Drawable;

public class AppItem {

    public String name;
    public int count;
    public Drawable icon;
    public String path;
    public boolean selected;
}
