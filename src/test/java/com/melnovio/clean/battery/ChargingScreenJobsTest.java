package com.melnovio.clean.battery;

import static com.melnovio.clean.Jobs9.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.activity.AboutActivity;
import com.melnovio.clean.service.ResidentNtfService;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.notification.model.NotificationInfo;
import com.notification.service.QuietNotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Issue 9, job 3: the charging screen BatteryProtectorNew shows over the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreenJobsTest {

    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static View overlay() {
        for (View window : windows()) if (window.findViewById(R.id.viewpager) != null) return window;
        return null;
    }

    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void menu(View screen, int item) {
        screen.findViewById(R.id.banner_left).performClick();
        idle(1000);
        for (View window : windows()) {
            TextView title = text(window, app().getString(item));
            if (title != null) ((View) title.getParent()).performClick();
        }
        idle(1000);
    }

    private static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ServiceController<ResidentNtfService> chargingAt40() {
        ResidentNtfService.fullChargeDurationMs = 144000L; // 2.4 min a percent, the code's start value
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ServiceController<ResidentNtfService> service = Robolectric.buildService(ResidentNtfService.class).create();
        idle(0); // the level arrives before the charging screen is built
        service.startCommand(0, 1);
        return service;
    }

    private static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        idle(1000);
    }

    @Test
    public void pluggingInWithSmartLockShowsTheBatteryAndMessagesPages() throws Exception {
        // a chat notification the listener catches
        installRunningApp("com.example.chat", 4343);
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), QuietNotificationListener.class).flattenToString());
        QuietNotificationListener listener = Robolectric.buildService(QuietNotificationListener.class).create().get();
        shadowOf(listener).addActiveNotification("com.example.chat", 7, new Notification.Builder(app(), "chat")
                .setSmallIcon(R.drawable.icon_notify_message).setContentTitle("Ann").setContentText("Dinner at 8?").build());
        listener.onListenerConnected();

        FeatureSettingUtils.setSmartLockEnable(app(), true);
        chargingAt40();
        broadcast(Intent.ACTION_POWER_CONNECTED);

        View screen = overlay();
        assertEquals("Battery 40%", textOf(screen, R.id.tv_battery));
        assertEquals("02 H 24 Min", textOf(screen, R.id.tv_battery_full)); // 60 % x 144 s
        assertEquals(app().getResources().getColor(R.color.white), ((TextView) screen.findViewById(R.id.tv_state1)).getCurrentTextColor());
        assertTrue(textOf(screen, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        assertEquals("1", textOf(screen, R.id.tv_message_count));

        ListView messages = (ListView) screen.findViewById(R.id.lv_notifications);
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        idle(1000);
        assertEquals("Dinner at 8?", ((NotificationInfo) messages.getAdapter().getItem(0)).content);

        // unplugging hides the time-to-full banner
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rl_battery_full).getVisibility());
        // the menu's About hides the screen and opens AboutActivity
        clearStarted();
        menu(screen, R.string.battery_saver_about);
        assertNull(overlay());
        assertEquals(AboutActivity.class.getName(), startedClass(nextActivity()));
    }

    @Test
    public void reminderTurnsSmartLockOnSwipeHidesAndCloseAsksFirst() throws Exception {
        ServiceController<ResidentNtfService> service = chargingAt40();
        broadcast(Intent.ACTION_POWER_CONNECTED); // smart lock is off by default
        assertNull(overlay());
        tap(posted(3001).contentIntent);
        Intent open = shadowOf(app()).getNextStartedService();
        service.withIntent(open).startCommand(0, 2);
        idle(1000);
        assertTrue(FeatureSettingUtils.isSmartLockEnable(app()));
        View screen = overlay();
        assertNotNull(screen);

        // Close asks first: Cancel keeps smart lock on, Close turns it off
        menu(screen, R.string.battery_saver_close);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        idle(1000);
        assertTrue(FeatureSettingUtils.isSmartLockEnable(app()));
        menu(screen, R.string.battery_saver_close);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idle(1000);
        assertFalse(FeatureSettingUtils.isSmartLockEnable(app()));

        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        idle(1000);
        assertNull(overlay());
    }
}
