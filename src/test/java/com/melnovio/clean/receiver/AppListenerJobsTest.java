package com.melnovio.clean.receiver;

import static com.melnovio.clean.JobSteps.await;
import static com.melnovio.clean.JunkCleanJobsTest.entry;
import static com.melnovio.clean.JunkCleanJobsTest.file;
import static com.melnovio.clean.JunkCleanJobsTest.installApp;
import static com.melnovio.clean.JunkCleanJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dravotor.xianxia.R;
import com.melnovio.clean.activity.CleanResultActivity;
import com.melnovio.clean.activity.ClearApkFileActivity;
import com.melnovio.clean.activity.ClearRemainFileActivity;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.service.ClearRemainFileService;
import com.melnovio.clean.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The install and uninstall reminders, from the package broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AppListenerJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /** The package broadcast as the system sends it (addressed to the receiver: the host drops the
     * manifest filter's data scheme, so an unaddressed one would reach no receiver). */
    private void broadcast(String action, String pkg, boolean replacing) {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing)
                .setClass(app, AppListenerReceiver.class);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity, checked to be of the given class and built up to resumed. */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps OK on a reminder and returns the result screen it ends in. */
    private CleanResultActivity confirm(final Activity reminder) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        reminder.findViewById(R.id.btn_right).performClick();
        await(reminder::isFinishing);
        return next(CleanResultActivity.class);
    }

    /** Delivers the ClearRemainFileService start, if any, and waits for its search to end. */
    private void runRemainService() throws Exception {
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (ClearRemainFileService.class.getName().equals(intent.getComponent().getClassName())) {
                final ClearRemainFileService service = Robolectric.buildService(ClearRemainFileService.class, intent)
                        .create().startCommand(0, 1).get();
                await(() -> shadowOf(service).isStoppedBySelf());
            }
        }
    }

    @Test
    public void installReminderShowsApkSizeThenResult() throws Exception {
        File apk = file("apps/new.apk", 2048);
        installApp("com.new.app", "NewApp", apk.getPath(), 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.new.app", false);
        ClearApkFileActivity reminder = next(ClearApkFileActivity.class);
        assertEquals("NewApp has been installed. Its installation package takes 2.0KB. Clean it up?",
                text(reminder, R.id.tv_message));
        CleanResultActivity result = confirm(reminder);
        assertEquals("Cleaned 2.0KB of installation package", text(result, R.id.tv_clear_result));
    }

    @Test
    public void installReminderRules() {
        installApp("com.new.app", "NewApp", "/data/app/new.apk", 0);
        // An update opens nothing.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.new.app", true);
        assertNull(shadowApp.getNextStartedActivity());
        // Once in 2 hours: the second install opens nothing.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.new.app", false);
        assertEquals(ClearApkFileActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.new.app", false);
        assertNull(shadowApp.getNextStartedActivity());
        // Remote switch "ins" off, then the reminder setting off.
        SharedPrefs.putLong2(app, "last_show_ins_time", 0);
        SharedPrefs.putInt2(app, "ins_config_state", 0);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.new.app", false);
        assertNull(shadowApp.getNextStartedActivity());
        SharedPrefs.putInt2(app, "ins_config_state", 1);
        SharedPrefs.putBoolean2(app, "JunkCleanRemind", false);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.new.app", false);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void uninstallLeftoversAreListedAndDeleted() throws Exception {
        MyApplication.getInstance().getResidualCacheMap().put("com.gone.app", entry("Gone", "gone"));
        File leftover = file("gone/x.dat", 4000);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.gone.app", false);
        runRemainService();
        ClearRemainFileActivity reminder = next(ClearRemainFileActivity.class);
        assertEquals("Gone has been uninstalled and left 3.9KB of files behind. Clean them up?",
                text(reminder, R.id.tv_message));
        CleanResultActivity result = confirm(reminder);
        assertFalse(leftover.getParentFile().exists());
        assertEquals("Leftovers cleaned: 3.9KB freed (count: 1)", text(result, R.id.tv_clear_result));
    }

    @Test
    public void uninstallReminderRules() throws Exception {
        MyApplication.getInstance().getResidualCacheMap().put("com.gone.app", entry("Gone", "gone"));
        File leftover = file("gone/x.dat", 4000);
        // An update, a removal within 3 minutes of the app manager's own, the remote switch off.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.gone.app", true);
        SharedPrefs.putLong2(app, "me_uninstall_com.gone.app", System.currentTimeMillis());
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.gone.app", false);
        SharedPrefs.putLong2(app, "me_uninstall_com.gone.app", 0);
        SharedPrefs.putInt2(app, "unins_config_state", 0);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.gone.app", false);
        runRemainService();
        assertNull(shadowApp.getNextStartedActivity());
        // A folder on the junk white list is not a leftover.
        SharedPrefs.putInt2(app, "unins_config_state", 1);
        WhiteListManager.getInstance().addPathWhites(app, "Gone", new ArrayList<>(Arrays.asList(leftover.getParent())));
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.gone.app", false);
        runRemainService();
        assertNull(shadowApp.getNextStartedActivity());
        assertTrue(leftover.exists());
    }
}
