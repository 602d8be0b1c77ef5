/*
 * Shows a splash screen whose icon swings back and forth while start-up data is loaded, then opens
 * MainCleanActivity and finishes. onCreate loads caches, the app list and remote config, and
 * stores the system 12/24-hour setting. initViews posts message 3 to start the animation and a
 * delayed message 1 that ends the splash. The handler ties these together: message 1 sets
 * animationCancelled so the two chained animations stop restarting each other, then leaves.
 * onDestroy does the same cleanup and drops pending messages, so a late message 1 cannot launch
 * the next screen.
 */
package com.melnovio.clean;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;
import com.melnovio.clean.ads.RemoteConfig;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.database.AppListDao;
import com.melnovio.clean.utils.AppBatteryUtils;
import com.melnovio.clean.utils.CacheLoader;
import com.melnovio.clean.utils.SharedPrefs;
import com.dravotor.xianxia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class MainActivity extends BaseActivity {

    private ImageView splashIcon;
    private InterstitialAd interstitialAd;
    /**
     * Set once the splash ends; both animation end listeners check it, so the ping-pong between
     * the two sets stops instead of restarting after clearAnimation.
     */
    private boolean animationCancelled;
    
    /**
     * Created as a field while the activity is constructed on the main thread, so messages run on
     * the main thread: what 3 starts the animation, what 1 ends the splash.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what) {
            case 3:
                startSplashAnimation();
            
                break;
            case 1:
                // splashIcon is null only if initViews has not run. The flag is set before
                // clearAnimation, so any end callback fired by clearing does not start the other
                // set again.
                if (splashIcon != null) {
                    animationCancelled = true;
                    splashIcon.clearAnimation();
                }
            
                startActivity(new Intent(context, MainCleanActivity.class));
                finish();
                break;
            }
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // 初始化各项数据
        CacheLoader.initAll(context);
        AppListDao.initApps(context);
        RemoteConfig.updateIfNeeded(context);

        // TIME_12_24 may be null when the setting is unset; the value is stored as-is under
        // time_ampm.
        String mHours = android.provider.Settings.System.getString(context.getContentResolver(),
                android.provider.Settings.System.TIME_12_24);
        SharedPrefs.putString2(context, "time_ampm", mHours);

        AppBatteryUtils.recordAppBattery(context, true);

        MobclickAgent.enableEncrypt(true);
    }

    @Override
    public void initViews() {
        splashIcon = (ImageView) findViewById(R.id.splash_icon);
        handler.sendEmptyMessage(3);

        // When an interstitial is allowed the splash waits 6000 ms, otherwise 2000 ms, before
        // message 1 opens the next screen. Message 3 is sent first, so the animation starts at
        // once either way.
        if (shouldShowInterstitial()) {
            recordCurrentTime();
            handler.sendEmptyMessageDelayed(1, 6000);
        } else {
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    }
    
    /**
     * Both rotations pivot at the top centre (x 50%, y 0) and last 250 ms: set goes 15° to -5°,
     * set2 goes -5° to 15°. Each set's end listener starts the other, giving an endless swing
     * until animationCancelled is set. The loop begins with set2.
     */
    public void startSplashAnimation() {
        final AnimationSet set = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(15, -5,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0);
        rotateAnimation.setDuration(250);
        rotateAnimation.setFillAfter(true);
        set.addAnimation(rotateAnimation);
        
        
        final AnimationSet set2 = new AnimationSet(true);
        RotateAnimation rotateAnimation2 = new RotateAnimation(-5, 15,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0);
        rotateAnimation2.setDuration(250);
        rotateAnimation2.setFillAfter(true);
        set2.addAnimation(rotateAnimation2);
        
        set2.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!animationCancelled) {
                    splashIcon.startAnimation(set);
                }
                
            }
        });
        
        set.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!animationCancelled) {
                    splashIcon.startAnimation(set2); 
                }
            }
        });
        
        splashIcon.startAnimation(set2);
    }
    
    
    /**
     * 是否显示插页广告
     * 逻辑是每天显示次数不超过远程配置的次数，两次显示间隔5分钟以上
     * @return
     */
    private boolean shouldShowInterstitial() {
        // 每天都要清对数组清0
        int day = SharedPrefs.getInt2(context, "main_interstitial_show_day");
        // Only the day of month is stored and compared, so any difference resets the daily count.
        // For example, stored 14 with today 15 clears the count to 0.
        Calendar cal = Calendar.getInstance();
        int curDay = cal.get(Calendar.DAY_OF_MONTH);
        if (day != curDay) {
            SharedPrefs.putInt2(context, "main_interstitial_show_day", curDay);
            SharedPrefs.putInt2(context, "main_interstitial_show_count", 0);
            // On a reset with no stored show time (0), the time is set to 290 s ago. The 300 s gap
            // is then met about 10 s later rather than at once.
            long lastShowTime = SharedPrefs.getLong2(context, "main_interstitial_show_time");
            if (lastShowTime == 0) {
                SharedPrefs.putLong2(context, "main_interstitial_show_time", System.currentTimeMillis() - 1000 * 290);
            }
        }
        
        boolean result = false;
        
        int count = SharedPrefs.getIntOrDefault(context, "main_interstitial_show_count", 0);
        // RemoteConfig.getSplashState supplies the daily cap. The result is true only if the count
        // is below the cap and at least 300000 ms have passed since the stored show time. Example:
        // cap 3, count 1, last shown 6 minutes ago gives true.
        if (count < RemoteConfig.getSplashState(context)) {
            long lastShowTime = SharedPrefs.getLong2(context, "main_interstitial_show_time");
            long duration = System.currentTimeMillis() - lastShowTime;
            // 大于5分钟再开启显示
            if (duration >= 1000 * 60 * 5) {
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * 目前不记录显示时间
     */
    private void recordCurrentTime() {
        System.currentTimeMillis();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the first back press (repeat count 0), so the user cannot leave the splash
        // early. Other keys take the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onDestroy() {
        if (splashIcon != null) {
            animationCancelled = true;
            splashIcon.clearAnimation();
        }
        
        // A null token removes every pending message, including the delayed message 1, so a
        // destroyed splash never starts MainCleanActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
