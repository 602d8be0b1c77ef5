/*
 * Shows a prompt, with window animations suppressed, saying accessibility is not enabled.
 * Confirming it opens the system accessibility settings and starts MaskService. A flag set on
 * confirm chooses between two exits. Dismissing without confirming finishes the activity from the
 * dismiss listener. After confirming, the activity stays until it resumes on return from settings,
 * then stops MaskService and finishes. Back presses are consumed, so the dialog is the only way
 * out.
 */
package com.evlavio.widget.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.melnovio.clean.base.BaseActivity;
import com.evlavio.widget.dialog.TipsDialog;
import com.evlavio.widget.service.MaskService;
import com.dravotor.xianxia.R;

public class AccessibilityDialogActivity extends BaseActivity {


    /**
     * Set only in the confirm callback. The dismiss listener and onResume read it to decide which
     * exit path runs.
     */
    private boolean settingsOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);
        TipsDialog dialog = new TipsDialog(context);
        dialog.setMessageText(R.string.accessibility_not_open);
        dialog.setOkText(R.string.dialog_open);
        dialog.setOnConfirmListener(new TipsDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                settingsOpened = true;
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                // NO_HISTORY keeps the settings screen out of the back stack once the user leaves
                // it, so returning lands back on this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                startService(new Intent(context, MaskService.class));
            }
        });
        dialog.setCancelOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After a confirm this is skipped, so the activity outlives the dialog and waits
                // for onResume.
                if (!settingsOpened) {
                    finish();
                    overridePendingTransition(-1, -1);
                }
            }
        });
        dialog.show();

    }

    @Override
    public void initViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // False on the first onResume right after onCreate, so nothing happens then. Only the
        // resume that follows a confirm stops the service and finishes.
        if (settingsOpened) {
            stopService(new Intent(context, MaskService.class));
            finish();
            overridePendingTransition(-1, -1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            // Back returns true without calling super, so the key is consumed and the activity
            // does not finish. Every other key goes to the default handling.
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
