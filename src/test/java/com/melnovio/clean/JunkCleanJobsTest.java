package com.melnovio.clean;

import static com.melnovio.clean.JobSteps.await;
import static com.melnovio.clean.JobSteps.packageInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.JobSteps.NoSizePackageManager;
import com.melnovio.clean.JobSteps.PssActivityManager;
import com.melnovio.clean.activity.JunkCleanActivity;
import com.melnovio.clean.activity.JunkWhiteListActivity;
import com.melnovio.clean.activity.NotificationClickActivity;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.dialog.BatterySaverOpenDialog;
import com.melnovio.clean.dialog.JunkFileDialog;
import com.melnovio.clean.model.KeyValue;
import com.melnovio.clean.utils.CacheLoader;
import com.melnovio.clean.utils.CleanThrottle;
import com.melnovio.clean.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** Junk clean, its white list, the main screen's gauge and rocket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PssActivityManager.class)
public class JunkCleanJobsTest {

    // Robolectric makes a new application (and storage folder) for every test.
    final Application app = RuntimeEnvironment.getApplication();
    final File sd = Environment.getExternalStorageDirectory();

    @Before
    public void registerStorage() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        ShadowStatFs.registerStats(sd, 1000, 400, 400);
    }

    public static File file(String path, int bytes) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    public static ArrayList<KeyValue> entry(String key, String value) {
        KeyValue kv = new KeyValue();
        kv.key = key;
        kv.value = value;
        return new ArrayList<>(Arrays.asList(kv));
    }

    public static void installApp(String pkg, String label, String sourceDir, long cacheSize) {
        PackageInfo info = packageInfo(pkg, label, ApplicationInfo.FLAG_INSTALLED);
        info.applicationInfo.sourceDir = sourceDir;
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cacheSize;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    /** Installs the user app pkg (label "Demo" unless given) and runs it in the given processes of 100 kB each. */
    static void runApp(String pkg, long cacheSize, int... pids) {
        installApp(pkg, pkg.equals("com.demo.app") ? "Demo" : pkg, "/data/app/" + pkg + ".apk", cacheSize);
        ArrayList<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (int pid : pids) {
            list.add(new ActivityManager.RunningAppProcessInfo(pkg + ":" + pid, pid, new String[]{pkg}));
            PssActivityManager.PSS.put(pid, 100);
        }
        if (!list.isEmpty()) { // an empty list would read as null, which a device never answers
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setProcesses(list);
        }
    }

    static MainCleanActivity mainScreen() {
        return Robolectric.buildActivity(MainCleanActivity.class).setup().get();
    }

    /** Taps view, opens the JunkCleanActivity it starts and waits until its scans are done. */
    static JunkCleanActivity openJunk(Activity from, int view) throws Exception {
        if (view != 0) {
            from.findViewById(view).performClick();
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(JunkCleanActivity.class.getName(), next.getComponent().getClassName());
        final JunkCleanActivity junk = Robolectric.buildActivity(JunkCleanActivity.class, next).setup().get();
        await(() -> junk.findViewById(R.id.btn_clean_junk).isEnabled());
        return junk;
    }

    public static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The row of the junk list whose name is name. */
    static View row(JunkCleanActivity junk, String name) {
        ViewGroup list = junk.findViewById(R.id.lv_junk);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void junkScanAndClean() throws Exception {
        runApp("com.demo.app", 5000, 4321, 4322);
        MyApplication.getInstance().getJunkCacheMap().put("com.demo.app", entry("Thumbs", "demo/<<<th.*"));
        MyApplication.getInstance().getResidualCacheMap().put("com.gone.app", entry("Gone", "gone"));
        MyApplication.getInstance().getCacheItems().addAll(entry("AdSdk", "adsdk"));
        File[] junkFiles = {file("demo/thumbs/t.jpg", 3000), file("gone/x.dat", 4000), file("adsdk/a.dat", 2000),
                file("logs/a.log", 1000), file("b.tmp", 500)};
        MainCleanActivity main = mainScreen();
        final JunkCleanActivity junk = openJunk(main, R.id.tv_junk_clean);
        // 5000 system cache + 3000 + 4000 + 2000 + 1000 + 500 files + 2 x 100 kB processes
        assertEquals("Found 210.4KB of junk", text(junk, R.id.tv_scan_result));
        assertEquals("210.4", text(junk, R.id.tv_scan_size));

        junk.findViewById(R.id.btn_clean_junk).performClick();
        await(() -> shadowOf(junk).getResultCode() == 1000);
        for (File f : junkFiles) {
            assertFalse(f.getPath(), f.exists());
        }
        assertTrue(ShadowProcess.wasKilled(4321) && ShadowProcess.wasKilled(4322));
        assertEquals("210.4KB", text(junk, R.id.tv_clean_result_1));
        assertEquals(1, SharedPrefs.getInt2(app, "clean_count"));

        for (int i = 0; i < 2; i++) { // offered once per version
            shadowOf(main).receiveResult(new Intent(main, JunkCleanActivity.class), 1000, shadowOf(junk).getResultIntent());
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BatterySaverOpenDialog);
    }

    @Test
    public void ignoredJunkIsLeftOutOfTheNextScan() throws Exception {
        runApp("com.demo.app", 0, 4321);
        MyApplication.getInstance().getResidualCacheMap().put("com.gone.app", entry("Gone", "gone"));
        File gone = file("gone/x.dat", 4000);
        MainCleanActivity main = mainScreen();
        JunkCleanActivity junk = openJunk(main, R.id.tv_junk_clean);
        for (String name : new String[]{"Gone", "Demo"}) {
            row(junk, name).performClick();
            JunkFileDialog dialog = (JunkFileDialog) ShadowDialog.getLatestDialog();
            assertEquals(name, text(dialog, R.id.tv_name));
            dialog.findViewById(R.id.tv_expand).performClick();
        }
        assertEquals("Found 0.0B of junk", text(junk, R.id.tv_scan_result));

        junk = openJunk(main, R.id.tv_junk_clean);
        assertEquals(app.getString(R.string.junk_empty), text(junk, R.id.tv_clean_result_2));
        assertTrue(gone.exists());
        assertFalse(ShadowProcess.wasKilled(4321));
    }

    @Test
    public void cleanKeepsTheFilesOfAnIgnoredCacheItem() throws Exception {
        runApp("com.demo.app", 0);
        ArrayList<KeyValue> caches = entry("Thumbs", "demo/<<<th.*");
        caches.addAll(entry("Pics", "demo/<<<pi.*"));
        MyApplication.getInstance().getJunkCacheMap().put("com.demo.app", caches);
        File thumb = file("demo/thumbs/t.jpg", 3000), pic = file("demo/pics/p.jpg", 1000);
        final JunkCleanActivity junk = openJunk(mainScreen(), R.id.tv_junk_clean);
        row(junk, "Demo").performClick();                    // shows the app's cache items
        ViewGroup items = row(junk, "Demo").findViewById(R.id.lv_cache);
        for (int i = 0; i < items.getChildCount(); i++) {
            if ("Thumbs".equals(text(items.getChildAt(i), R.id.tv_name))) items.getChildAt(i).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_expand).performClick();

        junk.findViewById(R.id.btn_clean_junk).performClick();
        await(() -> shadowOf(junk).getResultCode() == 1000);
        assertTrue(thumb.exists());
        assertFalse(pic.exists());
    }

    @Test
    public void whiteListScreenRemovesAnUntickedPath() throws Exception {
        String path = file("gone/x.dat", 4000).getParent();
        WhiteListManager.getInstance().addPathWhites(app, "Gone", new ArrayList<>(Arrays.asList(path)));
        JunkCleanActivity junk = openJunk(mainScreen(), R.id.ll_memory_layout);
        junk.findViewById(R.id.banner_more).performClick();
        Intent next = shadowOf(junk).getNextStartedActivity();
        assertEquals(JunkWhiteListActivity.class.getName(), next.getComponent().getClassName());
        JunkWhiteListActivity white = Robolectric.buildActivity(JunkWhiteListActivity.class, next).setup().get();
        ViewGroup list = white.findViewById(R.id.lv_junk_whitelist);
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.getChildAt(0);
        assertEquals("Gone", text(item, R.id.tv_name));
        assertEquals(path, text(item, R.id.tv_path));
        item.findViewById(R.id.cb_enable).performClick();
        assertTrue(WhiteListManager.getInstance().getPathWhitePaths(app).isEmpty());
        assertEquals(View.VISIBLE, white.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void storageGaugeShowsUsedOfTotal() throws Exception {
        final MainCleanActivity main = mainScreen();
        await(() -> main.findViewById(R.id.ll_rocket).getVisibility() == View.VISIBLE);
        // 1000 blocks of 4 kB with 400 free, on the data partition and the same on shared storage
        assertEquals("2.3MB / 3.9MB", text(main, R.id.tv_memory));
        assertEquals("60", text(main, R.id.tv_scan_progress));
        assertNotNull(((ImageView) main.findViewById(R.id.iv_scan_progress)).getDrawable());
    }

    @Test
    @Config(shadows = NoSizePackageManager.class)
    public void scanLeavesOutAndStillEndsWhenTheSizeQueryFails() throws Exception {
        runApp("com.demo.app", 5000);
        MyApplication.getInstance().getJunkCacheMap().put("com.demo.app", entry("Thumbs", "demo/thumbs"));
        MyApplication.getInstance().getResidualCacheMap().put("com.gone.app", entry("Gone", "gone"));
        MyApplication.getInstance().getResidualCacheMap().put("com.demo.app", entry("Data", "demo/data"));
        file("demo/thumbs/t.jpg", 3000);
        file("ok.log", 100);
        // Cleaned in the last 3 minutes, still claimed by an installed app, in an excluded or hidden place
        CleanThrottle.recordJunkClean(app, "Gone");
        for (String left : new String[]{"gone/x.dat", "demo/data/d.dat", "Android/obb/x.log", ".hidden.log"}) {
            file(left, 4000);
        }
        JunkCleanActivity junk = openJunk(mainScreen(), R.id.tv_junk_clean);
        assertEquals("Found 3.0KB of junk", text(junk, R.id.tv_scan_result));
    }

    @Test
    public void selectedSizeFollowsTicksAndUntickedEntriesStayUnticked() throws Exception {
        MyApplication.getInstance().getResidualCacheMap().put("com.gone.app", entry("Gone", "gone"));
        MyApplication.getInstance().getCacheItems().addAll(entry("AdSdk", "adsdk"));
        file("gone/x.dat", 4000);
        file("adsdk/a.dat", 2000);
        MainCleanActivity main = mainScreen();
        JunkCleanActivity junk = openJunk(main, R.id.tv_junk_clean);
        junk.findViewById(R.id.cb_all_enable).performClick();
        assertEquals("0.0B", text(junk, R.id.tv_scan_size) + text(junk, R.id.tv_memory_unit));
        junk.findViewById(R.id.btn_clean_junk).performClick(); // nothing selected: no clean
        assertEquals("Nothing selected", text(ShadowToast.getLatestToast().getView(), R.id.toast_message_textview));
        assertTrue(junk.findViewById(R.id.btn_clean_junk).isEnabled());
        assertEquals(0, SharedPrefs.getInt2(app, "clean_count"));
        junk.findViewById(R.id.cb_all_enable).performClick();
        assertEquals("5.9KB", text(junk, R.id.tv_scan_size) + text(junk, R.id.tv_memory_unit));
        row(junk, "AdSdk").findViewById(R.id.cb_checked).performClick();
        assertEquals("3.9KB", text(junk, R.id.tv_scan_size) + text(junk, R.id.tv_memory_unit));

        junk = openJunk(main, R.id.tv_junk_clean);
        assertEquals("Found 5.9KB of junk", text(junk, R.id.tv_scan_result));
        assertEquals("3.9KB", text(junk, R.id.tv_scan_size) + text(junk, R.id.tv_memory_unit));
    }

    @Test
    public void emptyTablesAndTheDefaultKeyboardLeaveNothingToClean() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.ime/.Ime");
        runApp("com.ime", 0, 77);
        CacheLoader.initAll(app);
        await(() -> SharedPrefs.getBoolean2(app, "initProcessWhiteList"));
        JunkCleanActivity junk = openJunk(mainScreen(), R.id.tv_junk_clean);
        assertEquals(app.getString(R.string.junk_empty), text(junk, R.id.tv_clean_result_2));
        assertTrue(MyApplication.getInstance().getJunkCacheMap().isEmpty()
                && MyApplication.getInstance().getResidualCacheMap().isEmpty()
                && MyApplication.getInstance().getCacheItems().isEmpty()
                && MyApplication.getInstance().getPackageNames().isEmpty());
    }

    @Test
    public void fromTheNotificationItReturnsToTheMainScreen() throws Exception {
        Intent click = new Intent(app, NotificationClickActivity.class).putExtra("id", 1001).putExtra("flag", "clean");
        JunkCleanActivity junk = openJunk(Robolectric.buildActivity(NotificationClickActivity.class, click).setup().get(), 0);
        junk.findViewById(R.id.banner_left).performClick();
        assertEquals(MainCleanActivity.class.getName(), shadowOf(junk).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the rocket and waits until it has flown and come back at the end of the run. */
    static void launchRocket(final MainCleanActivity main) throws Exception {
        final View rocket = main.findViewById(R.id.ll_rocket);
        await(() -> rocket.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.iv_rocket).performClick();
        await(() -> rocket.getVisibility() != View.VISIBLE);
        await(() -> rocket.getVisibility() == View.VISIBLE);
    }

    @Test
    public void rocketKillsBackgroundAppsOrNeedsNoClean() throws Exception {
        runApp("com.demo.app", 0, 4321);
        MainCleanActivity main = mainScreen();
        launchRocket(main);
        assertTrue(ShadowProcess.wasKilled(4321));
        assertEquals("97.7KB", text(main, R.id.tv_clean_result_1));
        assertEquals(app.getString(R.string.clean_size_2), text(main, R.id.tv_clean_result_2));

        // A second launch within the 3 minutes leaves the app alone.
        ShadowProcess.clearKilledProcesses();
        launchRocket(main);
        assertEquals(app.getString(R.string.no_need_clean), text(main, R.id.tv_clean_result_2));
        assertFalse(ShadowProcess.wasKilled(4321));
    }
}
