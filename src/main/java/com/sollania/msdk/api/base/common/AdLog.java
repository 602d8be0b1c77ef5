package com.sollania.msdk.api.base.common;

import android.util.Log;

/**
 * Log output of the msdk, under one tag.
 */
public class AdLog {

    private static final String TAG = "msdk";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
