package com.melnovio.clean.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * While this service runs, MyAccessibility records the package of each accessibility event as the
 * "top_package" preference. BootReceiver starts it on every broadcast through startIfNeeded.
 */
public class ReadTopProcessService extends Service {

    /**
     * True from onCreate to onDestroy of the running instance. Read by MyAccessibility.
     */
    public static boolean running;

    /**
     * Starts the service unless an instance is already running.
     */
    public static void startIfNeeded(Context context) {
        if (!running) {
            context.startService(new Intent(context, ReadTopProcessService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
