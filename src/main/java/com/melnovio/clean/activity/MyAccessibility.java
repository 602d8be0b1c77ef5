package com.melnovio.clean.activity;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.melnovio.clean.service.ReadTopProcessService;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Accessibility service that, while the "auxiliaryIsrunnig" pref is true, works the Settings app's
 * force-stop screen by clicking the matching buttons. While ReadTopProcessService runs, it also
 * records the package of each event as "top_package".
 */
public class MyAccessibility extends AccessibilityService {

	public final static String TAG = "MyAccessibility";

	private String[] forceStopTexts = null;
	private String[] forceStopOkTexts = null;
	private String[] forceStopExcludes = new String[] {};
	private String[] forceStopOkExcludes = new String[] {};
	/**
	 * These static flags are shared by every event. Nothing in this class sets forceStopped or
	 * endSuccess back to false. Once endSuccess is true, Settings windows are only backed out of.
	 */
	public static boolean forceStopped = false;
	public static boolean endSuccess = false;
	public static long lastActionTime = 0;
	private TimerTask checkTask;
	private Timer timer;

	/** 模拟点击settings界面的强制停止 */
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		handleEvent(event);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Labels are loaded here, and handleSettingsEvent loads them again if they are still null
		// when the first event arrives.
		if (forceStopTexts == null || forceStopOkTexts == null) {
			forceStopTexts = getResources().getStringArray(R.array.force_stops);
			forceStopOkTexts = getResources().getStringArray(
					R.array.force_stop_oks);
		}
	}

	private void handleEvent(AccessibilityEvent event) {
		// Events without a source node are dropped before the top-package tracking as well.
		if (event.getSource() == null) {
			return;
		}
		if (ReadTopProcessService.running) {
			if (!TextUtils.isEmpty(event.getPackageName())) {
				SharedPrefs.putString2(this,
						"top_package", event
								.getPackageName().toString());
			}
		}

		handleSettingsEvent(event);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// The "key" extra goes straight to performGlobalAction. The -1 default and any value
			// of 0 or less do nothing.
			int action = intent.getIntExtra("key", -1);
			if (action > 0) {
				this.performGlobalAction(action);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		Logger.debug(TAG, "onServiceConnected");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (checkTask != null) {
			try {
				checkTask.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startCheckTimer() {
		// The timer is built only once. Later calls only count because the caller has already
		// refreshed lastActionTime.
		if (checkTask == null) {
			checkTask = new TimerTask() {
				@Override
				public void run() {
					boolean auxiliaryIsrunnig = SharedPrefs.getBoolean2(
							getApplicationContext(),
							"auxiliaryIsrunnig");
					if (auxiliaryIsrunnig) {
						long l = System.currentTimeMillis();
						// 超过30秒没有操作则关闭辅助运行标记
						if (MyAccessibility.lastActionTime != 0) {
							// Whole seconds since the last click, e.g. 45000 ms gives 45 and
							// clears the flag. 30999 ms gives 30, which is not over the limit.
							// Checks run every 30 s, so clearing can lag up to about 60 s after
							// the last action.
							long l1 = (l - MyAccessibility.lastActionTime) / 1000;
							if (l1 > 30) {
								SharedPrefs
										.putBoolean2(
												getApplicationContext(),
												"auxiliaryIsrunnig",
												false);
							}
						}
					}
				}
			};
			timer = new Timer();
			timer.scheduleAtFixedRate(checkTask, 1000 * 30, 1000 * 30);
		}
	}

	private void handleSettingsEvent(AccessibilityEvent event) {
		if (SharedPrefs.getBoolean2(getApplicationContext(), "auxiliaryIsrunnig")) {

			if (forceStopTexts == null || forceStopOkTexts == null) {
				forceStopTexts = getResources().getStringArray(
						R.array.force_stops);
				forceStopOkTexts = getResources().getStringArray(
						R.array.force_stop_oks);
			}
			if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
					&& event.getPackageName().equals(
							"com.android.settings")) {

				AccessibilityNodeInfo source = event.getSource();
				List<AccessibilityNodeInfo> forceStops = null;
				if (!endSuccess) {
					forceStops = findNodesByText(source, forceStopTexts,
							forceStopExcludes);
					// A disabled force-stop button is taken as the app already being stopped.
					// Success is broadcast and Settings is left, but only if this service has not
					// clicked yet.
					for (AccessibilityNodeInfo force : forceStops) {
						if (force.isEnabled()) {
							lastActionTime = System.currentTimeMillis();
							startCheckTimer();
							// forceStopped is set before the click so later events cannot click
							// again.
							if (!forceStopped) {
								forceStopped = true;
								Boolean r = force
										.performAction(AccessibilityNodeInfo.ACTION_CLICK);
								if (r) {
									Logger.error("force", "11111111111111");
									return;
								}
							}
						} else {
							lastActionTime = System.currentTimeMillis();
							startCheckTimer();
							if (!forceStopped) {
								Logger.error("ok", "33333333333");
								endSuccess = true;
								Intent i = new Intent();
								i.setAction("end_app_success_receiver");
								getApplicationContext().sendBroadcast(i);
								this.performGlobalAction(GLOBAL_ACTION_BACK);
							}
						}

					}

					// The confirm button is clicked only after the force-stop click.
					List<AccessibilityNodeInfo> buttonOks = findNodesByText(
							source, forceStopOkTexts, forceStopOkExcludes);
					for (AccessibilityNodeInfo ok : buttonOks) {
						lastActionTime = System.currentTimeMillis();
						startCheckTimer();
						if (forceStopped) {
							Boolean r = ok
									.performAction(AccessibilityNodeInfo.ACTION_CLICK);
							if (r) {
								endSuccess = true;
								Logger.error("ok", "22222222222222222");
								Intent i = new Intent();
								i.setAction("end_app_success_receiver");
								getApplicationContext().sendBroadcast(i);
								return;
							}
						}
					}
				}
				// This runs when no click reported success or endSuccess was already set.
				this.performGlobalAction(GLOBAL_ACTION_BACK);
			}
		}
	}

	/**
	 * Returns at most one node: the first whose whole text equals an entry of texts, ignoring
	 * case. Entries are tried in array order. The exact compare is needed because
	 * findAccessibilityNodeInfosByText also matches substrings. The list is empty when nothing
	 * matches.
	 */
	public List<AccessibilityNodeInfo> findNodesByText(
			AccessibilityNodeInfo source, String[] texts, String[] excludes) {
		List<AccessibilityNodeInfo> enables = new ArrayList<AccessibilityNodeInfo>();

		Logger.error("MMMMMMMMMMMMMMMMMMM", texts.length + "  "
				+ excludes.length);
		if (enables.size() == 0 && texts != null && texts.length > 0) {
			/** 通过name查找，忽略大小写完全匹配，找到第一个即返回 */
			for (String str : texts) {
				String name = str;
				Logger.info("debug", "想要找name: " + name);
				List<AccessibilityNodeInfo> nodes = source
						.findAccessibilityNodeInfosByText(name);
				Logger.info("debug", "找到name size: " + nodes.size());
				for (AccessibilityNodeInfo node : nodes) {
					CharSequence matchName = node.getText();
					if (!TextUtils.isEmpty(matchName)
							&& matchName.toString().toUpperCase()
									.equals(name.toUpperCase())) {
						Logger.info("debug", "符合name: " + matchName);
						if (!enables.contains(node)) {
							enables.add(node);
							return enables;
						}
					}
				}
			}
		}

		Logger.info("debug", "一共找到: " + enables.size());
		return enables;
	}

	public static boolean isServiceEnabled(Context context) {
		// The id has the form "package/full.class.Name" and is compared, ignoring case, with each
		// ':'-separated enabled entry. A missing ACCESSIBILITY_ENABLED counts as 0, so the result
		// is false.
		String service = context.getPackageName() + "/"
				+ MyAccessibility.class.getCanonicalName();
		int accessibilityEnabled = 0;
		try {
			accessibilityEnabled = Settings.Secure.getInt(context
					.getApplicationContext().getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) {
		}
		TextUtils.SimpleStringSplitter mSplitter = new TextUtils.SimpleStringSplitter(
				':');
		if (accessibilityEnabled == 1) {
			String settingValue = Settings.Secure.getString(context
					.getApplicationContext().getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				mSplitter.setString(settingValue);
				while (mSplitter.hasNext()) {
					String accessibilityService = mSplitter.next();
					if (accessibilityService
							.equalsIgnoreCase(service)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
