/*
 * Lists installed apps for review and uninstalling. A background AppScanThread walks the installed
 * packages and measures each one. It posts non-system apps one at a time to messageHandler on the
 * main thread, which appends them to AppListAdapter and updates the running count and total size;
 * a final message reveals the list, applies the battery sort and wires the select-all box.
 * Uninstalls go through the system prompt, and onResume later drops from the list only the
 * packages that are really gone, subtracting their sizes. Selection lives in each
 * AppInfo2.selected flag, shared by the row checkboxes, the select-all box and the uninstall
 * button.
 */
package com.melnovio.clean.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnovio.clean.base.BaseFragmentActivity;
import com.melnovio.clean.comparator.BatteryComparator;
import com.melnovio.clean.comparator.NameComparator;
import com.melnovio.clean.comparator.SizeComparator;
import com.melnovio.clean.comparator.TimeComparator;
import com.melnovio.clean.database.BatteryUsageDao;
import com.melnovio.clean.dialog.AppActionDialog;
import com.melnovio.clean.model.AppInfo2;
import com.melnovio.clean.quickaction.ActionItem;
import com.melnovio.clean.quickaction.QuickActionPopup;
import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.DateFormats;
import com.melnovio.clean.utils.FileSizeUtil;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.ToastUtils;
import com.dravotor.xianxia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AppManagerActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Apps whose uninstall was requested since the last resume: one app from the row dialog, or
	 * the whole selection from the uninstall button. onResume checks each against the installed
	 * packages and then clears the list.
	 */
	private ArrayList<AppInfo2> uninstalledApps = new ArrayList<>();
	/**
	 * System apps found by the scan; their size comes from the APK file alone and they are never
	 * posted to the list.
	 */
	private ArrayList<AppInfo2> systemApps = new ArrayList<>();

	private AppListAdapter adapter;
	private ListView listView;
	private CheckBox selectAllBox;
	private View emptyView;
	private Button uninstallButton;
	private TextView sortText;
	private TextView countText;
	private TextView memoryText;

	private ArrayList<String> sortOptions = new ArrayList<>();
	private QuickActionPopup sortPopup;

	/**
	 * Running totals over listed apps. The scan thread increments them and the main thread
	 * decrements them after uninstalls, so both sides update them while holding the activity's
	 * lock.
	 */
	private long totalSize = 0;
	private int appCount = 0;
	/**
	 * Set before asking for a package's size and cleared by the stats callback or by a failed
	 * call. It is volatile because the callback thread writes it while the scan thread polls it.
	 */
	private volatile boolean sizePending;
	/**
	 * Set in onDestroy and checked by the scan loop, so a closed screen stops scanning further
	 * packages.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_manager);
		BannerUtils.setBannerTitleWithBack(activity, R.string.activity_app_manager);
		Analytics.logEvent(context, Analytics.pageAppManager, Analytics.showAction, "软件管理");
	}

	@Override
	public void initViews() {
		// Sets up the views and starts the scan. The uninstall button stays disabled, with the
		// scanning label, until MSG_SCAN_FINISH arrives.
		statsReady = true;
		selectAllBox = (CheckBox) findViewById(R.id.cb_all_enable);
		emptyView = findViewById(R.id.rl_empty);
		listView = (ListView) findViewById(R.id.lv_app_uninstall);
		uninstallButton = (Button) findViewById(R.id.btn_uninstal);
		uninstallButton.setText(R.string.btn_scanning);
		uninstallButton.setOnClickListener(this);
		uninstallButton.setEnabled(false);

		// The order here must match the indexes used by sortApps and initSortMenu: 0 size, 1 date,
		// 2 name, 3 battery.
		sortOptions.add(getString(R.string.sort_size));
		sortOptions.add(getString(R.string.sort_date));
		sortOptions.add(getString(R.string.sort_name));
		sortOptions.add(getString(R.string.sort_battery));
		sortText = (TextView) findViewById(R.id.tv_sort);
		countText = (TextView) findViewById(R.id.tv_apps_count);
		memoryText = (TextView) findViewById(R.id.tv_apps_memory);
		// DEFAULT_SORT_INDEX 3 picks the battery label, matching the sort applied when the scan
		// finishes.
		sortText.setText(sortOptions.get(DEFAULT_SORT_INDEX));
		sortText.setOnClickListener(this);
		initSortMenu();

		adapter = new AppListAdapter(context, new ArrayList<AppInfo2>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's live list, which sortApps may already have
				// reordered.
				final AppInfo2 app = ((AppListAdapter) parent.getAdapter()).getApp(position);
				AppActionDialog dialog = new AppActionDialog(context, new AppActionDialog.ActionListener() {
					@Override
					public void onLeftClick() {
					}

					@Override
					public void onRightClick() {
						Analytics.logEvent(context, Analytics.pageAppManager, Analytics.clickAction, "卸载");
						// Recorded so onResume can remove the row if the user confirms the system
						// uninstall prompt; a cancelled prompt leaves the package installed, so
						// the row stays.
						uninstalledApps.add(app);
						// Stores the request time under "me_uninstall_" plus the package name.
						SharedPrefs.putLong2(context, ME_UNINSTALL_NAME + app.packageName, System.currentTimeMillis());
						AppPackageUtils.uninstallApp(context, app.packageName);
					}
				});
				dialog.setAppInfo(app);
				dialog.setContent(context.getString(R.string.content_app, app.versionName, FileSizeUtil.formatBytesWithUnit(app.codeSize), FileSizeUtil.formatBytesWithUnit(app.cacheSize), FileSizeUtil.formatBytesWithUnit(app.dataSize), app.timeText));
				dialog.setLeftTextRes(R.string.dialog_btn_cancel);
				dialog.setRightTextRes(R.string.dialog_btn_uninstall);
				dialog.show();
			}
		});
		new AppScanThread().start();
	}

	/**
	 * Called from the select-all click handler, it decides the new state from the items rather
	 * than from the box's own toggle. Traced: 0 of 5 selected checks the box and selects all five;
	 * 5 of 5 or 2 of 5 unchecks the box and clears every item. An empty list counts as none
	 * selected, so the box ends up checked.
	 */
	private void applySelectAllToItems() {
		ArrayList<AppInfo2> fileInfoArrayList = adapter.getItems();
		int selectCount = 0;
		int cursorCount = 0;
		for (AppInfo2 file : fileInfoArrayList) {
			if (!file.selected) {
				cursorCount++;
			} else {
				selectCount++;
			}
		}
		boolean isChecked = false;
		if (cursorCount == fileInfoArrayList.size()) {
			// nothing selected: check the select-all box and select every item
			selectAllBox.setChecked(true);
			selectAllBox.setSelected(false);
			isChecked = true;
		} else if (selectCount == fileInfoArrayList.size()) {
			// everything selected: uncheck the select-all box and clear every item
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(false);
			isChecked = false;
		} else {
			// neither above, set select all checkbox not checked
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(false);
			isChecked = false;
		}

		for (AppInfo2 fileInfo : adapter.getItems()) {
			if (isChecked) {
				fileInfo.selected = true;
			} else {
				fileInfo.selected = false;
			}
		}
	}

	/**
	 * Runs off the main thread and reaches the views only through messageHandler. Each package is
	 * handled to completion, size included, before the next one starts.
	 */
	class AppScanThread extends Thread {
		@Override
		public void run() {
			super.run();

			final PackageManager pm = context.getPackageManager();
			List<PackageInfo> installedApps = pm.getInstalledPackages(0);
			for (int i = 0; i < installedApps.size() && !destroyed; i++) {
				PackageInfo packageInfo = installedApps.get(i);
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				final String sourcePath = appInfo.sourceDir;
				// Packages without an APK path are skipped, since both the size and the last-used
				// time read that file.
				if (sourcePath == null) {
					continue;
				}

				if (appInfo.packageName.equals(context.getPackageName())) {
					continue;
				}

				// Updated system apps count as user apps and are listed; only FLAG_SYSTEM packages
				// that were never updated are treated as system apps.
				boolean isSystemApp = true;
				if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					isSystemApp = false;
				} else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					isSystemApp = false;
				}

				final AppInfo2 appInfo2 = new AppInfo2();
				appInfo2.packageName = appInfo.packageName;
				appInfo2.appName = appInfo.loadLabel(pm).toString();
				appInfo2.sourceDir = sourcePath;
				appInfo2.versionName = packageInfo.versionName;
				// User apps get cache, data and code sizes, each including external storage,
				// through the stats callback.
				if (!isSystemApp) {
					sizePending = true;
					try {
						// getPackageSizeInfo is hidden, so it is called by reflection and awaited
						final CountDownLatch latch = new CountDownLatch(1);
						pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class).invoke(pm, appInfo2.packageName, new IPackageStatsObserver.Stub() {
							@Override
							public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
								if (pStats != null) {
									appInfo2.cacheSize = pStats.cacheSize + pStats.externalCacheSize;
									appInfo2.dataSize = pStats.dataSize + pStats.externalDataSize;
									appInfo2.codeSize = pStats.codeSize + pStats.externalCodeSize;
								}
								latch.countDown();
								sizePending = false;
							}
						});
						// Blocks this thread until the callback counts down. If the reflective
						// call throws, the catch skips this wait and the sizes keep their
						// defaults.
						latch.await();
					} catch (Exception e) {
						e.printStackTrace();
						// No callback will come: clear the flag so the wait below ends.
						sizePending = false;
					}
					appInfo2.icon = appInfo.loadIcon(pm);
					appInfo2.batteryUsage = BatteryUsageDao.getInstance().getBattery(context, appInfo2.packageName);
					// A second wait on the flag, after the icon and battery usage are loaded; the
					// latch has normally already waited for the callback.
					while (sizePending) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					// System apps use the APK file length as code size; cache and data keep their
					// defaults.
					appInfo2.codeSize = new File(sourcePath).length();
				}
				// Example: cache 1,000, data 4,000 and code 10,000 bytes give a totalSize of
				// 15,000 bytes, which FileSizeUtil formats for the row.
				appInfo2.totalSize = appInfo2.cacheSize + appInfo2.dataSize + appInfo2.codeSize;
				appInfo2.sizeText = FileSizeUtil.formatBytesWithUnit(appInfo2.totalSize);
				// The APK's modification time is what the date sort and the row's time text use as
				// lastUsedTime.
				appInfo2.lastUsedTime = new File(sourcePath).lastModified();
				appInfo2.timeText = DateFormats.formatDate(appInfo2.lastUsedTime);

				if (!isSystemApp) {
					Bundle extras = new Bundle();
					// The count and the formatted total are copied into the message under the
					// lock, so the UI shows the values that were current when this app was added.
					synchronized (AppManagerActivity.this) {
						totalSize += appInfo2.totalSize;
						appCount++;
						extras.putInt("count", appCount);
						extras.putString("size", FileSizeUtil.formatBytesWithUnit(totalSize));
					}
					Message msg = new Message();
					msg.what = MSG_ADD_APPS;
					msg.setData(extras);
					msg.obj = appInfo2;
					messageHandler.sendMessage(msg);
				} else {
					// Not posted, so system apps never reach the adapter.
					systemApps.add(appInfo2);
				}
			}

			// Sent even when the loop stops early on destroy, so the finish handling still runs.
			messageHandler.sendEmptyMessage(MSG_SCAN_FINISH);
			BatteryUsageDao.getInstance().release();
		}
	}

	private boolean statsReady;

	private static final int MSG_ADD_APPS = 1;
	private static final int MSG_SCAN_FINISH = 2;
	private static final String ME_UNINSTALL_NAME = "me_uninstall_";
	private static final int DEFAULT_SORT_INDEX = 3;

	/**
	 * Created without a looper, it runs on the activity's creating thread, so every adapter and
	 * view change from the scan happens there in message order. Each MSG_ADD_APPS is handled
	 * before the MSG_SCAN_FINISH sent after it.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_ADD_APPS:
					AppInfo2 app = (AppInfo2) msg.obj;
					adapter.addApp(app);

					Bundle extras = msg.getData();
					countText.setText(context.getString(R.string.apps_count, "" + extras.getInt("count")));
					memoryText.setText(extras.getString("size"));
					break;
				case MSG_SCAN_FINISH:
					// With no listed apps, the empty view stays and the uninstall button remains
					// disabled.
					if (adapter.getItems().size() > 0) {
						emptyView.setVisibility(View.GONE);
						findViewById(R.id.ll_data).setVisibility(View.VISIBLE);
						sortApps(DEFAULT_SORT_INDEX);
						uninstallButton.setText(R.string.btn_apk_uninstall);
						uninstallButton.setEnabled(true);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						findViewById(R.id.ll_data).setVisibility(View.GONE);
					}
					selectAllBox.setEnabled(true);
					// Syncs the box to the items before the click listener is attached.
					updateSelectAll(adapter.getItems());
					selectAllBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							applySelectAllToItems();
							// Reads the state that applySelectAllToItems just set, applies it to
							// every item again, then redraws the rows.
							boolean selected = selectAllBox.isChecked();
							ArrayList<AppInfo2> fileList = adapter.getItems();
							for (int i = 0; i < fileList.size(); i++) {
								AppInfo2 cleanerFile = fileList.get(i);
								cleanerFile.selected = selected;
							}
							adapter.notifyDataSetChanged();
						}
					});
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The last sort index; getView shows battery usage instead of the date when it equals
	 * DEFAULT_SORT_INDEX.
	 */
	private int sortType;

	/**
	 * Builds the sort popup with one item per sortOptions entry; each item sorts by its own index,
	 * closes the popup and logs the choice.
	 */
	private void initSortMenu() {
		sortPopup = new QuickActionPopup(sortText);
		ActionItem sizeSort = new ActionItem();
		sizeSort.setTitle(sortOptions.get(0));
		sizeSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortApps(0);
				sortPopup.dismiss();
				Analytics.logEvent(context, Analytics.pageAppManager, Analytics.clickAction, "大小排序");
			}
		});
		sortPopup.addItem(sizeSort);

		ActionItem date = new ActionItem();
		date.setTitle(sortOptions.get(1));
		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortApps(1);
				sortPopup.dismiss();
				Analytics.logEvent(context, Analytics.pageAppManager, Analytics.clickAction, "日期排序");
			}
		});
		sortPopup.addItem(date);

		ActionItem nameSort = new ActionItem();
		nameSort.setTitle(sortOptions.get(2));
		nameSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortApps(2);
				sortPopup.dismiss();
				Analytics.logEvent(context, Analytics.pageAppManager, Analytics.clickAction, "名称排序");
			}
		});
		sortPopup.addItem(nameSort);
		ActionItem batterysort = new ActionItem();
		batterysort.setTitle(sortOptions.get(3));
		batterysort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sortApps(3);
				sortPopup.dismiss();
				Analytics.logEvent(context, Analytics.pageAppManager, Analytics.clickAction, "耗电排序");
			}
		});
		sortPopup.addItem(batterysort);

		sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full window opacity, undoing the 0.7 dim applied when the popup opens.
				setWindowAlpha(1.0f);
			}
		});
	}

	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		layoutParams.alpha = alpha;
		activity.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Sorts the adapter's own list in place, so positions in later clicks follow the new order.
	 * Unknown indexes only update the label and redraw.
	 */
	private void sortApps(int index) {
		sortType = index;
		sortText.setText(sortOptions.get(index));
		switch (index) {
			case 0:
				Collections.sort(adapter.getItems(), new SizeComparator());
				break;
			case 1:
				Collections.sort(adapter.getItems(), new TimeComparator());
				break;
			case 2:
				Collections.sort(adapter.getItems(), new NameComparator());
				break;
			case 3:
				Collections.sort(adapter.getItems(), new BatteryComparator());
				break;
			default:
				break;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// Runs on return from the system uninstall prompts. Packages still installed stay listed,
		// and the pending list is cleared either way.
		super.onResume();
		if (uninstalledApps != null && uninstalledApps.size() > 0) {
			removeUninstalledApps();
			uninstalledApps.clear();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_sort:
				Analytics.logEvent(context, Analytics.pageAppManager, Analytics.clickAction, "排序");
				// Dims the window while the sort popup is open.
				setWindowAlpha(0.7f);
				sortPopup.show2();
				break;
			case R.id.btn_uninstal:
				Analytics.logEvent(context, Analytics.pageAppManager, Analytics.clickAction, "一键卸载");
				uninstallApps(adapter.getSelectedApps());
				break;
			default:
				break;
		}
	}

	/**
	 * Replaces the pending list with the current selection; with nothing selected, a toast is
	 * shown and no uninstall starts.
	 */
	private void uninstallApps(ArrayList<AppInfo2> apps) {
		uninstalledApps.clear();
		uninstalledApps = apps;
		if (uninstalledApps == null || uninstalledApps.size() <= 0) {
			ToastUtils.showToastResource(context, R.string.not_select);
		} else {
			for (AppInfo2 app : uninstalledApps) {
				SharedPrefs.putLong2(context, ME_UNINSTALL_NAME + app.packageName, System.currentTimeMillis());
				AppPackageUtils.uninstallApp(context, app.packageName);
			}
		}
	}

	/**
	 * Removes only pending apps that are no longer installed. Example: 10 apps totalling 500 MB,
	 * with one 40 MB app gone, leave a count of 9 and 460 MB.
	 */
	private void removeUninstalledApps() {
		for (AppInfo2 app : uninstalledApps) {
			if (!AppPackageUtils.isPackageInstalled(context, app.packageName)) {
				if (adapter != null) {
					adapter.removeApp(app);
					synchronized (AppManagerActivity.this) {
						appCount--;
						countText.setText(context.getString(R.string.apps_count, "" + appCount));
						totalSize -= app.totalSize;
						memoryText.setText(FileSizeUtil.formatBytesWithUnit(totalSize));
					}
				}
			}
		}
		if (adapter != null) {
			// Shows the empty view once the last app has been removed.
			if (adapter.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_data).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	/**
	 * Mirrors item state in the select-all box: all unselected unchecks it, all selected checks
	 * it, and a mix unchecks it but marks it selected. An empty list takes the first branch.
	 */
	private void updateSelectAll(ArrayList<AppInfo2> list) {
		int selectCount = 0;
		int cancelCount = 0;
		for (AppInfo2 CleanerFile : list) {
			if (CleanerFile.selected) {
				selectCount++;
			} else {
				cancelCount++;
			}
		}
		if (selectCount == 0 && cancelCount == list.size()) {
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(false);
		} else if (cancelCount == 0 && selectCount == list.size()) {
			selectAllBox.setChecked(true);
			selectAllBox.setSelected(false);
		} else {
			selectAllBox.setChecked(false);
			selectAllBox.setSelected(true);
		}
	}

	/**
	 * Backed by a live ArrayList that other methods sort and mutate directly; callers must notify
	 * the adapter after such changes.
	 */
	class AppListAdapter extends BaseAdapter {

		private ArrayList<AppInfo2> items;
		private LayoutInflater inflater;
		private Drawable defaultIcon;
		private PackageManager packageManager;
		private Context context;

		public AppListAdapter(Context context, ArrayList<AppInfo2> list) {
			this.items = list;
			this.context = context;
			defaultIcon = this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
			inflater = LayoutInflater.from(context);
			packageManager = context.getPackageManager();
		}

		public ArrayList<AppInfo2> getItems() {
			return items;
		}

		public void addApp(AppInfo2 app) {
			items.add(app);
			// Notifies through the outer adapter field, which is this same instance once initViews
			// has set it.
			adapter.notifyDataSetChanged();
		}

		public void removeAt(int index) {
			items.remove(index);
			notifyDataSetChanged();
		}

		public void removeApp(AppInfo2 app) {
			// Uses List.remove(Object), so the match is by AppInfo2 equality.
			items.remove(app);
			notifyDataSetChanged();
		}

		public void removeByPackage(AppInfo2 app) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).packageName.equals(app.packageName)) {
					items.remove(i);
					break;
				}
			}
			notifyDataSetChanged();
		}

		public void setItems(ArrayList<AppInfo2> items) {
			if (items == null) {
				items = new ArrayList<AppInfo2>();
			}
			this.items = items;
			notifyDataSetChanged();
		}

		public ArrayList<AppInfo2> getSelectedApps() {
			// A new list of the currently selected apps, in display order.
			ArrayList<AppInfo2> selected = new ArrayList<AppInfo2>();
			for (int i = 0; i < items.size(); i++) {
				AppInfo2 app = items.get(i);
				if (app.selected) {
					selected.add(app);
				}
			}
			return selected;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getApp(position);
		}

		public AppInfo2 getApp(int index) {
			return items.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A per-row cache of views plus the icon task started for that row, so a recycled row can
		 * cancel that task.
		 */
		class ViewHolder {
			private ImageView iconView;
			private TextView nameView;
			private TextView sizeView;
			private TextView timeView;
			private CheckBox checkBox;
			AsyncTask<ViewHolder, Void, Drawable> loadTask;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_app_uninstall, null);
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_enable);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				if (holder.loadTask != null) {
					// Cancels the icon load started for the row's previous app; a cancelled
					// AsyncTask does not run onPostExecute, so that icon cannot land on the reused
					// row.
					holder.loadTask.cancel(true);
				}
			}

			final AppInfo2 app = getApp(position);
			holder.nameView.setText(app.appName);
			holder.sizeView.setText(app.sizeText);
			if (sortType == DEFAULT_SORT_INDEX) {
				holder.timeView.setText(getString(R.string.battery_usage, app.batteryUsage + "%"));
			} else {
				holder.timeView.setText(app.timeText);
			}
			holder.checkBox.setChecked(app.selected);
			// When no icon is cached on the app, the default shows until the background load
			// finishes; applyIcon then caches the result on the app, so later binds skip the load.
			if (app.icon == null) {
				holder.iconView.setImageDrawable(defaultIcon);
				holder.loadTask = new AsyncTask<ViewHolder, Void, Drawable>() {
					private ViewHolder holder;

					@Override
					protected Drawable doInBackground(ViewHolder... params) {
						return loadIcon(params);
					}

					@Override
					protected void onPostExecute(Drawable icon) {
						applyIcon(icon);
					}

					protected Drawable loadIcon(ViewHolder... params) {
						// Taken from the execute argument: the holder of the row this task was
						// started for.
						holder = params[0];
						Drawable icon;
						try {
							icon = packageManager.getApplicationIcon(app.packageName);
						} catch (PackageManager.NameNotFoundException e1) {
							e1.printStackTrace();
							// Falls back to the default icon when the package is no longer found.
							icon = defaultIcon;
						}
						return icon;
					}

					protected void applyIcon(Drawable icon) {
						app.icon = icon;
						holder.iconView.setImageDrawable(icon);
					}
				}.execute(holder);
			} else {
				holder.iconView.setImageDrawable(app.icon);
			}

			// Rebound on every call so the toggle targets the app now shown in this row, then the
			// select-all box is re-synced.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					app.selected = !app.selected;
					updateSelectAll(getItems());
				}
			});
			return convertView;
		}
	}
}
