/*
 * Runs a started service that shows a floating ball overlay and keeps it connected to an
 * orientation listener. onCreate builds the ball and the listener. On SDK 23 and below, it also
 * looks up startForeground and stopForeground by reflection, falling back to setForeground, and
 * enters the foreground. onStartCommand applies the touch mode from the application's float
 * widget, shows the ball if it is hidden and wakes an activity. onDestroy leaves the foreground on
 * the same SDK range and tears down both helpers, while the static running flag tracks whether an
 * instance is alive.
 */
package com.evlavio.widget.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.melnovio.clean.activity.WakeActivity;
import com.melnovio.clean.application.MyApplication;
import com.evlavio.widget.floatingball.FloatingBall;
import com.evlavio.widget.floatingball.OrientationListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WidgetService extends Service {
    /**
     * Set true in onCreate and false in onDestroy; it is public and static, so it can be checked
     * without a reference to the service.
     */
    public static boolean running = false;
    private FloatingBall notifier;
    private OrientationListener receiverRegistrar;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    private Method setForegroundMethod;
    /**
     * These argument arrays are reused on every reflective call, and each compat method overwrites
     * its slots before invoking.
     */
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];
    private Object[] setForegroundArgs = new Object[1];
    private static final Class<?>[] START_FOREGROUND_PARAMS = new Class<?>[]{
            int.class, Notification.class
    };

    private static final Class<?>[] STOP_FOREGROUND_PARAMS = new Class<?>[]{
            boolean.class
    };
    private static final Class<?>[] SET_FOREGROUND_PARAMS = new Class<?>[]{
            boolean.class
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only through start requests and
        // onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        if (notifier == null)
            notifier = new FloatingBall(this);

        if (receiverRegistrar == null)
            receiverRegistrar = new OrientationListener(this);
        // Look up the foreground APIs by reflection, falling back to the legacy setForeground
        if (Build.VERSION.SDK_INT <= 23) {
            try {
                startForegroundMethod = getClass().getMethod("startForeground", START_FOREGROUND_PARAMS);
                stopForegroundMethod = getClass().getMethod("stopForeground", STOP_FOREGROUND_PARAMS);
            } catch (NoSuchMethodException e) {
                // Both are cleared so that the compat methods take the setForeground branch.
                startForegroundMethod = stopForegroundMethod = null;
                try {
                    setForegroundMethod = getClass().getMethod("setForeground", SET_FOREGROUND_PARAMS);
                } catch (NoSuchMethodException e2) {
                    throw new IllegalStateException(
                            "OS doesn't have Service.startForeground OR Service.setForeground!");
                }
            }
            startDefaultForeground();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read on every start command, so a changed touch mode reaches a ball that already exists.
        int touchMode = MyApplication.getInstance().getFloatWidget().getModel();
        if (notifier == null)
            notifier = new FloatingBall(WidgetService.this);
        if (receiverRegistrar == null)
            receiverRegistrar = new OrientationListener(WidgetService.this);
        // Connects orientation events to the ball before the ball is shown.
        receiverRegistrar.setCallback(notifier);
        notifier.setTouchMode(touchMode);
        // The guard prevents a second ball view from being added when the service is started
        // again.
        if (!notifier.isBallShown())
            notifier.showBallView();

        WakeActivity.wakeUp(this);
        // Sticky while the ball is switched on, so the system restarts the service if it is killed.
        if (MyApplication.getInstance().getFloatWidget().isEnabled())
            return Build.VERSION.SDK_INT <= 23 ? START_STICKY : super.onStartCommand(intent, flags, startId);
        else
            return super.onStartCommand(intent, flags, startId);
    }

    private void startDefaultForeground() {
        // Any failure inside the reflective call is swallowed by invokeSafely, so the service
        // keeps running without foreground status.
        startForegroundCompat(65, new Notification());
    }

    private void invokeSafely(Method method, Object[] args) {
        try {
            // Checked reflection failures are dropped, so callers get no signal that the call did
            // not take effect.
            method.invoke(WidgetService.this, args);
        } catch (InvocationTargetException localInvocationTargetException) {
        } catch (IllegalAccessException localIllegalAccessException) {
        }
    }

    private void startForegroundCompat(int id, Notification notification) {
        if (startForegroundMethod != null) {
            startForegroundArgs[0] = id;
            startForegroundArgs[1] = notification;
            invokeSafely(startForegroundMethod, startForegroundArgs);
        } else {
            setForegroundArgs[0] = true;
            invokeSafely(setForegroundMethod, setForegroundArgs);
        }
    }

    private void stopForegroundCompat(int id) {
        if (stopForegroundMethod != null) {
            // Passing true to stopForeground also removes the foreground notification.
            stopForegroundArgs[0] = true;
            invokeSafely(stopForegroundMethod, stopForegroundArgs);
        } else {
            setForegroundArgs[0] = false;
            invokeSafely(setForegroundMethod, setForegroundArgs);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false; // cleared so BootReceiver can start the service again in this process
        if (android.os.Build.VERSION.SDK_INT <= 23)
            stopForegroundCompat(65);
        notifier.destroy();
        receiverRegistrar.destroy();
        // Clearing notifier lets the null check in onStartCommand build a fresh ball if this
        // instance is started again.
        notifier = null;
    }
}
