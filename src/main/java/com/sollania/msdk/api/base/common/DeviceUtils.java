package com.sollania.msdk.api.base.common;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class DeviceUtils {

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
