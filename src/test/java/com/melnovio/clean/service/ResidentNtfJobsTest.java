package com.melnovio.clean.service;

import static com.melnovio.clean.Jobs9.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Debug;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.activity.BatteryFullActivity;
import com.melnovio.clean.activity.BatterySaverActivity;
import com.melnovio.clean.activity.CleanShortcutActivity;
import com.melnovio.clean.activity.JunkCleanActivity;
import com.melnovio.clean.activity.ProcessManagerActivity;
import com.melnovio.clean.activity.TemptureActivity;
import com.melnovio.clean.activity.UnlockBoostActivity;
import com.melnovio.clean.utils.ThermalSensor;
import com.evlavio.widget.activity.FlashLightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;


/** Issue 9, jobs 1 and 2: the resident toolbar and the alerts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ResidentNtfJobsTest.PssShadow.class)
public class ResidentNtfJobsTest {

    /** The host has no thermal sensor: this one reads what the test sets. */
    static class Sensor extends ThermalSensor {
        int celsius;
        Sensor(Context context) { super(context); }
        @Override public int readCelsius() { return celsius; }
    }

    /** The host reports no process memory: the running app uses what the test sets. */
    @Implements(ActivityManager.class)
    public static class PssShadow extends ShadowActivityManager {
        static int pssKb;
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = pssKb;
            return new Debug.MemoryInfo[]{info};
        }
    }

    private ResidentNtfService service;
    private Sensor sensor;

    @Before
    public void notShowingUnlockBoost() {
        UnlockBoostActivity.scheduled = false;
    }

    private void startService() {
        sensor = new Sensor(app());
        service = Robolectric.buildService(ResidentNtfService.class).create().startCommand(0, 1).get();
        ReflectionHelpers.setField(service, "temperatureReader", sensor);
        idle(0);
    }

    /** One 5 s poll of the temperature. */
    private void readTemperature(int celsius) {
        sensor.celsius = celsius;
        idle(5000);
    }

    private void battery(int level, int status) {
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
        idle(0);
    }

    private static View toolbar() {
        return posted(1001).contentView.apply(app(), new FrameLayout(app()));
    }

    private static Intent clickOn(int viewId) throws Exception {
        clearStarted();
        toolbar().findViewById(viewId).performClick();
        return relay(nextActivity());
    }

    private static boolean shows(View bar, int drawable) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) bar.findViewById(R.id.iv_nt_tempture)).getDrawable();
        return d.getBitmap().sameAs(BitmapFactory.decodeResource(app().getResources(), drawable));
    }

    @Test
    public void toolbarButtonsRunTheirActionsAndTheTemperatureIconFollowsTheSensor() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        wifi.setWifiEnabled(true);
        startService();
        assertNotNull(posted(1001));

        clickOn(R.id.ll_mute);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        clickOn(R.id.ll_wifi);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(JunkCleanActivity.class.getName(), startedClass(clickOn(R.id.ll_clean)));
        assertEquals(CleanShortcutActivity.class.getName(), startedClass(clickOn(R.id.ll_boost)));
        assertEquals(FlashLightActivity.class.getName(), startedClass(clickOn(R.id.ll_light)));
        assertEquals(TemptureActivity.class.getName(), startedClass(clickOn(R.id.ll_tempture)));

        Notification before = posted(1001);
        readTemperature(45);
        assertNotSame(before, posted(1001)); // posted again with the new icon
        assertTrue(shows(toolbar(), R.drawable.icon_bar_tempture_grey));
        readTemperature(62);
        assertTrue(shows(toolbar(), R.drawable.icon_bar_tempture_orange));
    }

    @Test
    public void batteryAndCpuAlertsOpenTheirScreens() throws Exception {
        startService();
        battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING);
        readTemperature(70);
        // each alert keeps its own tap target (one request code per notification id)
        Intent saver = tap(posted(2000).contentIntent);
        assertEquals(BatterySaverActivity.class.getName(), startedClass(saver));
        Robolectric.buildActivity(BatterySaverActivity.class, saver).setup().get().findViewById(R.id.tv_button).performClick();
        assertEquals(ProcessManagerActivity.class.getName(), startedClass(nextActivity()));
        assertEquals(TemptureActivity.class.getName(), startedClass(tap(posted(4001).contentIntent)));

        clearStarted();
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(BatteryFullActivity.class.getName(), startedClass(nextActivity()));
    }

    @Test
    public void memoryAlertOpensMemoryBoost() throws Exception {
        installRunningApp("com.example.game", 4242);
        PssShadow.pssKb = 300 * 1000; // 300 MB
        Robolectric.buildService(MemoryObserverService.class).create();
        waitFor(() -> posted(4000) != null); // the scan waits 5 s before posting
        assertEquals(ProcessManagerActivity.class.getName(), startedClass(tap(posted(4000).contentIntent)));
    }

    @Test
    public void alertThresholdsAndOnceOnlyRules() throws Exception {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        startService();
        // low battery: only at 30/20/15/10/5 %, not twice in a row for one level, not while charging
        battery(31, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(posted(2000));
        battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNotNull(posted(2000));
        notifications.cancel(2000);
        battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(20, BatteryManager.BATTERY_STATUS_CHARGING);
        assertNull(posted(2000));
        battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNotNull(posted(2000));

        // CPU: 64 C is below the alert; after an alert, none for 5 hours
        readTemperature(64);
        assertNull(posted(4001));
        readTemperature(70);
        notifications.cancel(4001);
        readTemperature(75);
        assertNull(posted(4001));

        // full charge: once per charge, and not while the screen is off
        clearStarted();
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(BatteryFullActivity.class.getName(), startedClass(nextActivity()));
        assertNull(nextActivity());
        battery(99, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(BatteryFullActivity.class.getName(), startedClass(nextActivity()));
        battery(99, BatteryManager.BATTERY_STATUS_CHARGING);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertNull(nextActivity());

        // memory: running apps under 200 MB raise no alert
        installRunningApp("com.example.game", 4242);
        PssShadow.pssKb = 150 * 1000;
        MemoryObserverService observer = Robolectric.buildService(MemoryObserverService.class).create().get();
        waitFor(() -> shadowOf(observer).isStoppedBySelf());
        assertNull(posted(4000));
    }
}
