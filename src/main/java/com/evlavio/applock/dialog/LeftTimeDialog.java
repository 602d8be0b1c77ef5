/*
 * Dialog that lists relock delay choices and saves the chosen one to preferences. onCreate builds
 * the fixed option list with TimeOption.buildOptions and shows it in a ListView through
 * TimeOptionAdapter. A tap saves the duration, its label and an enabled flag, or for the
 * zero-duration cancel row only clears the flag. The dialog then dismisses and calls
 * onSelectionDone, so setListener must be called before the list is used. The inner classes use
 * the dialog's context for strings and layouts.
 */
package com.evlavio.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlavio.applock.activity.SelectionListener;
import com.evlavio.applock.util.AppLockPrefKeys;
import com.evlavio.applock.util.PrefsHelper;
import com.dravotor.xianxia.R;

import java.util.ArrayList;

/**
 * 锁定延迟解锁对话框
 * 
 */
public class LeftTimeDialog extends Dialog implements View.OnClickListener {

	private final Context context;

	private SelectionListener listener;

	private TimeOptionAdapter adapter;

	public LeftTimeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public LeftTimeDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_dialog_select_left_time);
		ListView listView = (ListView) findViewById(R.id.lv_select_left_time);

		// buildOptions is an instance method, so a throwaway TimeOption is created only to call
		// it.
		ArrayList<TimeOption> data = new TimeOption().buildOptions();
		adapter = new TimeOptionAdapter(data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list that was handed to the adapter, so it matches
				// the tapped row.
				TimeOption option = adapter.getOptions().get(position);
				// Any positive duration counts as a choice; only the cancel row has 0. On cancel
				// the earlier duration and label stay stored and only the flag is turned off.
				if (option.durationMillis > 0) {
					// PrefsHelper.putLong also copies this value into
					// AppLockService.leftTimeMillis, and putBoolean below sets
					// AppLockService.leftTimeEnabled.
					PrefsHelper.putLong(context, AppLockPrefKeys.APP_LOCK_LEFT_TIME, option.durationMillis);
					PrefsHelper.putString(context, AppLockPrefKeys.APP_LOCK_LEFT_TIME_STR, option.label);
					PrefsHelper.putBoolean(context, AppLockPrefKeys.APP_LOCK_LEFT_TIME_IS_OPEN, true);
				} else {
					//取消
					PrefsHelper.putBoolean(context, AppLockPrefKeys.APP_LOCK_LEFT_TIME_IS_OPEN, false);
				}
				// Dismisses before notifying, so the listener runs with the dialog already
				// closing.
				dismiss();
				listener.onSelectionDone();
			}
		});
	}

	@Override
	public void onClick(View v) {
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
		dismiss();
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows each TimeOption's label as one row; the list it is given is not copied.
	 */
	class TimeOptionAdapter extends BaseAdapter {

		private final ArrayList<TimeOption> options;

		public ArrayList<TimeOption> getOptions() {
			return options;
		}

		public TimeOptionAdapter(ArrayList<TimeOption> options) {
			this.options = options;
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply row positions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row when the ListView offers one and inflates a new row only
			// otherwise.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.applock_item_select_time, null);
			}

			TimeOption timeOption = options.get(position);

			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.item_select_time_tv);
			tvTitle.setText(timeOption.label);

			return convertView;
		}

	}

	/**
	 * One row of the delay list: the text shown and the delay in milliseconds, where 0 marks the
	 * cancel row.
	 */
	class TimeOption {
		public String label;
		public long durationMillis;

		public TimeOption() {

		}

		/**
		 * Builds the rows in display order: 15 s, 30 s, 1 min, 3 min, 5 min, then cancel.
		 */
		public ArrayList<TimeOption> buildOptions() {
			ArrayList<TimeOption> datas = new ArrayList<TimeOption>();

			TimeOption option1 = new TimeOption();
			option1.label = context.getString(R.string.applock_left_time_15s);
			option1.durationMillis = 15 * 1000L;
			datas.add(option1);

			TimeOption option2 = new TimeOption();
			option2.label = context.getString(R.string.applock_left_time_30s);
			option2.durationMillis = 30 * 1000L;
			datas.add(option2);

			TimeOption option3 = new TimeOption();
			option3.label = context.getString(R.string.applock_left_time_1m);
			option3.durationMillis = 60 * 1000L;
			datas.add(option3);

			TimeOption option4 = new TimeOption();
			option4.label = context.getString(R.string.applock_left_time_3m);
			// 3 * 60 * 1000 = 180000 ms; the L suffix keeps the arithmetic in long.
			option4.durationMillis = 3 * 60 * 1000L;
			datas.add(option4);

			TimeOption option5 = new TimeOption();
			option5.label = context.getString(R.string.applock_left_time_5m);
			option5.durationMillis = 5 * 60 * 1000L;
			datas.add(option5);

			TimeOption option6 = new TimeOption();
			option6.label = context.getString(R.string.applock_cancel);
			// The zero duration is what the click handler uses to treat this row as cancel.
			option6.durationMillis = 0L;
			datas.add(option6);

			return datas;
		}

	}

}
