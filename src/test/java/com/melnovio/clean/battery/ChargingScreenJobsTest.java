package com.melnovio.clean.battery;

import static com.melnovio.clean.JobSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.*;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.dravotor.xianxia.R;
import com.melnovio.clean.activity.AboutActivity;
import com.melnovio.clean.service.ResidentNtfService;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.notification.model.NotificationInfo;
import com.notification.service.QuietNotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.util.*;

/** The charging screen BatteryProtectorNew lays over the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreenJobsTest {

    private static View overlay() {
        for (View window : windows()) if (window.findViewById(R.id.viewpager) != null) return window;
        return null;
    }

    /** Opens the banner menu and taps one of its items. */
    private static void menu(View screen, int item) {
        screen.findViewById(R.id.banner_left).performClick();
        idle(1000);
        ArrayList<View> found = new ArrayList<>();
        for (View window : windows()) window.findViewsWithText(found, app().getString(item), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        idle(1000);
    }

    private static void swipeTo(View screen, int page) {
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        idle(1000);
    }

    private static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        idle(1000);
    }

    private static ServiceController<ResidentNtfService> chargingAt40() {
        noConfigFetch(); // BootReceiver hears the power broadcasts too
        ResidentNtfService.fullChargeDurationMs = 144000L; // the code's start value: 2.4 min a percent
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ServiceController<ResidentNtfService> service = Robolectric.buildService(ResidentNtfService.class).create();
        idle(0); // the level arrives before the charging screen is built
        return service.startCommand(0, 1);
    }

    @Test
    public void pluggingInWithSmartLockShowsTheBatteryAndMessagesPages() throws Exception {
        // a chat notification the listener has caught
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
        assertEquals("Battery 40%", text(screen, R.id.tv_battery));
        assertEquals("02 H 24 Min", text(screen, R.id.tv_battery_full)); // 60 % x 144 s
        assertEquals(app().getResources().getColor(R.color.white), ((TextView) screen.findViewById(R.id.tv_state1)).getCurrentTextColor());
        assertTrue(text(screen, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        assertEquals("1", text(screen, R.id.tv_message_count));
        swipeTo(screen, 2);
        ListView messages = screen.findViewById(R.id.lv_notifications);
        assertEquals("Dinner at 8?", ((NotificationInfo) messages.getAdapter().getItem(0)).content);

        broadcast(Intent.ACTION_POWER_DISCONNECTED); // hides the time-to-full banner
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rl_battery_full).getVisibility());
        clearStarted();
        menu(screen, R.string.battery_saver_about);
        assertNull(overlay());
        assertStarted(AboutActivity.class, nextActivity());
    }

    @Test
    public void reminderTurnsSmartLockOnSwipeHidesAndCloseAsksFirst() throws Exception {
        ServiceController<ResidentNtfService> service = chargingAt40();
        broadcast(Intent.ACTION_POWER_CONNECTED); // smart lock is off at first
        assertNull(overlay());
        tap(posted(3001).contentIntent);
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        idle(1000);
        assertTrue(FeatureSettingUtils.isSmartLockEnable(app()));
        View screen = overlay();

        // Close asks first: Cancel keeps smart lock on, Close turns it off
        menu(screen, R.string.battery_saver_close);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        idle(1000);
        assertTrue(FeatureSettingUtils.isSmartLockEnable(app()));
        menu(screen, R.string.battery_saver_close);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idle(1000);
        assertFalse(FeatureSettingUtils.isSmartLockEnable(app()));
        swipeTo(screen, 0);
        assertNull(overlay());
    }
}
