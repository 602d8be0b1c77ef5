package com.melnovio.clean.utils;

import android.content.Context;

/**
 * Static pass-throughs to ToastHelper. The two-argument overloads call variants that take no
 * duration.
 */
public class ToastUtils {
    public static void showToast(Context context, String message){
        ToastHelper.showToastShort(context, message);
    }

    public static void showToastResource(Context context, int resId){
        ToastHelper.showToastResId(context, resId);
    }

    public static void showToast(Context context, String message, int duration){
        ToastHelper.showToast(context, message, duration);
    }

    public static void showToastResource(Context context, int resId, int duration){
        ToastHelper.showToastFromResource(context, resId, duration);
    }
}
