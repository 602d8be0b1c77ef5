/*
 * A pass-through screen: on creation it starts UnlockBoostActivity in a new task with "show_ad"
 * set, then finishes at once, passing -1 for both transition animations before and after.
 */
package com.melnovio.clean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melnovio.clean.base.BaseActivity;

public class CleanShortcutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(-1, -1);

		// 开启清理流程
		Intent intent = new Intent(context, UnlockBoostActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("show_ad", true);
		context.startActivity(intent);

		finish();
		overridePendingTransition(-1, -1);
	}
	
	@Override
	public void initViews() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and ignored, while every other key goes to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
