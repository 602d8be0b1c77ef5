package com.melnovio.clean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.*;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import com.melnovio.clean.activity.MyAccessibility;
import com.melnovio.clean.activity.NotificationClickActivity;
import com.melnovio.clean.ads.*;
import com.melnovio.clean.utils.SharedPrefs;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;
import java.util.concurrent.*;

/** Steps shared by the job tests. */
public final class JobSteps {

    /** The system's per-pid memory answer (the host has none): PSS in kB by pid, 0 for the rest. */
    @Implements(ActivityManager.class)
    public static class PssActivityManager extends ShadowActivityManager {
        public static final Map<Integer, Integer> PSS = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = PSS.getOrDefault(pids[i], 0);
            }
            return infos;
        }
    }

    /** A system where the hidden package size query fails, as on Android 8 and later. */
    @Implements(className = "android.app.ApplicationPackageManager")
    public static class NoSizePackageManager extends ShadowApplicationPackageManager {
        @Implementation
        protected void getPackageSizeInfoAsUser(String pkg, int user, Object observer) {
            throw new UnsupportedOperationException("size query refused");
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Waits (at most 15 s) for the code's own threads, idling the main looper. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 750 && !done.call(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        if (!done.call()) throw new AssertionError("timed out");
    }

    /** Runs the main looper on, 100 ms of its clock a round, while the code's own threads work, until done (at most 1000 rounds). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        if (!done.call()) throw new AssertionError("timed out");
    }

    public static Notification posted(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    public static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static void clearStarted() {
        while (nextActivity() != null) { }
        while (shadowOf(app()).getNextStartedService() != null) { }
    }

    public static String startedClass(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The next started service of the given class, the others skipped; null when there is none. */
    public static Intent nextService(Class<?> service) {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (service.getName().equals(startedClass(intent))) return intent;
        }
        return null;
    }

    /** The views laid over the screen through the window manager. */
    public static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** MyAccessibility turned on in the system settings. */
    public static void accessibilityOn() {
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/" + MyAccessibility.class.getName());
    }

    public static String text(View screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    public static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), startedClass(intent));
    }

    /** Fires a notification's PendingIntent; returns what NotificationClickActivity opens for it. */
    public static Intent tap(PendingIntent pendingIntent) throws Exception {
        clearStarted();
        pendingIntent.send();
        return relay(nextActivity());
    }

    public static Intent relay(Intent sent) {
        if (!NotificationClickActivity.class.getName().equals(startedClass(sent))) return sent;
        Robolectric.buildActivity(NotificationClickActivity.class, sent).setup();
        idle(0);
        return nextActivity();
    }

    /** A package as the package manager lists it. */
    public static PackageInfo packageInfo(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        return info;
    }

    /** An installed user app with one running process. */
    public static void installRunningApp(String name, int pid) {
        shadowOf(app().getPackageManager()).installPackage(packageInfo(name, null, 0));
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name})));
    }

    /** The config as parseJson reads it: Base64 of two junk characters and the Base64 of the JSON. */
    public static String configBody(String json) {
        return Base64.encodeToString(("XX" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP)).getBytes(), Base64.NO_WRAP);
    }

    /** Waits until no config fetch runs. */
    public static void configIdle() throws Exception {
        waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(RemoteConfig.class, "isUpdating"));
    }

    /** Points every config URL at the local server once no fetch runs; returns the old ones. */
    public static String[] serveConfig(MockWebServer server) throws Exception {
        configIdle();
        String[] old = AdUnits.CONFIG_URLS.clone();
        Arrays.fill(AdUnits.CONFIG_URLS, server.url("/config").toString());
        return old;
    }

    /** Puts the old config URLs back once no fetch runs. */
    public static void restoreConfigUrls(String[] old) throws Exception {
        configIdle();
        System.arraycopy(old, 0, AdUnits.CONFIG_URLS, 0, old.length);
    }

    /** The config counts as fresh, so no broadcast fetches it. */
    public static void noConfigFetch() {
        SharedPrefs.putLong2(app(), "last_update_ad_config_time", System.currentTimeMillis());
        SharedPrefs.putInt2(app(), "last_update_app_version", Integer.MAX_VALUE);
    }
}
