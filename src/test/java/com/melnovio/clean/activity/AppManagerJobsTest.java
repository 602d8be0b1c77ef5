package com.melnovio.clean.activity;

import static com.melnovio.clean.JobSteps.noConfigFetch;
import static com.melnovio.clean.JobSteps.packageInfo;
import static com.melnovio.clean.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.JobSteps.NoSizePackageManager;
import com.melnovio.clean.MainActivity;
import com.melnovio.clean.MainCleanActivity;
import com.melnovio.clean.database.BatteryUsageDao;
import com.melnovio.clean.model.AppInfo2;
import com.melnovio.clean.receiver.BootReceiver;
import com.melnovio.clean.utils.DateFormats;
import com.melnovio.clean.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/** The app manager list, sort, details, uninstall, and the battery use it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerJobsTest {
    private static final long MB = 1048576, DAY = 86400000L, T0 = 1577836800000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppManagerActivity> screen;

    @Before
    public void setUp() {
        noConfigFetch(); // so nothing calls an outside host
        // A process-wide singleton that keeps the last test's database open.
        ReflectionHelpers.setStaticField(BatteryUsageDao.class, "instance", null);
    }

    /** An installed app: APK file dated T0 + days, sizes code + 1 MB data + 1 MB cache = mb. */
    private void install(String pkg, String label, int mb, int days, int flags) throws Exception {
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        new FileOutputStream(apk).close();
        apk.setLastModified(T0 + days * DAY);
        PackageInfo info = packageInfo(pkg, label, flags | ApplicationInfo.FLAG_INSTALLED);
        info.versionName = "1." + mb;
        info.firstInstallTime = T0;
        info.applicationInfo.sourceDir = apk.getPath();
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = (mb - 2) * MB;
        stats.dataSize = MB;
        stats.cacheSize = MB;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    private static AppInfo2 battery(String pkg, int pid, float percent) {
        AppInfo2 a = new AppInfo2();
        a.packageName = pkg;
        a.pid = pid;
        a.batteryUsage = percent;
        return a;
    }

    /** Four user apps whose size, date, name and battery orders all differ. */
    private void installFour() throws Exception {
        install("pkg.d", "Delta", 8, 2, 0);
        install("pkg.a", "alpha", 4, 4, 0);
        install("pkg.b", "Beta", 6, 1, 0);
        install("pkg.g", "Gamma", 2, 3, 0);
        BatteryUsageDao.getInstance().addBatteryUsage(app, new ArrayList<>(Arrays.asList(
                battery("pkg.g", 11, 3.25f), battery("pkg.b", 12, 2f),
                battery("pkg.a", 13, 1.5f), battery("pkg.d", 14, 0.5f))));
    }

    /** The main screen's app manager entry, then the scan until the uninstall button is ready. */
    private AppManagerActivity openAppManager() throws Exception {
        MainCleanActivity main = Robolectric.buildActivity(MainCleanActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        main.findViewById(R.id.tv_app_manager).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppManagerActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(AppManagerActivity.class, next).setup();
        AppManagerActivity a = screen.get();
        waitFor(() -> a.findViewById(R.id.btn_uninstal).isEnabled());
        return a;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(AppManagerActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static View row(AppManagerActivity a, int i) {
        ListView list = a.findViewById(R.id.lv_app_uninstall);
        return list.getAdapter().getView(i, null, list);
    }

    private static List<String> rows(AppManagerActivity a, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((ListView) a.findViewById(R.id.lv_app_uninstall)).getCount(); i++) {
            out.add(text(row(a, i), id));
        }
        return out;
    }

    /** Taps the sort popup entry with this title. */
    private static void sortBy(AppManagerActivity a, String title) {
        a.findViewById(R.id.tv_sort).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup tracks = popup.getContentView().findViewById(R.id.quickaction2_tracks);
        for (int i = 0; i < tracks.getChildCount(); i++) {
            if (title.equals(text(tracks.getChildAt(i), R.id.quickaction2_title))) {
                tracks.getChildAt(i).performClick();
            }
        }
        assertFalse(popup.isShowing());
    }

    @Test
    public void listShowsUserAppsWithSizeBatteryAndTotals() throws Exception {
        installFour();
        install("pkg.sys", "System", 30, 5, ApplicationInfo.FLAG_SYSTEM);
        AppManagerActivity a = openAppManager();
        assertEquals("4 apps", text(a, R.id.tv_apps_count));
        assertEquals("20.0MB", text(a, R.id.tv_apps_memory));
        assertEquals("Battery", text(a, R.id.tv_sort));
        assertEquals(Arrays.asList("Gamma", "Beta", "alpha", "Delta"), rows(a, R.id.tv_name));
        assertEquals(Arrays.asList("2.0MB", "6.0MB", "4.0MB", "8.0MB"), rows(a, R.id.tv_size));
        assertEquals("Battery use 3.25%", text(row(a, 0), R.id.tv_time));
    }

    @Test
    public void sortPopupSortsBySize() throws Exception {
        installFour();
        AppManagerActivity a = openAppManager();
        a.findViewById(R.id.tv_sort).performClick();
        ViewGroup tracks = shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.quickaction2_tracks);
        assertEquals(4, tracks.getChildCount());
        assertEquals("Size", text(tracks.getChildAt(0), R.id.quickaction2_title));
        tracks.getChildAt(0).performClick();
        assertEquals("Size", text(a, R.id.tv_sort));
        assertEquals(Arrays.asList("Delta", "Beta", "alpha", "Gamma"), rows(a, R.id.tv_name));
    }

    @Test
    public void sortRulesDateNameBatteryAndRowLine() throws Exception {
        installFour();
        AppManagerActivity a = openAppManager();
        sortBy(a, "Date");
        assertEquals(Arrays.asList("alpha", "Gamma", "Delta", "Beta"), rows(a, R.id.tv_name));
        assertEquals(DateFormats.formatDate(T0 + 4 * DAY), text(row(a, 0), R.id.tv_time));
        sortBy(a, "Name"); // case-sensitive: capitals first
        assertEquals(Arrays.asList("Beta", "Delta", "Gamma", "alpha"), rows(a, R.id.tv_name));
        assertEquals(DateFormats.formatDate(T0 + 2 * DAY), text(row(a, 1), R.id.tv_time));
    }

    @Test
    public void rowOpensDetailsAndItsButtonStartsUninstall() throws Exception {
        installFour();
        AppManagerActivity a = openAppManager();
        shadowOf((ListView) a.findViewById(R.id.lv_app_uninstall)).performItemClick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Beta", text(dialog.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("Version: 1.6\nApp size: 4.0MB\nCache: 1024.0KB\nData: 1024.0KB\nDate: "
                + DateFormats.formatDate(T0 + DAY), text(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.findViewById(R.id.btn_right).performClick();
        waitFor(() -> !dialog.isShowing());
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:pkg.b", delete.getDataString());
        assertTrue(SharedPrefs.getLong2(app, "me_uninstall_pkg.b") > 0);
    }

    @Test
    public void bulkUninstallDropsGoneAppsFromListAndTotals() throws Exception {
        installFour();
        AppManagerActivity a = openAppManager();
        a.findViewById(R.id.btn_uninstal).performClick();
        assertEquals("Nothing selected", text(ShadowToast.getLatestToast().getView(), R.id.toast_message_textview));
        assertNull(shadowOf(app).getNextStartedActivity());
        row(a, 0).findViewById(R.id.cb_enable).performClick(); // Gamma, 2 MB
        row(a, 1).findViewById(R.id.cb_enable).performClick(); // Beta, 6 MB
        a.findViewById(R.id.btn_uninstal).performClick();
        assertEquals("package:pkg.b", shadowOf(app).getNextStartedActivity().getDataString()); // latest first
        assertEquals("package:pkg.g", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(app.getPackageManager()).deletePackage("pkg.g"); // Beta's uninstall is cancelled
        screen.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList("Beta", "alpha", "Delta"), rows(a, R.id.tv_name));
        assertEquals("3 apps", text(a, R.id.tv_apps_count));
        assertEquals("18.0MB", text(a, R.id.tv_apps_memory));
    }

    /** Pids of this machine's processes, most CPU time first (the share the code reads must be > 0). */
    private static int[] busiestPids() throws Exception {
        try (Stream<Path> dirs = Files.list(Paths.get("/proc"))) {
            return dirs.filter(p -> p.getFileName().toString().matches("\\d+")).map(p -> {
                try {
                    String[] f = new String(Files.readAllBytes(p.resolve("stat"))).trim().split("\\s+");
                    return new long[]{Long.parseLong(f[0]),
                            Long.parseLong(f[13]) + Long.parseLong(f[14]) + Long.parseLong(f[15]) + Long.parseLong(f[16])};
                } catch (Exception e) {
                    return new long[]{0, -1};
                }
            }).sorted((x, y) -> Long.compare(y[1], x[1])).mapToInt(x -> (int) x[0]).toArray();
        }
    }

    private static ActivityManager.RunningAppProcessInfo process(String pkg, int pid) {
        return new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
    }

    @Test
    public void splashRecordsBatteryUseThatTheListShows() throws Exception {
        install("pkg.a", "alpha", 4, 4, 0);
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Arrays.asList(process("pkg.a", busiestPids()[0])));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> BatteryUsageDao.getInstance().getBattery(app, "pkg.a") > 0);
        float recorded = BatteryUsageDao.getInstance().getBattery(app, "pkg.a");
        AppManagerActivity a = openAppManager();
        assertEquals("Battery use " + recorded + "%", text(row(a, 0), R.id.tv_time));
    }

    @Test
    public void batteryRecordRules() throws Exception {
        install("pkg.a", "alpha", 4, 4, 0);
        install("pkg.b", "Beta", 6, 1, 0);
        install("pkg.sys", "System", 30, 5, ApplicationInfo.FLAG_SYSTEM);
        int[] pids = busiestPids();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Arrays.asList(process("pkg.a", pids[0]),
                process(app.getPackageName(), pids[2]), process("pkg.sys", pids[3])));
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("pkg.b", "pkg.b.Sync");
        service.pid = pids[1];
        shadowOf(am).setServices(Arrays.asList(service));
        BatteryUsageDao dao = BatteryUsageDao.getInstance();
        dao.addBatteryUsage(app, new ArrayList<>(Arrays.asList(battery("pkg.sys", 7, 50f))));

        // Boot clears the old rows; the first record (none in 3 h) stores user apps only, one row a pid.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> dao.getBattery(app, "pkg.a") > 0 && dao.getBattery(app, "pkg.b") > 0);
        assertEquals(0f, dao.getBattery(app, "pkg.sys"), 0f);
        assertEquals(0f, dao.getBattery(app, app.getPackageName()), 0f);

        // Within 3 h of the last record a broadcast records nothing; shutdown clears.
        long last = System.currentTimeMillis() - 3600000L;
        SharedPrefs.putLong2(app, "initBatteryUsageTime", last);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        assertEquals(last, SharedPrefs.getLong2(app, "initBatteryUsageTime"));
        assertEquals(0f, dao.getBattery(app, "pkg.a"), 0f);

        // The same package and pid is updated in place; a package's pids are summed to 2 decimals.
        dao.addBatteryUsage(app, new ArrayList<>(Arrays.asList(battery("pkg.a", 5, 1.234f))));
        dao.addBatteryUsage(app, new ArrayList<>(Arrays.asList(battery("pkg.a", 5, 2.5f), battery("pkg.a", 6, 1.126f))));
        assertEquals(3.63f, dao.getBattery(app, "pkg.a"), 0f);
    }

    @Test
    @Config(shadows = NoSizePackageManager.class)
    public void refusedSizeQueryStillLoadsList() throws Exception {
        installFour();
        AppManagerActivity a = openAppManager();
        assertEquals("4 apps", text(a, R.id.tv_apps_count));
        assertEquals("0.0B", text(a, R.id.tv_apps_memory));
        assertEquals(Arrays.asList("0.0B", "0.0B", "0.0B", "0.0B"), rows(a, R.id.tv_size));
    }
}
