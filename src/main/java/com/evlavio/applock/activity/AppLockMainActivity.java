/*
 * Shows the launcher apps installed on the device as a checklist of which apps the lock covers,
 * and keeps each choice in per-package preferences that the started AppLockService can read. On
 * creation it starts the service and, if a lock key is stored, first opens the number or image
 * lock screen, finishing when that returns no data. Each resume refreshes the lock-dependent views
 * and, when the static needReload flag is set, reloads the list on a worker thread. The worker
 * posts one message per app and then a final sort message to the handler, and the handler drops
 * messages from any load that a newer one has replaced. Row taps and the select-all box update
 * both the in-memory list and the stored per-package values.
 */
package com.evlavio.applock.activity;

import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.dialog.TipsDialog;
import com.melnovio.clean.utils.Logger;
import com.evlavio.applock.dialog.OpenCameraDialog;
import com.evlavio.applock.util.AppLockManager;
import com.evlavio.applock.util.PrefsHelper;
import com.melnovio.clean.utils.CameraUtils;
import com.evlavio.applock.mode.AppLockAppInfo;
import com.evlavio.applock.mode.ImageRecord;
import com.evlavio.applock.service.AppLockService;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class AppLockMainActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ListView appListView;
	private AppListAdapter appAdapter;
	/** 锁已经设置与默认  相关的视图 **/
	private LinearLayout cameraTipsLayout;
	/**
	 * Tapping this layout either offers the camera dialog or, once the camera option is on, opens
	 * the captured photo screen.
	 */
	private RelativeLayout openCameraLayout;
	private CheckBox selectAllCheckBox;
	/**
	 * The left and right camera boxes always show the same stored "is_open_camara" value.
	 */
	private CheckBox cameraLeftCheckBox;
	private TextView cameraCountText;
	private CheckBox cameraRightCheckBox;
	/** 获取权限dialog **/
	private TipsDialog permissionDialog;
	/** 锁默认加锁提示与未加锁时 锁按钮相关视图 **/
	private ImageView lockButton;
	/**
	 * Shows how many apps from the default package list would be locked; only visible while no
	 * lock key is stored.
	 */
	private TextView defaultLockCountText;
	private LinearLayout defaultLockTipsLayout;

	/** 默认锁的包名数组 **/
	private String[] defaultLockPackages = new String[]{"com.tencent.mm", "com.tencent.mobileqq"
			, "com.android.gallery3d", "com.android.mms", "com.facebook.orca", "com.instagram.android", "com.twitter.android"
			, "com.android.contacts", "com.instagram", "com.google.android.apps.plus", "com.facebook.katana"};
	/** 是否需要重新获取包名 **/
	public static boolean needReload = false;
	/** 当前加载批次, 仅在主线程读写 **/
	private int loadGeneration = 0;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The service is started here and again after every lock change, so it is running whenever
		// the stored choices change.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_activity_customapp);
		startService(new Intent(context,AppLockService.class));
		needReload = true;
		// Request codes 300 and 600 are matched in onActivityResult, which finishes this screen
		// when the lock screen returns no data intent.
		if (isLockSet()) {
			if(PrefsHelper.getInt(context, "lock_method") == 1){
				startActivityForResult(new Intent(context, LocalNumLockActivity.class),300) ;
			}else{
				startActivityForResult(new Intent(context, LocalImgLockActivity.class),600) ;
			}
		}
		// A stored value of 0 is replaced with 2; any other stored value is left as it is.
		if (PrefsHelper.getInt(context,"input_psw_erro_count") == 0) {
			PrefsHelper.putInt(context,"input_psw_erro_count", 2);
		}
		//显示摄像头secured dialog tips
		if(!PrefsHelper.getBoolean(context, "is_show_dialog_open_camera",false) && isLockSet() && !PrefsHelper.getBoolean(context, "is_open_camara")){
			showCameraDialog();
			PrefsHelper.putBoolean(context, "is_show_dialog_open_camera",true);
		}
	}

	@Override
	public void initViews() {
		findViewById(R.id.banner_setting).setOnClickListener(this);
		appListView = (ListView) findViewById(R.id.lv_custom_app);
		lockButton = (ImageView) findViewById(R.id.iv_set_lock);
		lockButton.setOnClickListener(this);
		// 获取开保拍视图
		cameraLeftCheckBox = (CheckBox) findViewById(R.id.cb_app_camar_left);
		cameraRightCheckBox = (CheckBox) findViewById(R.id.cb_app_camar_right);
		cameraCountText = (TextView) findViewById(R.id.tv_app_camar_left_count);
		defaultLockCountText = (TextView) findViewById(R.id.tv_default_lock_app_count_tips);
		defaultLockTipsLayout = (LinearLayout) findViewById(R.id.ll_defulat_lock_app_tips);
		cameraTipsLayout = (LinearLayout) findViewById(R.id.ll_app_camar_tips);
		openCameraLayout = (RelativeLayout) findViewById(R.id.rl_show_open_camara_dialog);
		// 用于显示全部勾选视图
		selectAllCheckBox = (CheckBox) findViewById(R.id.all_custom_app_checked);
		ArrayList<AppLockAppInfo> appInfos = new ArrayList<>();
		appAdapter = new AppListAdapter(appInfos);
		appListView.setAdapter(appAdapter);
		appListView.setOnItemClickListener(this);
		// Select-all needs usage access on API 21 and later; without it the box is unchecked again
		// and the permission dialog is shown instead.
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hasUsageAccess()) {
					showPermissionDialog();
					selectAllCheckBox.setChecked(false);
				} else {
					boolean isChecked = selectAllCheckBox.isChecked();
					if (isChecked) {
						// "all_app_not_checked" is true only when no app is locked, so select-all
						// on stores false and select-all off stores true.
						PrefsHelper.putBoolean(context, "all_app_not_checked", false);
					} else {
						PrefsHelper.putBoolean(context, "all_app_not_checked", true);
					}
					startService(new Intent(context,AppLockService.class));
					setAllAppsChecked(isChecked);
				}
			}
		});
	}
	/** 显示应用权限详情 **/
	private void showPermissionDialog() {
		permissionDialog = new TipsDialog(context, false, true, new TipsDialog.TipsDialogListener() {
			@Override
			public void onLeftClick() {
				overridePendingTransition(-1, -1);
				permissionDialog.dismiss();
			}

			@Override
			public void onRightClick() {
				overridePendingTransition(-1, -1);
				openUsageAccessSettings();
				// The manager is re-initialised and needReload is set so that the next resume
				// reloads the list, reading the stored states again if access was granted.
				AppLockManager.getInstance().init(context);
				needReload = true;
				permissionDialog.dismiss();
			}
		});
		permissionDialog.setIconRes(R.mipmap.ic_launcher);
		permissionDialog.setTitle(R.string.applock_permission_dialog_title);
		permissionDialog.setLeftTextRes(R.string.applock_cancel);
		permissionDialog.setRightTextRes(R.string.applock_permit);
		permissionDialog.setMessage(getString(R.string.applock_open_permisson_dialog_tips
				, getString(com.sollania.msdk.api.R.string.app_name)));
		permissionDialog.setCancelOnTouchOutside(false);
		permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				overridePendingTransition(-1, -1);
			}
		});
		permissionDialog.show();
	}
	// 跳转到权限分配面板
	private void openUsageAccessSettings() {
		// The first attempt uses the plain settings action; if that throws, the Settings
		// usage-access activity is named explicitly, and a second failure is only logged.
		try {
			Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
			intent.setFlags(1073741824);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
				intent.setFlags(1073741824);
				intent.setClassName("com.android.settings", "com.android.settings.Settings$UsageAccessSettingsActivity");
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	// 获取锁是否已经被设置
	private boolean isLockSet() {
		// A lock counts as set whenever a non-empty "lock_key" string is stored, whatever lock
		// method it belongs to.
		return !TextUtils.isEmpty(PrefsHelper.getString(context, "lock_key"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshLockViews();
	}
	// 刷新列表底部视图
	private void updateSelectAllState() {
		ArrayList<AppLockAppInfo> appList = appAdapter.getAppList();
		if (appList != null && appList.size() == appAdapter.getLockedApps().size()) {
			selectAllCheckBox.setChecked(true);
			PrefsHelper.putBoolean(context, "all_app_not_checked", false);
		} else {
			if(appAdapter.getLockedApps().size() == 0){
				PrefsHelper.putBoolean(context, "all_app_not_checked", true);
			} else {
				PrefsHelper.putBoolean(context, "all_app_not_checked", false);
			}
			selectAllCheckBox.setChecked(false);
		}
		startService(new Intent(context,AppLockService.class));
	}
	// 刷新已加锁的APP
	private void refreshLockViews() {
		// Runs on every resume, so a lock set up or cleared on another screen is picked up when
		// the user returns here.
		AppLockManager.getInstance().refresh();
		boolean isOpenCameraChecked = PrefsHelper.getBoolean(context, "is_open_camara",false);
		cameraLeftCheckBox.setChecked(isOpenCameraChecked);
		cameraRightCheckBox.setChecked(isOpenCameraChecked);
		if (isLockSet()) {
			lockButton.setVisibility(View.GONE);
			defaultLockTipsLayout.setVisibility(View.GONE);
			cameraTipsLayout.setVisibility(View.VISIBLE);
			openCameraLayout.setOnClickListener(this);
			findViewById(R.id.banner_more).setVisibility(View.VISIBLE);
			findViewById(R.id.banner_more).setOnClickListener(this);

			// Only the records' fresh flags and their total count are used here.
			ArrayList<ImageRecord> allRecords = ImageRecord.getInstance().loadRecords(context,false);
			int newRecords = 0;
			for(int i = 0; i < allRecords.size(); i++){
				if(allRecords.get(i).fresh){
					newRecords++;
				}
			}

			// With no fresh records the total is shown in normal weight, for example 3 old records
			// gives the plural text with "3". With any fresh ones only the fresh count is shown in
			// bold, so 3 records with 1 fresh gives the one-picture "new" text with "1".
			if(newRecords == 0){
				if(allRecords.size() == 0){
					cameraCountText.setVisibility(View.GONE);
				} else {
					cameraCountText.setVisibility(View.VISIBLE);
					cameraCountText.getPaint().setFakeBoldText(false);
					if(allRecords.size() == 1){
						cameraCountText.setText(getString(R.string.applock_howmuch_erro_photo_onepic,allRecords.size()+""));
					} else {
						cameraCountText.setText(getString(R.string.applock_howmuch_erro_photo,allRecords.size()+""));
					}
				}
			} else {
				cameraCountText.setVisibility(View.VISIBLE);
				cameraCountText.getPaint().setFakeBoldText(true);
				if(newRecords == 1){
					cameraCountText.setText(getString(R.string.applock_howmuch_new_erro_photo_onepic,newRecords+""));
				} else {
					cameraCountText.setText(getString(R.string.applock_howmuch_new_erro_photo,newRecords+""));
				}
			}
		} else {
			lockButton.setVisibility(View.VISIBLE);
			cameraCountText.getPaint().setFakeBoldText(false);
			cameraTipsLayout.setVisibility(View.GONE);
			cameraCountText.setVisibility(View.GONE);
		}
		if (needReload) {
			loadInstalledApps();
		}

		// Runs last so that the count stays hidden while the camera option is off, overriding the
		// visibility chosen above.
		if(!isOpenCameraChecked){
			cameraCountText.setVisibility(View.GONE);
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 300){
			if(data == null){
				finish();
			}
		}else if(requestCode == 600){
			if(data == null){
				finish();
			}
		}

	}

	/**
	 * 判断权限是否分配
	 */
	private boolean hasUsageAccess() {
		// Below API 21 access is treated as granted; from API 21 the app-ops mode for usage stats
		// must be MODE_ALLOWED.
		if (Build.VERSION.SDK_INT < 21) {
			return true;
		} else {
			return isUsageStatsGranted();
		}
	}
	// 获取USAGE权限是否是分配状态
	private boolean isUsageStatsGranted() {
		if (Build.VERSION.SDK_INT >= 21) {
			AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
			return appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
		} else {
			return false;
		}
	}

	/**
	 * 配置是否所有应用达到加锁
	 */
	private void setAllAppsChecked(boolean isAllChecked) {
		// The in-memory flags are changed on the main thread so the list redraws at once; only the
		// writes to preferences go to a background thread.
		final ArrayList<AppLockAppInfo> appList = appAdapter.getAppList();
		for (int i = 0; i < appList.size(); i++) {
			appAdapter.getAppList().get(i).locked = isAllChecked;
		}
		appAdapter.notifyDataSetChanged();
		final boolean checked = isAllChecked;
		// The worker iterates over a copy because loadInstalledApps clears the adapter's list in
		// place, which would otherwise change the list while this loop runs.
		final ArrayList<AppLockAppInfo> snapshot = new ArrayList<>(appList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < snapshot.size(); i++) {
					if (checked) {
						PrefsHelper.putLockedAppInt(context,snapshot.get(i).packageName, 1);
					} else {
						PrefsHelper.putLockedAppInt(context,snapshot.get(i).packageName, -1);
					}
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	// 判断应用包名是否是默认加锁应用
	private boolean isDefaultLockApp(String packageName) {
		for (int i = 0; i < defaultLockPackages.length; i++) {
			if (defaultLockPackages[i].equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handler
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 holds the generation of the load that sent the message. For example, if load 1
			// is still posting when load 2 starts, its messages carry 1 while loadGeneration is 2,
			// so they are dropped and rows from the two loads never mix.
			if (msg.arg1 != loadGeneration) {
				return;
			}
			switch (msg.what) {
				case 1:
					// 获取APP
					AppLockAppInfo appLockAppInfo = (AppLockAppInfo) msg.obj;
					appAdapter.addApp(appLockAppInfo);
					appAdapter.notifyDataSetChanged();
					break;
				// Sent once after a load's last app message, so sorting and the counts see the
				// complete list; needReload is cleared only at this point.
				case 2:
					// 执行排序
					Collections.sort(appAdapter.getAppList(), appComparator);
					appAdapter.notifyDataSetChanged();
					needReload = false;
					// The lock button can be pressed only when at least one app is selected.
					if (appAdapter.getLockedApps().size() > 0) {
						lockButton.setImageResource(R.drawable.applock_icon_lock_click);
						lockButton.setEnabled(true);
					} else {
						lockButton.setImageResource(R.drawable.applock_icon_lock_noclick);
						lockButton.setEnabled(false);
					}
					if(TextUtils.isEmpty(PrefsHelper.getString(context, "lock_key"))){
						defaultLockCountText.setText(getString(R.string.applock_defualt_lock_tips_title,""+appAdapter.getDefaultLockApps().size()));
						defaultLockTipsLayout.setVisibility(View.VISIBLE);
					} else {
						defaultLockTipsLayout.setVisibility(View.GONE);
					}
					updateSelectAllState();
					break;
			}
		}
	};

	/** ==== App List Adapter ==== **/
	class AppListAdapter extends BaseAdapter {
		private final ArrayList<AppLockAppInfo> apps;
		public ArrayList<AppLockAppInfo> getAppList() {
			return apps;
		}
		// 获取已加锁的应用
		public ArrayList<AppLockAppInfo> getLockedApps() {
			if (apps == null) {
				return new ArrayList<>();
			} else {
				ArrayList<AppLockAppInfo> lockedApps = new ArrayList<>();
				for (int i = 0; i < apps.size(); i++) {
					if (apps.get(i).locked) {
						lockedApps.add(apps.get(i));
					}
				}
				return lockedApps;
			}
		}
		// 获取已默认加锁应用
		public ArrayList<AppLockAppInfo> getDefaultLockApps() {
			if (apps == null) {
				return new ArrayList<>();
			} else {
				ArrayList<AppLockAppInfo> lockedApps = new ArrayList<>();
				for (int i = 0; i < apps.size(); i++) {
					if (apps.get(i).checked) {
						lockedApps.add(apps.get(i));
					}
				}
				return lockedApps;
			}
		}

		public AppListAdapter(ArrayList<AppLockAppInfo> appList) {
			super();
			this.apps = appList;
		}
		public void addApp(AppLockAppInfo appLockAppInfo) {
			if (apps != null) {
				apps.add(appLockAppInfo);
				notifyDataSetChanged();
			}
		}
		@Override
		public int getCount() {
			return apps == null ? 0 : apps.size();
		}
		@Override
		public Object getItem(int position) {
			return apps == null ? null : apps.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AppListAdapter.ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.applock_item_custom_app, null);
				viewHolder = new AppListAdapter.ViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_custom_app_icon);
				viewHolder.name = (TextView) convertView.findViewById(R.id.item_custom_app_name);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_custom_app_checked);
				// The holder is stored under the layout id as tag key, so the plain tag stays
				// free.
				convertView.setTag(R.layout.applock_item_custom_app, viewHolder);
			} else {
				viewHolder = (AppListAdapter.ViewHolder) convertView.getTag(R.layout.applock_item_custom_app);
			}
			AppLockAppInfo appLockAppInfo = apps.get(position);
			viewHolder.name.setText(appLockAppInfo.label);
			viewHolder.icon.setImageDrawable(appLockAppInfo.icon);
			viewHolder.checkBox.setChecked(appLockAppInfo.locked);
			// The checkbox drawable depends on whether a lock key exists, so rows redraw
			// differently after a lock is set.
			if (isLockSet()) {
				viewHolder.checkBox.setButtonDrawable(R.drawable.applock_checkbox_lock_selector);
			} else {
				viewHolder.checkBox.setButtonDrawable(R.drawable.applock_checkbox_item_app_select);
			}
			// A new listener is built on each bind and captures this position; the whole row and
			// the checkbox share it.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list can be cleared by a new load while the row is still on screen, so
					// stale positions are ignored.
					if (apps == null || position >= apps.size()) return;
					// Access is demanded only once a lock exists; before that, choices can be
					// toggled and saved freely.
					if (!hasUsageAccess() && isLockSet()) {
						showPermissionDialog();
						viewHolder.checkBox.setChecked(false);
					} else {
						// The flip is stored as 1 for locked and -1 for unlocked, the same values
						// that loadInstalledApps reads.
						apps.get(position).locked = !apps.get(position).locked;
						if (apps.get(position).locked) {
							Logger.info("checked_true:", apps.get(position).packageName);
							PrefsHelper.putLockedAppInt(context,apps.get(position).packageName, 1);
						} else {
							Logger.info("checked_false:", apps.get(position).packageName);
							PrefsHelper.putLockedAppInt(context,apps.get(position).packageName, -1);
						}
						notifyDataSetChanged();
						if (appAdapter.getLockedApps().size() > 0) {
							lockButton.setImageResource(R.drawable.applock_icon_lock_click);
							lockButton.setEnabled(true);
						} else {
							lockButton.setEnabled(false);
							lockButton.setImageResource(R.drawable.applock_icon_lock_noclick);
						}
						if (getLockedApps().size() == apps.size()) {
							selectAllCheckBox.setChecked(true);
							PrefsHelper.putBoolean(context, "all_app_not_checked", false);
						} else {
							if(getLockedApps().size() == 0){
								PrefsHelper.putBoolean(context, "all_app_not_checked", true);
							} else {
								PrefsHelper.putBoolean(context, "all_app_not_checked", false);
							}
							selectAllCheckBox.setChecked(false);
						}
					}
					startService(new Intent(context,AppLockService.class));
				}
			};
			viewHolder.checkBox.setOnClickListener(listener);
			convertView.setOnClickListener(listener);
			return convertView;
		}
		class ViewHolder {
			public ImageView icon;
			public TextView name;
			public CheckBox checkBox;
		}
	}

	/**
	 * Puts locked apps before unlocked ones and orders each group by label with String.compareTo.
	 * For example locked "Mail", unlocked "Camera" and locked "Chat" sort as Chat, Mail, Camera.
	 */
	private Comparator<AppLockAppInfo> appComparator = new Comparator<AppLockAppInfo>() {
		@Override
		public int compare(AppLockAppInfo appInfo1, AppLockAppInfo appInfo2) {
			int result = 0;
			if (appInfo1.locked) {
				if (!appInfo2.locked) {
					result = -1;
				} else if (appInfo1.locked && appInfo2.locked) {
					result = appInfo1.label.compareTo(appInfo2.label);
				}
			} else {
				if (appInfo2.locked) {
					result = 1;
				} else if (!appInfo1.locked && !appInfo2.locked) {
					result = appInfo1.label.compareTo(appInfo2.label);
				}
			}
			return result;
		}
	};

	public void loadInstalledApps() {
		// Incrementing first makes every message from earlier loads stale, and clearing the list
		// right away stops old rows from being shown while the new ones arrive.
		final int generation = ++loadGeneration;
		if (appAdapter.getAppList() != null) {
			appAdapter.getAppList().clear();
			appAdapter.notifyDataSetChanged();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This map is never filled; the apps are posted one by one to the handler instead.
				LinkedHashMap<String, AppLockAppInfo> hashMap = new LinkedHashMap<>();
				PackageManager pm = context.getPackageManager();
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Only activities that answer ACTION_MAIN with CATEGORY_LAUNCHER are listed, and
				// this app's own package is skipped.
				final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
				for (int i = 0; i < apps.size(); i++) {
					ResolveInfo resolveInfo = apps.get(i);
					AppLockAppInfo appLockAppInfo = new AppLockAppInfo();
					appLockAppInfo.packageName = resolveInfo.activityInfo.packageName;
					if (appLockAppInfo.packageName.equals(getPackageName())) {
						continue;
					}
					appLockAppInfo.label = resolveInfo.activityInfo.loadLabel(pm).toString().trim();
					appLockAppInfo.icon = resolveInfo.activityInfo.loadIcon(pm);
					// While a lock is set and usage access is missing, every app is shown unlocked
					// and the stored values are neither read nor written.
					if (isLockSet() && !hasUsageAccess()) {
						appLockAppInfo.checked = false;
						appLockAppInfo.locked = false;
					} else {
						// Stored state 1 means locked and -1 means unlocked. State 0 is assumed to
						// mean no choice yet; for such an app, membership in the default list
						// decides, and the result is written back so the default is applied only
						// once.
						int status = PrefsHelper.getLockedAppInt(context,appLockAppInfo.packageName, 0);
						if (status == -1) {
							appLockAppInfo.locked = false;
						} else if (status == 1) {
							appLockAppInfo.locked = true;
						} else if (status == 0) {
							// 设置默认加锁应用
							if (isDefaultLockApp(appLockAppInfo.packageName)) {
								PrefsHelper.putLockedAppInt(context,appLockAppInfo.packageName, 1);
								appLockAppInfo.locked = true;
							} else {
								PrefsHelper.putLockedAppInt(context,appLockAppInfo.packageName, -1);
								appLockAppInfo.locked = false;
							}
						}
						if (isDefaultLockApp(appLockAppInfo.packageName)) {
							appLockAppInfo.checked = true;
						} else {
							appLockAppInfo.checked = false;
						}
					}

					Message msg = new Message();
					msg.obj = appLockAppInfo;
					msg.what = 1;
					msg.arg1 = generation;
					// Each app is posted on its own message, so rows show up while the scan is
					// still running; the icons are loaded before posting, on this thread.
					handler.sendMessage(msg);
				}
				handler.sendMessage(handler.obtainMessage(2, generation, 0));
			}
		}).start();
	}

	/**
	 * 显示打开前置摄像头的dialog
	 */
	private void showCameraDialog() {
		final OpenCameraDialog dialog = new OpenCameraDialog(context,R.style.appLockDialog);
		dialog.show();
		dialog.setOpenCameraListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The front camera is opened only to check that it can be opened, then
					// released at once; if opening throws, the camera option stays off.
					Camera camera = Camera.open(CameraUtils.getFrontCameraId());
					// 仅用于检测摄像头是否可用,检测后立即释放
					if (camera != null) {
						camera.release();
					}
					PrefsHelper.putBoolean(context, "is_open_camara",true);
					dialog.dismiss();
					cameraLeftCheckBox.setChecked(true);
					cameraRightCheckBox.setChecked(true);
					// Refreshing here makes the photo count visible without waiting for the next
					// resume.
					refreshLockViews();
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// The dialog is dismissed in every case, including when the camera open fails.
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.banner_setting:
				finish();
				break;
			case R.id.iv_set_lock:
				// Setting the flag means that the list reloads when this screen resumes after lock
				// setup, so the row drawables and stored states are read again.
				needReload = true;
				startActivity(new Intent(context, SetupImgActivity.class));
				break;
			case R.id.banner_more:
				startActivity(new Intent(context, AppLockSettingActivity.class));
				break;
			case R.id.rl_show_open_camara_dialog:
				if(!PrefsHelper.getBoolean(context, "is_open_camara", false)){
					showCameraDialog();
				} else {
					startActivity(new Intent(context,CamaraPsErroActivity.class));
				}
				break;
		}
	}
}
