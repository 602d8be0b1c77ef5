package com.melnovio.clean.activity;

import static com.melnovio.clean.JobSteps.nextService;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dravotor.xianxia.R;
import com.evlavio.widget.service.WidgetService;
import com.melnovio.clean.MainCleanActivity;
import com.melnovio.clean.model.ScanSettings;
import com.melnovio.clean.receiver.BootReceiver;
import com.melnovio.clean.receiver.WifiBroadCastReciever;
import com.melnovio.clean.service.ListenerPhoneRingService;
import com.melnovio.clean.service.ResidentNtfService;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.notification.activity.QuietAppListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The settings screens, their switches, and the reminders the switches turn off. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static String name(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private String next() {
        return name(shadowOf(app).getNextStartedActivity());
    }

    /** Taps the list row titled titleRes, or its check box when box is set; returns the box. */
    private static CheckBox tap(Activity screen, int titleRes, boolean box) {
        ListView list = screen.findViewById(R.id.lv_settings);
        int i = 0;
        while (((ScanSettings) list.getAdapter().getItem(i)).minSize != titleRes) i++;
        View row = list.getAdapter().getView(i, null, list);
        if (box) row.findViewById(R.id.cb_checked).performClick();
        else list.performItemClick(row, i, i);
        return row.findViewById(R.id.cb_checked);
    }

    /** Hands intent to the receivers registered for it, but BootReceiver, which would fetch the remote config. */
    private void deliver(Intent intent) {
        for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (w.getIntentFilter().hasAction(intent.getAction()) && !(w.getBroadcastReceiver() instanceof BootReceiver)) {
                w.getBroadcastReceiver().onReceive(app, intent);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsRowsOpenTheirScreensAndSwitchesApply() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 50);
        MainCleanActivity main = Robolectric.buildActivity(MainCleanActivity.class).setup().get();
        main.findViewById(R.id.banner_setting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsOneActivity.class.getName(), name(settings));
        SettingsOneActivity screen = Robolectric.buildActivity(SettingsOneActivity.class, settings).setup().get();

        int[] rows = {R.string.setting_quiet_notifications, R.string.setting_about, R.string.setting_cpu_cool,
                R.string.setting_devices_info, R.string.setting_more, R.string.setting_turbo_boost};
        Class<?>[] opens = {QuietAppListActivity.class, AboutActivity.class, TemptureActivity.class,
                DevicesActivity.class, SettingsMoreActivity.class, SuperAccelerationActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(screen, rows[i], false);
            assertEquals(opens[i].getName(), next());
        }
        shadowOf(app).clearBroadcastIntents();
        tap(screen, R.string.setting_create_boost, false);
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(CleanShortcutActivity.class.getName(), name(target));

        shadowOf(app).clearStartedServices();
        assertTrue(tap(screen, R.string.setting_turbo_widget, true).isChecked());
        assertEquals(WidgetService.class.getName(), name(shadowOf(app).getNextStartedService()));
        tap(screen, R.string.setting_turbo_widget, true);
        assertEquals(WidgetService.class.getName(), name(shadowOf(app).getNextStoppedService()));

        tap(screen, R.string.setting_unblock_boost, true);
        UnlockBoostActivity.scheduleBoost(app); // the part that reads it now starts nothing
        assertNull(next());
        screen = Robolectric.buildActivity(SettingsOneActivity.class).setup().get();
        assertFalse(tap(screen, R.string.setting_unblock_boost, false).isChecked());
        assertFalse(tap(screen, R.string.setting_turbo_widget, false).isChecked());
    }

    @Test
    public void moreSettingsStoreTheSwitchesAndRestartTheToolbar() {
        ServiceController<ResidentNtfService> resident = Robolectric.buildService(ResidentNtfService.class).create();
        resident.startCommand(0, 1);
        assertNotNull(shadowOf(nm).getNotification(1001));
        SettingsMoreActivity screen = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        for (boolean shown : new boolean[]{false, true}) {
            shadowOf(app).clearStartedServices();
            screen.findViewById(R.id.cb_notification_toolbar).performClick();
            Intent restart = shadowOf(app).getNextStartedService();
            assertEquals(ResidentNtfService.class.getName(), name(restart));
            resident.withIntent(restart).startCommand(0, 2);
            assertEquals(shown, shadowOf(nm).getNotification(1001) != null);
        }

        screen.findViewById(R.id.cb_smart_lock).performClick();
        assertTrue(FeatureSettingUtils.isSmartLockEnable(app));
        screen.findViewById(R.id.ll_ignore_junkclean).performClick();
        assertEquals(JunkWhiteListActivity.class.getName(), next());
        screen.findViewById(R.id.ll_ignore_process).performClick();
        assertEquals(ProcessWhiteListActivity.class.getName(), next());

        int[] rows = {R.string.setting_reminder_charging, R.string.setting_reminder_low_battery,
                R.string.setting_reminder_junk_clean, R.string.setting_reminder_memory,
                R.string.setting_reminder_tempture, R.string.setting_charging_done_remind,
                R.string.setting_wiFi_security_scan, R.string.setting_recent_call_manage};
        for (int row : rows) tap(screen, row, true);
        assertEquals(ListenerPhoneRingService.class.getName(), name(shadowOf(app).getNextStoppedService()));
        screen = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        for (int row : rows) assertFalse(tap(screen, row, false).isChecked());
    }

    /** Five reminder switches, off then on, against the parts that remind. */
    @Test
    public void eachReminderSwitchSilencesItsOwnReminder() {
        for (boolean on : new boolean[]{false, true}) {
            FeatureSettingUtils.setBatteryRemind(app, on);
            FeatureSettingUtils.setChargingDoneEnable(app, on);
            FeatureSettingUtils.setChargingRemind(app, on);
            FeatureSettingUtils.setWiFiSecurityScanEnable(app, on);
            FeatureSettingUtils.setRecentCallManageEnable(app, on);
            nm.cancelAll();
            shadowOf(app).clearStartedServices();
            ServiceController<ResidentNtfService> resident = Robolectric.buildService(ResidentNtfService.class).create();
            resident.startCommand(0, 1);
            shadowOf(app).clearNextStartedActivities();
            assertEquals(on, nextService(ListenerPhoneRingService.class) != null);

            deliver(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
            assertEquals(on, shadowOf(nm).getNotification(2000) != null);
            deliver(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
            assertEquals(on ? BatteryFullActivity.class.getName() : null, next());
            deliver(new Intent(Intent.ACTION_POWER_CONNECTED));
            assertEquals(on, shadowOf(nm).getNotification(3001) != null);
            resident.destroy();

            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            new WifiBroadCastReciever().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
            shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
            assertEquals(on ? WifiFirstActivity.class.getName() : null, next());
        }
    }
}
