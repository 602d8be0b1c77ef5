/*
 * Static toast helpers that forward a string or resource-id message straight to ToastUtil, with
 * any duration argument passed through unchanged.
 */
package com.melnovio.clean.utils;

import android.content.Context;

/**
 * Static pass-throughs to ToastUtil. The two-argument overloads call variants that take no
 * duration.
 */
public class ToastUtils {
    public static void showToast(Context context, String message){
        ToastUtil.showToastShort(context, message);
    }

    public static void showToastResource(Context context, int resId){
        ToastUtil.showToastResId(context, resId);
    }

    public static void showToast(Context context, String message, int duration){
        ToastUtil.showToast(context, message, duration);
    }

    public static void showToastResource(Context context, int resId, int duration){
        ToastUtil.showToastFromResource(context, resId, duration);
    }
}
