package com.evlavio.widget.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evlavio.widget.device.MaskPopupManager;

/**
 * Runs while the user is in the accessibility settings (AccessibilityDialogActivity starts it
 * before opening them and stops it on return): shows MaskPopupManager's hint banner on top of the
 * settings while it runs and hides it when it stops.
 */
public class MaskService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MaskPopupManager.getInstance().show(this, true);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        MaskPopupManager.getInstance().hide();
        super.onDestroy();
    }
}
