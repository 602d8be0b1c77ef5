package com.melnovio.clean.activity;

import static com.melnovio.clean.JobSteps.await;
import static com.melnovio.clean.JobSteps.noConfigFetch;
import static com.melnovio.clean.activity.ProcessBoostJobsTest.app;
import static com.melnovio.clean.activity.ProcessBoostJobsTest.row;
import static com.melnovio.clean.activity.ProcessBoostJobsTest.rowText;
import static com.melnovio.clean.activity.ProcessBoostJobsTest.runningApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.JobSteps.PssActivityManager;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.model.WhiteProcess;
import com.melnovio.clean.receiver.BootReceiver;
import com.melnovio.clean.utils.CleanThrottle;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.FileSizeUtil;
import com.melnovio.clean.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The rules of the boosts: what a boost scan lists and preselects, the white list, the throttle, the 5-minute and once-a-day rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PssActivityManager.class)
public class ProcessBoostRulesTest {

    @Before
    public void setUp() {
        ProcessBoostJobsTest.reset();
    }

    static ProcessManagerActivity scan() throws Exception {
        final ProcessManagerActivity boost = Robolectric.buildActivity(ProcessManagerActivity.class).setup().get();
        await(() -> boost.findViewById(R.id.btn_clear_process).isEnabled());
        return boost;
    }

    static void tapRowAndDialog(ListView list, int position, int dialogView) {
        row(list, position).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(dialogView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void boostScanListsMergesAndPreselectsAndItsRowDialogWhiteListsOrKills() throws Exception {
        runningApp("com.example.alpha", "Alpha", 0, 101, 20480);
        runningApp("com.example.sys", "SysApp", ApplicationInfo.FLAG_SYSTEM, 102, 10240);
        runningApp("com.example.idle", "Idle", 0, 103, 0);
        runningApp("com.example.recent", "Recent", 0, 104, 4096);
        CleanThrottle.recordProcessClean(app, "com.example.recent");
        ProcessBoostJobsTest.PROCESSES.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 105, new String[]{app.getPackageName()}));
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.example.alpha", "com.example.alpha.SyncService");
        service.pid = 106;
        PssActivityManager.PSS.put(106, 1024);
        shadowOf(ProcessBoostJobsTest.activityManager()).setServices(Collections.singletonList(service));

        // user apps preselected, system apps not; own, zero-size and just-boosted apps left out; services merged
        ListView list = scan().findViewById(R.id.lv_process_manager);
        assertEquals(2, list.getCount());
        assertEquals("Alpha", rowText(list, 0));
        assertEquals(FileSizeUtil.formatBytesWithUnit(21504000L), ((TextView) row(list, 0).findViewById(R.id.tv_size)).getText().toString());
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_enable)).isChecked());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.cb_enable)).isChecked());
        tapRowAndDialog(list, 0, R.id.tv_expand);

        // the next scan finds Alpha on the white list: nothing is preselected
        ProcessManagerActivity boost = scan();
        list = boost.findViewById(R.id.lv_process_manager);
        assertEquals("Alpha", rowText(list, 0));
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.cb_enable)).isChecked());
        assertEquals(app.getString(R.string.no_need_clean), ((TextView) boost.findViewById(R.id.tv_clean_result_2)).getText().toString());
        tapRowAndDialog(list, 0, R.id.tv_expand);
        WhiteProcess entry = WhiteListManager.getInstance().getWhiteProcesses(app).get(0);
        assertEquals("com.example.alpha", entry.packageName);
        assertFalse(entry.systemApp);
        tapRowAndDialog(list, 1, R.id.btn_right);
        assertTrue(ShadowProcess.wasKilled(102));
        assertEquals(1, list.getCount());
    }

    @Test
    public void coolerWithinFiveMinutesOfTheLastCoolingSaysSoAndKillsNothing() throws Exception {
        runningApp("com.example.alpha", "Alpha", 0, 101, 20480);
        SharedPrefs.putLong2(app, "last_tempture_cool_time", System.currentTimeMillis() - 60 * 1000);
        final TemptureActivity cooler = Robolectric.buildActivity(TemptureActivity.class,
                new Intent(app, TemptureActivity.class).putExtra("from_notify", true)).setup().get();
        final TextView text = cooler.findViewById(R.id.tv_clean_result_2);
        await(() -> app.getString(R.string.cool_just).equals(text.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertFalse(ShadowProcess.wasKilled(101));
    }

    @Test
    public void unlockBoostOpensAtMostOnceADayAndNeverWhileItsSwitchIsOff() {
        noConfigFetch(); // no unlock fetches the config
        // the phone has been up for three hours
        SharedPrefs.putLong2(app, "reboot_time", System.currentTimeMillis() - 3 * 3600 * 1000L);
        FeatureSettingUtils.setUnlockBoostEnable(app, false);
        assertEquals(0, unlockBoostsAfter(50));
        FeatureSettingUtils.setUnlockBoostEnable(app, true);
        // one roll in five opens it; then not again that day
        assertEquals(1, unlockBoostsAfter(200));
        assertTrue(UnlockBoostActivity.scheduled);
    }

    static int unlockBoostsAfter(int unlocks) {
        int opened = 0;
        for (int i = 0; i < unlocks; i++) {
            new BootReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (started.getComponent().getClassName().equals(UnlockBoostActivity.class.getName())) {
                    assertTrue(started.getBooleanExtra("show_ad", false));
                    opened++;
                }
            }
        }
        return opened;
    }
}
