/*
 * Dialog with a single open-camera button whose click handler the caller supplies.
 */
package com.evlavio.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dravotor.xianxia.R;

public class OpenCameraDialog extends Dialog {

	private View openCameraButton;

	public OpenCameraDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * The button is looked up only in onCreate, so this works only after the dialog has been
	 * created, for example after show().
	 */
	public void setOpenCameraListener(View.OnClickListener listener){
		openCameraButton.setOnClickListener(listener);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_dialog_open_camara);
		openCameraButton = findViewById(R.id.tv_open_camara_dialog_bt);
	}

}
