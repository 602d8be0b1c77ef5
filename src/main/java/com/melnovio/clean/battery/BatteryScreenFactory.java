/*
 * Inflates a new, unattached first page for the charging overlay from layout_battery_screen_new_0
 * on each createScreenView call, which BatteryProtectorNew makes every time it builds its pages.
 */
package com.melnovio.clean.battery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dravotor.xianxia.R;

public class BatteryScreenFactory {

	private Context context;

	public BatteryScreenFactory(Context context) {
		super();
		this.context = context;
	}

	public View createScreenView() {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_battery_screen_new_0, null, false);
		return view;
	}
}
