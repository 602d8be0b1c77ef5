package com.melnovio.clean.receiver;

import static com.melnovio.clean.Jobs9.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.activity.SuperAccelerationActivity;
import com.melnovio.clean.activity.UnlockBoostActivity;
import com.melnovio.clean.activity.WifiFirstActivity;
import com.melnovio.clean.ads.AdUnits;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.database.BatteryOpenHelper;
import com.melnovio.clean.service.AutoBootNotifyService;
import com.melnovio.clean.service.MemoryObserverService;
import com.melnovio.clean.service.ReadTopProcessService;
import com.melnovio.clean.service.ResidentNtfService;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.SharedPrefs;
import com.evlavio.widget.service.WidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Issue 9, jobs 5 and 6: the Wi-Fi screen, and what the boot receiver starts. */
@RunWith(RobolectricTestRunner.class)
public class BootWifiJobsTest {

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** Connects to a network and returns what opens 5 s later. */
    private static Intent connect(int type) {
        clearStarted();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)));
        idle(5000);
        return nextActivity();
    }

    private static void joinHomeWifi() throws Exception {
        noConfigFetch(); // the boot receiver hears the same broadcast
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        shadowOf(home).setRssi(-45);
        shadowOf(home).setLinkSpeed(72);
        shadowOf(home).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi()).setConnectionInfo(home);
    }

    private static String text(WifiFirstActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void wifiConnectionOpensWifiScreenWhoseTrustBoxStopsIt() throws Exception {
        joinHomeWifi();
        Intent shown = connect(ConnectivityManager.TYPE_WIFI);
        assertEquals(WifiFirstActivity.class.getName(), startedClass(shown));
        WifiFirstActivity screen = Robolectric.buildActivity(WifiFirstActivity.class, shown).setup().get();
        String ssid = wifi().getConnectionInfo().getSSID();
        assertEquals(ssid, text(screen, R.id.tv_wifi_name));
        assertEquals("192.168.1.23", text(screen, R.id.tv_ip));
        assertEquals("72 Mbps", text(screen, R.id.tv_speed));
        assertEquals("Strong (-45 dBm)", text(screen, R.id.tv_signal_strength));

        screen.findViewById(R.id.cb_wifi_offon).performClick();
        assertFalse(wifi().isWifiEnabled());
        screen.findViewById(R.id.cb_wifi_offon).performClick();
        assertTrue(wifi().isWifiEnabled());

        screen.findViewById(R.id.cb_wifi_trust).performClick();
        assertNull(connect(ConnectivityManager.TYPE_WIFI)); // trusted: not again for this network
    }

    @Test
    public void noWifiScreenForMobileDataOrWithTheScanOff() throws Exception {
        joinHomeWifi();
        assertNull(connect(ConnectivityManager.TYPE_MOBILE));
        FeatureSettingUtils.setWiFiSecurityScanEnable(app(), false);
        assertNull(connect(ConnectivityManager.TYPE_WIFI));
    }

    @Test
    public void bootClearsBatteryUseStartsServicesRefreshesConfigAndUnlockSchedulesBoost() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(configBody("{\"code\":200,\"step\":5}")));
        String[] urls = serveConfigFrom(server);
        try {
            installRunningApp("com.example.game", (int) ProcessHandle.current().pid()); // its /proc/<pid>/stat is real
            SQLiteDatabase battery = new BatteryOpenHelper(app()).getWritableDatabase();
            battery.execSQL("insert into battery_usage (battery, package_name, pid) values (?, ?, ?)", new Object[]{5f, "old.app", 1});
            FeatureSettingUtils.setFloatEnable(app(), true);
            WidgetService.running = false;
            ReadTopProcessService.running = false;
            clearStarted();

            app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle(0);
            Set<String> started = new HashSet<>();
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) started.add(startedClass(service));
            for (Class<?> c : new Class<?>[]{WidgetService.class, MemoryObserverService.class, ResidentNtfService.class,
                    AutoBootNotifyService.class, ReadTopProcessService.class}) {
                assertTrue(c.getSimpleName(), started.contains(c.getName()));
            }

            // the remote config is fetched and stored
            assertEquals("/config", server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS).getRequestUrl().encodedPath());
            waitFor(() -> SharedPrefs.getLong2(app(), "last_update_ad_config_time") > 0);
            // the battery-use table is cleared, then this boot's use is recorded
            waitFor(() -> count(battery, "com.example.game") > 0);
            assertEquals(0, count(battery, "old.app"));

            // notification 4003 opens super boost with the apps that started with the phone
            Robolectric.buildService(AutoBootNotifyService.class).create().startCommand(0, 1);
            waitFor(() -> posted(4003) != null);
            assertEquals(SuperAccelerationActivity.class.getName(), startedClass(tap(posted(4003).contentIntent)));
            assertEquals("com.example.game", MyApplication.getInstance().getProcessInfos().get(0).appName);
        } finally {
            System.arraycopy(urls, 0, AdUnits.CONFIG_URLS, 0, urls.length);
            server.shutdown();
        }

        // unlocking, more than 2 hours after boot, schedules the unlock boost (one unlock in five, once a day)
        noConfigFetch();
        SharedPrefs.putLong2(app(), "reboot_time", System.currentTimeMillis() - 3 * 3600 * 1000L);
        UnlockBoostActivity.scheduled = false;
        Intent boost = null;
        for (int i = 0; i < 200 && boost == null; i++) {
            app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            idle(0);
            for (Intent next; (next = nextActivity()) != null; ) {
                if (UnlockBoostActivity.class.getName().equals(startedClass(next))) boost = next;
            }
        }
        assertTrue(boost.getBooleanExtra("show_ad", false));
    }

    private static int count(SQLiteDatabase db, String packageName) {
        try (Cursor c = db.rawQuery("select * from battery_usage where package_name = ?", new String[]{packageName})) {
            return c.getCount();
        }
    }
}
