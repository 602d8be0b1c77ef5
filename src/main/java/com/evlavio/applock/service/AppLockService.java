/*
 * Watches which app is in the foreground once a second and, when that app is marked locked and a
 * pattern or number secret exists, covers it with a full-screen overlay that asks for the secret.
 * A main-thread handler polls usage stats, or running tasks before API 21, and acts only when the
 * foreground package changes; it then shows or hides the overlay, honoring a grace window measured
 * from the last unlock. Locked packages and unlock times are read on a background thread and
 * swapped in on the main thread. The overlay is either a number keypad or a pattern view. Correct
 * input stamps the unlock time and removes the overlay, and repeated wrong input can trigger a
 * photo. Screen-off broadcasts pause the polling and screen-on restarts it.
 */
package com.evlavio.applock.service;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollania.msdk.api.base.interaction.AdController;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.view.AdjustImageViewAppLock;
import com.evlavio.applock.adapter.KeypadAdapter;
import com.evlavio.applock.carema.CameraHelper;
import com.evlavio.applock.util.AppInfoLoader;
import com.evlavio.applock.util.AppLockPrefKeys;
import com.melnovio.clean.utils.BitmapUtils;
import com.evlavio.applock.util.BlurUtils;
import com.evlavio.applock.util.DisplayUtils;
import com.evlavio.applock.util.PrefsHelper;
import com.evlavio.applock.mode.AppLockAppInfo;
import com.evlavio.applock.mode.KeypadKey;
import com.evlavio.applock.view.LockPatternView;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Implements both input callbacks, so keypad taps and finished patterns from whichever overlay is
 * built come back here, where all the overlay view fields live.
 */
public class AppLockService extends Service implements PinInputListener, LockPatternView.PatternListener {
    private static final String TAG = "AppLockService";
    /**
     * Set to the service itself in onCreate; every pref read and view inflation goes through it.
     */
    private Context appContext;

    /**
     * Fetched in showLockScreen; hideLockScreen only uses it when an overlay is shown, which means
     * showLockScreen has already assigned it.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;

    //当前显示的锁屏view
    public static View currentLockView;
    //当前保存的锁屏lockkey
    public static String lockKey;
    //离开再进的实效
    public static long leftTimeMillis;
    /**
     * When false, every switch into a locked app shows the overlay, whatever its last unlock time.
     */
    public static boolean leftTimeEnabled = true;
    //保存已锁定的包名（PrefsHelper锁定后，保存到Map中来）
    public static HashMap<String, Integer> lockedPackages = new HashMap<>();

    private LockPatternView patternView;
    private TextView digit1Text;
    private TextView digit2Text;
    private TextView digit3Text;
    private TextView digit4Text;
    private ImageView lockAppIcon;
    private TextView lockAppName;
    private LinearLayout appInfoLayout;
    private ImageView blurredIcon;
    private TextView setupTipsText;
    private LinearLayout inputShowLayout;

    private TextView patternTipsText;
    private String defaultLockedPackage = "com.tencent.mm";
    /**
     * Last foreground package the poll acted on. Each app switch is judged once, so an overlay is
     * not rebuilt every second while the same app stays in front. The screen receiver can blank it
     * so the same app is judged again.
     */
    private String currentPackage = "";

    //AD
    private RelativeLayout admobContainer;
    AdController adLoader;
    private ScreenStateReceiver screenReceiver;
    /**
     * Set by the screen receiver; while true, the poll drops its message instead of rescheduling.
     */
    boolean screenOff = false;
    /**
     * Keys match the pref names, "package_show_time_" plus the package, and values are epoch
     * millis of the last unlock of that package.
     */
    private HashMap<String,Long> packageShowTimes = new HashMap<String,Long>();

