/*
 * Runs a full-screen charging overlay and the keyguard around it. init registers one receiver for
 * power, screen, user-present and clock-alarm broadcasts, registers it again with a permission for
 * the two keyguard commands, and builds the page providers. showView adds a window built by
 * createPagesView, a ViewPager of two pages or three from API 18, opened on the middle page;
 * selecting page 0 removes it. When RemoteConfig.getSlState is 0 the receiver also requires power
 * to be connected before showing or changing the keyguard; otherwise the smart lock setting alone
 * decides. A single KeyguardLock field, guarded by a static lock object, holds any disabled
 * keyguard until enableKeyguard releases it, and onDestroy undoes init.
 */
package com.melnovio.clean.battery;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.melnovio.clean.ads.RemoteConfig;
import com.melnovio.clean.activity.NotificationClickActivity;
import com.melnovio.clean.activity.UnlockBoostActivity;
import com.melnovio.clean.notify.NotificationHelper;
import com.melnovio.clean.service.InterstitialAdService;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.AppConstants;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.dravotor.xianxia.R;

import java.util.ArrayList;

/**
 * Protector screen on when power supply connect.
 * 
 */
public class BatteryProtectorNew {

	private static final String TAG = "BatteryProtectorNew";
	private Context context;
	private View mainView;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Set by init and cleared by onDestroy, so a second init before destroy registers nothing
	 * twice.
	 */
	private boolean initialized;
	private BatteryListProvider secondPageProvider;
	private BatteryScreenFactory firstPageFactory;
	private LockMessageScreen thirdPageProvider;
	private View firstPage;
	private View secondPage;
	private View thirdPage;
	/**
	 * Null until the first showView builds the pages.
	 */
	private ViewPager pager;
	private ArrayList<View> pages;
	private static final int MSG_HIDE_VIEW = 2001;
	/**
	 * Posted 600 ms after the user unlocks; the handler then disables the keyguard only if it is
	 * no longer locked.
	 */
	private static final int MSG_CHECK_KEYGUARD = 2002;
	/**
	 * Static, so every instance synchronizes on the same object around kl.
	 */
	private static final Object lock = new Object();
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug(TAG, action);
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// State 0 adds the power-connected requirement to the smart lock setting.
				if (RemoteConfig.getSlState(BatteryProtectorNew.this.context) == 0) {
					if (FeatureSettingUtils.isPowerConnected(context)) {
						if (FeatureSettingUtils.isSmartLockEnable(context)) {
							showView();
							cancelLowBatteryNotify(BatteryProtectorNew.this.context);
						}
					}
				} else {
					if (FeatureSettingUtils.isSmartLockEnable(context)) {
						showView();
						cancelLowBatteryNotify(BatteryProtectorNew.this.context);
					}
				}

			} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				// Stored in settings because screen-on and the keyguard commands carry no power
				// state and read it back from there.
				FeatureSettingUtils.setPowerConnected(BatteryProtectorNew.this.context, true);
				cancelLowBatteryNotify(BatteryProtectorNew.this.context);
				if (FeatureSettingUtils.isSmartLockEnable(context)) {
					showView();
					disableKeyguard();
				}else{
					// With smart lock off, the only reaction to plugging in is the optional
					// reminder notification.
					if (FeatureSettingUtils.isChargingRemind(context)) {
						showChargingNotify(BatteryProtectorNew.this.context);
					} 
				}

			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				FeatureSettingUtils.setPowerConnected(BatteryProtectorNew.this.context, false);
				if (FeatureSettingUtils.isSmartLockEnable(BatteryProtectorNew.this.context)) {
					// Only in state 0 does unplugging release the keyguard lock; in other states
					// it stays disabled until an EnableKeyguard command or onDestroy.
					if (RemoteConfig.getSlState(BatteryProtectorNew.this.context) == 0) {
						enableKeyguard();
					}
				}
			}else if("com.moncat.clean.DisableKeyguard".equals(action)){
				// Both keyguard commands follow the same rule: in state 0 they act only while
				// power is connected.
				if(RemoteConfig.getSlState(BatteryProtectorNew.this.context) == 0){
					if(FeatureSettingUtils.isPowerConnected(BatteryProtectorNew.this.context)){
						disableKeyguard();
					}
				}else{
					disableKeyguard();
				}
				
			}else if("com.moncat.clean.EnableKeyguard".equals(action)){
				if(RemoteConfig.getSlState(BatteryProtectorNew.this.context) == 0){
					if(FeatureSettingUtils.isPowerConnected(BatteryProtectorNew.this.context)){
						enableKeyguard();
					}
				}else{
					enableKeyguard();
				}
			} else if ("com.android.deskclock.ALARM_ALERT".equals(action) || "com.android.deskclock.ALARM_DONE".equals(action)
					|| "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT".equals(action)
					|| "com.htc.worldclock.ALARM_ALERT".equals(action) || "com.android.alarmclock.ALARM_ALERT".equals(action)
					|| "com.nubia.deskclock.ALARM_ALERT".equals(action) || "com.cn.google.AlertClock.ALARM_ALERT".equals(action)
					|| "com.sonyericsson.alarm.ALARM_ALERT".equals(action) || "com.oppo.alarmclock.alarmclock.ALARM_ALERT".equals(action)) {
				// Any of the listed clock alarm alert or done actions removes the overlay.
				hideView();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				if (RemoteConfig.getSlState(BatteryProtectorNew.this.context) == 0) {
					if (FeatureSettingUtils.isPowerConnected(BatteryProtectorNew.this.context)) {
						if (FeatureSettingUtils.isSmartLockEnable(BatteryProtectorNew.this.context)) {
							// Deferred through the handler rather than disabling at once, so the
							// keyguard state is read again after the delay.
							handler.sendEmptyMessageDelayed(MSG_CHECK_KEYGUARD, 600L);
						}
					}
				} else {
					if (FeatureSettingUtils.isSmartLockEnable(BatteryProtectorNew.this.context)) {
						handler.sendEmptyMessageDelayed(MSG_CHECK_KEYGUARD, 600L);
					}
				}
			}
		}
	};

	public BatteryProtectorNew(Context context) {
		this.context = context;
	}

	public void init() {
		Logger.debug(TAG, "init");
		if (!initialized) {
			initialized = true;
			initialized = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_POWER_CONNECTED);
			filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction("ACTION_UPDATE_BATTERY_PROTECTOR");
			filter.addAction(Intent.ACTION_USER_PRESENT);
			filter.addAction("com.android.deskclock.ALARM_ALERT");
			filter.addAction("com.android.deskclock.ALARM_DONE");
			filter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");
			filter.addAction("com.htc.worldclock.ALARM_ALERT");
			filter.addAction("com.android.alarmclock.ALARM_ALERT");
			filter.addAction("com.nubia.deskclock.ALARM_ALERT");
			filter.addAction("com.cn.google.AlertClock.ALARM_ALERT");
			filter.addAction("com.sonyericsson.alarm.ALARM_ALERT");
			filter.addAction("com.oppo.alarmclock.alarmclock.ALARM_ALERT");
			context.registerReceiver(screenReceiver, filter);
			// The keyguard commands come from this app alone, so only senders that hold its
			// signature permission reach them.
			IntentFilter keyguardFilter = new IntentFilter();
			keyguardFilter.addAction("com.moncat.clean.DisableKeyguard");
			keyguardFilter.addAction("com.moncat.clean.EnableKeyguard");
			context.registerReceiver(screenReceiver, keyguardFilter, AppConstants.internalBroadcastPermission, null);
			// The list page registers its own receiver here, which onDestroy releases through its
			// onDestroy.
			secondPageProvider = new BatteryListProvider(context);
			secondPageProvider.setBatteryProtector(this);
			secondPageProvider.registerReceiver();
			firstPageFactory = new BatteryScreenFactory(context);
			// Below API 18 thirdPageProvider stays null; createPagesView and onDestroy apply the
			// same version test.
			if(Build.VERSION.SDK_INT>=18){
				thirdPageProvider = new LockMessageScreen(context);
				thirdPageProvider.setProtector(this);
			}
			
		}
	}

	/**
	 * No effect before init creates the list provider.
	 */
	public void setListState(int length) {
		if (secondPageProvider != null) {
			secondPageProvider.setBatteryLevel(length);
		}
	}

	/**
	 * Called when the user taps the charging-protection reminder (3001), after smart lock was
	 * turned on: while power is connected the charging screen comes up at once, as the
	 * POWER_CONNECTED branch does.
	 */
	public void enable() {
		if (FeatureSettingUtils.isPowerConnected(context)) {
			showView();
			disableKeyguard();
		}
	}

	public void showView() {
		// Refreshed even when the overlay is already showing.
		if (secondPageProvider != null) {
			secondPageProvider.refreshVisibility();
		}
		// Returns early while the window is attached, so only one overlay exists; otherwise a new
		// set of pages is built each time.
		if (mainView != null && mainView.isShown()) {
			return;
		} else {
			Analytics.logEvent(context, Analytics.pageLockerNew, Analytics.showAction, "充电屏保");
			Logger.debug(TAG, "showView");
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mainView = createPagesView();
			layoutParams = new WindowManager.LayoutParams();
			// 设置窗口加载的类型
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			// The flags let the window cover the whole screen including system bar areas, show
			// over the lock screen and never take key focus.
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			if (Build.VERSION.SDK_INT >= 19) {
				layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			}

			layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
			// 设置背景透明
			layoutParams.format = PixelFormat.TRANSLUCENT;
			// 设置窗口加载的宽度和高度
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			// 设置对齐方式为左上角对齐
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			// If the window manager rejects the view the error is only printed; mainView stays set
			// but isShown is false, so the next showView tries again.
			try {
				windowManager.addView(mainView, layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Analytics.trackPageResumePause(context.getApplicationContext());
		}

	}

	private View createPagesView() {
		// Pages are rebuilt on every show and the adapter reads this field, so their order sets
		// the page indexes: 0 screen, 1 list, 2 lock message.
		pages = new ArrayList<View>();
		firstPage = firstPageFactory.createScreenView();
		secondPage = secondPageProvider.createView();
		if(Build.VERSION.SDK_INT>=18){
			thirdPage = thirdPageProvider.createView();
		}
		pages.add(firstPage);
		pages.add(secondPage);
		if(Build.VERSION.SDK_INT>=18){
			pages.add(thirdPage);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.layout_battery_protector_new, null, false);
		pager = (ViewPager) view.findViewById(R.id.viewpager);
		pager.setAdapter(new MyPagerAdapter());
		// Opening on index 1 leaves page 0 one swipe away, and selecting it hides the overlay.
		pager.setCurrentItem(1, false);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Set by hand because the listener is attached after setCurrentItem, so no selection
		// callback reports page 1.
		currentPage = 1;
		return view;
	}

	public class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(pages.get(position));

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return pages.size();

		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(pages.get(position), 0);

			// Each page view is its own key object, which isViewFromObject compares by identity.
			return pages.get(position);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			// Nothing is saved, so the pager restores no state.
			return null;

		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * Tracks the pager's selected page through the listener.
	 */
	private int currentPage = 1;

	public void setCurrentPage(int i) {
		// Animated change; onPageSelected then updates currentPage and may hide the overlay.
		pager.setCurrentItem(i);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			if (position == 0) {
				hideView();
			}
			if(position == 2){
				// Page 2 exists only on API 18 and above, where thirdPageProvider was created.
				thirdPageProvider.onResume();
			}
		}

	}

	public void hideView() {
		Logger.debug(TAG, "hideView");
		// Acts only while the overlay is attached; removeViewImmediate detaches it synchronously
		// before the reference is dropped.
		if (mainView != null && mainView.isShown()) {
			windowManager.removeViewImmediate(mainView);
			mainView = null;
			if (secondPageProvider != null) {
				secondPageProvider.hideView();
			}
			// The follow-up actions run only when no keyguard is locked; the counter goes up by
			// one each time, for example 4 to 5.
			if (!isKeyguardLocked()) {
				UnlockBoostActivity.scheduleBoost(context);
				InterstitialAdService.scheduleInterstitial(context);
				SharedPrefs.putInt2(context, "USER_PRESENT_COUNT", SharedPrefs.getInt2(context, "USER_PRESENT_COUNT") + 1);
			}
		}
	}

	public void onDestroy() {
		Logger.debug(TAG, "onDestroy");
		// Cleared so a later init registers the receiver and rebuilds the providers.
		initialized = false;
		if (mainView != null && mainView.isShown()) {
			windowManager.removeViewImmediate(mainView);
			mainView = null;
		}
		if (secondPageProvider != null) {
			secondPageProvider.onDestroy();
		}
		if (thirdPageProvider != null) {
			thirdPageProvider.onDestroy();
		}
		// Releases any held keyguard lock before the receiver goes away.
		enableKeyguard();
		// One call removes the receiver from both of its registrations.
		context.unregisterReceiver(screenReceiver);
	}

	private void showChargingNotify(Context context) {
		Logger.debug(TAG, "showChargingNotify");
		Intent clickIntent = new Intent(context, NotificationClickActivity.class);
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		clickIntent.putExtra("id", NotificationHelper.NOTIFY_CHARGING);
		clickIntent.putExtra("from_notify", true);
		Intent deleteIntent = new Intent(context, NotificationClickActivity.class);
		deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		deleteIntent.putExtra("id", NotificationHelper.NOTIFY_CHARGING);
		deleteIntent.putExtra("delete", true);
		deleteIntent.putExtra("from_notify", true);
		PendingIntent pClickIntent = PendingIntent.getActivity(context, NotificationHelper.NOTIFY_CHARGING, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Both intents target the same activity and differ only in extras, which PendingIntent
		// matching ignores, so the +10000 request code keeps the delete intent from replacing the
		// click intent's extras.
		PendingIntent pDeleteIntent = PendingIntent.getActivity(context, NotificationHelper.NOTIFY_CHARGING + 10000, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder NotifiBuilder = new NotificationCompat.Builder(context);
		NotifiBuilder.setContentIntent(pClickIntent);
		NotifiBuilder.setDeleteIntent(pDeleteIntent);
		NotifiBuilder.setSmallIcon(R.drawable.icon_charging_bar);
		NotifiBuilder.setAutoCancel(true);
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notify_charging);
		rv.setImageViewBitmap(R.id.iv_battery_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_charging));
		rv.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);
		rv.setTextViewText(R.id.tv_title, context.getString(R.string.notify_charging_title));
		rv.setTextViewText(R.id.tv_content, context.getString(R.string.notify_charging_content));
		NotifiBuilder.setContent(rv);
		Notification notification = NotifiBuilder.build();
		// Assignment replaces whatever flags build set, leaving only auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		cancelLowBatteryNotify(context);
		// The event is logged only when the helper reports that the notification was shown.
		if (NotificationHelper.showNotification(context, notification, NotificationHelper.NOTIFY_CHARGING)) {
			Analytics.logEvent(context, Analytics.remindNotification, Analytics.showAction, "开启充电保护提醒");
		}
	}

	private void cancelLowBatteryNotify(Context context) {
		Logger.debug(TAG, "cancelLowBatteryNotify");
		// Any failure while cancelling is printed and ignored.
		try {
			NotificationHelper.cancelNotification(context, NotificationHelper.NOTIFY_BATTERY_LOW);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Non-null exactly while this object holds the keyguard disabled.
	 */
	private  KeyguardManager.KeyguardLock kl;
	/**
	 * 禁用Keyguard
	 */
	public void disableKeyguard() {
		Logger.debug(TAG, "--++disableKeyguard");
		synchronized (lock) {
			// Releasing the previous lock first means repeated calls never hold more than one lock
			// at a time.
			if (kl != null) {
				kl.reenableKeyguard();
				kl = null;
			}
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			if (km != null) {
				try {
					kl = km.newKeyguardLock(this.getClass().toString());
					kl.disableKeyguard();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 启用Keyguard
	 */
	public void enableKeyguard() {
		Logger.debug(TAG, "--++enableKeyguard");
		synchronized (lock) {
			// Does nothing when no lock is held, so extra calls are harmless.
			if (kl != null) {
				kl.reenableKeyguard();
				kl = null;
			}
		}
	}

	/**
	 * 解锁屏幕是否锁定
	 */
	public boolean isKeyguardLocked() {
		KeyguardManager kg = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return kg != null && kg.inKeyguardRestrictedInputMode();
	}
	/**
	 * Created with the default constructor, so messages run on the looper of the thread that built
	 * this object.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_HIDE_VIEW:
				hideView();
				break;
			case MSG_CHECK_KEYGUARD:
				if(!isKeyguardLocked()){
					disableKeyguard();
				}
				break;

			default:
				break;
			}
		};
	};
}
