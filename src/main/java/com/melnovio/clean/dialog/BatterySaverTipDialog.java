/*
 * A centered, full-width guide for turning on the smart lock feature, shown at most once through
 * showIfNeeded and a stored preference flag. It cannot be cancelled by the back key or by a
 * backdrop tap until its enter animation ends. Any button tap dismisses it. Once the exit
 * animation finishes, a ticked checkbox enables the feature, and the OK button also finishes the
 * hosting activity.
 */
package com.melnovio.clean.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.SharedPrefs;
import com.dravotor.xianxia.R;

/**
 * 省电魔盒打开引导弹窗
 */
public class BatterySaverTipDialog extends BaseDialog implements View.OnClickListener {


    private Button okButton;
    private ImageView closeButton;
    private View clickedView;
    private CheckBox checkBox;

    public BatterySaverTipDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar,
                Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1, false, R.color.translucent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(R.color.transparent));
            View view = findViewById(R.id.root_layout);
            if (null != view) {
                view.setFitsSystemWindows(false);
            }
        }

        // Both are lifted again in onShown, so the user cannot close the dialog during its enter
        // animation.
        setCancelable(false);
        setCancelOnTouchOutside(false);
    }

    @Override
    protected View createView() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(
                context).inflate(R.layout.dialog_batterysaver_open_2, null);

        okButton = (Button) contentView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        checkBox = (CheckBox) contentView.findViewById(R.id.cb_checked);

        closeButton = (ImageView) contentView.findViewById(R.id.iv_pop_close);
        closeButton.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        clickedView = view;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();

        // Read on every dismissal however it started, so ticking the box and then tapping the
        // backdrop also enables the feature.
        if (checkBox.isChecked()) {
            FeatureSettingUtils.setSmartLockEnable(context, true);
        }

        if (clickedView != null) {

            // The cast needs the dialog to have been created with an Activity context.
            if(R.id.btn_ok == clickedView.getId()) {
                ((Activity)context).finish();
            }else{
                dismiss();
            }

        }
        clickedView = null;

    }

    @Override
    protected void onShown() {
        super.onShown();
        setCancelable(true);
        setCancelOnTouchOutside(true);
    }

    public static boolean showIfNeeded(Context context) {
        // The dialog is shown only when the feature is off and the flag has not been set yet.
        boolean needShow = !FeatureSettingUtils.isSmartLockEnable(context) &&!SharedPrefs.getBoolean2(context, "battery_saver_open_dialog_2");
        if (needShow) {
            BatterySaverTipDialog dialog = new BatterySaverTipDialog(context);
            dialog.show();
            // The flag is written as soon as the dialog is shown, so closing it without acting
            // still keeps it from appearing again.
            SharedPrefs.putBoolean2(context, "battery_saver_open_dialog_2", true);
        }
        // True means the dialog was shown on this call.
        return needShow;
    }
}