    //每秒一次，检测是否要锁屏
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The loop is not rescheduled here, so only the receiver's screen-on branch starts it
            // again.
            if (screenOff) {
                messageHandler.removeMessages(0);
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    final String currentPackage = getForegroundPackage();
                    // Empty results, this app's own package and an unchanged package are skipped;
                    // the delay is still rescheduled below.
                    if (!TextUtils.isEmpty(currentPackage) && !currentPackage.equals(appContext.getPackageName()) && !currentPackage.equals(AppLockService.this.currentPackage)){
                        // Recorded before the decision, so a locked app left in front is not
                        // checked again on the next tick.
                        AppLockService.this.currentPackage = currentPackage;
                        // Locking needs a pattern key ("lock_key") or a number key
                        // ("lock_key_number") to be set. The package's stored value must also be
                        // exactly 1; any other non-zero value is loaded but does not lock.
                        if((!TextUtils.isEmpty(lockKey) || !TextUtils.isEmpty(PrefsHelper.getString(appContext, "lock_key_number")))
                                && lockedPackages != null
                                && lockedPackages.containsKey(currentPackage)
                                && lockedPackages.get(currentPackage) == 1) { //当前的包名在需要锁的保名列表里
                            //需要判断传入的 leftTimeMillis 是否离开后没超过此时间
                            if(!leftTimeEnabled || leftTimeMillis <= 0){
                                showLockScreen();
                            }else if(packageShowTimes != null && packageShowTimes.containsKey("package_show_time_"+currentPackage)){
                                Long lastShowTime = packageShowTimes.get("package_show_time_"+currentPackage);
                                // A stored time of 0 counts as expired.
                                if(lastShowTime ==0 || ((System.currentTimeMillis() - lastShowTime) >= leftTimeMillis)){ //时间已过, 没在执行这个APP
                                    showLockScreen();
                                }
                            }else{ //此应用从没不存在这个列表中,所以要显示
                                showLockScreen();
                            }
                        }else{
                            // Reached when the new foreground app is not locked, for example after
                            // leaving a locked app for the launcher.
                            hideLockScreen();
                        }
                    }
                    // Removing first keeps a single pending tick even when onStartCommand or the
                    // receiver has also queued one.
                    messageHandler.removeMessages(0);
                    messageHandler.sendEmptyMessageDelayed(0, 1000);//每隔一秒执行一次
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // Registered for the service's lifetime and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new ScreenStateReceiver();
        registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Below API 21 no usage access is needed; from 21 on, the stored permission check decides.
     */
    private boolean hasPermission() {
        //5.0以下，不需要使用情况访问权限
        return Build.VERSION.SDK_INT < 21 || AppLockPrefKeys.isUsageStatsPermitted(appContext);
    }

    /**
     * Each failed condition calls stopSelf, which only requests the stop, so the later steps,
     * including the package load, still run on this call.
     */
    private void checkServiceState(){
        if (!hasPermission()) {
            stopSelf();
        }
        //没注册
        String psw_pattern = PrefsHelper.getString(appContext, "lock_key");
        String psw_number = PrefsHelper.getString(appContext, "lock_key_number");
        if(TextUtils.isEmpty(psw_pattern) && TextUtils.isEmpty(psw_number))
            stopSelf();
        if(PrefsHelper.getBoolean(appContext, "all_app_not_checked", false)) //所有应用不锁
            stopSelf();
        loadLockedPackages();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkServiceState();

        // Only the pattern key is cached; the number key is read from prefs at each check.
        lockKey = PrefsHelper.getString(appContext, "lock_key");
        // Defaults to 180000 ms when the pref is unset.
        leftTimeMillis = PrefsHelper.getLong(appContext, "app_lock_left_time", 180000l);
        leftTimeEnabled = PrefsHelper.getBoolean(appContext, "app_lock_left_time_is_open", true);

        messageHandler.removeMessages(0);
        // Starts the poll immediately rather than after the first one-second delay.
        messageHandler.sendEmptyMessage(0);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads only while the map is empty, so once filled later start commands skip the scan until
     * onDestroy clears it. Until the posted merge runs, the map stays empty and no app locks.
     */
    private void loadLockedPackages() {
        if(lockedPackages == null || lockedPackages.size() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final HashMap<String, Integer> loadedPackages = new HashMap<>();
                    final HashMap<String, Long> loadedShowTimes = new HashMap<>();
                    final PackageManager packageManager = getPackageManager();
                    Intent startupIntent = new Intent(Intent.ACTION_MAIN, null);
                    startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Only apps with a launcher activity are considered, so packages without one
                    // are never loaded as locked.
                    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(startupIntent, PackageManager.PERMISSION_GRANTED);
                    for (int i=0;i<resolveInfos.size();i++) {
                        String packageName = resolveInfos.get(i).activityInfo.packageName;
                        if (!packageName.equals(getPackageName())) {
                            // A stored 0 means unlocked and is left out of the map.
                            int lock_Value = PrefsHelper.getLockedAppInt(appContext, packageName, 0);
                            if(lock_Value!=0)
                                loadedPackages.put(packageName, lock_Value);
                            // Restoring unlock times from prefs lets the grace window survive a
                            // restart of the service.
                            long lastShowTime = PrefsHelper.getLong(appContext, "package_show_time_"+packageName);
                            if(lastShowTime != 0)
                                loadedShowTimes.put("package_show_time_"+packageName, lastShowTime);
                        }
                    }
                    // Results are applied on the main thread, where the poll reads them, so the
                    // poll never sees a half-filled map.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(lockedPackages != null){
                                // The locked map is replaced wholesale, while show times are
                                // merged into the existing map.
                                lockedPackages.clear();
                            }else {
                                lockedPackages = new HashMap<>();
                            }
                            lockedPackages.putAll(loadedPackages);
                            AppLockService.this.packageShowTimes.putAll(loadedShowTimes);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Returns an empty string when usage access is missing or no stats come back, which the poll
     * treats as no change.
     */
    private String getForegroundPackage() {
        String currentPackage = "";
        if (Build.VERSION.SDK_INT >= 21) { //>=5.0才有
            if(hasUsageStatsPermission()) {
                long currentTimeMillis = System.currentTimeMillis();
                UsageStatsManager manager = (UsageStatsManager) getSystemService("usagestats");
                // Queries the last 1000000 ms, about 16.7 minutes; an app not used in that span
                // cannot be reported.
                List<UsageStats> statsList = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTimeMillis - 1000000, currentTimeMillis);
                if (statsList != null && statsList.size() > 0) {
                    // Keyed by last-used time, so the last key is the most recently used package;
                    // two packages with the same time keep only the one put last.
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : statsList) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (mySortedMap != null && !mySortedMap.isEmpty()) {
                        currentPackage = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    }
                }
            }
        }else{
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Before API 21 the top activity of the first running task is taken, with the first
            // running process name as the fallback when it is empty.
            currentPackage = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            if (TextUtils.isEmpty(currentPackage)) {
                ActivityManager.RunningAppProcessInfo appInfo = activityManager.getRunningAppProcesses().get(0);
                currentPackage = appInfo.processName;
            }
        }

        return currentPackage;
    }

    /**
     * Asks AppOps directly whether usage-stats access is allowed for this uid and package; below
     * API 21 it reports false, but the caller only asks from 21 on.
     */
    private boolean hasUsageStatsPermission() {
        if (Build.VERSION.SDK_INT >= 21) {
            AppOpsManager appOps = (AppOpsManager)this.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        }
        return false;
    }

    /**
     * The show time is stamped when the overlay is unlocked, so the grace window runs from the
     * moment the correct secret was entered. It goes both to prefs and to memory so that a
     * restarted service keeps it.
     */
    private void stampShowTime() {
        PrefsHelper.putLong(appContext, "package_show_time_"+currentPackage, System.currentTimeMillis());
        AppLockService.this.packageShowTimes.put("package_show_time_"+currentPackage, System.currentTimeMillis());
    }

    /**
     * Rebuilds the overlay on every call. The create step must come first because it assigns the
     * icon, name and blur view fields that the lines after it fill.
     */
    public void showLockScreen() {
        //先强制移掉已存在的，再添加
        hideLockScreen();

        // Mainly returns digitIndex to 1 so the new keypad fills from the first box.
        resetInputBoxes();
        //创建锁view，添加到window
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        //密码错误次数，每次显示加载
        wrongCount = 0;
        // Only a stored 1 gives the number keypad; every other value gives the pattern view.
        int lock_method_id = PrefsHelper.getInt(appContext, "lock_method");
        if(lock_method_id == 1)  //数字方式
            currentLockView = createNumberLockView();
        else                                      //图案方式
            currentLockView = createPatternLockView();

        lockMethod = lock_method_id;

        this.initAdViews(currentLockView);
        AppLockAppInfo appInfo = AppInfoLoader.loadAppInfo(appContext, currentPackage);
        Bitmap bm = BitmapUtils.drawableToBitmap(appContext, appInfo.icon);
        lockAppIcon.setImageBitmap(bm);
        lockAppName.setText(appInfo.packageName);

        // The same icon bitmap is shown in the ad area's app slot.
        adAppIcon.setImageBitmap(bm);
        adAppName.setText(appInfo.packageName);

        setBlurBackground(currentPackage, bm);

        windowParams = new WindowManager.LayoutParams();
        // A system-alert window draws over other apps and needs the overlay permission.
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Not focusable, so it takes no key focus, while touches on the overlay still reach its
        // keypad or pattern view.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= 19)
        {
            windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        // Keeps the overlay out of screenshots and non-secure displays.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        windowParams.format = PixelFormat.TRANSLUCENT;

        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(currentLockView, windowParams);
    }

    /**
     * The blurred icon is cached per package in ImageLoader, so the two scale-and-blur passes run
     * only the first time a package is shown.
     */
    private void setBlurBackground(String packageName, Bitmap bm) {
        Bitmap bluredBitmap = ImageLoader.getInstance(appContext).getBitmap(packageName);
        if(bluredBitmap == null) {
            // Draws the icon onto a fresh bitmap of the same size and config, so the scaling and
            // blurring below work on that copy.
            Bitmap targetBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
            Canvas targetCanvas = new Canvas(targetBitmap);
            targetCanvas.drawBitmap(bm, new Matrix(), new Paint());
            int w = targetBitmap.getWidth();
            targetBitmap = BitmapUtils.scaleBitmap(targetBitmap, appContext, w, w, 80);
            bluredBitmap = BlurUtils.blur(targetBitmap, appContext, 25);
            targetBitmap = BitmapUtils.scaleBitmap(bluredBitmap, appContext, bluredBitmap.getWidth(), bluredBitmap.getWidth(), 280);
            bluredBitmap = BlurUtils.blur(targetBitmap, appContext, 25);
            ImageLoader.getInstance(appContext).putBitmap(packageName, bluredBitmap);
        }
        //模糊背景为正方形，边长取屏幕尺寸的9/10
        int targetBlurWidth = DisplayUtils.getScreenHeight(appContext)/10*9;
        ViewGroup.LayoutParams lp = blurredIcon.getLayoutParams();
        lp.width = targetBlurWidth;
        lp.height = targetBlurWidth;
        blurredIcon.setLayoutParams(lp);
        blurredIcon.setImageBitmap(bluredBitmap);
    }

    private GridView numberGrid;


    //当前锁方法 １为９宫格， ０图案
    private int lockMethod = 0;
    /**
     * Reset to 0 each time an overlay is shown; counts wrong attempts toward the photo threshold.
     */
    private int wrongCount = 0;

    private TextView adTitle;
    private TextView adContent;
    private TextView adClickText;
    private RelativeLayout facebookAdChoicesLayout;
    private RelativeLayout nativeContainer;
    private View adLayout;
    private View adUseLayout;
    private ImageView adLightImage, adAppIcon;
    private TextView adAppName;
    private AdjustImageViewAppLock adImage;
    private String currentText = "";
    /**
     * 创建密码９宫格解锁的锁屏界面
     */
    private View createNumberLockView(){
        View view = LayoutInflater.from(appContext).inflate(R.layout.applock_layout_unlock_number, null);
        numberGrid = (GridView) view.findViewById(R.id.gv_input_number);
        digit1Text = (TextView) view.findViewById(R.id.iv_number1);
        digit2Text = (TextView) view.findViewById(R.id.iv_number2);
        digit3Text = (TextView) view.findViewById(R.id.iv_number3);
        inputShowLayout = (LinearLayout) view.findViewById(R.id.ll_input_show_numer);
        digit4Text = (TextView) view.findViewById(R.id.iv_number4);
        lockAppIcon = (ImageView) view.findViewById(R.id.iv_lock_appicon);
        lockAppName = (TextView) view.findViewById(R.id.tv_lock_appname);
        adAppIcon = (ImageView) view.findViewById(R.id.iv_app_icon_ad);
        adAppName = (TextView) view.findViewById(R.id.tv_app_name_ad);
        // The banner area is hidden on every build of this overlay.
        view.findViewById(R.id.banner_layout).setVisibility(View.INVISIBLE);
        blurredIcon = (ImageView) view.findViewById(R.id.iv_app_icon_bluer_big);
        appInfoLayout = (LinearLayout) view.findViewById(R.id.ll_app_info);
        setupTipsText = (TextView) view.findViewById(R.id.tv_progress_setuptips);
        ArrayList<KeypadKey> keypadKeyArrayList = new KeypadKey().buildKeys();
        KeypadAdapter adapter = new KeypadAdapter(appContext, keypadKeyArrayList, true, this);
        numberGrid.setAdapter(adapter);

        view.setFitsSystemWindows(true);
        return view;
    }

    /**
     * Pattern input reaches onPatternComplete through the listener set here. The four digit boxes
     * are not bound, so they keep pointing at any earlier number overlay.
     */
    private View createPatternLockView(){
        View view = LayoutInflater.from(appContext).inflate(R.layout.applock_layout_unlock_img, null);
        patternView = (LockPatternView) view.findViewById(R.id.lock_pattern);
        patternView.setIsUnLock(true);
        patternTipsText = (TextView) view.findViewById(R.id.tv_progress_setuptips);
        view.findViewById(R.id.banner_layout).setVisibility(View.INVISIBLE);
        patternView.setOnPatternListener(this);
        lockAppIcon = (ImageView) view.findViewById(R.id.iv_lock_appicon);
        lockAppName = (TextView) view.findViewById(R.id.tv_lock_appname);
        adAppIcon = (ImageView) view.findViewById(R.id.iv_app_icon_ad);
        adAppName = (TextView) view.findViewById(R.id.tv_app_name_ad);
        blurredIcon = (ImageView) view.findViewById(R.id.iv_app_icon_bluer_big);
        view.setFitsSystemWindows(true);
        appInfoLayout = (LinearLayout) view.findViewById(R.id.ll_app_info);
        return view;
    }

    /**
     * Looks up every ad view in the given overlay; hideLockScreen later resets these views.
     */
    private void bindAdViews(View view) {
        adUseLayout = view.findViewById(R.id.ll_ad_use);
        adLayout = view.findViewById(R.id.ll_ad);
        adImage = (AdjustImageViewAppLock)view.findViewById(R.id.iv_image);
        adLightImage = (ImageView)view.findViewById(R.id.iv_ad_light);
        adTitle = (TextView)view.findViewById(R.id.tv_title);
        adContent = (TextView)view.findViewById(R.id.tv_content);
        adClickText = (TextView)view.findViewById(R.id.tv_click);
        facebookAdChoicesLayout = (RelativeLayout)view.findViewById(R.id.rl_facebook_adchoicesview);
        admobContainer = (RelativeLayout)view.findViewById(R.id.admob_container);
        nativeContainer = (RelativeLayout)view.findViewById(R.id.native_container);
    }

    private void initAdViews(View view) {
        bindAdViews(view);
    }


    /**
     * 动画开始
     */
    private void startAdAnimation() {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
        int lightHWidth = adImage.getWidth1();
        rlp.height = adImage.getHeight1();
        adLightImage.setLayoutParams(rlp);
        float valueStart = lightHWidth*-1/2-120;
        float valueEnd = ((float)120+(lightHWidth - 120))+lightHWidth*-1/2;

        final TranslateAnimation slideAnimation = new TranslateAnimation(valueStart, valueEnd, 0, 0);
        slideAnimation.setStartOffset(250);
        slideAnimation.setDuration(500);
        slideAnimation.setRepeatCount(3);
        adLightImage.setVisibility(View.VISIBLE);
        adLightImage.startAnimation(slideAnimation);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                adLightImage.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                slideAnimation.setStartOffset(2500);
            }
        });
    }

    /**
     * 销毁锁屏界面
     */
    private void hideLockScreen() {
        // Acts only while the overlay is attached and shown. The static reference is kept, so the
        // next showLockScreen call still sees it.
        if (currentLockView != null && currentLockView.isShown()) {
            windowManager.removeViewImmediate(currentLockView);
            // Puts the app info back in front and hides and empties the ad area, so that area does
            // not show leftover content.
            if(adLayout != null && adUseLayout != null&&appInfoLayout!=null) {
                appInfoLayout.setVisibility(View.VISIBLE);
                adUseLayout.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
                admobContainer.setVisibility(View.GONE);
                admobContainer.removeAllViews();
            }
        }
    }

    //当前界面设为空
    private void removeLockScreen(){
        // Same removal as hideLockScreen, but it also drops the static reference; used when the
        // service is destroyed.
        if (currentLockView != null && currentLockView.isShown()) {
            windowManager.removeViewImmediate(currentLockView);
            currentLockView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling before the receiver and overlay go, so no tick runs against a removed
        // view.
        messageHandler.removeMessages(0);
        unregisterReceiver(screenReceiver);
        removeLockScreen();
        // Emptying the static map makes the next service instance reload it, since loading only
        // happens when the map is empty.
        if(lockedPackages!=null) lockedPackages.clear();
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {

    }

    /**
     * A match clears the pattern, re-enables input, stamps the unlock time and removes the
     * overlay. A miss counts toward the photo threshold, shows the wrong state and clears the grid
     * after 500 ms.
     */
    @Override
    public void onPatternComplete(List<LockPatternView.PatternCell> pattern) {

        //由于是解锁，所以目前的逻辑就是如果相同则消锁
        if (pattern.equals(LockPatternView.stringToPattern(lockKey))){
            patternView.clearPattern();
            patternView.enableInput();
            stampShowTime();
            hideLockScreen();
        } else {
            wrongCount++;
            int ipsw_wrong = PrefsHelper.getInt(appContext, "input_psw_erro_count", 2);
            //错误时间判断拍照而已
            if(wrongCount == ipsw_wrong){
                wrongCount = 0;
                boolean is_open_camara = PrefsHelper.getBoolean(appContext, "is_open_camara");
                if(is_open_camara)
                    CameraHelper.takePhoto(appContext);
            }
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            patternTipsText.setTextColor(appContext.getResources().getColor(R.color.applock_erro_pw_tips_color));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() { patternView.clearPattern(); patternView.enableInput(); }
            }, 500);
        }
    }


    /**
     * The next digit slot to fill, from 1 to 4, or 5 while a full entry waits to be checked.
     */
    private int digitIndex = 1;

    /**
     * Key indices 0 to 8 give digits 1 to 9 (index 4 gives "5"), 10 gives "0", 11 is backspace and
     * 9 does nothing. Taps are dropped while the wrong-input shake runs.
     */
    @Override
    public void onDigitInput(int keyIndex) {
        if(shakeAnimator != null && shakeAnimator.isRunning())
            return;
        if (keyIndex < 9 || keyIndex == 10) {
            final String input = keyIndex == 10 ? "0" : String.valueOf(keyIndex + 1); // key 10 is "0"
            if (digitIndex == 1) {
                digit1Text.setText(input);
                digit1Text.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
                digitIndex = 2;
            } else if (digitIndex == 2) {
                digit2Text.setText(input);
                digitIndex = 3;
                digit2Text.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
            } else if (digitIndex == 3) {
                digitIndex = 4;
                digit3Text.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
                digit3Text.setText(input);
            } else if (digitIndex == 4) {
                digitIndex = 5;
                digit4Text.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
                digit4Text.setText(input);
                // Checking waits 100 ms so the fourth box is drawn before it is compared or
                // cleared. digitIndex stays at 5 until then, so further digits are ignored.
                if(numberLockMode == 1) { //解锁方式，不满4位不提示创建, 重置盒子需延迟100毫秒
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The four boxes, joined, must equal the stored number key exactly.
                            if (getInputPassword().equals(PrefsHelper.getString(appContext, "lock_key_number"))) {
                                stampShowTime();
                                hideLockScreen();
                                numberLockMode = 1;
                                // Clears the boxes after success so the next overlay starts at
                                // slot 1.
                                resetInputBoxes();
                            }else { //密码错误,掉动画
                                // The shake ends in onPasswordWrong, which clears the boxes; until
                                // then digitIndex stays at 5 and new taps are dropped.
                                shakeWrongInput();
                            }
                        }
                    }, 100);
                }
            }
        }
        // Backspace steps back one slot. At slot 1 it does nothing.
        if (keyIndex == 11) {
            if (digitIndex == 5) {
                digitIndex = 4;
                digit4Text.setText("");
                digit4Text.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            } else if (digitIndex == 4) {
                digit3Text.setText("");
                digitIndex = 3;
                digit3Text.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            } else if (digitIndex == 3) {
                digitIndex = 2;
                digit2Text.setText("");
                digit2Text.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            } else if (digitIndex == 2) {
                digitIndex = 1;
                digit1Text.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
                digit1Text.setText("");
            }
        }
    }

    /**
     * Uses the same threshold and photo rule as the pattern path, then clears the boxes and
     * returns to slot 1.
     */
    private void onPasswordWrong() {
        wrongCount++;
        int ipsw_wrong = PrefsHelper.getInt(appContext, "input_psw_erro_count", 2);
        if(wrongCount == ipsw_wrong){
            wrongCount = 0;
            boolean is_open_camara = PrefsHelper.getBoolean(appContext, "is_open_camara");
            if(is_open_camara)
                CameraHelper.takePhoto(appContext);
        }
        numberLockMode = 1;
        resetInputBoxes();
    }

    private ObjectAnimator shakeAnimator;
    @SuppressLint("WrongConstant")
    private void shakeWrongInput() {
        if(inputShowLayout == null) { onPasswordWrong(); return; }
        digit1Text.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        digit2Text.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        digit3Text.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        digit4Text.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        if(shakeAnimator != null) shakeAnimator.cancel();
        shakeAnimator = ObjectAnimator.ofFloat(inputShowLayout, "translationX", -5f, 10f, -10f);
        shakeAnimator.setDuration(80);
        shakeAnimator.setRepeatCount(2);
        shakeAnimator.setRepeatMode(0);
        shakeAnimator.start();
        shakeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onPasswordWrong();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 亮屏 / 灭屏广播
     */
    class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                messageHandler.removeMessages(0);
                screenOff = true;
            }else{
                screenOff = false;
                messageHandler.removeMessages(0);
                messageHandler.sendEmptyMessage(0);
            }

            boolean is_screen_locked = PrefsHelper.getBoolean(appContext, "screen_locked",true);
            if(is_screen_locked){
                currentPackage = "";
            }
        }
    }

    /**
     * Empty boxes add nothing, so fewer than four digits give a shorter string, and that string
     * cannot match a four-digit key.
     */
    private String getInputPassword() {
        return digit1Text.getText().toString().trim()
                + digit2Text.getText().toString().trim()
                + digit3Text.getText().toString().trim()
                + digit4Text.getText().toString().trim();
    }

    /**
     * Box updates are skipped when no number overlay has been built, but digitIndex is always
     * reset.
     */
    private void resetInputBoxes() {
        if(!(digit1Text == null || digit2Text == null || digit3Text == null || digit4Text == null)) {
            digit1Text.setText("");
            digit2Text.setText("");
            digit3Text.setText("");
            digit4Text.setText("");
            digit1Text.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            digit2Text.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            digit3Text.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            digit4Text.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
        }
        digitIndex = 1;
    }

    /**
     * Checked in onDigitInput; only the value 1 starts the check after the fourth digit.
     */
    private int numberLockMode = 1;
}
