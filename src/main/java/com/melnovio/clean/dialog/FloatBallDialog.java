/*
 * A bottom sheet about the floating ball. Its one button dismisses it, and every completed
 * dismissal turns the float feature on. Building the view also stores a starting position for the
 * ball in preferences. canShow always returns false.
 */
package com.melnovio.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnovio.clean.utils.DensityUtils;
import com.melnovio.clean.utils.DeviceInfo;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.SharedPrefs;
import com.dravotor.xianxia.R;

public class FloatBallDialog extends BaseDialog implements View.OnClickListener {


    private LinearLayout contentLayout;
    private ImageView iconView;

    public FloatBallDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, false, R.color.translucent);
        setCancelOnTouchOutside(false);
    }

    public static boolean canShow(Context context) {
        return false;

    }

    @Override
    protected View createView() {
        contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_floatball, null);
        iconView = (ImageView) contentLayout.findViewById(R.id.iv_icon);

        Button btn_ok = (Button) contentLayout.findViewById(R.id.dialog_ok);
        btn_ok.setOnClickListener(this);
        // Stores left as 15 dp and top as the screen height minus 230 dp plus 15 dp, in pixels.
        // For example, with a 1920 px screen, a 460 px ball size and a 30 px margin, top is 1920 -
        // 460 + 30 = 1490.
        int ballSize = DensityUtils.dpToPx(context, 230.0F);
        int screenHeight = DeviceInfo.screenHeight(context);
        int margin = DensityUtils.dpToPx(context, 15.0F);
        SharedPrefs.putInt2(context, "ball_dialog_left", margin);
        SharedPrefs.putInt2(context, "ball_dialog_top", screenHeight - ballSize + margin);

        return contentLayout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_ok:
                dismiss();
                break;
        }
    }


    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Runs after every completed dismissal, whichever way it started, since backdrop taps are
        // turned off only for closing, not for this hook.
        FeatureSettingUtils.setFloatEnable(context, true);
    }
}
