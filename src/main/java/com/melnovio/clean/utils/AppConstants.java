package com.melnovio.clean.utils;

import android.content.Context;

public class AppConstants {
    public final static String KEY = "YOUR_APP_KEY";

    public static void init(Context context) {
    }
}
