package com.melnovio.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.notification.activity.QuietAppListActivity;
import com.notification.activity.QuietNotifyListTransActivity;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.notify.NotificationHelper;
import com.melnovio.clean.service.ResidentNtfService;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.DeviceToggles;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.SuperAccelerationPopup;
import com.evlavio.widget.activity.FlashLightActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 接收通知点击事件
 * <p/>
 * id 通知id flag 附加信息
 */
public class NotificationClickActivity extends BaseActivity {

	/**
	 * Invisible relay for notification clicks. It acts on the "id" extra (and "flag" for some
	 * ids), then always starts ResidentNtfService and finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(-1, -1);
		// With no id extra the value is 0, which matches no branch. Only the service start and
		// finish at the end run.
		int id = getIntent().getIntExtra("id", 0);
		if (id == NotificationHelper.NOTIFY_BATTERY_LOW) {// 低电量通知
			Intent it = new Intent(context, BatterySaverActivity.class);
			it.putExtra("from_notify", true);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
			Analytics.logEvent(context, Analytics.remindNotification,
					Analytics.clickAction, "低电量提醒");
		} else if (id == NotificationHelper.NOTIFY_RESIDENT) {// 常驻通知
			String flag = getIntent().getStringExtra("flag");
			if ("mute".equals(flag)) {// 静音
				DeviceToggles.toggleRingerMode(context);
				context.startService(new Intent(context, ResidentNtfService.class));
				Analytics.logEvent(context, Analytics.residentNotification,
						Analytics.clickAction, "铃声模式");
			} else if ("clean".equals(flag)) {// 清理垃圾
				Intent it = new Intent(context, JunkCleanActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("from_notify", true);
				context.startActivity(it);
				Analytics.logEvent(context, Analytics.residentNotification,
						Analytics.clickAction, "垃圾清理");
				// Buttons that open a screen or toggle wifi collapse the shade. The ringer toggle
				// leaves it open.
				collapseStatusBar(context);
			} else if ("boost".equals(flag)) {// 一键加速
				Intent intent = new Intent(context, CleanShortcutActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				Analytics.logEvent(context, Analytics.residentNotification,
						Analytics.clickAction, "加速");
				collapseStatusBar(context);
			} else if ("light".equals(flag)) {// 手电筒
				Intent it = new Intent(context, FlashLightActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
				Analytics.logEvent(context, Analytics.residentNotification,
						Analytics.clickAction, "手电筒");
				collapseStatusBar(context);
			} else if ("wifi".equals(flag)) {// wifi
				DeviceToggles.toggleWifi(context);
				context.startService(new Intent(context, ResidentNtfService.class));
				Analytics.logEvent(context, Analytics.residentNotification,
						Analytics.clickAction, "WIFI");
				collapseStatusBar(context);
			} else if ("tempture".equals(flag)) {// 降温
				Intent it = new Intent(context, TemptureActivity.class);
				it.putExtra("from_notify", true);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
				Analytics.logEvent(context, Analytics.residentNotification,
						Analytics.clickAction, "降温");
				collapseStatusBar(context);
			}
		} else if (id == NotificationHelper.NOTIFY_QUIET_CLEAN) {// 程序静音清理提醒
			String flag = getIntent().getStringExtra("flag");
			// Any flag other than "edit" opens the notification list.
			if (flag.equals("edit")) {
				Intent it = new Intent(context, QuietAppListActivity.class);
				it.putExtra("from_notify", true);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
				Analytics.logEvent(context, Analytics.pageQuietNotification,
						Analytics.clickAction, "edit");
			} else {// 查看通知列表
				Intent it = new Intent(context,
						QuietNotifyListTransActivity.class);
				it.putExtra("from_notify", true);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
				Analytics.logEvent(context, Analytics.pageQuietNotification,
						Analytics.clickAction, "查看通知列表");
			}
		} else if (id == NotificationHelper.NOTIFY_CPU_TEMP) {
			// The bookkeeping runs before the "delete" check, so dismissing the notification also
			// resets it. Only a real click opens a screen.
			NotificationHelper
					.clearShowTime(context, 1);
			SharedPrefs.putLong2(this,
					"last_show_cpu_high_notification",
					System.currentTimeMillis());
			boolean deleted = getIntent().getBooleanExtra("delete", false);
			if (!deleted) {
				Intent it = new Intent(context, TemptureActivity.class);
				it.putExtra("from_notify", true);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
				Analytics.logEvent(context, Analytics.remindNotification,
						Analytics.clickAction, "CPU温度过高");
			}
		} else if (id == NotificationHelper.NOTIFY_MEMORY) {
			NotificationHelper
					.clearShowTime(context, 1);
			SharedPrefs.putLong2(context,
					"last_memory_scan_time",
					System.currentTimeMillis());
			SharedPrefs.putLong2(this,
					"last_show_memory_notification",
					System.currentTimeMillis());
			// Resetting USER_PRESENT_COUNT here and in the 4003 branch keeps both notifications on
			// one shared count.
			SharedPrefs.putInt2(context, "USER_PRESENT_COUNT",
					0);
			boolean isDeleted = getIntent().getBooleanExtra("delete", false);
			if (!isDeleted) {
				Intent it = new Intent(context, ProcessManagerActivity.class);
				it.putExtra("from_notify", true);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
				Analytics.logEvent(this, Analytics.remindNotification,
						Analytics.clickAction, "内存占用");
			}
		} else if (id == NotificationHelper.NOTIFY_BOOT_APPS) {
			boolean isSuperBoost = getIntent().getBooleanExtra("isSuperBoost",
					false);
			NotificationHelper
					.clearShowTime(context, 1);
			SharedPrefs.putLong2(context,
					"last_memory_scan_time",
					System.currentTimeMillis());
			SharedPrefs.putLong2(this,
					"last_show_memory_notification",
					System.currentTimeMillis());
			SharedPrefs.putInt2(context, "USER_PRESENT_COUNT",
					0);
			boolean isDeleted = getIntent().getBooleanExtra("delete", false);
			ArrayList processInfos = getIntent()
					.getParcelableArrayListExtra("superBoostList");
			// A plain notification, or a super-boost one with a missing or empty list, falls back
			// to the process manager.
			if (!isSuperBoost || processInfos == null
					|| processInfos.size() <= 0) {
				if (!isDeleted) {
					Intent it = new Intent(context,
							ProcessManagerActivity.class);
					it.putExtra("from_notify", true);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
					Analytics.logEvent(this, Analytics.remindNotification,
							Analytics.clickAction, "自启通知_加速");
				}
			} else {
				// The list is passed through the application object, not the Intent.
				MyApplication.getInstance().setProcessInfos(processInfos);
				Intent intent = new Intent(context,
						SuperAccelerationActivity.class);
				// This path ignores "delete" and starts from this activity without
				// FLAG_ACTIVITY_NEW_TASK.
				SuperAccelerationPopup.getInstance().dismissed = false;
				startActivity(intent);
				Analytics.logEvent(this, Analytics.remindNotification,
						Analytics.clickAction, "自启通知_超级加速");
			}
		} else if (id == NotificationHelper.NOTIFY_QUIET_REMINDER) {
			NotificationHelper
					.clearShowTime(context, 2);
			// Only the day of month, 1–31, is stored, not a full date.
			SharedPrefs.putInt2(context,
					"last_show_open_quiet_notify",
					Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			boolean isDeleted = getIntent().getBooleanExtra("delete", false);
			if (!isDeleted) {
				Intent it = new Intent(context, QuietAppListActivity.class);
				it.putExtra("from_notify", true);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
				Analytics.logEvent(context, Analytics.pageQuietNotification,
						Analytics.clickAction, "点击提示开启通知");
			}
		} else if (id == NotificationHelper.NOTIFY_CHARGING) {
			NotificationHelper
					.clearShowTime(context, 2);
			boolean isDeleted = getIntent().getBooleanExtra("delete", false);
			if (!isDeleted) {
				Intent it = new Intent(context, ResidentNtfService.class);
				it.putExtra("open_battery_protector", true);
				context.startService(it);
				Analytics.logEvent(context, Analytics.remindNotification,
						Analytics.clickAction, "开启充电保护提醒");
			}
		}
		// This runs for every id, including unknown ones.
		context.startService(new Intent(context, ResidentNtfService.class));
		finish();
		overridePendingTransition(-1, -1);
	}

	@Override
	public void initViews() {
	}

	/**
	 * Collapses the notification shade by reflection on the "statusbar" service: "collapse" up to
	 * API 16, "collapsePanels" after. Any failure is only printed, so callers never see an
	 * exception.
	 */
	public static void collapseStatusBar(Context context) {
		try {
			Object statusBarService = context.getSystemService("statusbar");
			Method method = null;
			if (Build.VERSION.SDK_INT <= 16) {
				method = statusBarService.getClass().getMethod("collapse");
			} else {
				method = statusBarService.getClass()
						.getMethod("collapsePanels");
			}
			method.invoke(statusBarService);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
