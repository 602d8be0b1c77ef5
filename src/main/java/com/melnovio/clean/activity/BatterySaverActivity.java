/*
 * Shows the battery saver screen under a title banner with a back control, and switches the smart
 * lock feature setting on as soon as the screen is created. Its single button hands off to the
 * process manager screen.
 */
package com.melnovio.clean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.dravotor.xianxia.R;

public class BatterySaverActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_saver);
		BannerUtils.setBannerTitleWithBack(this, R.string.activity_battery_saver);
		FeatureSettingUtils.setSmartLockEnable(context, true);
	}
	
	@Override
	public void initViews() {
		findViewById(R.id.tv_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras mark the launch as coming from a notification with the "boost" flag,
				// and finishing here keeps this screen out of the back stack.
				Intent intent = new Intent(context, ProcessManagerActivity.class);
				intent.putExtra("from_notify", true);
				intent.putExtra("flag", "boost");
				startActivity(intent);
				finish();
			}
		});
	}
	
}
