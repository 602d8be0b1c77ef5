package com.notification;

import static com.melnovio.clean.JobSteps.packageInfo;
import static com.melnovio.clean.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.activity.NotificationClickActivity;
import com.melnovio.clean.utils.SharedPrefs;
import com.notification.activity.QuietAppListActivity;
import com.notification.activity.QuietNotifyListActivity;
import com.notification.activity.QuietNotifyListTransActivity;
import com.notification.db.NotificationRepository;
import com.notification.dialog.NotifyCleanAdDialog;
import com.notification.model.NotificationInfo;
import com.notification.receiver.AppListenerReceiver;
import com.notification.service.NotificationCleanUtils;
import com.notification.service.QuietNotificationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

/** Notification cleaner: interception, blocked list, app list, access reminder, uninstall cleanup. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanerJobsTest {

    private static final String CHAT = "com.test.chat";
    private static final String MAIL = "com.test.mail";
    private static final long HOUR = 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationRepository repo;

    @Before
    public void setUp() {
        // The store is a process-wide singleton; drop the one an earlier test's app opened.
        ReflectionHelpers.setStaticField(NotificationRepository.class, "instance", null);
        repo = NotificationRepository.getInstance();
        // The charging screen's messages page turns the cleaner on.
        SharedPrefs.putBoolean2(app, "quiet_notification_on", true);
    }

    // ---- jobs ----

    @Test
    public void interceptionStoresCancelsAndCountsBlockedAppsOnly() {
        install(CHAT, "Chat", false);
        install(MAIL, "Mail", false);
        repo.setPackageAllowed(app, MAIL, true);
        QuietNotificationListener listener = listener();

        String chat1 = post(listener, CHAT, 1, "Hi", false);
        String chat2 = post(listener, CHAT, 2, "Again", false);
        String mail = post(listener, MAIL, 3, "Invoice", false);

        ArrayList<NotificationInfo> stored = repo.getNotifications(app);
        assertEquals(2, stored.size());
        assertEquals(CHAT, stored.get(0).packageName);
        assertEquals("Again", stored.get(0).title);
        assertEquals("text Again", stored.get(0).content);
        assertEquals(chat2, stored.get(0).key);
        assertEquals(Arrays.asList(mail), activeKeys(listener));
        assertFalse(activeKeys(listener).contains(chat1));

        View resident = resident();
        assertEquals("2 notifications blocked", text(resident, R.id.tv_title));
        assertNotNull(icon(resident, R.id.iv_message_icon_1));
        assertNull(icon(resident, R.id.iv_message_icon_2));
        // The snapshot the charging screen's messages page reads.
        assertEquals(1, QuietNotificationListener.cleanNotifications.size());
        assertEquals("Invoice", QuietNotificationListener.cleanNotifications.get(0).title);
    }

    @Test
    public void residentNotificationOpensBlockedListAndCleaningEmptiesIt() {
        install(CHAT, "Chat", false);
        QuietNotificationListener listener = listener();
        post(listener, CHAT, 1, "Hi", false);
        post(listener, CHAT, 2, "Again", false);

        Intent tap = shadowOf(notification(1002).contentIntent).getSavedIntent();
        Robolectric.buildActivity(QuietNotifyListTransActivity.class, tap).create();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(QuietNotifyListActivity.class.getName(), open.getComponent().getClassName());
        QuietNotifyListActivity list = Robolectric.buildActivity(QuietNotifyListActivity.class, open).setup().get();
        ListView buckets = (ListView) list.findViewById(R.id.lv_quiet_notifications);
        assertEquals(1, buckets.getAdapter().getCount());
        View row = buckets.getAdapter().getView(0, null, buckets);
        assertEquals("Chat", text(row, R.id.tv_quiet_bucket_label));
        assertEquals("2", text(row, R.id.tv_quiet_bucket_count));
        // a line opens its notification; once the listener has lost it (a restart), the app
        ViewGroup lines = row.findViewById(R.id.ll_quiet_bucket_items);
        lines.getChildAt(1).performClick();
        assertEquals("open.Hi", shadowOf(app).getNextStartedActivity().getAction());
        QuietNotificationListener.postedNotifications.clear();
        lines.getChildAt(1).performClick();
        assertEquals(CHAT + ".Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        list.findViewById(R.id.btn_quiet_clean).performClick();
        idle();
        assertEquals(0, repo.getCount(app));
        assertEquals(0, buckets.getAdapter().getCount());
        assertNull(notification(1002));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NotifyCleanAdDialog && dialog.isShowing());
        assertEquals("2 notifications cleaned", text(dialog.getWindow().getDecorView(), R.id.tv_clear_result));
    }

    @Test
    public void appListAllowsAnAppAndTheListenerHonoursItAtOnce() throws Exception {
        install(CHAT, "Chat", false);
        QuietNotificationListener listener = listener();
        QuietAppListActivity list = appList(new Intent(app, QuietAppListActivity.class));
        ListView apps = (ListView) list.findViewById(R.id.lv_quiet_apps);
        assertEquals(1, apps.getAdapter().getCount());
        View row = apps.getAdapter().getView(0, null, apps);
        assertEquals("Chat", text(row, R.id.tv_quiet_app_label));
        assertEquals("Blocked", text(row, R.id.tv_quiet_app_state));

        apps.performItemClick(row, 0, 0);
        assertTrue(repo.isPackageAllowed(app, CHAT));
        assertEquals("Allowed", text(apps.getAdapter().getView(0, null, apps), R.id.tv_quiet_app_state));
        String key = post(listener, CHAT, 1, "Hi", false);
        assertEquals(0, repo.getCount(app));
        assertEquals(Arrays.asList(key), activeKeys(listener));
    }

    @Test
    public void reminderWithoutAccessOpensAppListThatTurnsCleaningOn() throws Exception {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        SharedPrefs.putInt2(app, "last_show_open_quiet_notify", day - 2);
        SharedPrefs.putLong2(app, "reboot_time", System.currentTimeMillis() - 3 * HOUR);
        SharedPrefs.putBoolean2(app, "quiet_notification_on", false);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CHAT));
        assertTrue(runReminderCheck(() -> new AppListenerReceiver().onReceive(app, added)));

        Notification reminder = notification(3000);
        assertNotNull(reminder);
        assertEquals(day, SharedPrefs.getIntOrDefault(app, "last_show_open_quiet_notify", -1));
        Robolectric.buildActivity(NotificationClickActivity.class,
                shadowOf(reminder.contentIntent).getSavedIntent()).setup();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(QuietAppListActivity.class.getName(), open.getComponent().getClassName());
        View enable = appList(open).findViewById(R.id.ll_quiet_enable);
        assertEquals(View.VISIBLE, enable.getVisibility());
        enable.performClick();
        assertTrue(SharedPrefs.getBoolean2(app, "quiet_notification_on"));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void uninstallDropsTheAppsChoiceAndNotifications() {
        install(CHAT, "Chat", false);
        install(MAIL, "Mail", false);
        QuietNotificationListener listener = listener();
        post(listener, CHAT, 1, "Hi", false);
        post(listener, MAIL, 2, "Invoice", false);
        repo.setPackageAllowed(app, CHAT, true);

        // An update (replacing) keeps everything.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CHAT));
        new AppListenerReceiver().onReceive(app, new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        idle();
        assertTrue(repo.isPackageAllowed(app, CHAT));
        assertEquals(2, repo.getCount(app));

        new AppListenerReceiver().onReceive(app, removed);
        idle();
        assertFalse(repo.isPackageAllowed(app, CHAT));
        assertEquals(1, repo.getCount(app));
        assertEquals(MAIL, repo.getNotifications(app).get(0).packageName);
        assertEquals("1 notifications blocked", text(resident(), R.id.tv_title));
    }

    // ---- rules ----

    @Test
    public void blockingRule_systemAppsAllowedFromFirstStart_ownAppAndSwitchedOffLeftAlone() {
        install("com.test.sms", "Sms", true);
        install(CHAT, "Chat", false);
        // First start (MyApplication calls init): the system's own apps are stored as allowed.
        SharedPrefs.putBoolean2(app, "quiet_app_list_inited", false);
        QuietAppListActivity.init(app);
        QuietNotificationListener listener = listener();

        String sms = post(listener, "com.test.sms", 1, "Code", false);
        String own = post(listener, app.getPackageName(), 2, "Own", false);
        SharedPrefs.putBoolean2(app, "quiet_notification_on", false);
        String off = post(listener, CHAT, 3, "Hi", false);
        SharedPrefs.putBoolean2(app, "quiet_notification_on", true);
        post(listener, CHAT, 4, "Again", false);

        assertEquals(1, repo.getCount(app));
        assertEquals("Again", repo.getNotifications(app).get(0).title);
        assertEquals(Arrays.asList(sms, own, off), activeKeys(listener));
    }

    @Test
    public void clearableRule_ongoingNotificationsStay_snapshotKeepsOnlySystemAppsOngoingOnes() {
        install("com.test.music", "Music", false);
        install("com.test.phone", "Phone", true);
        QuietNotificationListener listener = listener();

        String music = post(listener, "com.test.music", 1, "Playing", true);
        String phone = post(listener, "com.test.phone", 2, "Call", true);

        assertEquals(0, repo.getCount(app));
        assertEquals(Arrays.asList(music, phone), activeKeys(listener));
        assertEquals(1, QuietNotificationListener.cleanNotifications.size());
        assertEquals("com.test.phone", QuietNotificationListener.cleanNotifications.get(0).packageName);
    }

    @Test
    public void reminderTiming_dayAfterFirstCheck_twoHoursAfterBoot_onlyWithoutAccess() throws Exception {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        long now = System.currentTimeMillis();
        Runnable check = () -> NotificationCleanUtils.scheduleQuietNotifyCheck(app);
        // The first check counts as a reminder shown the day before.
        SharedPrefs.putLong2(app, "reboot_time", now - 3 * HOUR);
        assertTrue(runReminderCheck(check));
        assertNull(notification(3000));
        assertEquals(day - 1, SharedPrefs.getIntOrDefault(app, "last_show_open_quiet_notify", -1));
        // Two days on, but booted an hour ago.
        SharedPrefs.putInt2(app, "last_show_open_quiet_notify", day - 2);
        SharedPrefs.putLong2(app, "reboot_time", now - HOUR);
        assertTrue(runReminderCheck(check));
        assertNull(notification(3000));
        // With notification access no check runs.
        SharedPrefs.putLong2(app, "reboot_time", now - 3 * HOUR);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, QuietNotificationListener.class).flattenToString());
        assertFalse(runReminderCheck(check));
        assertNull(notification(3000));
    }

    // ---- helpers ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String pkg, String label, boolean system) {
        PackageInfo pack = packageInfo(pkg, label, system ? ApplicationInfo.FLAG_SYSTEM : 0);
        shadowOf(app.getPackageManager()).installPackage(pack);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** The listener as the system runs it once notification access is granted. */
    private static QuietNotificationListener listener() {
        QuietNotificationListener listener = Robolectric.buildService(QuietNotificationListener.class).create().get();
        listener.onListenerConnected();
        idle();
        return listener;
    }

    /** Another app posts a notification; the system hands it to the listener. */
    private String post(QuietNotificationListener listener, String pkg, int id, String title, boolean ongoing) {
        Notification n = new Notification.Builder(app).setSmallIcon(android.R.drawable.star_on)
                .setContentTitle(title).setContentText("text " + title).setOngoing(ongoing)
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent("open." + title), PendingIntent.FLAG_IMMUTABLE)).build();
        ShadowNotificationListenerService shadow = Shadow.extract(listener);
        String key = shadow.addActiveNotification(pkg, id, n);
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                listener.onNotificationPosted(sbn);
            }
        }
        idle();
        return key;
    }

    private static ArrayList<String> activeKeys(QuietNotificationListener listener) {
        ArrayList<String> keys = new ArrayList<>();
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            keys.add(sbn.getKey());
        }
        return keys;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Notification 1002 as drawn. */
    private View resident() {
        return notification(1002).contentView.apply(app, new FrameLayout(app));
    }

    private static Bitmap icon(View root, int id) {
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the app list and waits for its own loading thread to fill it. */
    private static QuietAppListActivity appList(Intent intent) throws Exception {
        QuietAppListActivity list = Robolectric.buildActivity(QuietAppListActivity.class, intent).setup().get();
        View loading = list.findViewById(R.id.tv_quiet_loading);
        waitFor(() -> loading.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, loading.getVisibility());
        return list;
    }

    /**
     * Starts the reminder check and, when it starts its thread, cuts short the thread's 10 s sleep
     * (the code runs the check at once when interrupted) and waits for it to end.
     */
    private static boolean runReminderCheck(Runnable start) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start.run();
        for (int i = 0; i < 100; i++) {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                if (!before.contains(e.getKey()) && Arrays.toString(e.getValue()).contains("NotificationCleanUtils")) {
                    e.getKey().interrupt();
                    e.getKey().join(5000);
                    idle();
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }
}
