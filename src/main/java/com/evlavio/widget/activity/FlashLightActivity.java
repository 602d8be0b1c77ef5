/*
 * Flashlight screen that keeps the display on and drives the camera torch from a checkbox. onStart
 * opens the camera and lights the torch, and onStop stops preview and releases it. The checkbox
 * calls turnOnFlash or turnOffFlash, and each of them sets the checkbox to match what actually
 * happened. Back opens an exit dialog whose form depends on exitAd: with an ad item, a dialog
 * counts down five seconds through countdownHandler and finishes at zero; without one, a plain
 * confirm dialog is shown. An ad controller gets an interaction listener, so a shown native ad's
 * event closes the dialog and finishes.
 */
package com.evlavio.widget.activity;

import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.sollania.msdk.api.base.AdManager;
import com.sollania.msdk.api.base.common.AdData;
import com.sollania.msdk.api.base.interaction.AdController;
import com.sollania.msdk.api.base.interaction.AdInteractionListener;
import com.sollania.msdk.api.base.interaction.AdItem;
import com.sollania.msdk.api.base.interaction.AdListener;
import com.sollania.msdk.api.base.interaction.NativeAd;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.dialog.FlashlightAdDialog;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.Logger;
import com.evlavio.widget.dialog.TipsDialog;
import com.dravotor.xianxia.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlashLightActivity extends BaseActivity {
    private CheckBox flashSwitch;
    /**
     * Taken from the camera when it is opened and reused by turnOnFlash for as long as camera
     * stays non-null.
     */
    private Camera.Parameters cameraParameters;
    /**
     * Non-null only between an open and a release. onStop and turnOffFlash set it back to null, so
     * the next turnOnFlash opens a fresh camera.
     */
    Camera camera = null;

    private final int COUNTDOWN_SECONDS = 5;
    private int countdown = COUNTDOWN_SECONDS;
    /**
     * Set by the exit dialog's dismiss listener. A pending countdown tick that sees it does
     * nothing and schedules no further tick.
     */
    private boolean exitDialogDismissed = false;

    private FlashlightAdDialog exitDialog;
    /**
     * Each tick decrements countdown, updates the title and reschedules itself 1000 ms later until
     * the count reaches zero. Starting from 5, the titles read 4, 3, 2, 1 and then 0, and finish
     * runs on the fifth tick, about five seconds after the dialog appears.
     */
    Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!exitDialogDismissed) {
                countdown--;
                exitDialog.setTitleText(getString(R.string.exit_tips, countdown));
                if (countdown <= 0) {
                    finish();
                } else {
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashlight);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        flashSwitch = (CheckBox) findViewById(R.id.iv_flashlight_open);

        flashSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (FlashLightActivity.class) {
                    // The click has already flipped the checkbox when this runs, so checked means
                    // the user asked for light.
                    if (flashSwitch.isChecked()) {
                        turnOnFlash();
                    } else {
                        turnOffFlash();
                    }
                }
            }
        });
        loadAd();
    }

    @Override
    public void initViews() {

    }

    private com.melnovio.clean.ads.AdItem exitAd;


    private AdController adLoader;

    private void loadAd() {
        adLoader = AdManager.getInstance().getController();
        Map<String, String> extras = new HashMap<>();
        extras.put("_site_id", "YOUR_SITE_ID");
        // Only the interaction listener is attached to the controller here. Ad events reach this
        // activity through it.
        adLoader.setInteractionListener(new AdInteractionListener() {

            @Override
            public void onAdShown(AdItem ad) {
                // Only native ads get an event listener. Any other ad type is ignored.
                if (ad != null && ad instanceof NativeAd) {
                    NativeAd nativeAd = (NativeAd) ad;
                    nativeAd.setListener(new AdListener() {

                        @Override
                        public void onAdEvent(AdItem ad) {
                            // exitDialog is null unless back was pressed with an exit ad present,
                            // so the check keeps the ad event working before any dialog exists.
                            if (exitDialog != null) exitDialog.dismiss();
                            finish();
                            Analytics.logEvent(context, Analytics.pageTurboWidget, Analytics.clickAction, "手电筒广告");
                        }
                    });

                    // With no callback the loads only fill the image cache. The loaded
                    // results are not used here.
                    ImageLoader.getInstance(context).load(nativeAd.getImageUrl(), null);
                    ImageLoader.getInstance(context).load(nativeAd.getIconUrl(), null);
                }

            }

            @Override
            public void onAdResponse(AdData adError) {
                // An ad error only logs its message and code and does not affect the screen.
                Logger.error(currentActivityName, "call onAdError:" + adError.getMessage() + "  // " + adError.getCode());
            }


        });
    }

    public void onAdClosed() {

    }

    @Override
    public void onBackPressed() {
        // Picks the countdown dialog when an exit ad item is present, and the plain confirm dialog
        // otherwise.
        if (this.exitAd != null) {
            exitDialogDismissed = false;
            // Both values are reset so every back press starts a fresh five-second countdown on a
            // not-yet-dismissed dialog.
            countdown = COUNTDOWN_SECONDS;
            exitDialog = new FlashlightAdDialog(context);
            exitDialog.setMessageRes(R.string.exit_flashlight_dialog_tips);
            exitDialog.setCancelOnTouchOutside(false);
            exitDialog.setTitleText(getString(R.string.exit_tips, countdown));
            exitDialog.setOnCloseListener(new FlashlightAdDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    // Closing the countdown dialog leaves the page at once instead of waiting for
                    // the countdown.
                    finish();
                }
            });
            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    exitDialogDismissed = true;
                }
            });
            exitDialog.show();
            // Clears any tick still pending from an earlier press before scheduling the first
            // tick. Otherwise two chains would decrement the same counter twice a second.
            countdownHandler.removeMessages(0);
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            final TipsDialog tipsDialog = new TipsDialog(context);
            tipsDialog.setMessageText(R.string.exit_flashlight_dialog_tips);
            tipsDialog.setCancelOnTouchOutside(false);
            tipsDialog.setTitle(R.string.custom_flashlight);
            tipsDialog.setOnConfirmListener(new TipsDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    tipsDialog.dismiss();
                    finish();
                }
            });
            tipsDialog.show();
        }

    }

    /**
     * Opens the camera only when none is held, then prefers torch mode and falls back to on. When
     * the device lists no modes at all, it forces torch. Preview is started on a detached
     * SurfaceTexture, so no view is needed. Any exception unchecks the switch, so the UI never
     * shows on for a failed attempt.
     */
    private void turnOnFlash() {
        try {
            if (camera == null) {
                camera = Camera.open();
                cameraParameters = camera.getParameters();
            }
            List<String> modes = cameraParameters.getSupportedFlashModes();
            if (modes != null && modes.size() > 0) {
                // If the list holds neither torch nor on, the flash mode is left unchanged and the
                // parameters are written back as they were.
                if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
            } else {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            camera.setParameters(cameraParameters);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flashSwitch.setChecked(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flashSwitch.setChecked(false);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The camera is reopened on every start and the flash is switched on straight away. If
            // opening fails, the switch is unchecked.
            camera = Camera.open();
            if (camera != null) {
                cameraParameters = camera.getParameters();
                // Because camera and its parameters are already set, turnOnFlash skips its own
                // open and reuses them.
                turnOnFlash();
            }
        } catch (Exception e) {
            flashSwitch.setChecked(false);
        }
    }

    @Override
    protected void onStop() {
        // Releasing on stop lets other apps use the camera. Setting the field to null makes the
        // next start or click reopen it.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onStop();
    }

    private void turnOffFlash() {
        try {
            // Turning off releases the camera instead of setting the flash mode to off, so
            // turnOnFlash must reopen it next time.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flashSwitch.setChecked(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If releasing throws, the switch goes back to checked to show the light may
                    // still be on.
                    flashSwitch.setChecked(true);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
