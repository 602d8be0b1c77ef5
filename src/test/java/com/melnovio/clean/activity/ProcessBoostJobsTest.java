package com.melnovio.clean.activity;

import static com.melnovio.clean.JobSteps.accessibilityOn;
import static com.melnovio.clean.JobSteps.await;
import static com.melnovio.clean.JobSteps.nextService;
import static com.melnovio.clean.JobSteps.packageInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.JobSteps.PssActivityManager;
import com.melnovio.clean.MainCleanActivity;
import com.melnovio.clean.dialog.BatterySaverOpenDialog;
import com.melnovio.clean.service.WindowManagerService;
import com.melnovio.clean.utils.FileSizeUtil;
import com.melnovio.clean.utils.MaskWindow;
import com.melnovio.clean.utils.SuperAccelerationPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Memory boost, process white list, super boost, unlock boost, CPU cooler. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PssActivityManager.class)
public class ProcessBoostJobsTest {

    static Application app;
    static final List<ActivityManager.RunningAppProcessInfo> PROCESSES = new ArrayList<>();

    @Before
    public void setUp() {
        reset();
    }

    static void reset() {
        app = RuntimeEnvironment.getApplication();
        PssActivityManager.PSS.clear();
        PROCESSES.clear();
        ShadowProcess.clearKilledProcesses();
    }

