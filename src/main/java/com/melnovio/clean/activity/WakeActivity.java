/*
 * Opens an activity that finishes itself in onResume, so it is shown only for a moment. wakeUp
 * starts it when at least 2 h have passed since the time stored under last_wake_time, then stores
 * the current time.
 */
package com.melnovio.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.utils.SharedPrefs;

/**
 * 显示后立即结束的空页面
 */
public class WakeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing here rather than in onCreate lets the activity reach the resumed state first.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * 距上次启动超过两小时时启动本页面
     */
    public static void wakeUp(Context context) {
        if (System.currentTimeMillis() - SharedPrefs.getLong2(context, "last_wake_time") >= 2 * 3600 * 1000) {
            Intent intent = new Intent(context, WakeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The time is written only after a launch. This is what limits wakeUp to one launch
            // per 2 h window.
            SharedPrefs.putLong2(context, "last_wake_time", System.currentTimeMillis());
        }
    }
}
