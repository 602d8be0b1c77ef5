package com.melnovio.clean.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Home screen shortcuts, through the launcher's INSTALL_SHORTCUT broadcast.
 */
public class ShortcutHelper {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Asks the launcher for a shortcut that starts target, with the given icon and name. No
     * duplicate is made when the launcher already has one of that name.
     */
    public static void createShortcut(Context context, Intent target, int iconRes, int nameRes) {
        target.setAction(Intent.ACTION_MAIN);
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameRes));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconRes));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }
}
