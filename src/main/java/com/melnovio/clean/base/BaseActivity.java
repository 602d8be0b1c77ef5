/*
 * Shared base for the app's activities. onCreate stores the running subclass's simple name in a
 * static field, keeps this instance in context and activity, and requests a window without a
 * title. Because requestWindowFeature must run before content is set, subclasses need
 * super.onCreate to run before their setContentView. The overridden setContentView adjusts the
 * root_layout view for system bars and then calls initViews. onResume and onPause bracket each
 * screen as a MobclickAgent page and hide the ll_super_clean bar once the popup singleton reports
 * dismissed.
 */
package com.melnovio.clean.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.melnovio.clean.utils.SuperAccelerationPopup;
import com.dravotor.xianxia.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {

	/**
	 * Static, so it holds the name of the most recently created activity of any subclass; nothing
	 * here clears it on pause or destroy.
	 */
	public static String currentActivityName = "";
	protected Context context;
	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivityName = this.getClass().getSimpleName();
		context = this;
		activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, so a screen coming back to the front drops the bar after the
		// popup was dismissed elsewhere; the null test covers layouts without that view.
		if (SuperAccelerationPopup.getInstance().dismissed) {
			LinearLayout ll_super_clean = (LinearLayout) findViewById(R.id.ll_super_clean);
			if (ll_super_clean != null) {
				ll_super_clean.setVisibility(View.GONE);
			}
		}
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	public abstract void initViews();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// On API 19 and 20 the status bar is made translucent and the root view fits inside the
		// system bars.
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View view = findViewById(R.id.root_layout);
			if (view != null) {
				view.setFitsSystemWindows(true);
			}
		}
		
		// From API 21 only the fits-system-windows setting is applied.
		if (Build.VERSION.SDK_INT >= 21) {
			View view = findViewById(R.id.root_layout);
			if (view != null) {
				view.setFitsSystemWindows(true);
			}
		}
		// Runs after the layout is in place so findViewById works inside initViews, and runs again
		// on every call of this overload.
		initViews();	
	}

}
