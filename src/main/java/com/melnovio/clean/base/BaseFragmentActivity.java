package com.melnovio.clean.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dravotor.xianxia.R;
import com.melnovio.clean.utils.SuperAccelerationPopup;
import com.umeng.analytics.MobclickAgent;

/**
 * BaseActivity for screens that hold support fragments: the same context, activity and
 * currentActivityName, page statistics, and a setContentView that fits the root layout to the
 * system windows and then calls initViews.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected final String TAG = getClass().getSimpleName();
	protected Context context;
	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.currentActivityName = this.getClass().getSimpleName();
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

		if (SuperAccelerationPopup.getInstance().dismissed) {
			LinearLayout ll_super_clean = (LinearLayout) findViewById(R.id.ll_super_clean);
			if (ll_super_clean != null) {
				ll_super_clean.setVisibility(View.GONE);
			}
		}
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	public abstract void initViews();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (Build.VERSION.SDK_INT >= 19) {
			View view = findViewById(R.id.root_layout);
			if (view != null) {
				view.setFitsSystemWindows(true);
			}
		}
		initViews();
	}
}
