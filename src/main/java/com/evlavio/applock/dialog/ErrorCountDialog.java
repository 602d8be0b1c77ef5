/*
 * Dialog offering four fixed choices, 2 to 5, for a password error count. onCreate routes clicks
 * on the four option views to onClick. onClick passes the matching number to the SelectionListener
 * and then dismisses. setListener must be called before any option is clicked, because onClick
 * calls the listener directly.
 */
package com.evlavio.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evlavio.applock.activity.SelectionListener;
import com.dravotor.xianxia.R;

public class ErrorCountDialog extends Dialog implements View.OnClickListener {

	private final Context context;

	private SelectionListener listener;

	public ErrorCountDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ErrorCountDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_dialog_select_erro_count);

		findViewById(R.id.tv_times2).setOnClickListener(this);
		findViewById(R.id.tv_times3).setOnClickListener(this);
		findViewById(R.id.tv_times4).setOnClickListener(this);
		findViewById(R.id.tv_times5).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each view id maps to the count shown in its name, for example tv_times3 gives 3.
		switch (v.getId()) {
		case R.id.tv_times2:
			listener.onErrorCountSelected(2);
			break;
		case R.id.tv_times3:
			listener.onErrorCountSelected(3);
			break;
		case R.id.tv_times4:
			listener.onErrorCountSelected(4);
			break;
		case R.id.tv_times5:
			listener.onErrorCountSelected(5);
			break;
		}
		// Dismisses after any click, including a view id that matches no case.
		dismiss();
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
}
