package com.melnovio.clean.service;

import static android.os.BatteryManager.*;
import static com.melnovio.clean.JobSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.CallLog;
import android.telephony.*;
import android.view.View;
import android.widget.*;

import com.dravotor.xianxia.R;
import com.evlavio.widget.activity.FlashLightActivity;
import com.melnovio.clean.activity.*;
import com.melnovio.clean.utils.ThermalSensor;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.util.ReflectionHelpers;

/** The resident toolbar, alerts and call log. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PssActivityManager.class)
public class ResidentNtfJobsTest {

    /** The host has no thermal sensor: this one reads what the test sets. */
    static class Sensor extends ThermalSensor {
        int celsius;
        Sensor(Context context) { super(context); }
        @Override public int readCelsius() { return celsius; }
    }

    /** The phone's call log. */
    public static class Calls extends ContentProvider {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        @Override public boolean onCreate() {
            db.execSQL("create table calls (_id integer primary key, name, number, type, date, duration)");
            return true;
        }
        @Override public Cursor query(Uri u, String[] columns, String where, String[] args, String order) {
            return db.query("calls", columns, where, args, null, null, order);
        }
        @Override public Uri insert(Uri u, ContentValues row) { db.insert("calls", null, row); return u; }
        @Override public int delete(Uri u, String where, String[] args) { return db.delete("calls", where, args); }
        @Override public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
        @Override public String getType(Uri u) { return null; }
    }

    static final int USING = BATTERY_STATUS_DISCHARGING, CHARGING = BATTERY_STATUS_CHARGING, FULL = BATTERY_STATUS_FULL;
    private Sensor sensor;

    @Before
    public void unlockBoostNotShowing() {
        UnlockBoostActivity.scheduled = false;
    }

    private void startService() {
        sensor = new Sensor(app());
        ReflectionHelpers.setField(Robolectric.buildService(ResidentNtfService.class).create().startCommand(0, 1).get(),
                "temperatureReader", sensor);
        idle(0);
    }

    /** One 5 s poll of the temperature. */
    private void readTemperature(int celsius) {
        sensor.celsius = celsius;
        idle(5000);
    }

    private static void battery(int level, int status) {
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_STATUS, status));
        idle(0);
    }

    private static View toolbar() {
        return posted(1001).contentView.apply(app(), new FrameLayout(app()));
    }

    private static Intent clickOn(int button) {
        clearStarted();
        toolbar().findViewById(button).performClick();
        return relay(nextActivity());
    }

    private static boolean shows(int icon) {
        ImageView view = toolbar().findViewById(R.id.iv_nt_tempture);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(app().getResources(), icon));
    }

    @Test
    public void toolbarButtonsRunTheirActionsAndTheTemperatureIconFollowsTheSensor() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        wifi.setWifiEnabled(true);
        startService();
        clickOn(R.id.ll_mute);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        clickOn(R.id.ll_wifi);
        assertFalse(wifi.isWifiEnabled());
        assertStarted(JunkCleanActivity.class, clickOn(R.id.ll_clean));
        assertStarted(CleanShortcutActivity.class, clickOn(R.id.ll_boost));
        assertStarted(FlashLightActivity.class, clickOn(R.id.ll_light));
        assertStarted(TemptureActivity.class, clickOn(R.id.ll_tempture));

        Notification before = posted(1001);
        readTemperature(45);
        assertNotSame(before, posted(1001)); // posted again with the new icon
        assertTrue(shows(R.drawable.icon_bar_tempture_grey));
        readTemperature(62);
        assertTrue(shows(R.drawable.icon_bar_tempture_orange));
    }

    @Test
    public void batteryAndCpuAlertsOpenTheirScreens() throws Exception {
        startService();
        battery(30, USING);
        readTemperature(70);
        // each alert keeps its own tap target (one request code per notification id)
        Intent saver = tap(posted(2000).contentIntent);
        assertStarted(BatterySaverActivity.class, saver);
        Robolectric.buildActivity(BatterySaverActivity.class, saver).setup().get().findViewById(R.id.tv_button).performClick();
        assertStarted(ProcessManagerActivity.class, nextActivity());
        assertStarted(TemptureActivity.class, tap(posted(4001).contentIntent));
    }

    @Test
    public void memoryAlertOpensMemoryBoost() throws Exception {
        installRunningApp("com.example.game", 4242);
        PssActivityManager.PSS.put(4242, 300 * 1000); // 300 MB
        Robolectric.buildService(MemoryObserverService.class).create();
        waitFor(() -> posted(4000) != null); // the scan waits 5 s before posting
        assertStarted(ProcessManagerActivity.class, tap(posted(4000).contentIntent));
    }

    @Test
    public void alertThresholdsAndOnceOnlyRules() throws Exception {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        startService();
        // low battery: only at 30/20/15/10/5 %, not twice running for one level, not while charging
        battery(31, USING);
        assertNull(posted(2000));
        battery(30, USING);
        assertNotNull(posted(2000));
        notifications.cancel(2000);
        battery(30, USING);
        battery(20, CHARGING);
        assertNull(posted(2000));
        battery(20, USING);
        assertNotNull(posted(2000));

        // CPU: none below 65 C, and none for 5 hours after an alert
        readTemperature(64);
        assertNull(posted(4001));
        readTemperature(70);
        notifications.cancel(4001);
        readTemperature(75);
        assertNull(posted(4001));

        // full charge: once per charge, and not while the screen is off
        clearStarted();
        battery(100, FULL);
        battery(100, FULL);
        assertStarted(BatteryFullActivity.class, nextActivity());
        assertNull(nextActivity());
        battery(99, CHARGING);
        battery(100, FULL);
        assertStarted(BatteryFullActivity.class, nextActivity());
        battery(99, CHARGING);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        battery(100, FULL);
        assertNull(nextActivity());

        // memory: running apps under 200 MB raise no alert
        installRunningApp("com.example.game", 4242);
        PssActivityManager.PSS.put(4242, 150 * 1000);
        MemoryObserverService observer = Robolectric.buildService(MemoryObserverService.class).create().get();
        waitFor(() -> shadowOf(observer).isStoppedBySelf());
        assertNull(posted(4000));
    }

    private static void call(long date, String number) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.DATE, date);
        app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
    }

    private static CallLogActivity callLog(Intent shown) {
        return Robolectric.buildActivity(CallLogActivity.class, shown).setup().get();
    }

    @Test
    public void answeredCallOpensCallLogWithSmsCallBackAndDelete() throws Exception {
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        call(1000, "5550100");
        call(2000, "5550100"); // the newest
        call(3000, "5550199");
        startService();
        Robolectric.buildService(ListenerPhoneRingService.class, nextService(ListenerPhoneRingService.class)).create();

        // the system reports each call state with the call's number
        PhoneStateListener phone = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).getListener();
        clearStarted();
        for (int state : new int[]{1, 0}) phone.onCallStateChanged(state, "5550100"); // ringing, idle
        assertNull(nextActivity()); // a missed call opens nothing
        for (int state : new int[]{1, 2, 0}) phone.onCallStateChanged(state, "5550100"); // ringing, off hook, idle
        Intent shown = nextActivity();
        assertStarted(CallLogActivity.class, shown);

        CallLogActivity log = callLog(shown);
        View screen = log.getWindow().getDecorView();
        assertEquals("5550100", text(screen, R.id.tv_call_log_phone));
        assertTrue(text(screen, R.id.tv_call_log_time).matches("Call duration: \\d+ min \\d+ s"));
        log.findViewById(R.id.ll_call_log_sms).performClick();
        Intent sms = nextActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto:5550100", sms.getAction() + " " + sms.getData());
        callLog(shown).findViewById(R.id.ll_call_log_callback).performClick();
        Intent callBack = nextActivity();
        assertEquals(Intent.ACTION_CALL + " tel:5550100", callBack.getAction() + " " + callBack.getData());

        callLog(shown).findViewById(R.id.ll_call_log_delte).performClick();
        try (Cursor left = app().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date")) {
            assertEquals(2, left.getCount());
            left.moveToFirst();
            assertEquals(1000, left.getLong(left.getColumnIndex(CallLog.Calls.DATE)));
        }
    }
}
