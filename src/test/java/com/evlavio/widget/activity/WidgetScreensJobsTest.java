package com.evlavio.widget.activity;

import static com.melnovio.clean.JobSteps.idle;
import static com.melnovio.clean.JobSteps.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.dravotor.xianxia.R;
import com.evlavio.widget.service.MaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/** FlashLightActivity and AccessibilityDialogActivity with MaskService's banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetScreensJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps a button of the dialog shown last and lets its closing animation run. */
    private static void tapDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        idle(1000);
        assertFalse(dialog.isShowing());
    }

    private static boolean torchOn(Camera camera) {
        return camera != null && shadowOf(camera).isPreviewing()
                && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    @Test
    public void flashlightOnAtOpenSwitchTogglesReleasedOnStopBackAsks() {
        Camera device = Camera.open();                    // a back camera with a torch
        Camera.Parameters torch = device.getParameters();
        shadowOf(torch).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        device.setParameters(torch);
        device.release();
        ActivityController<FlashLightActivity> controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        FlashLightActivity activity = controller.get();
        idle(100);
        CheckBox flashSwitch = activity.findViewById(R.id.iv_flashlight_open);
        assertTrue(torchOn(activity.camera));
        assertTrue(flashSwitch.isChecked());

        Camera first = activity.camera;
        flashSwitch.performClick();
        idle(100);
        assertFalse(flashSwitch.isChecked());
        assertNull(activity.camera);
        assertTrue(shadowOf(first).isReleased());
        flashSwitch.performClick();
        idle(100);
        assertTrue(flashSwitch.isChecked());
        assertTrue(torchOn(activity.camera));

        Camera second = activity.camera;
        controller.pause().stop();
        assertTrue(shadowOf(second).isReleased());
        assertNull(activity.camera);
        controller.restart().resume();
        assertTrue(torchOn(activity.camera));

        activity.onBackPressed();
        idle(500);
        assertFalse(activity.isFinishing());
        tapDialog(R.id.btn_ok);
        assertTrue(activity.isFinishing());
    }

    private View banner() {
        for (View v : windows()) {
            if (v.findViewById(R.id.ll_mask) != null) return v;
        }
        return null;
    }

    private ActivityController<AccessibilityDialogActivity> startPrompt() {
        ActivityController<AccessibilityDialogActivity> controller =
                Robolectric.buildActivity(AccessibilityDialogActivity.class).setup();
        idle(500);
        shadowOf(app).clearStartedServices();              // the app's own start-up services
        return controller;
    }

    @Test
    public void promptOpensAccessibilitySettingsUnderBannerAndClosesOnReturn() {
        ActivityController<AccessibilityDialogActivity> controller = startPrompt();
        tapDialog(R.id.btn_ok);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        Intent mask = shadowOf(app).getNextStartedService();
        assertEquals(MaskService.class.getName(), mask.getComponent().getClassName());
        assertFalse(controller.get().isFinishing());

        controller.pause().stop();
        ServiceController<MaskService> maskService = Robolectric.buildService(MaskService.class, mask).create().startCommand(0, 1);
        idle(500);
        assertTrue(banner().isShown());

        controller.restart().resume();                      // back from the settings
        assertEquals(MaskService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        maskService.destroy();
        idle(1000);
        assertNull(banner());
    }

    @Test
    public void promptCancelledClosesWithoutSettings() {
        ActivityController<AccessibilityDialogActivity> controller = startPrompt();
        tapDialog(R.id.btn_cancel);
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
