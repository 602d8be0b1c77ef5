package com.melnovio.clean.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by ResidentNtfService when it is created. It holds no state and offers no binding; as a
 * started service it is sticky by default, so the system restarts it after it is killed.
 */
public class CoreService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
