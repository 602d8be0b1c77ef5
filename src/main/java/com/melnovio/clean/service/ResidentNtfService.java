/*
 * Runs as a long-lived service that watches battery broadcasts, screen state and incoming calls.
 * It keeps a resident notification with quick-action buttons and raises low-battery, full-charge
 * and high-temperature alerts. onCreate starts companion services, registers stateReceiver and,
 * when the temperature reminder is on, queues checkHandler, which reads the temperature every five
 * seconds while the screen is on, recolours the notification's temperature icon and may post a
 * heat alert. Each battery broadcast updates batteryLevel, estimates milliseconds per charge level
 * into the static fullChargeDurationMs (cached under "secondFullTime") and hands the level to the
 * battery protector. onStartCommand shows or cancels the resident notification and creates the
 * protector once, and onDestroy undoes the registrations; on API 23 and below, the foreground
 * calls go through reflection.
 */
package com.melnovio.clean.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.melnovio.clean.activity.BatteryFullActivity;
import com.melnovio.clean.activity.NotificationClickActivity;
import com.melnovio.clean.activity.WakeActivity;
import com.melnovio.clean.ads.RemoteConfig;
import com.melnovio.clean.battery.BatteryProtectorNew;
import com.melnovio.clean.notify.NotificationHelper;
import com.melnovio.clean.utils.ColorTextUtils;
import com.melnovio.clean.utils.DeviceToggles;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.ThermalSensor;
import com.evlavio.applock.service.AppLockService;
import com.evlavio.widget.service.WidgetService;
import com.dravotor.xianxia.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ResidentNtfService extends Service {

    public static final String TAG = "ResidentNtfService";
    /**
     * Delay between temperature checks, 5000 ms; with the 120-check cap in checkHandler, one
     * screen-on session polls for at most 120 × 5 s = 600 s, about ten minutes.
     */
    private static final int CHECK_INTERVAL_MS = 5 * 1000;

    /**
     * Created only in onCreate when the temperature reminder is enabled; while it is null,
     * checkHandler neither reads nor reschedules.
     */
    private ThermalSensor temperatureReader;
    /**
     * Created lazily by startBatteryProtector and then reused; the receiver, the call listener and
     * onDestroy all null-check it because battery broadcasts can arrive before any start command
     * creates it.
     */
    private BatteryProtectorNew batteryProtector;

    /**
     * Temperature checks done since polling last restarted; every start or stop of polling resets
     * it to 0.
     */
    private int checkCount;
    /**
     * Latest reading in Celsius, shared by updateTemperatureIcon and checkCpuHighNotify.
     */
    private int temperature;
    /**
     * Views of the resident notification; showRunningNotify replaces them and
     * updateTemperatureIcon edits them in place, so they stay null until the notification has been
     * built once.
     */
    private RemoteViews remoteViews;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;

    /**
     * Parameter lists used to look up startForeground(int, Notification), stopForeground(boolean)
     * and setForeground(boolean) by reflection.
     */
    private static final Class<?>[] SET_FOREGROUND_PARAMS = new Class[]{boolean.class};
    private static final Class<?>[] START_FOREGROUND_PARAMS = new Class[]{int.class, Notification.class};
    private static final Class<?>[] STOP_FOREGROUND_PARAMS = new Class[]{boolean.class};
    /**
     * Looked up in onCreate only on API 23 and below; a null method makes the compat helpers skip
     * that path.
     */
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    /**
     * Reused argument arrays: each reflective call writes into a fixed array, and singleArgs
     * serves setForeground for both start (true) and stop (false).
     */
    private Object[] singleArgs = new Object[1];
    private Object[] startArgs = new Object[2];
    private Object[] stopArgs = new Object[1];
    private Context appContext;
    /**
     * True between ACTION_SCREEN_OFF and ACTION_SCREEN_ON; it pauses temperature polling and
     * blocks the full-charge activity.
     */
    private boolean screenOff = false;
    /**
     * Registered at most once by listenCallState and unregistered in onDestroy.
     */
    private PhoneStateListener callStateListener;

    /**
     * Latest level from ACTION_BATTERY_CHANGED; 0 until the first broadcast arrives.
     */
    public int batteryLevel = 0;

    /**
     * Level when charging was first seen; 0 means not yet recorded, and a non-charging broadcast
     * sets it back to 0.
     */
    private int chargeStartLevel=0;
    /**
     * Static, so it outlives the service instance; the receiver replaces it with the cached
     * "secondFullTime" value whenever that is positive, and with a fresh measurement in
     * milliseconds per level.
     */
    public static long fullChargeDurationMs=144000L;

    /**
     * Limits the measurement to once per charging session; cleared when charging stops.
     */
    private boolean secondFullTimeMeasured=false;

    /**
     * Level-to-timestamp map for the current charge; in practice it holds the single baseline
     * entry the measurement is taken from.
     */
    private HashMap<Integer,Long> chargeLevelTimes;

    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the four actions registered in onCreate; each branch compares the action
            // string, and other actions do nothing.
            Logger.debug(TAG, "action: " + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Reloading the cached value on each broadcast means a measurement stored in an
                // earlier process replaces the built-in default.
                long cacheTime=SharedPrefs.getLongOrDefault(appContext,"secondFullTime",0);
                if(cacheTime>0){
                    fullChargeDurationMs=cacheTime;
                }
                // A missing level extra counts as 100 and a missing status as discharging.
                int leval = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);

                int status=intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);

                // Gets the new level as an argument, so it sees this broadcast's value even though
                // batteryLevel is updated afterwards.
                checkBatteryFull(leval,status);

                Logger.debug(TAG, "ACTION_BATTERY_CHANGED: " + leval);
                batteryLevel = leval;

                // Only STATUS_CHARGING counts as charging; a FULL status goes to the else branch
                // and resets the measurement state.
                boolean isCharging = BatteryManager.BATTERY_STATUS_CHARGING == intent.getIntExtra(
                        BatteryManager.EXTRA_STATUS, -1);
                if (isCharging) {
                    // Example: charging is first seen at 40%, so chargeStartLevel is 40 and
                    // nothing is timed until a broadcast reports 41%, which becomes the baseline
                    // entry.
                    if (chargeStartLevel==0) {
                        chargeStartLevel = batteryLevel;
                    }
                    // Measure the time per level once the level has risen since charging started
                    if(!secondFullTimeMeasured&&batteryLevel>chargeStartLevel) {
                        if (chargeLevelTimes == null) {
                            chargeLevelTimes = new HashMap<Integer, Long>();
                        }
                        if (chargeLevelTimes.size() == 0) {
                            chargeLevelTimes.put(leval, System.currentTimeMillis());
                        } else {

                            // Only the first entry is examined because of the break below; a
                            // rebroadcast of the baseline level matches neither branch and keeps
                            // the baseline.
                            for (Map.Entry<Integer, Long> entry : chargeLevelTimes.entrySet()) {
                                Integer level = entry.getKey();
                                if (level != leval && leval > level) {
                                    // Example: baseline 41% at time T and a broadcast at 43% at T
                                    // + 240000 ms gives 240000 / (43 − 41) = 120000 ms per level;
                                    // integer division drops any remainder.
                                    fullChargeDurationMs = (long) (System.currentTimeMillis() - entry.getValue()) / (leval - level);
                                    SharedPrefs.putLong2(appContext, "secondFullTime", fullChargeDurationMs);
                                    secondFullTimeMeasured = true;
                                    Logger.info("secondFullTime:", fullChargeDurationMs);
                                } else if (leval < level) {
                                    if (chargeLevelTimes != null) {
                                        chargeLevelTimes.clear();
                                        chargeLevelTimes.put(leval, System.currentTimeMillis());
                                    }
                                }
                                break;
                            }
                        }
                    }

                    // The charging flag is written on every broadcast: true here, false in the
                    // else branch.
                    FeatureSettingUtils.setPowerConnected(appContext,true);
                    FeatureSettingUtils.setCharging(appContext, true);
                } else {
                    // Leaving the charging state discards the baseline and the measured flag so
                    // the next session measures again; fullChargeDurationMs and its cached copy
                    // are kept.
                    if (null != chargeLevelTimes) {
                        chargeLevelTimes.clear();
                    }
                    secondFullTimeMeasured=false;
                    chargeStartLevel = 0;
                    FeatureSettingUtils.setCharging(appContext, false);
                }

                // The protector is missing until a start command or "ACTION_UPDATE_LOCK_UI"
                // creates it, so early levels are held in batteryLevel and handed over at
                // creation.
                if (batteryProtector != null) {
                    batteryProtector.setListState(batteryLevel);
                }

                if (FeatureSettingUtils.isBatteryRemind(context)) {
                    int chargeState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // The low-battery alert needs a status other than charging or full and a level
                    // of exactly 30, 20, 15, 10 or 5.
                    boolean isNotCharge = BatteryManager.BATTERY_STATUS_CHARGING != chargeState
                            && BatteryManager.BATTERY_STATUS_FULL != chargeState;
                    if (isNotCharge && (leval == 20 || leval == 15 || leval == 10 || leval == 5 || leval == 30)) {
                        // "last_notify_level" stops repeats: two broadcasts at 20% give one alert,
                        // and a later broadcast at 15% gives another.
                        if (SharedPrefs.getInt2(appContext, "last_notify_level") != leval) {
                            SharedPrefs.putInt2(appContext, "last_notify_level", leval);
                            showBatteryLowNotify(context, leval);
                        }
                    }
                }
            } else if ("ACTION_UPDATE_LOCK_UI".equals(intent.getAction())) {
                // This custom action only ensures the protector exists; an existing one is left as
                // is.
                startBatteryProtector();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen off stops polling by dropping the queued check and resetting the count.
                screenOff = true;
                checkCount = 0;
                checkHandler.removeMessages(0);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Screen on restarts polling only if the temperature reminder is on; removing
                // queued messages first keeps one check pending.
                screenOff = false;
                if (FeatureSettingUtils.isTempRemind(appContext)) {
                    checkCount = 0;
                    checkHandler.removeMessages(0);
                    checkHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
                }
                // Each screen-on also lets the remote configuration refresh.
                RemoteConfig.updateIfNeeded(context);
            }
        }
    };

    /**
     * Created in a field initializer without an explicit Looper, so it binds to the thread
     * creating the service, the main thread, and checks run there.
     */
    Handler checkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                if (!screenOff) {
                    // After 120 checks the chain stops rescheduling until a screen-on resets the
                    // count; message 0 is the only one used.
                    if (checkCount >= 120) {
                        return false;
                    }
                    checkCount++;
                    if (temperatureReader != null) {
                        temperature = temperatureReader.readCelsius();
                        updateTemperatureIcon();
                        checkCpuHighNotify();
                        // Removing before re-sending keeps at most one check queued.
                        checkHandler.removeMessages(0);
                        checkHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
                    }
                }
            } catch (Exception ex) {

            }
            return false;
        }
    });
    /**
     * Grade of the icon last drawn; 0 means none drawn yet, and updateTemperatureIcon uses grades
     * 1 to 3.
     */
    private int lastTempGrade = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The core service starts with every creation; the widget service only when the floating
        // window is enabled.
        startService(new Intent(this, CoreService.class));

        if (FeatureSettingUtils.isFloatEnable(this)) {
            startService(new Intent(this, WidgetService.class));
        }

        this.appContext = this;

        // Stores the system 12/24-hour setting as a string; Settings.System.getString returns null
        // if the setting is absent.
        String strTimeFormat = Settings.System.getString(appContext.getContentResolver(), Settings.System.TIME_12_24);
        SharedPrefs.putString2(appContext,"time_ampm",strTimeFormat);

        try{
            // Analytics session opened here and closed in onDestroy; failures are only logged.
            MobclickAgent.onResume(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }

        // With the reminder on, the first temperature check runs five seconds after creation.
        if (FeatureSettingUtils.isTempRemind(this)) {
            if (temperatureReader == null) {
                temperatureReader = new ThermalSensor(this);
            }
            checkCount = 0;
            checkHandler.removeMessages(0);
            checkHandler.sendEmptyMessageDelayed(0, CHECK_INTERVAL_MS);
        }
        // Registered once here and unregistered in onDestroy; ACTION_BATTERY_CHANGED is sticky, so
        // the current battery state is delivered at registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("ACTION_UPDATE_LOCK_UI");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(stateReceiver, filter);

        // promoteToForeground runs only in the fallback branch, after the
        // startForeground/stopForeground lookup fails.
        if (Build.VERSION.SDK_INT <= 23) {
            // Look up the foreground APIs by reflection
            try {
                startForegroundMethod = getClass().getMethod("startForeground", START_FOREGROUND_PARAMS);
                stopForegroundMethod = getClass().getMethod("stopForeground", STOP_FOREGROUND_PARAMS);
            } catch (NoSuchMethodException e) {
                // Fall back to setForeground
                startForegroundMethod = stopForegroundMethod = null;
                try {
                    setForegroundMethod = getClass().getMethod("setForeground", SET_FOREGROUND_PARAMS);
                } catch (NoSuchMethodException ee) {
                }
                try {
                    promoteToForeground();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * 来电响铃时隐藏充电保护窗口
     */
    private void listenCallState() {
        // Repeated start commands would otherwise register a second listener.
        if (callStateListener != null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                // Only the ringing state is handled; other call states leave the protector view
                // alone.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (null != batteryProtector) {
                        batteryProtector.hideView();
                    }
                }
            }
        };
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, so each step copes with repeats: the listener guard, the
        // one-time protector and a rebuilt notification.
        listenCallState();
        if (FeatureSettingUtils.isRecentCallManageEnable(appContext)) {
            startService(new Intent(this, ListenerPhoneRingService.class));
        }

        // Toggling the notification setting takes effect on the next start command, which rebuilds
        // the notification or cancels it.
        if (FeatureSettingUtils.isNotificationEnable(this)) {
            showRunningNotify();
        } else {
            cancelRunningNotify();
        }

        startBatteryProtector();
        // The intent is null when the system restarts a sticky service, hence the check before
        // reading the extra.
        if (null != intent && intent.getBooleanExtra("open_battery_protector", false)) {
            //用户收到提醒点击进入，打开充电保护
            FeatureSettingUtils.setSmartLockEnable(appContext, true);
            if (batteryProtector != null) {
                batteryProtector.enable();
            }
            Analytics.logEvent(appContext, Analytics.remindNotification, Analytics.clickAction, "充电保护提醒");
        }

        WakeActivity.wakeUp(appContext);
        startService(new Intent(appContext, AppLockService.class));

        // 1 is START_STICKY, returned on API 23 and below; newer versions use the superclass
        // result.
        return Build.VERSION.SDK_INT > 23 ? super.onStartCommand(intent, flags, startId) : 1;
    }

    /**
     * Called from onStartCommand and from the "ACTION_UPDATE_LOCK_UI" broadcast; both go through
     * the same null check, so one protector is initialised per service instance.
     */
    private void startBatteryProtector() {
        // Created once and reused. The last known level is handed on after init(), which creates the
        // battery page that keeps it.
        if (batteryProtector == null) {
            batteryProtector = new BatteryProtectorNew(this);
            batteryProtector.init();
            batteryProtector.setListState(batteryLevel);
        }
    }

    /**
     * The "batteryFullTips_lastLeval" flag limits the full-charge activity to once per full
     * charge. Example: FULL at 100% with the screen on shows it and sets the flag; after
     * replugging, a charging broadcast at 95% clears it, so the next full charge shows it again.
     * With the screen off nothing is shown and the flag stays false, so a later FULL broadcast can
     * still show it.
     */
    private void checkBatteryFull(int leval,int status) {
        if(FeatureSettingUtils.isChargingDoneEnable(appContext)){
            boolean lastLeval = SharedPrefs.getBooleanOrDefault(appContext, "batteryFullTips_lastLeval", false);

            if (status == BatteryManager.BATTERY_STATUS_FULL) {//充满
                if (leval == 100 && !lastLeval&&!screenOff) {
                    Intent intent = new Intent(appContext, BatteryFullActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    SharedPrefs.putBoolean2(appContext, "batteryFullTips_lastLeval", true);
                }
            } else {
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    if (leval != 100 && lastLeval) {
                        SharedPrefs.putBoolean2(appContext, "batteryFullTips_lastLeval", false);
                    }
                }
            }
        }
    }


    /**
     * Builds the resident notification with six buttons; each is a PendingIntent to
     * NotificationClickActivity told apart by its "flag" extra.
     */
    private void showRunningNotify() {
        Logger.debug(TAG, "showRunningNotify");
        remoteViews = new RemoteViews(getPackageName(), R.layout.notify_resident_running);
        lastTempGrade = 0; // fresh views show the default icon, so the next reading sets it again
        notificationBuilder = new NotificationCompat.Builder(ResidentNtfService.this);
        notificationBuilder.setSmallIcon(R.drawable.icon_clean_transparent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        remoteViews.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);

        Intent cleanIntent = new Intent(appContext, NotificationClickActivity.class);
        cleanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cleanIntent.putExtra("flag", "clean");
        cleanIntent.putExtra("id", NotificationHelper.NOTIFY_RESIDENT);
        // Request codes differ per button (10, 20, 30, 50, 60, 70); the intents differ only in
        // extras, so a shared code would give one PendingIntent, updated to the latest extras by
        // FLAG_UPDATE_CURRENT.
        PendingIntent cleanPendingIntent = PendingIntent.getActivity(ResidentNtfService.this, 10, cleanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_clean, cleanPendingIntent);

        Intent boostIntent = new Intent(appContext, NotificationClickActivity.class);
        boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boostIntent.putExtra("flag", "boost");
        boostIntent.putExtra("id", NotificationHelper.NOTIFY_RESIDENT);
        PendingIntent boostPendingIntent = PendingIntent.getActivity(ResidentNtfService.this, 20, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_boost, boostPendingIntent);

        Intent lightIntent = new Intent(appContext, NotificationClickActivity.class);
        lightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lightIntent.putExtra("id", NotificationHelper.NOTIFY_RESIDENT);
        lightIntent.putExtra("flag", "light");
        PendingIntent lightPendingIntent = PendingIntent.getActivity(ResidentNtfService.this, 30, lightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_light, lightPendingIntent);


        Intent lightMuteIntent = new Intent(appContext, NotificationClickActivity.class);
        lightMuteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lightMuteIntent.putExtra("flag", "mute");
        lightMuteIntent.putExtra("id", NotificationHelper.NOTIFY_RESIDENT);
        PendingIntent lightMutePendingIntent = PendingIntent.getActivity(ResidentNtfService.this, 50, lightMuteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_mute, lightMutePendingIntent);

        Intent wifiIntent = new Intent(appContext, NotificationClickActivity.class);
        wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wifiIntent.putExtra("flag", "wifi");
        wifiIntent.putExtra("id", NotificationHelper.NOTIFY_RESIDENT);
        PendingIntent wifiPendingIntent = PendingIntent.getActivity(ResidentNtfService.this, 60, wifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_wifi, wifiPendingIntent);

        Intent temtureIntent = new Intent(appContext, NotificationClickActivity.class);
        temtureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        temtureIntent.putExtra("flag", "tempture");
        temtureIntent.putExtra("id", NotificationHelper.NOTIFY_RESIDENT);
        PendingIntent temtuePendingIntent = PendingIntent.getActivity(ResidentNtfService.this, 70, temtureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_tempture, temtuePendingIntent);

        // Wi-Fi and ringer icons are read only here; updateTemperatureIcon reuses these views
        // without rereading them.
        boolean isWifiOn = DeviceToggles.isWifiEnabled(appContext);
        if (isWifiOn) {
            remoteViews.setImageViewBitmap(R.id.iv_nt_wifi, BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_wifi_on));
        } else {
            remoteViews.setImageViewBitmap(R.id.iv_nt_wifi, BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_wifi_off));
        }
        // A ringer mode other than the three handled keeps the layout's default icon and text.
        int mode = DeviceToggles.getRingerMode2(appContext);
        if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            remoteViews.setImageViewBitmap(R.id.iv_nt_mute, BitmapFactory.decodeResource(getResources(), R.drawable.nt_mute_vi));
            remoteViews.setTextViewText(R.id.tv_mute_des, getString(R.string.vibration));
        } else if (mode == AudioManager.RINGER_MODE_NORMAL) {
            remoteViews.setImageViewBitmap(R.id.iv_nt_mute, BitmapFactory.decodeResource(getResources(), R.drawable.nt_mute_ring));
            remoteViews.setTextViewText(R.id.tv_mute_des, getString(R.string.mute_normal));
        } else if (mode == AudioManager.RINGER_MODE_SILENT) {
            remoteViews.setImageViewBitmap(R.id.iv_nt_mute, BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_mute));
            remoteViews.setTextViewText(R.id.tv_mute_des, getString(R.string.mute_mute));
        }
        notificationBuilder.setContent(remoteViews);
        notification = notificationBuilder.build();
        // Assigning the flags replaces the auto-cancel flag set on the builder, so the
        // notification is ongoing and cannot be swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        NotificationHelper.showNotification(ResidentNtfService.this, notification, NotificationHelper.NOTIFY_RESIDENT);
    }

    private void cancelRunningNotify() {
        NotificationHelper.cancelNotification(ResidentNtfService.this, NotificationHelper.NOTIFY_RESIDENT);
    }

    private void promoteToForeground() {
        // Id 64 matches the one stopForegroundCompat uses in onDestroy; an empty Notification is
        // passed.
        startForegroundCompat(64, new Notification());
    }

    /**
     * 反射调用方法，忽略调用失败
     */
    private void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {

        } catch (IllegalAccessException e) {
        }
    }

    /**
     * 通过反射调用startForeground，否则调用setForeground(true)
     */
    private void startForegroundCompat(int id, Notification notification) {

        // startForeground wins when found; otherwise setForeground(true) is tried, and with
        // neither present nothing happens.
        if (startForegroundMethod != null) {
            startArgs[0] = Integer.valueOf(id);
            startArgs[1] = notification;
            invokeMethod(startForegroundMethod, startArgs);
            return;
        }

        if (setForegroundMethod != null) {
            singleArgs[0] = Boolean.TRUE;
            invokeMethod(setForegroundMethod, singleArgs);
        }
    }

    private void stopForegroundCompat(int id) {

        // stopForeground(true) also removes the notification tied to the foreground state;
        // setForeground(false) is the fallback.
        if (stopForegroundMethod != null) {
            stopArgs[0] = Boolean.TRUE;
            invokeMethod(stopForegroundMethod, stopArgs);
            return;
        }

        if (setForegroundMethod != null) {
            singleArgs[0] = Boolean.FALSE;
            invokeMethod(setForegroundMethod, singleArgs);
        }
    }

    /**
     * Posts an auto-cancelling low-battery alert whose title has the level in red; the
     * PendingIntent request code equals the notification id.
     */
    private void showBatteryLowNotify(Context context, int level) {
        Logger.debug(MemoryObserverService.class.getSimpleName(), "showBatteryNotify");

        Intent intent = new Intent(context, NotificationClickActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", NotificationHelper.NOTIFY_BATTERY_LOW);
        //用RemoteViews来加载我们已经自定义好的View
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_batterylow);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NotificationHelper.NOTIFY_BATTERY_LOW, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.tempture_notify_small);
        builder.setAutoCancel(true);
        builder.setContent(remoteViews);
        remoteViews.setImageViewBitmap(R.id.iv_battery_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_low_power));
        remoteViews.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);
        // ColorTextUtils colours the second string, which carries the level, e.g. "20%", inside
        // the title.
        remoteViews.setTextViewText(R.id.tv_title, ColorTextUtils.colorize(Color.RED, getString(R.string.battery_low_nt_title, level + "%"), getString(R.string.battery_low_nt_title2, level + "%")));
        remoteViews.setTextViewText(R.id.tv_content, getString(R.string.battery_low_nt_des));
        Notification notification = builder.build();
        // Only auto-cancel remains after this assignment, so tapping dismisses the alert.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Analytics are recorded only when NotificationHelper reports the alert was shown.
        if (NotificationHelper.showNotification(ResidentNtfService.this, notification, NotificationHelper.NOTIFY_BATTERY_LOW)) {
            Analytics.trackPageResumePause(getApplicationContext());
            Analytics.logEvent(ResidentNtfService.this, Analytics.remindNotification, Analytics.showAction, "低电量提醒");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Foreground state is undone only on API 23 and below, matching where onCreate set up
        // reflection.
        if (Build.VERSION.SDK_INT <= 23) {
            stopForegroundCompat(64);
        }
        if (batteryProtector != null) {
            batteryProtector.onDestroy();
        }
        unregisterReceiver(stateReceiver);
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        try {
            MobclickAgent.onPause(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Drops any queued check so the handler does not run after the service is gone.
        checkHandler.removeMessages(0);
        checkCount = 0;
    }

    /**
     * Maps the temperature to a grade: below 60 is 1 (grey), 60 to 64 is 2 (orange), 65 and up is
     * 3 (red). Example: 58 after a fresh showRunningNotify moves the grade from 0 to 1 and
     * reposts; 59 next keeps grade 1 and posts nothing; 66 turns it red and reposts.
     */
    private void updateTemperatureIcon() {
        if (remoteViews != null) {
            int tempGrade = 0;
            if (temperature < 60) {
                tempGrade = 1;
            } else if (temperature >= 60 && temperature < 65) {
                tempGrade = 2;
            } else {
                tempGrade = 3;
            }
            // Rebuilding only on a grade change avoids decoding a bitmap and reposting every five
            // seconds.
            if (tempGrade != lastTempGrade) {
                lastTempGrade = tempGrade;
                if (tempGrade == 1) {
                    remoteViews.setImageViewBitmap(R.id.iv_nt_tempture, BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_tempture_grey));
                } else if (tempGrade == 2) {
                    remoteViews.setImageViewBitmap(R.id.iv_nt_tempture, BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_tempture_orange));
                } else {
                    remoteViews.setImageViewBitmap(R.id.iv_nt_tempture, BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_tempture_red));
                }
                notificationBuilder.setContent(remoteViews);
                notification = notificationBuilder.build();
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                // the rebuilt notification is posted so the icon changes
                if (FeatureSettingUtils.isNotificationEnable(appContext)) {
                    NotificationHelper.showNotification(ResidentNtfService.this, notification, NotificationHelper.NOTIFY_RESIDENT);
                }
            }
        }
    }
    /**
     * 5 × 60 × 60 × 1000 = 18,000,000 ms, which fits in int arithmetic before widening to long.
     */
    private static final long CPU_TEMP_NOTIFICATION_DELAY = 5 * 60 * 60 * 1000; // 5小时

    private void checkCpuHighNotify() {
        // 65 °C is the same threshold that turns the resident icon red.
        if (temperature >= 65 && FeatureSettingUtils.isTempRemind(ResidentNtfService.this)) {
            // Limits the heat alert to once per five hours; the time is stored only after a
            // successful show, so a failed show is retried at the next check.
            if (System.currentTimeMillis() - SharedPrefs.getLong2(appContext, "last_show_cpu_high_notification") < CPU_TEMP_NOTIFICATION_DELAY) {
                return;
            }
            Intent intent = new Intent(ResidentNtfService.this, NotificationClickActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", NotificationHelper.NOTIFY_CPU_TEMP);
            intent.putExtra("from_notify", true);
            Intent intent1 = new Intent(ResidentNtfService.this, NotificationClickActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("id", NotificationHelper.NOTIFY_CPU_TEMP);
            intent1.putExtra("delete", true);
            intent1.putExtra("from_notify", true);
            // The delete intent adds 10000 to its request code so it stays distinct from the
            // content intent, which targets the same activity and differs only in extras.
            PendingIntent deleteIntent = PendingIntent.getActivity(ResidentNtfService.this, NotificationHelper.NOTIFY_CPU_TEMP + 10000, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            //用RemoteViews来加载我们已经自定义好的View
            RemoteViews remoteViews2 = new RemoteViews(getPackageName(), R.layout.notify_tempture);
            remoteViews2.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);
            PendingIntent contentIntent = PendingIntent.getActivity(ResidentNtfService.this, NotificationHelper.NOTIFY_CPU_TEMP, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder2 = new NotificationCompat.Builder(ResidentNtfService.this);
            builder2.setContentIntent(contentIntent);
            builder2.setSmallIcon(R.drawable.icon_temp_bar);
            builder2.setAutoCancel(true);
            builder2.setPriority(NotificationCompat.PRIORITY_MAX);
            builder2.setContent(remoteViews2);
            builder2.setDeleteIntent(deleteIntent);
            Notification notification = builder2.build();
            // Only auto-cancel remains after this assignment, replacing the builder's flags.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            if (NotificationHelper.showNotification(ResidentNtfService.this, notification, NotificationHelper.NOTIFY_CPU_TEMP)) {
                Analytics.logEvent(ResidentNtfService.this, Analytics.remindNotification, Analytics.showAction, "CPU温度过高");
                Analytics.trackPageResumePause(getApplicationContext());
                SharedPrefs.putLong2(appContext, "last_show_cpu_high_notification", System.currentTimeMillis());
            }
        }
    }

}
