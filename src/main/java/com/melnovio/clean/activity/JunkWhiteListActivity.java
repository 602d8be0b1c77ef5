/*
 * Lists the path whitelist entries from WhiteListManager and lets the user remove them. initViews
 * loads the pairs once into whiteListItems and shows either the list or an empty message;
 * WhiteListAdapter renders each pair with a checked box. Clicking a box removes that entry from
 * the in-memory list and from WhiteListManager, and switches to the empty message when none are
 * left.
 */
package com.melnovio.clean.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.model.TextPair;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.ToastUtils;
import com.dravotor.xianxia.R;

import java.util.ArrayList;

public class JunkWhiteListActivity extends BaseActivity {
	private ListView whiteListView;

	/**
	 * Shared by the activity and the adapter, which reads and removes from this same list, so it
	 * must be loaded before the adapter is set.
	 */
	private ArrayList<TextPair> whiteListItems;

	private WhiteListAdapter whiteListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_junk_whitelist);
		BannerUtils.setBannerTitleWithBack(activity, R.string.activity_junk_whitelist);
	}

	@Override
	public void initViews() {
		whiteListView = (ListView) findViewById(R.id.lv_junk_whitelist);
		whiteListItems = WhiteListManager.getInstance().getPathWhiteItems(context);
		// The adapter is created only when there are entries. With zero items the list view is
		// hidden and tv_empty is shown instead.
		if (whiteListItems.size()>0) {
			whiteListAdapter = new WhiteListAdapter(context);
			whiteListView.setAdapter(whiteListAdapter);
		} else {
			findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
			whiteListView.setVisibility(View.GONE);
		}
	}

	class WhiteListAdapter extends BaseAdapter {
		private Context context;

		private LayoutInflater inflater;

		public WhiteListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return whiteListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return whiteListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_junk_whitelist, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.pathView = (TextView) convertView.findViewById(R.id.tv_path);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_enable);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final TextPair item = whiteListItems.get(position);
			holder.nameView.setText(item.key);
			holder.pathView.setText(item.value);
			// Every listed entry is whitelisted, so the box always starts checked and a click is
			// treated as removal.
			holder.checkBox.setChecked(true);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the one captured when this row was bound; notifyDataSetChanged
					// rebinds the rows, so later clicks use the shifted positions. The entry
					// leaves the list first, then WhiteListManager, using the key and value
					// captured in item.
					whiteListItems.remove(position);
					notifyDataSetChanged();
					WhiteListManager.getInstance().removePathWhite(context, item.key, item.value);
					ToastUtils.showToast(context, getString(R.string.whitelist_remove, item.key));
					if (whiteListItems.size() == 0) {
						findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
						whiteListView.setVisibility(View.GONE);
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView nameView;
			private TextView pathView;
			private CheckBox checkBox;
		}
	}
}
