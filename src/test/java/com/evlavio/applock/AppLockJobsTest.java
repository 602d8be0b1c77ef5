package com.evlavio.applock;

import static com.melnovio.clean.JobSteps.idle;
import static com.melnovio.clean.JobSteps.packageInfo;
import static com.melnovio.clean.JobSteps.waitFor;
import static com.melnovio.clean.JobSteps.windows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.dravotor.xianxia.R;
import com.evlavio.applock.activity.*;
import com.evlavio.applock.carema.CameraHelper;
import com.evlavio.applock.mode.AppLockAppInfo;
import com.evlavio.applock.service.AppLockService;
import com.evlavio.applock.util.PrefsHelper;
import com.evlavio.applock.view.LockPatternView;
import com.melnovio.clean.MainCleanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/** The app-lock jobs, each from where the app starts it, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppLockJobsTest {
    static final String CHAT = "com.example.chat", MAIL = "com.example.mail", FB = "com.facebook.katana";
    Application app;
    long lastUsed;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Statics that outlive one test in the same sandbox.
        AppLockService.lockedPackages.clear();
        AppLockService.lockKey = null;
        AppLockService.currentLockView = null;
        ReflectionHelpers.setStaticField(CameraHelper.class, "instance", null);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app).clearStartedServices();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    void installLauncherApp(String pkg) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(packageInfo(pkg, null, 0));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    void usageAccess(boolean granted) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }

    /** Reports pkg as the app used last (the service reads the real clock). */
    void foreground(String pkg) {
        long now = System.currentTimeMillis();
        lastUsed = Math.max(lastUsed + 1, now);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now + 3600000).setLastTimeUsed(lastUsed).build());
    }

    /** Draws through the cells (row * 3 + column) with one finger. */
    static void draw(View view, int... cells) {
        LockPatternView v = (LockPatternView) view;
        float cw = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
        float ch = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
        assertTrue(cw > 0);
        for (int i = 0; i < cells.length; i++) {
            float x = v.getPaddingLeft() + (cells[i] % 3 + 0.5f) * cw;
            float y = v.getPaddingTop() + (cells[i] / 3 + 0.5f) * ch;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** Taps keypad keys: digits ("0" sits at position 10), -1 is delete. */
    static void type(View view, int... digits) {
        for (int d : digits) {
            tap((GridView) view, d);
            idle(150);
        }
    }

    static void tap(GridView grid, int d) {
        int p = d == 0 ? 10 : d < 0 ? 11 : d - 1;
        View key = grid.getChildAt(p - grid.getFirstVisiblePosition());
        if (key == null) key = grid.getAdapter().getView(p, null, grid);
        if (grid.getOnItemClickListener() != null) grid.performItemClick(key, p, p);
        else key.performClick();
    }

    File[] photos() {
        File[] files = app.getExternalFilesDir("img").listFiles();
        return files == null ? new File[0] : files;
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    static Intent forResult(Activity from) {
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_message_textview);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static void popupItem(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.quickaction2_tracks)).getChildAt(index).performClick();
    }

    static View row(ListView list, String pkg) {
        for (int i = 0; i < list.getCount(); i++) {
            if (pkg.equals(((AppLockAppInfo) list.getItemAtPosition(i)).packageName)) {
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError(pkg);
    }

    String str(String key) {
        return prefs().getString(key, "");
    }

    int locked(String pkg) {
        return prefs().getInt("locked_appname_" + pkg, 0);
    }

    ServiceController<AppLockService> startService() throws Exception {
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
        waitFor(() -> !AppLockService.lockedPackages.isEmpty());
        return service;
    }

    void screen(String action) {
        app.sendBroadcast(new Intent(action));
        idle(0);
    }

    // ---- the jobs ----

    /** Main screen -> lock list: gate first, camera offer, photo count, tick, select all, no usage access. */
    @Test
    public void lockListLocksTickedApps() throws Exception {
        installLauncherApp(CHAT);
        installLauncherApp(FB);
        usageAccess(true);
        prefs().edit().putString("lock_key", "0124").commit();
        new File(app.getExternalFilesDir("img"), "1700000000000.data").createNewFile();
        MainCleanActivity main = open(MainCleanActivity.class, null);
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        click(main, R.id.tv_applock);
        AppLockMainActivity list = open(AppLockMainActivity.class, next());
        assertEquals(LocalImgLockActivity.class.getName(), name(forResult(list)));
        assertEquals(AppLockService.class.getName(), name(shadowOf(app).getNextStartedService()));
        waitFor(() -> !AppLockMainActivity.needReload);
        dialogClick(R.id.tv_open_camara_dialog_bt);
        assertTrue(prefs().getBoolean("is_open_camara", false));
        assertEquals("1 new intruder photo", text(list, R.id.tv_app_camar_left_count));
        idle(100);
        ListView apps = list.findViewById(R.id.lv_custom_app);
        assertEquals(2, apps.getCount());
        assertEquals(1, locked(FB)); // on the default list
        assertEquals(-1, locked(CHAT));
        row(apps, CHAT).performClick();
        assertEquals(1, locked(CHAT));
        assertEquals(Integer.valueOf(1), AppLockService.lockedPackages.get(CHAT));
        CheckBox all = list.findViewById(R.id.all_custom_app_checked);
        assertTrue(all.isChecked());
        all.performClick();
        waitFor(() -> locked(CHAT) == -1 && locked(FB) == -1);
        assertTrue(prefs().getBoolean("all_app_not_checked", false));
        all.performClick();
        waitFor(() -> locked(CHAT) == 1 && locked(FB) == 1);
        click(list, R.id.rl_show_open_camara_dialog);
        assertEquals(CamaraPsErroActivity.class.getName(), name(next()));
        usageAccess(false);
        idle(100);
        row(apps, CHAT).performClick();
        assertEquals(1, locked(CHAT));
        dialogClick(R.id.btn_right);
        idle(100);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next().getAction());
    }

    /** Lock button -> pattern drawn twice -> recovery email -> lock stored, usage-access guide. */
    @Test
    public void firstSetupStoresPatternAndEmail() throws Exception {
        installLauncherApp(FB);
        usageAccess(false);
        AppLockMainActivity list = open(AppLockMainActivity.class, null);
        waitFor(() -> !AppLockMainActivity.needReload);
        click(list, R.id.iv_set_lock);
        SetupImgActivity setup = open(SetupImgActivity.class, next());
        draw(setup.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
        draw(setup.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
        Intent email = forResult(setup);
        assertEquals("0125", email.getStringExtra("lock_key"));
        SetupEmailActivity emailScreen = open(SetupEmailActivity.class, email);
        setText(emailScreen, R.id.et_priv_email, "me@example.com");
        click(emailScreen, R.id.tv_setemail_finish);
        assertEquals("0125", str("lock_key"));
        assertEquals("me@example.com", str("lock_pri_email"));
        assertEquals(10000, shadowOf(emailScreen).getResultCode());
        shadowOf(app).clearNextStartedActivities();
        shadowOf(setup).receiveResult(email, 10000, shadowOf(emailScreen).getResultIntent());
        assertTrue(setup.isFinishing());
        idle(500);
        assertEquals(YinDaoOpenTopActivity.class.getName(), name(next()));
    }

    /** Settings -> PIN typed twice, then a new pattern, then a new email; the method follows the last set. */
    @Test
    public void settingsSetPinPatternAndEmail() throws Exception {
        prefs().edit().putString("lock_key", "0124").putString("lock_pri_email", "old@example.com").commit();
        AppLockSettingActivity settings = open(AppLockSettingActivity.class, null);
        click(settings, R.id.rl_setting_num_lock);
        Intent pin = forResult(settings);
        SetupNumberPsActivity pinScreen = open(SetupNumberPsActivity.class, pin);
        type(pinScreen.findViewById(R.id.gv_input_number), 1, 0, 2, 3, 1, 0, 2, 3);
        assertEquals("1023", str("lock_key_number"));
        shadowOf(settings).receiveResult(pin, shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());
        assertEquals(1, prefs().getInt("lock_method", 0));

        click(settings, R.id.rl_setting_img_lock);
        Intent img = forResult(settings);
        SetupImgActivity imgScreen = open(SetupImgActivity.class, img);
        draw(imgScreen.findViewById(R.id.lock_pattern), 2, 4, 6, 7);
        draw(imgScreen.findViewById(R.id.lock_pattern), 2, 4, 6, 7);
        assertEquals("2467", str("lock_key"));
        assertEquals("2467", AppLockService.lockKey);
        shadowOf(settings).receiveResult(img, shadowOf(imgScreen).getResultCode(), shadowOf(imgScreen).getResultIntent());
        assertEquals(0, prefs().getInt("lock_method", 1));

        click(settings, R.id.rl_setting_email);
        SetupEmailActivity emailScreen = open(SetupEmailActivity.class, next());
        setText(emailScreen, R.id.et_priv_email, "new@example.com");
        click(emailScreen, R.id.tv_setemail_finish);
        assertEquals("new@example.com", str("lock_pri_email"));
        assertEquals("2467", str("lock_key"));
        assertTrue(emailScreen.isFinishing());
    }

    /** Relock on screen-on, intruder camera, wrong tries before a photo, lock delay. */
    @Test
    public void settingsStoreSwitchesCountAndDelay() throws Exception {
        AppLockSettingActivity settings = open(AppLockSettingActivity.class, null);
        click(settings, R.id.rl_setting_screened_lock);
        assertFalse(prefs().getBoolean("screen_locked", true));
        click(settings, R.id.rl_setting_ps_erro_lock);
        assertTrue(prefs().getBoolean("is_open_camara", false));
        click(settings, R.id.rl_setting_ps_erro_count_lock);
        dialogClick(R.id.tv_times4);
        assertEquals(4, prefs().getInt("input_psw_erro_count", 0));
        assertEquals("4 times", text(settings, R.id.tv_ps_erro_count));
        click(settings, R.id.rl_setting_left_time);
        ListView times = ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_left_time);
        times.performItemClick(null, 0, 0);
        assertEquals(15000L, prefs().getLong("app_lock_left_time", 0));
        assertEquals(15000L, AppLockService.leftTimeMillis);
        assertEquals("15 seconds", text(settings, R.id.tv_left_time));
    }

    /** The Nth wrong PIN photographs, lost password goes by email, the right PIN lets in (pattern gate: patternRules). */
    @Test
    public void lockGateLetsRightInputInAndPhotographsIntruder() throws Exception {
        prefs().edit().putString("lock_key", "0124").putString("lock_key_number", "1023").putInt("lock_method", 1)
                .putBoolean("is_open_camara", true).putString("lock_pri_email", "me@example.com").commit();
        LocalNumLockActivity gate = open(LocalNumLockActivity.class, null);
        GridView keys = gate.findViewById(R.id.gv_input_number);
        type(keys, 1, 1, 1, 1);
        idle(1000);
        assertEquals(0, ((FrameLayout) gate.findViewById(R.id.fl_camera)).getChildCount());
        type(keys, 2, 2, 2, 2);
        idle(1000);
        SurfaceView preview = (SurfaceView) ((FrameLayout) gate.findViewById(R.id.fl_camera)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertEquals(1, photos().length);

        click(gate, R.id.banner_more);
        popupItem(0);
        Intent lost = forResult(gate);
        LostPswInputEmailActivity lostScreen = open(LostPswInputEmailActivity.class, lost);
        setText(lostScreen, R.id.et_priv_email, "me@example.com");
        click(lostScreen, R.id.tv_reset_pws);
        assertEquals(SetupNumberPsActivity.class.getName(), name(forResult(lostScreen)));

        // A key tapped while the fourth digit is checked leaves the entry as it was.
        type(keys, 1, 0, 2);
        tap(keys, 3);
        tap(keys, 5);
        idle(150);
        assertEquals(3000, shadowOf(gate).getResultCode());
        assertTrue(gate.isFinishing());
    }

    /** A locked app in the foreground gets the overlay; wrong tries photograph, the right one unlocks; screen on relocks. */
    @Test
    public void serviceCoversLockedAppAndUnlocks() throws Exception {
        installLauncherApp(CHAT);
        usageAccess(true);
        prefs().edit().putString("lock_key", "0124").putInt("locked_appname_" + CHAT, 1)
                .putBoolean("is_open_camara", true).putBoolean("app_lock_left_time_is_open", false).commit();
        startService();
        foreground(CHAT);
        idle(1000);
        assertEquals(1, windows().size());
        LockPatternView pattern = windows().get(0).findViewById(R.id.lock_pattern);
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 3, 6, 7);
        idle(600);
        assertEquals(1, photos().length);
        draw(pattern, 0, 1, 2, 4);
        assertEquals(0, windows().size());
        screen(Intent.ACTION_SCREEN_OFF);
        idle(3000);
        assertEquals(0, windows().size());
        screen(Intent.ACTION_SCREEN_ON);
        idle(100);
        assertEquals(1, windows().size());
    }

    /** Photos newest first with New / Old tags, paged one by one, deleted all from the popup. */
    @Test
    public void intruderPhotosNewestFirstPagedAndDeleted() throws Exception {
        File dir = app.getExternalFilesDir("img");
        long mar = time(2024, 2, 2), jan = time(2024, 0, 15), dec = time(2023, 11, 31);
        for (String file : new String[]{jan + ".data", "old" + dec + ".data", mar + ".data"}) {
            new File(dir, file).createNewFile();
        }
        CamaraPsErroActivity photos = open(CamaraPsErroActivity.class, null);
        GridView grid = photos.findViewById(R.id.gv_erro_photo);
        waitFor(() -> grid.getCount() == 3);
        idle(100);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        assertEquals(format.format(mar) + "(New)", text(grid.getChildAt(0), R.id.item_time_tv));
        assertEquals(format.format(jan) + "(New)", text(grid.getChildAt(1), R.id.item_time_tv));
        assertEquals(format.format(dec) + "(Old)", text(grid.getChildAt(2), R.id.item_time_tv));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShowPhotoActivity pager = open(ShowPhotoActivity.class, next());
        ViewPager viewPager = pager.findViewById(R.id.viewPager);
        assertEquals(1, viewPager.getCurrentItem());
        assertEquals("2/3", text(pager, R.id.banner_left));
        viewPager.setCurrentItem(2);
        assertEquals("3/3", text(pager, R.id.banner_left));
        click(photos, R.id.banner_more);
        popupItem(1);
        assertEquals(0, photos().length);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.fl_no_photo).getVisibility());
    }

    static long time(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, 12, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The guide opens the usage-access settings, Back asks quit or continue, a grant closes it. */
    @Test
    public void usageGuideOpensSettingsAndClosesOnGrant() throws Exception {
        usageAccess(false);
        YinDaoOpenTopActivity quitting = open(YinDaoOpenTopActivity.class, null);
        quitting.onBackPressed();
        dialogClick(R.id.btn_left);
        assertTrue(quitting.isFinishing());

        ActivityController<YinDaoOpenTopActivity> controller = Robolectric.buildActivity(YinDaoOpenTopActivity.class).setup();
        YinDaoOpenTopActivity guide = controller.get();
        click(guide, R.id.iv_goto_setting_open_top_activity);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next().getAction());
        guide.onBackPressed();
        dialogClick(R.id.btn_right);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next().getAction());
        assertFalse(guide.isFinishing());
        usageAccess(true);
        idle(1000);
        assertEquals(YinDaoOpenTopActivity.class.getName(), name(next()));
        assertEquals(AppLockService.class.getName(), name(shadowOf(app).getNextStartedService()));
        controller.pause().resume();
        assertTrue(guide.isFinishing());
    }

    // ---- the rules they rest on ----

    /** Pattern: under 4 cells refused, two different drawings restart, a cell passed over joins; the stored string opens the gate, in order only. */
    @Test
    public void patternRules() throws Exception {
        SetupImgActivity setup = open(SetupImgActivity.class, new Intent(app, SetupImgActivity.class).putExtra("isModify", true));
        LockPatternView pattern = setup.findViewById(R.id.lock_pattern);
        draw(pattern, 0, 1, 2);
        assertEquals("Connect at least 4 dots", text(setup, R.id.tv_progress_setuptips));
        idle(600);
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 4);
        assertEquals("The patterns do not match, try again", text(setup, R.id.tv_progress_setuptips));
        idle(600);
        assertEquals("", str("lock_key"));
        draw(pattern, 0, 2, 8, 6);
        draw(pattern, 0, 2, 8, 6);
        assertEquals("0125876", str("lock_key"));
        assertEquals(2000, shadowOf(setup).getResultCode());

        LocalImgLockActivity gate = open(LocalImgLockActivity.class, null);
        draw(gate.findViewById(R.id.lock_pattern), 6, 8, 2, 0);
        idle(600);
        assertFalse(gate.isFinishing());
        draw(gate.findViewById(R.id.lock_pattern), 0, 2, 8, 6);
        assertEquals(6000, shadowOf(gate).getResultCode());
    }

    /** PIN: "0" enters 0 (1011 and 1101 differ), a mismatch shakes and restarts, delete takes back a digit. */
    @Test
    public void pinRules() throws Exception {
        SetupNumberPsActivity setup = open(SetupNumberPsActivity.class, null);
        GridView keys = setup.findViewById(R.id.gv_input_number);
        type(keys, 1, 0, 1, 1, 1, 1, 0, 1);
        idle(1000);
        assertEquals("", str("lock_key_number"));
        assertEquals("Enter a 4-digit PIN", text(setup, R.id.tv_progress_setuptips));
        type(keys, 5, 5, -1, 0, 1, 1, 5, 0, 1, 1);
        assertEquals("5011", str("lock_key_number"));
        assertTrue(setup.isFinishing());
    }

    /** Wrong tries on the service's PIN overlay: only the Nth wrong PIN takes a photo; the right PIN (with a 0) unlocks. */
    @Test
    public void wrongTryCountOnPinOverlay() throws Exception {
        installLauncherApp(CHAT);
        usageAccess(true);
        prefs().edit().putString("lock_key", "0124").putString("lock_key_number", "1023").putInt("lock_method", 1)
                .putInt("locked_appname_" + CHAT, 1).putBoolean("is_open_camara", true)
                .putInt("input_psw_erro_count", 3).putBoolean("app_lock_left_time_is_open", false).commit();
        startService();
        foreground(CHAT);
        idle(1000);
        GridView keys = windows().get(0).findViewById(R.id.gv_input_number);
        for (int wrong = 1; wrong <= 4; wrong++) {
            type(keys, 9, 9, 9, 9);
            idle(1000);
            assertEquals(wrong < 3 ? 0 : 1, photos().length);
        }
        assertEquals(1, windows().size());
        type(keys, 1, 0, 2);
        tap(keys, 3);
        tap(keys, 5);
        idle(150);
        assertEquals(0, windows().size());
    }

    /** Delay: within it an app stays open, once passed it locks, switched off it locks at once; relock off: screen on keeps it open. */
    @Test
    public void lockDelayRules() throws Exception {
        installLauncherApp(CHAT);
        installLauncherApp(MAIL);
        usageAccess(true);
        long now = System.currentTimeMillis();
        prefs().edit().putString("lock_key", "0124").putInt("locked_appname_" + CHAT, 1)
                .putInt("locked_appname_" + MAIL, 1).putLong("app_lock_left_time", 60000)
                .putLong("package_show_time_" + CHAT, now - 61000).putLong("package_show_time_" + MAIL, now - 10000)
                .putBoolean("screen_locked", false).commit();
        AppLockService service = startService().get();
        waitFor(() -> ReflectionHelpers.<Map<?, ?>>getField(service, "packageShowTimes").size() == 2);
        foreground(MAIL);
        idle(1000);
        assertEquals(0, windows().size());
        foreground(CHAT);
        idle(1000);
        assertEquals(1, windows().size());
        // Leaving the lock screen without unlocking does not start the delay.
        foreground("com.test.home");
        idle(1000);
        assertEquals(0, windows().size());
        foreground(CHAT);
        idle(1000);
        assertEquals(1, windows().size());
        draw(windows().get(0).findViewById(R.id.lock_pattern), 0, 1, 2, 4);
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        idle(1000);
        assertEquals(0, windows().size());
        PrefsHelper.putBoolean(app, "app_lock_left_time_is_open", false);
        foreground(MAIL);
        idle(1000);
        assertEquals(1, windows().size());
    }

    /** Email: an invalid address is refused and nothing stored; a reset needs the stored address. */
    @Test
    public void emailRules() throws Exception {
        SetupEmailActivity setup = open(SetupEmailActivity.class, new Intent(app, SetupEmailActivity.class).putExtra("lock_key", "0125"));
        setText(setup, R.id.et_priv_email, "me@example");
        click(setup, R.id.tv_setemail_finish);
        assertEquals("Please enter a valid email address", toast());
        assertFalse(prefs().contains("lock_key"));
        assertFalse(setup.isFinishing());

        prefs().edit().putString("lock_pri_email", "me@example.com").commit();
        LostPswInputEmailActivity lost = open(LostPswInputEmailActivity.class, null);
        setText(lost, R.id.et_priv_email, "you@example.com");
        click(lost, R.id.tv_reset_pws);
        assertEquals("This email does not match the recovery email", toast());
        assertNull(forResult(lost));
        setText(lost, R.id.et_priv_email, "me@example.com");
        click(lost, R.id.tv_reset_pws);
        Intent reset = forResult(lost);
        assertEquals(SetupImgActivity.class.getName(), name(reset));
        assertTrue(reset.getBooleanExtra("isModify", false));
    }
}
