/*
 * Guides the user to grant usage-access permission and closes itself once it is granted. The
 * button and the dialog's continue choice both open the system Usage Access settings and tell
 * AppLockManager that settings were opened. On each resume AppLockManager is notified and the
 * permission is checked again, so coming back from settings after granting finishes the screen.
 * While access is missing on API 21 and above, back is intercepted.
 */
package com.evlavio.applock.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.dialog.TipsDialog;
import com.evlavio.applock.util.AppLockManager;
import com.evlavio.applock.util.BannerUtils;
import com.dravotor.xianxia.R;

public class YinDaoOpenTopActivity extends BaseActivity {

    private TipsDialog guideDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_yindao);
        TextView tipsTv = (TextView) findViewById(R.id.tv_yindao_tips);
        // The tip is formatted with the app name from com.sollania.msdk.api.R.
        String tips = getString(R.string.applock_five_system_tips_content, getString(com.sollania.msdk.api.R.string.app_name));
        tipsTv.setText(tips);
        BannerUtils.setBannerLeftButton(this, getString(R.string.applock_app_lock));
    }

    @Override
    public void initViews() {
        findViewById(R.id.iv_goto_setting_open_top_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openUsageAccessSettings();
                AppLockManager.getInstance().onSettingsOpened(context);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Below API 21, or once access is granted, back works normally. Otherwise a dialog offers
        // to quit, which finishes this screen, or to continue to the settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean usageAccessGranted = isUsageAccessGranted();
            if (!usageAccessGranted) {
                // A new dialog is built on each back press while access is missing.
                guideDialog = new TipsDialog(context, false, true, new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onLeftClick() {
                        finish();

                    }

                    @Override
                    public void onRightClick() {
                        overridePendingTransition(-1, -1);
                        openUsageAccessSettings();
                        AppLockManager.getInstance().onSettingsOpened(context);
                    }
                });
                guideDialog.setIconRes(R.mipmap.ic_launcher);
                guideDialog.setTitle(R.string.applock_final_one_setup_dialog_title);
                guideDialog.setLeftTextRes(R.string.applock_quit);
                guideDialog.setRightTextRes(R.string.applock_continue_str);
                guideDialog.setMessageRes(R.string.applock_final_one_setup_dialog_content);
                guideDialog.setAutoDismiss(false);
                guideDialog.show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }


    }

    /**
     * Same check as in SetupImgActivity: only MODE_ALLOWED for this app's uid and package counts
     * as granted.
     */
    private boolean isUsageAccessGranted() {
        if (Build.VERSION.SDK_INT >= 21) {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onGuideResume is called before the check, so AppLockManager hears of every return even
        // when the screen then closes.
        AppLockManager.getInstance().onGuideResume();
        // Before API 21 the screen closes on its first resume, since the usage-access setting only
        // exists from API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || isUsageAccessGranted()) {
            finish();
        }
    }

    private void openUsageAccessSettings() {

        // The plain settings action is tried first. If starting it throws, the same action is
        // retried, aimed by class name at the Settings app's usage-access screen, and a second
        // failure is only printed.
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setFlags(0x40000000);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            try {

                Intent intent = new Intent(
                        Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(0x40000000);
                intent.setClassName(
                        "com.android.settings",
                        "com.android.settings.Settings$UsageAccessSettingsActivity"
                );
                startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
