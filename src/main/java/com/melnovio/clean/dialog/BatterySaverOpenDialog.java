/*
 * A bottom sheet that offers to turn on the smart lock feature. The open button enables it through
 * FeatureSettingUtils and dismisses; the close icon only dismisses. It keeps BaseDialog's default
 * bottom, full-width placement and bottom animations, and a backdrop tap does not close it.
 */
package com.melnovio.clean.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnovio.clean.utils.FeatureSettingUtils;
import com.dravotor.xianxia.R;

public class BatterySaverOpenDialog extends BaseDialog implements View.OnClickListener{


    private View clickedView = null;

    private int state;

    public BatterySaverOpenDialog(Context context) {
		super(context, android.R.style.Theme_Light_NoTitleBar, false, R.color.translucent);
		setCancelOnTouchOutside(false);
	}

	@Override
	protected View createView() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_batterysaver_open, null);
        ImageView imageviewCLose =  (ImageView) contentView.findViewById(R.id.dialog_battery_saver_close_bt);
        imageviewCLose.setOnClickListener(this);
        Button buttonOpen = (Button) contentView.findViewById(R.id.dialog_battery_saver_open_bt);
        buttonOpen.setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View view) {
        switch (view.getId()) {
            // The setting is saved at tap time, before the exit animation runs.
            case R.id.dialog_battery_saver_open_bt:
                FeatureSettingUtils.setSmartLockEnable(context, true);
                dismiss();
                break;
            case R.id.dialog_battery_saver_close_bt:
                dismiss();
                clickedView = view;
                break;
        }
    }
	@Override
    protected void onDismissed() {
        super.onDismissed();
        // Only clears the stored view; neither button triggers a callback.
        if (clickedView != null) {
            clickedView = null;
        }
    }
}
