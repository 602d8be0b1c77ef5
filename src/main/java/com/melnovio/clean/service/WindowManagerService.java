/*
 * Runs as a started service that drives two overlay flows. An intent flagged isMaskTips shows the
 * mask window, and the handler hides it 8 s later. An intent flagged SuperBoost shows the
 * acceleration popup for the application's selected processes and walks through them one at a
 * time. For each package it opens the system app-details page, and every 10 s a timer task checks
 * whether that package still runs. Completion is signalled by the end_app_success_receiver
 * broadcast, whose receiver drops the popup's first item and calls checkNextApp. The task acts
 * only while the static currentPackage equals the popup's first entry.
 */
package com.melnovio.clean.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.melnovio.clean.activity.MyAccessibility;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.model.ProcessInfo;
import com.melnovio.clean.utils.MaskWindow;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SuperAccelerationPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WindowManagerService extends Service {

	private Timer timer;

	private Context context;

	private TimerTask pageTask;

	public static String currentPackage;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * the hide message and the runnable posted by checkNextApp both run there. Message 1 hides the
	 * mask window.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				handler.removeMessages(1);
				MaskWindow.getInstance().hide();
				break;

			}
		}
	};

	/**
	 * The service is only ever started; binding to it throws.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Registered once, on the first start.
		if (receiver == null) registerEndReceiver();
		context = this;
		if (intent != null && intent.getBooleanExtra("isMaskTips", false)) {
			MaskWindow.getInstance().show(this);
			// Dropping any queued hide first means repeated isMaskTips starts keep the mask up for
			// 8000 ms after the latest start, not the first.
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 8000);
		} else if (intent != null
				&& intent.getBooleanExtra("SuperBoost", false)) {
			// State 1 marks a run in progress; checkNextApp treats state 2 as finished.
			SuperAccelerationPopup.getInstance().state = 1;
			// Expects at least one selected entry, because kills.get(0) below is read without a
			// size check.
			ArrayList<ProcessInfo> kills = MyApplication.getInstance()
					.getSelectedProcessInfos();
			SuperAccelerationPopup.getInstance().show(this, kills);
			SuperAccelerationPopup.getInstance().cleanedCount = 0;
			// Starts monitoring the first selected package before its details page is opened. The
			// first check comes 10 s later.
			// appName holds the package here (packageName holds the label), as getFirstPackageName returns.
			startMonitoring(kills.get(0).appName);// 开启单项检测
			openAppDetails(this, kills.get(0).appName);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private EndAppSuccessReceiver receiver;

	/**
	 * The action string must match the one the timer task broadcasts in startMonitoring.
	 */
	private void registerEndReceiver() {
		receiver = new EndAppSuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("end_app_success_receiver");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		// Cancelling the timer stops the monitoring task from firing after the service is gone.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * Per-package count of checks that found the package still running. It is cleared only in
	 * startMonitoring, so counts persist across all packages of one run.
	 */
	private Map<String, Integer> retryCounts = new HashMap<String, Integer>();

	/**
	 * Fires for each end_app_success_receiver broadcast. It marks the popup dismissed and then
	 * slides its first item out.
	 */
	class EndAppSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			SuperAccelerationPopup.getInstance().dismissed = true;
			SuperAccelerationPopup.getInstance().slideOutFirstItem(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The item is removed only after the slide-out ends, so checkNextApp reads the
					// following entry as the new first package.
					SuperAccelerationPopup.getInstance().removeFirstItem();
					checkNextApp();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	/**
	 * Makes the popup's current first entry the package being watched and opens its details page.
	 * The timer task also calls this on a first failed check; the first entry is unchanged then,
	 * so the same page is reopened.
	 */
	private void checkNextApp() {
		String pkgname = SuperAccelerationPopup.getInstance()
				.getFirstPackageName();
		currentPackage = pkgname;
		// 列表中还有待结束的应用，则打开它的详情页
		if (!TextUtils.isEmpty(pkgname)
				&& SuperAccelerationPopup.getInstance().state != 2) {
			openAppDetails(context, pkgname);
		} else {
			// 全部处理完后，2秒后结束流程
			openAppDetails(context, "com.android.settings");
			// Teardown runs 2 s after the settings page opens. It needs pageTask and timer to
			// exist, so startMonitoring must have run earlier in this service. Setting state 2
			// sends any later call into this branch.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 标记辅助流程已结束
					SharedPrefs.putBoolean2(context, "auxiliaryIsrunnig", false);

					MyAccessibility.lastActionTime = 0;
					pageTask.cancel();
					timer.cancel();
					SuperAccelerationPopup.getInstance().notifyForceStopOver();
					SuperAccelerationPopup.getInstance().state = 2;
				}
			}, 2000);
		}
	}

	/**
	 * 开始检测App
	 * 
	 * @param packageName
	 *            包名
	 */
	private void startMonitoring(String packageName) {
		currentPackage = packageName;
		retryCounts.clear();
		if (timer != null)
			timer.cancel();
		// One task serves the whole run. checkNextApp moves currentPackage to each new first item,
		// and the task follows it without being rescheduled.
		pageTask = new TimerTask() {

			@Override
			public void run() {
				// 检测app状态，分别实现回调方法
				String pkgname = SuperAccelerationPopup.getInstance()
						.getFirstPackageName();
				if (pkgname == null)
					return;
				if (currentPackage == null
						|| !currentPackage.equals(pkgname)) {
					return;
				}
				if (isAppRunning(pkgname)) {
					// 如果当前要结束的app仍在运行，那么检测尝试结束app的次数
					if (retryCounts.isEmpty() || !retryCounts.containsKey(pkgname))
						retryCounts.put(pkgname, 1);
					else
						retryCounts.put(pkgname, retryCounts.get(pkgname) + 1);
					// Trace: the first tick that finds the package running stores 1 and reopens
					// its details page. The next tick stores 2 and broadcasts success anyway, so
					// the popup moves on after two tries.
					if (retryCounts.get(pkgname) < 2) {
						checkNextApp();
					} else {
						// 只尝试杀两次
						Intent intent = new Intent();
						intent.setAction("end_app_success_receiver");
						getApplicationContext().sendBroadcast(intent);
					}
				} else {
					// The package no longer runs, so the same success broadcast advances to the
					// next entry.
					Intent intent = new Intent();
					intent.setAction("end_app_success_receiver");
					getApplicationContext().sendBroadcast(intent);
				}
			}
		};
		timer = new Timer();
		// The first check comes after 10000 ms, then every 10000 ms at a fixed rate.
		timer.scheduleAtFixedRate(pageTask, 10000, 10000);
	}

	/**
	 * 检测包名是否处于运行状态
	 * 
	 * @param packageName
	 * @return
	 */
	private boolean isAppRunning(String packageName) {
		// Checks whether a running process is named exactly like the package, or whether any of up
		// to 100 running services belongs to it. If both lists are null, the result is false.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);
		if (procList == null && serviceList == null) {
			return false;
		}
		if (procList == null)
			procList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		if (procList.size() > 0 || serviceList.size() > 0) {
			for (ActivityManager.RunningAppProcessInfo info : procList) {
				if (info.processName.equals(packageName)) {
					return true;
				}
			}

			for (ActivityManager.RunningServiceInfo info : serviceList) {
				if (info.service.getPackageName().equals(packageName)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 进入到app详情页面
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void openAppDetails(Context context, String packageName) {
		try {
			MyAccessibility.forceStopped = false;
			MyAccessibility.endSuccess = false;
			Logger.error("AAAAAAAAAAAAA", "AAAAAAAAAAAAAAAA");
			// Targets the Settings InstalledAppDetails activity directly and passes the package
			// under two extra names. NEW_TASK is needed because callers pass a Service context,
			// and NO_HISTORY keeps the page out of the back stack once it is left.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					packageName);
			intent.putExtra("pkg", packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} catch (Exception e) {
			System.out.println(packageName);
			e.printStackTrace();
			try {
				// If the explicit activity cannot be started, the public
				// ACTION_APPLICATION_DETAILS_SETTINGS action with a package: URI opens the details
				// page instead.
				Intent intent = new Intent(
						android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", packageName, null);
				intent.setData(uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception ex) {
				e.printStackTrace();
			}
		}
	}

}
