/*
 * Runs as a short-lived service that marks itself running through a static flag and stops itself
 * 30 seconds after it is created, using a delayed handler message. The static scheduleInterstitial
 * gate decides whether to start it. It requires at least a day since the first recorded check, a
 * per-day count under the remote limit, 30 minutes since the stored last time, a network
 * connection and a one-in-five random draw. Bound clients reach the instance through LocalBinder
 * and can hand it an activity. onDestroy clears config, the activity and the running flag.
 */
package com.melnovio.clean.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.android.gms.ads.InterstitialAd;
import com.melnovio.clean.activity.InterstitialAdActivity;
import com.melnovio.clean.ads.AdItem;
import com.melnovio.clean.ads.RemoteConfig;
import com.melnovio.clean.network.NetworkUtils;
import com.melnovio.clean.utils.SharedPrefs;

import java.util.Calendar;
import java.util.Random;

public class InterstitialAdService extends Service {

    /**
     * Static so scheduleInterstitial can test it without an instance; set on the first start and
     * cleared in onDestroy, so later starts skip prepare.
     */
    public static boolean isRunning;
    private InterstitialAdActivity activity;
    private final IBinder binder = new LocalBinder();
    private InterstitialAd interstitialAd;
    private Context appContext;
    private AdItem config;

    /**
     * Message 2 is the self-stop timer posted from onCreate.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    stopSelf();
                    break;
            }
        }
    };

    public AdItem getConfig() {
        return config;
    }

    public void setActivity(InterstitialAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // 30 * 1000 = 30,000 ms after creation the service stops, whatever else has happened.
        handler.sendEmptyMessageDelayed(2, 30 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated startService calls while running reach here but do not call prepare again.
        if (!isRunning) {
            isRunning = true;
            prepare();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void prepare() {
    }

    @Override
    public void onDestroy() {
        if (config != null) {
            config = null;
        }

        if (activity != null) {
            activity = null;
        }
        isRunning = false;
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        public InterstitialAdService getService() {
            return InterstitialAdService.this;
        }
    }

    public static void scheduleInterstitial(Context context) {
        // A stored 0 is treated as never checked, so the first call records now; elapsed time is
        // then 0 ms, below one day, and nothing starts.
        long firstCheck = SharedPrefs.getLong2(context, "first_check_ossh_splash_time");
        if (firstCheck == 0) {
            firstCheck = System.currentTimeMillis();
            SharedPrefs.putLong2(context, "first_check_ossh_splash_time", firstCheck);
        }

        long now = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms; the long cast keeps the product in long arithmetic.
        long limitHour = 24 * 60 * (long) 60 * 1000;
        //距离首次检查超过一天
        if (now - firstCheck >= limitHour) {
            // Only the day of month is compared, so a stored 5 against today's 6 stores 6 and
            // resets the count to 0.
            int todayDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int lastSplashDay = SharedPrefs.getInt2(context, "last_ossh_splash_day");
            if (lastSplashDay != todayDay) {
                SharedPrefs.putInt2(context, "last_ossh_splash_day", todayDay);
                //重置展示次数
                SharedPrefs.putInt2(context, "last_ossh_splash_count", 0);
            }
            // The count is only read here; this method never increments it.
            int curCount = SharedPrefs.getIntOrDefault(context, "last_ossh_splash_count", 0);
            //不超过每天限制次数
            if (curCount < RemoteConfig.getOsshState(context)) {
                long lastSplashTime = SharedPrefs.getLong2(context, "last_ossh_splash_time");
                // 30 * 60 * 1000 = 1,800,000 ms must have passed since the stored last time.
                if (System.currentTimeMillis() - lastSplashTime >= 30 * 60 * 1000) {
                    if (NetworkUtils.isNetworkConnected(context)) {
                        // nextInt(5) returns 0 to 4, so about one in five calls that pass every
                        // check starts the service.
                        int random = new Random().nextInt(5);
                        if (random == 0 && !InterstitialAdService.isRunning) {
                            Intent openServiceIntent = new Intent(context, InterstitialAdService.class);
                            context.startService(openServiceIntent);
                        }
                    }
                }
            }
        }
    }
}