    /** Installs an app and runs it as one process with the given PSS. */
    static void runningApp(String pkg, String label, int flags, int pid, int pssKb) {
        PackageInfo info = packageInfo(pkg, label, flags);
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        PROCESSES.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg}));
        PssActivityManager.PSS.put(pid, pssKb);
        shadowOf(activityManager()).setProcesses(PROCESSES);
    }

    static ActivityManager activityManager() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    static View row(ListView list, int row) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(row);
    }

    static String rowText(ListView list, int row) {
        return ((TextView) row(list, row).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void memoryBoostFromMainScreenKillsPreselectedAppsAndReturnsBoost() throws Exception {
        runningApp("com.example.alpha", "Alpha", 0, 101, 20480);
        runningApp("com.example.sys", "SysApp", ApplicationInfo.FLAG_SYSTEM, 102, 10240);
        MainCleanActivity main = Robolectric.buildActivity(MainCleanActivity.class).setup().get();
        main.findViewById(R.id.tv_process_clean).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        final ProcessManagerActivity boost = Robolectric.buildActivity(ProcessManagerActivity.class, started.intent).setup().get();
        await(() -> boost.findViewById(R.id.btn_clear_process).isEnabled());

        ListView list = boost.findViewById(R.id.lv_process_manager);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alpha", rowText(list, 0));

        boost.findViewById(R.id.btn_clear_process).performClick();
        await(() -> shadowOf(boost).getResultCode() == 2000);
        assertTrue(shadowOf(boost).getResultIntent().getBooleanExtra("boost", false));
        assertTrue(ShadowProcess.wasKilled(101));
        assertFalse(ShadowProcess.wasKilled(102));
        assertEquals("com.example.alpha", shadowOf(activityManager()).getBackgroundPackage());
        assertEquals(FileSizeUtil.formatBytesWithUnit(20480000L),
                ((TextView) boost.findViewById(R.id.tv_clean_result_1)).getText().toString());
        // the main screen takes boost=true and offers the smart-lock dialog
        shadowOf(main).receiveResult(started.intent, 2000, shadowOf(boost).getResultIntent());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BatterySaverOpenDialog);
    }

    @Test
    public void whiteListTickedInSettingsIsSparedByTheNotificationBoost() throws Exception {
        runningApp("com.example.alpha", "Alpha", 0, 101, 20480);
        runningApp("com.example.beta", "Beta", 0, 102, 10240);
        runningApp("com.example.sys", "SysApp", ApplicationInfo.FLAG_SYSTEM, 103, 10240);
        SettingsMoreActivity settings = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        settings.findViewById(R.id.ll_ignore_process).performClick();
        final ProcessWhiteListActivity white = Robolectric.buildActivity(ProcessWhiteListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        final List<Fragment> tabs = white.getSupportFragmentManager().getFragments();
        await(() -> list(tabs.get(0)).getAdapter().getCount() == 2 && list(tabs.get(1)).getAdapter().getCount() == 1);
        assertTrue(white.findViewById(R.id.tv_tab_1).isSelected());
        ListView user = list(tabs.get(0));
        assertEquals("Alpha", rowText(user, 0));
        CheckBox alpha = user.getChildAt(0).findViewById(R.id.cb_enable);
        assertFalse(alpha.isChecked());
        alpha.performClick();
        // system apps start on the white list
        white.findViewById(R.id.tv_tab_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(white.findViewById(R.id.tv_tab_2).isSelected());
        ListView system = list(tabs.get(1));
        assertEquals("SysApp", rowText(system, 0));
        assertTrue(((CheckBox) system.getChildAt(0).findViewById(R.id.cb_enable)).isChecked());

        // a later boost from the memory notification cleans by itself and leaves Alpha alone
        Intent fromNotify = new Intent(app, ProcessManagerActivity.class).putExtra("from_notify", true);
        final ProcessManagerActivity boost = Robolectric.buildActivity(ProcessManagerActivity.class, fromNotify).setup().get();
        await(() -> shadowOf(boost).getResultCode() == 2000);
        assertTrue(ShadowProcess.wasKilled(102));
        assertFalse(ShadowProcess.wasKilled(101));
        assertFalse(ShadowProcess.wasKilled(103));
        boost.finish();
        assertEquals(MainCleanActivity.class.getName(), shadowOf(boost).getNextStartedActivity().getComponent().getClassName());
    }

    /** The overlay permission: while it is refused, the system refuses every window added. */
    @Implements(className = "android.view.WindowManagerImpl")
    public static class OverlayRefusingWindowManager extends ShadowWindowManagerImpl {
        public static boolean refused;

        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            if (refused) {
                throw new WindowManager.BadTokenException("permission denied for window type");
            }
            super.addView(view, params);
        }
    }

    @Test
    @Config(shadows = OverlayRefusingWindowManager.class)
    public void superBoostSendsToAccessibilityThenForceStopsEachAppThroughTheOverlay() throws Exception {
        runningApp("com.example.alpha", "Alpha", 0, 101, 20480);
        runningApp("com.example.beta", "Beta", 0, 102, 10240);
        runningApp("com.example.sys", "SysApp", ApplicationInfo.FLAG_SYSTEM, 103, 10240);
        SuperAccelerationPopup.getInstance().state = 0; // as in a fresh process: no run yet
        ActivityController<SuperAccelerationActivity> controller =
                Robolectric.buildActivity(SuperAccelerationActivity.class, new Intent(app, SuperAccelerationActivity.class)).setup();
        final SuperAccelerationActivity boost = controller.get();
        final ListView apps = boost.findViewById(R.id.lv_super_acceleration);
        await(() -> apps.getAdapter().getCount() == 2);

        // MyAccessibility off: the tips dialog sends the user to the accessibility settings
        boost.findViewById(R.id.btn_super_acceleration).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        Intent mask = nextService(WindowManagerService.class);
        assertTrue(mask.getBooleanExtra("isMaskTips", false));
        ReflectionHelpers.setStaticField(MaskWindow.class, "instance", null);
        OverlayRefusingWindowManager.refused = true;          // the overlay permission is not granted yet
        ServiceController<WindowManagerService> maskStart =
                Robolectric.buildService(WindowManagerService.class, mask).create().startCommand(0, 1);
        OverlayRefusingWindowManager.refused = false;
        WindowManagerService service = maskStart.startCommand(0, 2).get();
        assertTrue(MaskWindow.getInstance().shown);
        // the user turns it on and comes back: the run starts by itself
        accessibilityOn();
        controller.pause().resume();
        Intent superBoost = nextService(WindowManagerService.class);
        assertTrue(superBoost.getBooleanExtra("SuperBoost", false));
        service.onStartCommand(superBoost, 0, 2);
        // one stop report receiver for both starts
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("end_app_success_receiver")).size());
        controller.pause().stop();
        assertEquals(2, ((ListView) SuperAccelerationPopup.getInstance().rootView.findViewById(R.id.lv_super_acceleration)).getCount());
        assertEquals("com.example.alpha", shadowOf(app).getNextStartedActivity().getStringExtra("pkg"));

        ServiceController<MyAccessibility> accessibility = Robolectric.buildService(MyAccessibility.class).create();
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] pressed = new boolean[2];
        accessibility.get().onAccessibilityEvent(settingsWindow(settings, "Force stop", true, v -> pressed[0] = true));
        assertTrue(pressed[0]);
        // Settings asks to confirm
        accessibility.get().onAccessibilityEvent(settingsWindow(settings, "OK", true, v -> pressed[1] = true));
        assertTrue(pressed[1]);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // the overlay drops Alpha and the next details page is Beta's, already stopped (button disabled)
        assertEquals("com.example.beta", shadowOf(app).getNextStartedActivity().getStringExtra("pkg"));
        accessibility.get().onAccessibilityEvent(settingsWindow(settings, "Force stop", false, null));
        assertTrue(shadowOf(accessibility.get()).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);

        assertFalse(SuperAccelerationPopup.getInstance().shown);
        Intent result = shadowOf(app).getNextStartedActivity();
        while (result != null && !result.getBooleanExtra("from_window", false)) result = shadowOf(app).getNextStartedActivity();
        assertEquals(2, result.getIntExtra("count", 0));
        controller.newIntent(result).restart().resume();
        assertEquals(app.getString(R.string.super_clean_app_count, "2"),
                ((TextView) boost.findViewById(R.id.tv_clean_result)).getText().toString());
        assertEquals(View.GONE, boost.findViewById(R.id.rl_superlist).getVisibility());
        accessibility.destroy();
    }

    @Test
    public void unlockBoostFromTheLauncherShortcutFreesMemoryAndOpensTheResult() throws Exception {
        runningApp("com.example.alpha", "Alpha", 0, 101, 20480);
        CleanShortcutActivity shortcut = Robolectric.buildActivity(CleanShortcutActivity.class).setup().get();
        assertTrue(shortcut.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("show_ad", false));
        final UnlockBoostActivity boost = Robolectric.buildActivity(UnlockBoostActivity.class, started).setup().get();
        await(boost::isFinishing);
        assertTrue(ShadowProcess.wasKilled(101));
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals("boost", result.getStringExtra("flag"));
        CleanResultActivity screen = Robolectric.buildActivity(CleanResultActivity.class, result).setup().get();
        assertEquals(app.getString(R.string.main_boost_result, 1, FileSizeUtil.formatBytesWithUnit(20480000L), "3%"),
                ((TextView) screen.findViewById(R.id.tv_clear_result)).getText().toString());
    }

    @Test
    public void cpuCoolerFromTheNotificationReadsTheTemperatureCoolsAndShowsTheDrop() throws Exception {
        runningApp("com.example.alpha", "Alpha", 0, 101, 20480);
        runningApp("com.example.sys", "SysApp", ApplicationInfo.FLAG_SYSTEM, 102, 10240);
        NotificationClickActivity click = Robolectric.buildActivity(NotificationClickActivity.class,
                new Intent(app, NotificationClickActivity.class).putExtra("id", 4001)).setup().get();
        Intent started = shadowOf(click).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("from_notify", false));
        final TemptureActivity cooler = Robolectric.buildActivity(TemptureActivity.class, started).setup().get();
        int fahrenheit = Integer.parseInt(((TextView) cooler.findViewById(R.id.tv_scan_size)).getText().toString());
        assertTrue(fahrenheit >= 104 && fahrenheit <= 188);
        final TextView drop = cooler.findViewById(R.id.tv_clean_result_1);
        await(() -> drop.getText().toString().startsWith("Cooled by"));
        assertTrue(drop.getText().toString(), drop.getText().toString().matches("Cooled by (3[3-9]|4[0-9]|50)°F"));
        assertTrue(ShadowProcess.wasKilled(101));
        assertFalse(ShadowProcess.wasKilled(102));
    }

    /** The Settings window as the accessibility service sees it: one button with the given text. */
    static AccessibilityEvent settingsWindow(Activity host, String text, boolean enabled, View.OnClickListener click) {
        LinearLayout root = new LinearLayout(host);
        Button button = new Button(host);
        button.setText(text);
        button.setEnabled(enabled);
        button.setOnClickListener(click);
        root.addView(button);
        host.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        root.getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        AccessibilityNodeInfo node = root.createAccessibilityNodeInfo();
        node.setQueryFromAppProcessEnabled(root, true);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(node);
        return event;
    }

    static ListView list(Fragment tab) {
        return tab.getView().findViewById(R.id.lv_whitelist);
    }
}
