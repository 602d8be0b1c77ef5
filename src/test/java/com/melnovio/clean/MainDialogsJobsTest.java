package com.melnovio.clean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.dialog.BatterySaverOpenDialog;
import com.melnovio.clean.dialog.BatterySaverTipDialog;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.RatingHelper;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.UpdateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The main screen's dialogs, and the rating and update conditions. */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    private MainCleanActivity startMain() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 50);
        MainCleanActivity main = Robolectric.buildActivity(MainCleanActivity.class).setup().get();
        idle();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** Taps the main screen's button for request, and hands its screen's result back as the system does. */
    private static void result(MainCleanActivity main, int button, String extra) {
        main.findViewById(button).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(extra, true));
        idle();
    }

    private static void back(MainCleanActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void mainScreenOffersUpdateAndSmartLockThenBackExits() {
        UpdateUtils.saveUpdateJson(app, "{\"vc\":20002011,\"info\":\"Faster scan\",\"url\":\"https://example.org/new\"}");
        MainCleanActivity main = startMain();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Faster scan", message(update));
        update.findViewById(R.id.btn_right).performClick();
        idle();
        assertEquals("https://example.org/new", shadowOf(app).getNextStartedActivity().getDataString());

        result(main, R.id.tv_junk_clean, "clean");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof BatterySaverOpenDialog);
        offer.findViewById(R.id.dialog_battery_saver_open_bt).performClick();
        idle();
        assertTrue(FeatureSettingUtils.isSmartLockEnable(app));

        back(main);
        assertSame(offer, ShadowDialog.getLatestDialog());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_textview);
        assertEquals(app.getString(R.string.exit_toast), toast.getText().toString());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void smartLockOfferOncePerVersionAndTipOnFirstBack() {
        MainCleanActivity main = startMain();
        result(main, R.id.tv_junk_clean, "clean");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof BatterySaverOpenDialog);
        offer.findViewById(R.id.dialog_battery_saver_close_bt).performClick();
        idle();
        assertFalse(FeatureSettingUtils.isSmartLockEnable(app));
        result(main, R.id.tv_process_clean, "boost");
        assertSame(offer, ShadowDialog.getLatestDialog());

        back(main);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof BatterySaverTipDialog);
        assertNull(ShadowToast.getLatestToast());
        tip.findViewById(R.id.cb_checked).performClick();
        tip.findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(FeatureSettingUtils.isSmartLockEnable(app));
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateDialogOnlyForANewerVersionOrMissingPackageOncePerDay() {
        MainCleanActivity main = startMain();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The last one is newer but comes within a day of the dialog before it.
        String[] jsons = {"{\"pn\":\"com.other.app\"}", "{\"vc\":20002010}", "{\"pn\":\"com.gone.app\"}", "{\"vc\":20002011}"};
        boolean[] shows = {false, false, true, false};
        for (int i = 0; i < jsons.length; i++) {
            int before = ShadowDialog.getShownDialogs().size();
            UpdateUtils.saveUpdateJson(app, jsons[i]);
            UpdateUtils.checkForUpdate(main);
            idle();
            assertEquals(jsons[i], shows[i] ? before + 1 : before, ShadowDialog.getShownDialogs().size());
        }
    }

    @Test
    public void ratingOfferedOnceFromTheTenthCleanUnlessCommented() {
        int[] counts = {9, 10, 10, 10};
        boolean[] offered = {false, true, false, false};
        for (int i = 0; i < counts.length; i++) {
            if (i == 3) {
                SharedPrefs.putBoolean2(app, "junk_comment_show", false);
                RatingHelper.setCommented(app, true);
            }
            SharedPrefs.putInt2(app, "clean_count", counts[i]);
            int before = ShadowDialog.getShownDialogs().size();
            startMain();
            assertEquals(offered[i], ShadowDialog.getShownDialogs().size() > before);
            if (offered[i]) assertEquals(app.getString(R.string.comment_msg), message(ShadowDialog.getLatestDialog()));
        }
    }
}
