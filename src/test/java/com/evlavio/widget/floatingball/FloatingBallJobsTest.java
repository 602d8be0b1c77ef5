package com.evlavio.widget.floatingball;

import static com.melnovio.clean.JobSteps.accessibilityOn;
import static com.melnovio.clean.JobSteps.idle;
import static com.melnovio.clean.JobSteps.nextActivity;
import static com.melnovio.clean.JobSteps.nextService;
import static com.melnovio.clean.JobSteps.noConfigFetch;
import static com.melnovio.clean.JobSteps.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.evlavio.widget.activity.AccessibilityDialogActivity;
import com.evlavio.widget.activity.FlashLightActivity;
import com.evlavio.widget.device.DisplayUtils;
import com.evlavio.widget.device.MenuConfig;
import com.evlavio.widget.device.MenuItem;
import com.evlavio.widget.service.WidgetService;
import com.melnovio.clean.activity.MyAccessibility;
import com.melnovio.clean.activity.SettingsOneActivity;
import com.melnovio.clean.activity.UnlockBoostActivity;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.receiver.BootReceiver;
import com.melnovio.clean.utils.SharedPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;


/** The floating ball (WidgetService + FloatingBall overlays) and its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingBallJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MenuConfig config = MyApplication.getInstance().getFloatWidget();
    private final int statusBar = DisplayUtils.getStatusBarHeight(app);
    private ServiceController<WidgetService> service;

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    /** The shown overlay window holding the given id (the ball: R.id.ball, menus: right_rl / left_rl). */
    private View overlay(int id) {
        for (View v : windows()) {
            if (v.isShown() && (id == 0 ? v instanceof FrameLayout && ((FrameLayout) v).getChildCount() == 0
                    : v.findViewById(id) != null)) return v;
        }
        return null;
    }

    private View startBall() {
        service = Robolectric.buildService(WidgetService.class).create().startCommand(0, 1);
        idle(50);
        shadowOf(app).clearNextStartedActivities();          // WakeActivity.wakeUp
        return overlay(R.id.ball);
    }

    /** Touch at screen (raw) coordinates; windows sit below the status bar. */
    private void touch(View window, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y + statusBar, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new int[]{at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    private void tapBall() {
        View ball = overlay(R.id.ball);
        WindowManager.LayoutParams p = params(ball);
        touch(ball, MotionEvent.ACTION_DOWN, p.x + 20, p.y + 20);
        touch(ball, MotionEvent.ACTION_UP, p.x + 20, p.y + 20);
        idle(100);
    }

    /** Opens the menu with a tap on the ball, then taps a slot where its window draws it. */
    private void tapSlot(int slotId) {
        tapBall();
        View slot = overlay(slotId).findViewById(slotId);
        int[] c = centre(slot);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, c[0], c[1], 0);
            slot.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        idle(500);
    }

    @Test
    public void settingsSwitchShowsBallWhoseTapOpensMenuThatTimesOut() {
        SettingsOneActivity settings = Robolectric.buildActivity(SettingsOneActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.lv_settings);
        CheckBox ballSwitch = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_name)).getText().equals(app.getString(R.string.setting_turbo_widget)))
                ballSwitch = row.findViewById(R.id.cb_checked);
        }
        ballSwitch.performClick();
        assertTrue(config.isEnabled());
        Intent start = nextService(WidgetService.class);
        assertNotNull(start);
        service = Robolectric.buildService(WidgetService.class, start).create().startCommand(0, 1);
        idle(50);
        View ball = overlay(R.id.ball);
        assertEquals(320 - 40, params(ball).x);

        tapBall();
        View menu = overlay(R.id.right_rl);
        int[] slots = {R.id.right_menu_1, R.id.right_menu_2, R.id.right_menu_3, R.id.right_menu_4, R.id.right_menu_5};
        int[] defaults = {MenuConfig.ITEM_HOME, MenuConfig.ITEM_FLASHLIGHT, MenuConfig.ITEM_RECENT, MenuConfig.ITEM_BOOST, MenuConfig.ITEM_BACK};
        for (int i = 0; i < 5; i++) assertEquals(defaults[i], ((MenuItem) menu.findViewById(slots[i]).getTag()).id);
        idle(9500);
        assertNotNull(overlay(R.id.right_rl));
        idle(1000);
        assertNull(overlay(R.id.right_rl));          // menu closes after 10 s
        assertNotNull(overlay(R.id.ball));
        idle(2800);
        assertNotNull(overlay(R.id.ball));
        idle(1600);
        assertNull(overlay(R.id.ball));               // 3 s later the ball half-hides at the edge
        assertNotNull(overlay(0));

        ballSwitch.performClick();
        assertFalse(config.isEnabled());
        assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        assertNull(overlay(0));
        assertNull(overlay(R.id.ball));
    }

    @Test
    public void slotsRunThroughAccessibilityAndScreens() throws Exception {
        accessibilityOn();
        startBall();
        int[] slots = {R.id.right_menu_1, R.id.right_menu_3, R.id.right_menu_5};
        int[] keys = {2, 3, 1};                       // home, recent, back
        for (int i = 0; i < 3; i++) {
            tapSlot(slots[i]);
            assertEquals(keys[i], nextService(MyAccessibility.class).getIntExtra("key", 0));
        }
        assertNull(overlay(R.id.right_rl));
        tapSlot(R.id.right_menu_2);
        assertEquals(FlashLightActivity.class.getName(), nextActivity().getComponent().getClassName());
        tapSlot(R.id.right_menu_4);
        Intent boost = nextActivity();
        assertEquals(UnlockBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertTrue(boost.getBooleanExtra("show_ad", false));
        setSlot("menu_1", MenuConfig.ITEM_ID_13, null);      // power
        tapSlot(R.id.right_menu_1);
        assertEquals(6, nextService(MyAccessibility.class).getIntExtra("key", 0));
    }

    @Test
    public void keysWithoutAccessibilityOpenPromptButHomeOpensLauncher() {
        startBall();
        tapSlot(R.id.right_menu_1);
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        for (int slot : new int[]{R.id.right_menu_3, R.id.right_menu_5}) {
            tapSlot(slot);
            assertEquals(AccessibilityDialogActivity.class.getName(), nextActivity().getComponent().getClassName());
        }
        assertNull(nextService(MyAccessibility.class));
    }

    /** Slide from the ball into a slot of the menu that opens on the first move, and lift there. */
    private void slideInto(int slotId, boolean right) {
        View ball = overlay(R.id.ball);
        int bx = params(ball).x + 20, by = params(ball).y + 20;
        touch(ball, MotionEvent.ACTION_DOWN, bx, by);
        touch(ball, MotionEvent.ACTION_MOVE, right ? bx - 10 : bx + 10, by);
        idle(300);
        View slot = overlay(slotId).findViewById(slotId);
        int[] c = centre(slot);
        touch(ball, MotionEvent.ACTION_MOVE, c[0], c[1]);
        assertTrue(slot.isPressed());
        touch(ball, MotionEvent.ACTION_UP, c[0], c[1]);
        idle(500);
    }

    /** Without accessibility: home, flashlight, recent, boost, back. */
    private void assertDefaultActions(int[] slots, boolean right) {
        String prompt = AccessibilityDialogActivity.class.getName();
        String[] screens = {null, FlashLightActivity.class.getName(), prompt, UnlockBoostActivity.class.getName(), prompt};
        for (int i = 0; i < 5; i++) {
            slideInto(slots[i], right);
            assertNull(overlay(right ? R.id.right_rl : R.id.left_rl));
            Intent started = nextActivity();
            if (i == 0) assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
            else assertEquals(screens[i], started.getComponent().getClassName());
        }
    }

    @Test
    public void slideModeFiresSlotUnderFingerOnReleaseCloseDoesNothingAndPastTheFanDrags() {
        View ball = startBall();
        assertDefaultActions(new int[]{R.id.right_menu_1, R.id.right_menu_2, R.id.right_menu_3,
                R.id.right_menu_4, R.id.right_menu_5}, true);

        int bx = params(ball).x + 20, by = params(ball).y + 20;
        touch(ball, MotionEvent.ACTION_DOWN, bx, by);
        touch(ball, MotionEvent.ACTION_MOVE, bx - 30, by);     // the close sector round the ball
        idle(300);
        assertNotNull(overlay(R.id.right_rl));
        touch(ball, MotionEvent.ACTION_UP, bx - 30, by);
        idle(500);
        assertNull(overlay(R.id.right_rl));
        assertNull(nextActivity());

        touch(ball, MotionEvent.ACTION_DOWN, bx, by);
        touch(ball, MotionEvent.ACTION_MOVE, bx - 10, by);
        idle(300);
        touch(ball, MotionEvent.ACTION_MOVE, 10, by);          // past the fan: the ball follows
        idle(300);
        assertNull(overlay(R.id.right_rl));
        assertEquals(10, params(ball).x);
        idle(4500);                                            // held past the auto-hide delay
        touch(ball, MotionEvent.ACTION_MOVE, 30, by);
        assertNotNull(overlay(R.id.ball));
        assertEquals(10, params(ball).x);
        touch(ball, MotionEvent.ACTION_UP, 10, by);
        idle(500);
        assertEquals(0, params(ball).x);
        assertNull(nextActivity());
    }

    @Test
    public void clickModeMoveDragsAtOnceAndTapOpensMenu() {
        config.setModel(FloatingBall.MODE_CLICK);
        View ball = startBall();
        int bx = params(ball).x + 20, by = params(ball).y + 20;
        touch(ball, MotionEvent.ACTION_DOWN, bx, by);
        touch(ball, MotionEvent.ACTION_MOVE, bx - 10, by + 50);
        touch(ball, MotionEvent.ACTION_MOVE, bx - 60, by + 50);
        assertNull(overlay(R.id.right_rl));
        assertEquals(320 - 40 - 60, params(ball).x);
        touch(ball, MotionEvent.ACTION_UP, bx - 60, by + 50);
        idle(500);
        assertEquals(320 - 40, params(ball).x);               // back to the nearer (right) edge
        assertEquals(by - 20 + 50, params(ball).y);
        tapBall();
        assertNotNull(overlay(R.id.right_rl));
    }

    @Test
    public void longPressDragSnapsToEdgeKeepsPlaceAcrossRestartAndLeftFanHitsItsSlots() {
        View ball = startBall();
        int bx = params(ball).x + 20, by = params(ball).y + 20;
        touch(ball, MotionEvent.ACTION_DOWN, bx, by);
        touch(ball, MotionEvent.ACTION_MOVE, bx, by);
        idle(700);                                            // long press
        touch(ball, MotionEvent.ACTION_MOVE, 100, 400);
        assertEquals(100 - 20, params(ball).x);
        assertNull(overlay(R.id.right_rl));
        touch(ball, MotionEvent.ACTION_UP, 100, 400);
        idle(500);
        int lowest = 470 - 130 - 40 - 10;                    // room for the menu below the ball
        assertEquals(0, params(ball).x);
        assertEquals(lowest, params(ball).y);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(0, prefs.getInt("ball_offset_x_0", -1));
        assertEquals(lowest, prefs.getInt("ball_offset_y_0", -1));

        service.destroy();                                    // the system stops it; a broadcast restarts it
        service = null;
        noConfigFetch();
        config.setEnable(true);
        shadowOf(app).clearStartedServices();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent restart = nextService(WidgetService.class);
        assertNotNull(restart);
        service = Robolectric.buildService(WidgetService.class, restart).create().startCommand(0, 1);
        idle(50);
        ball = overlay(R.id.ball);
        assertEquals(0, params(ball).x);
        assertEquals(lowest, params(ball).y);
        assertDefaultActions(new int[]{R.id.left_menu_1, R.id.left_menu_2, R.id.left_menu_3,
                R.id.left_menu_4, R.id.left_menu_5}, false);
    }

    private MenuItem setSlot(String key, int id, String pkg) throws Exception {
        MenuItem item = new MenuItem();
        item.id = id;
        item.packageName = pkg;
        config.updateMenu(key, item);
        for (int i = 0; i < 200 && new JSONObject(SharedPrefs.getString2(app, "menu_config_json"))
                .getJSONObject(key).getInt("id") != id; i++) Thread.sleep(20);
        return item;
    }

    /** A device where only system apps may switch mobile data, as from Android 5. */
    @Implements(TelephonyManager.class)
    public static class DataRefusingTelephonyManager extends ShadowTelephonyManager {
        @Implementation
        @Override
        public void setDataEnabled(boolean enabled) {
            throw new SecurityException("MODIFY_PHONE_STATE required");
        }
    }

    @Test
    @Config(shadows = DataRefusingTelephonyManager.class)
    public void mobileDataSlotShowsTheStateTheSystemKeeps() throws Exception {
        MenuItem data = setSlot("menu_1", MenuConfig.ITEM_ID_2, null);
        startBall();
        tapSlot(R.id.right_menu_1);
        assertFalse(data.enabled);
    }

    @Test
    public void switchSlotsToggleDeviceStateIconFollowsAndMenuJsonIsSavedAndReloaded() throws Exception {
        JSONObject json = new JSONObject(SharedPrefs.getString2(app, "menu_config_json"));
        int[] defaults = {MenuConfig.ITEM_HOME, MenuConfig.ITEM_FLASHLIGHT, MenuConfig.ITEM_RECENT, MenuConfig.ITEM_BOOST, MenuConfig.ITEM_BACK};
        for (int i = 0; i < 5; i++) assertEquals("{\"id\":" + defaults[i] + "}", json.getJSONObject("menu_" + (i + 1)).toString());

        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        MenuItem rotate = setSlot("menu_1", MenuConfig.ITEM_ID_6, null);
        MenuItem wifiSlot = setSlot("menu_2", MenuConfig.ITEM_ID_9, null);
        MenuItem ringer = setSlot("menu_3", MenuConfig.ITEM_ID_7, null);
        MenuItem bluetooth = setSlot("menu_4", MenuConfig.ITEM_ID_1, null);
        setSlot("menu_5", MenuConfig.ITEM_ID_12, "com.example.notes");

        startBall();
        int[] slots = {R.id.right_menu_1, R.id.right_menu_2, R.id.right_menu_3, R.id.right_menu_4, R.id.right_menu_5};
        tapSlot(slots[0]);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertTrue(rotate.enabled);                           // the new state, not the one before
        tapSlot(slots[1]);
        assertTrue(wifi.isWifiEnabled() && wifiSlot.enabled);
        tapSlot(slots[2]);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        tapSlot(slots[3]);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled() && bluetooth.enabled);
        tapSlot(slots[4]);
        assertEquals("com.example.notes", nextActivity().getPackage());

        tapBall();
        View menu = overlay(R.id.right_rl);
        for (int i = 0; i < 4; i++) assertEquals(i != 2, menu.findViewById(slots[i]).isSelected());
        assertEquals(R.drawable.icon_quiet, ringer.iconRes);

        json = new JSONObject(SharedPrefs.getString2(app, "menu_config_json"));
        assertEquals("com.example.notes", json.getJSONObject("menu_5").getString("packageName"));
        MenuConfig reloaded = new MenuConfig(app);
        reloaded.initMenu(false);
        int[] ids = {MenuConfig.ITEM_ID_6, MenuConfig.ITEM_ID_9, MenuConfig.ITEM_ID_7, MenuConfig.ITEM_ID_1, MenuConfig.ITEM_ID_12};
        for (int i = 0; i < 5; i++) assertEquals(ids[i], reloaded.getAllMenuItems().get(i).id);
        assertNotNull(reloaded.getMenuItem("menu_5").icon);
    }
}
