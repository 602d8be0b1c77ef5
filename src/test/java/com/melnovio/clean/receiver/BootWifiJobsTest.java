package com.melnovio.clean.receiver;

import static com.melnovio.clean.JobSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.*;
import android.net.wifi.*;
import android.view.View;

import com.dravotor.xianxia.R;
import com.evlavio.widget.service.WidgetService;
import com.melnovio.clean.activity.*;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.database.BatteryOpenHelper;
import com.melnovio.clean.service.*;
import com.melnovio.clean.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.InetAddress;
import java.util.*;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;

/** The Wi-Fi screen, and what the boot receiver starts. */
@RunWith(RobolectricTestRunner.class)
public class BootWifiJobsTest {

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** A network connects; returns what opens 5 s later. */
    private static Intent connect(int type) {
        clearStarted();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)));
        idle(5000);
        return nextActivity();
    }

    @Test
    public void wifiConnectionOpensWifiScreenUnlessTrusted() throws Exception {
        noConfigFetch(); // the boot receiver hears the same broadcast
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        shadowOf(home).setRssi(-45);
        shadowOf(home).setLinkSpeed(72);
        shadowOf(home).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi()).setConnectionInfo(home);
        // not for mobile data, nor with the scan setting off
        assertNull(connect(ConnectivityManager.TYPE_MOBILE));
        FeatureSettingUtils.setWiFiSecurityScanEnable(app(), false);
        assertNull(connect(ConnectivityManager.TYPE_WIFI));
        FeatureSettingUtils.setWiFiSecurityScanEnable(app(), true);

        Intent shown = connect(ConnectivityManager.TYPE_WIFI);
        assertStarted(WifiFirstActivity.class, shown);
        View screen = Robolectric.buildActivity(WifiFirstActivity.class, shown).setup().get().getWindow().getDecorView();
        assertEquals(home.getSSID(), text(screen, R.id.tv_wifi_name));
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

    private static int rows(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("select * from battery_usage where package_name = ?", new String[]{"old.app"})) {
            return c.getCount();
        }
    }

    @Test
    public void bootClearsBatteryUseStartsServicesAndRefreshesConfig() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(configBody("{\"code\":200,\"step\":5}")));
        String[] urls = serveConfig(server);
        try {
            installRunningApp("com.example.game", 4242);
            SQLiteDatabase battery = new BatteryOpenHelper(app()).getWritableDatabase();
            battery.execSQL("insert into battery_usage (battery, package_name, pid) values (?, ?, ?)", new Object[]{5, "old.app", 1});
            FeatureSettingUtils.setFloatEnable(app(), true);
            WidgetService.running = ReadTopProcessService.running = false;
            clearStarted();

            app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle(0);
            // the battery-use table is cleared, and this boot's use is recorded (AppBatteryUtils, from /proc)
            assertEquals(0, rows(battery));
            assertTrue(SharedPrefs.getLong2(app(), "initBatteryUsageTime") > 0);
            Set<String> started = new HashSet<>();
            for (Intent s; (s = shadowOf(app()).getNextStartedService()) != null; ) started.add(startedClass(s));
            for (Class<?> c : new Class<?>[]{WidgetService.class, MemoryObserverService.class, ResidentNtfService.class,
                    AutoBootNotifyService.class, ReadTopProcessService.class}) {
                assertTrue(c.getSimpleName(), started.contains(c.getName()));
            }
            // the remote config is fetched and stored
            assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
            waitFor(() -> SharedPrefs.getLong2(app(), "last_update_ad_config_time") > 0);

            // notification 4003 opens super boost with the apps that started with the phone
            Robolectric.buildService(AutoBootNotifyService.class).create().startCommand(0, 1);
            waitFor(() -> posted(4003) != null);
            assertStarted(SuperAccelerationActivity.class, tap(posted(4003).contentIntent));
            assertEquals("com.example.game", MyApplication.getInstance().getProcessInfos().get(0).appName);
        } finally {
            restoreConfigUrls(urls);
            server.shutdown();
        }
    }
}
