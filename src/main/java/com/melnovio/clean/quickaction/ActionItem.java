/*
 * Mutable holder of an icon, title and click listener for one popup menu row; any of the three may
 * stay null.
 */
package com.melnovio.clean.quickaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem {
    private Drawable icon;
    private String title;
    private View.OnClickListener listener;

    public ActionItem() {
        this.icon = null;
        this.title = null;
    }

    public ActionItem(Drawable icon) {
        this.icon = icon;
        this.title = null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Resolves the drawable at once from the given context's resources; the context is not kept.
     */
    public void setIconFromResource(int iconResId, Context context) {
        this.icon = context.getResources().getDrawable(iconResId);
    }

    public Drawable getIcon() {
        return this.icon;
    }

    /**
     * A null listener leaves the row without a click handler when QuickActionPopup builds it.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public View.OnClickListener getOnClickListener() {
        return this.listener;
    }
}
