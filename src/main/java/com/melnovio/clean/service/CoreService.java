package com.melnovio.clean.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by ResidentNtfService when it is created. It holds no state and offers no binding; it
 * only asks the system to restart it after it is killed, so the app keeps a running service.
 */
public class CoreService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
