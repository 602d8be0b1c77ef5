package com.melnovio.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import com.melnovio.clean.activity.NotificationClickActivity;
import com.melnovio.clean.ads.AdUnits;
import com.melnovio.clean.ads.RemoteConfig;
import com.melnovio.clean.utils.SharedPrefs;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Small shared steps for the issue 9 job tests. */
public final class Jobs9 {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Waits (at most 15 s) for the code's own threads, idling the main looper between checks. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 750 && !done.call(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        if (!done.call()) throw new AssertionError("timed out");
    }

    public static Notification posted(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    public static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Fires a notification's PendingIntent and runs NotificationClickActivity on what it sends. */
    public static Intent tap(PendingIntent pendingIntent) throws Exception {
        clearStarted();
        pendingIntent.send();
        return relay(nextActivity());
    }

    /** Runs NotificationClickActivity on the intent a notification sent; returns what it starts. */
    public static Intent relay(Intent sent) {
        if (sent == null || !NotificationClickActivity.class.getName().equals(startedClass(sent))) return sent;
        Robolectric.buildActivity(NotificationClickActivity.class, sent).setup();
        idle(0);
        return nextActivity();
    }

    /** An installed user app with one running process. */
    public static void installRunningApp(String packageName, int pid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName})));
    }

    /** The config as the server sends it: Base64 of two junk characters and the Base64 of the JSON. */
    public static String configBody(String json) {
        return Base64.encodeToString(("XX" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP)).getBytes(), Base64.NO_WRAP);
    }

    /** Points every config URL at the local server (once no earlier fetch runs); returns the old ones. */
    public static String[] serveConfigFrom(MockWebServer server) throws Exception {
        waitForConfigFetch();
        String[] old = AdUnits.CONFIG_URLS.clone();
        Arrays.fill(AdUnits.CONFIG_URLS, server.url("/config").toString());
        return old;
    }

    /** Waits until no config fetch thread runs. */
    public static void waitForConfigFetch() throws Exception {
        waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(RemoteConfig.class, "isUpdating"));
    }

    /** The config counts as fresh, so nothing fetches it. */
    public static void noConfigFetch() {
        SharedPrefs.putLong2(app(), "last_update_ad_config_time", System.currentTimeMillis());
        SharedPrefs.putInt2(app(), "last_update_app_version", Integer.MAX_VALUE);
    }

    public static void clearStarted() {
        while (nextActivity() != null) { }
        while (shadowOf(app()).getNextStartedService() != null) { }
    }

    public static String startedClass(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
