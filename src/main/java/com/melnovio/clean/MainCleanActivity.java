/*
 * Drives the cleaner's home screen. initViews wires the feature entries and starts a worker-thread
 * storage scan that draws a percent pie, then raises a tappable rocket. A tap requests a native ad
 * through loadAd and runs launchRocket: the rocket flies off, the result panel slides up, and a
 * worker thread kills background apps, waits for the slide-up and briefly for the ad image, shows
 * the outcome and calls resetAfterAd, which swaps in the ad if it is ready and raises the rocket
 * again. During that run transitioning blocks back handling and the banner wobble, and the static
 * adLoaded flag hands the ad state to the cleaning thread.
 */
package com.melnovio.clean;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollania.msdk.api.base.interaction.AdController;
import com.sollania.msdk.api.base.interaction.AdListener;
import com.sollania.msdk.api.base.interaction.AdInteractionListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnovio.clean.ads.RemoteConfig;
import com.melnovio.clean.activity.AppManagerActivity;
import com.melnovio.clean.activity.CleanShortcutActivity;
import com.melnovio.clean.activity.JunkCleanActivity;
import com.melnovio.clean.activity.ProcessManagerActivity;
import com.melnovio.clean.activity.SettingsOneActivity;
import com.melnovio.clean.base.BaseFragmentActivity;
import com.melnovio.clean.dialog.BatterySaverOpenDialog;
import com.melnovio.clean.dialog.BatterySaverTipDialog;
import com.melnovio.clean.dialog.FloatBallDialog;
import com.melnovio.clean.service.ResidentNtfService;
import com.melnovio.clean.utils.AppConstants;
import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.MemoryInfo;
import com.melnovio.clean.utils.RatingHelper;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.ShortcutHelper;
import com.melnovio.clean.utils.StorageUtils;
import com.melnovio.clean.utils.ToastUtils;
import com.melnovio.clean.utils.UpdateUtils;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.FileSizeUtil;
import com.melnovio.clean.view.ShineTextView;
import com.melnovio.clean.view.SizeTextView;
import com.evlavio.applock.activity.AppLockMainActivity;
import com.dravotor.xianxia.R;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainCleanActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Set to true by the image callback in loadAd once a processed image is on screen, polled by
     * the cleaning thread in launchRocket, and cleared by resetAfterAd after the ad panel is
     * shown. Because it is static, the flag outlives a single activity instance.
     */
    private static AtomicBoolean adLoaded = new AtomicBoolean(false);
    private ImageView adImage;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adContent;
    /**
     * The call-to-action view; loadAd also hands it to nativeAd.bindView.
     */
    private ShineTextView adClickText;
    private View adSingleLayout;
    private LinearLayout admobContainer;
    private View mediaViewContainer;
    private ImageView scanningImage;
    private ImageView bigRoundImage;
    private ImageView smallRoundImage;
    private ImageView scanProgressImage;
    private TextView memoryText;
    private TextView scanProgressText;
    private LinearLayout rocketLayout;
    private ImageView rocketImage;
    private ImageView smokeImage;
    private View bannerWall;
    /**
     * True from the start of launchRocket until resetAfterAd runs on the UI thread; while it is
     * set, back presses are swallowed, the title-bar back arrow does nothing and the wobble chain
     * stops rescheduling itself.
     */
    private boolean transitioning;
    private View resultView;
    private ImageView resultIcon;
    private SizeTextView resultSizeText;
    private TextView resultText;
    /**
     * The result panel shows either resultContainer (the clean outcome) or adLayout (the native
     * ad); resetAfterAd switches to the ad and hideResult switches back at the end of its slide.
     */
    private View adLayout;
    private View resultContainer;

    /**
     * 广告控制类
     */
    AdController adManager;
    /**
     * onResume and the ad callbacks log through this instance, so it has to be set during
     * onCreate.
     */
    FirebaseAnalytics analytics;
    /**
     * Registered in initViews and unregistered in onDestroy. On the app-wall update broadcast it
     * rechecks the remote flag and, if the wall is now disabled, cancels the pending wobble
     * restart and hides the icon; it never shows the wall again, which updateBanner does on the
     * next return to the main view.
     */
    BroadcastReceiver wallUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "ACTION_UPDATE_APP_WALL".equals(intent.getAction())) {
                boolean isAWEnabled = RemoteConfig.isAwEnabled(MainCleanActivity.this.context);
                if (!isAWEnabled) {
                    // Message 0 is the delayed wobble restart, so removing it keeps a cycle from
                    // starting on the hidden icon.
                    uiHandler.removeMessages(0);
                    bannerWall.clearAnimation();
                    bannerWall.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_clean);

        AppConstants.init(this);

        startService(new Intent(context, ResidentNtfService.class));
        BannerUtils.setBannerTitle(activity, R.string.activity_main);

        // The flag is stored right after the create call whatever the helper did, so the shortcut
        // is attempted only on the first launch that reaches here.
        if (!SharedPrefs.getBoolean2(context, "create_shortcut")) {
            Intent intent = new Intent(context, CleanShortcutActivity.class);
            int iconRes = R.drawable.clean_shortcut;
            int nameRes = R.string.shortcut_name;
            ShortcutHelper.createShortcut(context, intent, iconRes, nameRes);
            SharedPrefs.putBoolean2(context, "create_shortcut", true);
        }

        // The rating prompt is considered once the stored clean_count reaches 10, e.g. at 10 or at
        // 25. junk_comment_show is stored before RatingHelper.isCommented is checked, so after the
        // first qualifying launch this block is skipped even for a user who had already rated.
        int count = SharedPrefs.getInt2(context, "clean_count");
        if (count >= 10 && !SharedPrefs.getBoolean2(context, "junk_comment_show")) {
            SharedPrefs.putBoolean2(context, "junk_comment_show", true);
            if (!RatingHelper.isCommented(context)) {
                RatingHelper.showRatingDialog(context);
                Analytics.logEvent(context, Analytics.pageMain, Analytics.showAction, "好评弹窗");
            }
        }

        UpdateUtils.checkForUpdate(context);

        //初始化广告
        initAdManager();

        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Binds the home-screen views, wires the click targets and starts the scan. initResultViews
     * must run before startScanAnimation, because the scan ends in showRocketAnimation, whose taps
     * lead to launchRocket and hideResult using the result fields.
     */
    @Override
    public void initViews() {
        TextView junkCleanBtn = (TextView) findViewById(R.id.tv_junk_clean);
        TextView processCleanBtn = (TextView) findViewById(R.id.tv_process_clean);
        TextView myApps = (TextView) findViewById(R.id.tv_app_manager);
        TextView applockApps = (TextView) findViewById(R.id.tv_applock);

        junkCleanBtn.setOnClickListener(this);
        processCleanBtn.setOnClickListener(this);
        myApps.setOnClickListener(this);
        applockApps.setOnClickListener(this);

        // The new marker stays visible until onClick stores app_lock_click on the first app-lock
        // tap.
        if (!SharedPrefs.getBoolean2(context, "app_lock_click")) {
            findViewById(R.id.tv_new).setVisibility(View.VISIBLE);
        }
        bannerWall = findViewById(R.id.banner_wall);
        scanningImage = (ImageView) findViewById(R.id.iv_scanning);
        bigRoundImage = (ImageView) findViewById(R.id.iv_big_round);
        smallRoundImage = (ImageView) findViewById(R.id.iv_small_round);
        scanProgressImage = (ImageView) findViewById(R.id.iv_scan_progress);
        scanProgressText = (TextView) findViewById(R.id.tv_scan_progress);
        memoryText = (TextView) findViewById(R.id.tv_memory);
        rocketLayout = (LinearLayout) findViewById(R.id.ll_rocket);
        rocketImage = (ImageView) findViewById(R.id.iv_rocket);
        smokeImage = (ImageView) findViewById(R.id.iv_smoke);
        initResultViews();

        findViewById(R.id.ll_memory_layout).setOnClickListener(this);
        findViewById(R.id.banner_setting).setVisibility(View.VISIBLE);
        findViewById(R.id.banner_setting).setOnClickListener(this);

        // Its worker thread touches scanProgressText, scanProgressImage and memoryText only
        // through runOnUiThread.
        startScanAnimation();

        boolean isAWEnabled = RemoteConfig.isAwEnabled(context);
        if (isAWEnabled) {
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_APP_WALL");
        // A registration failure is only printed; onDestroy wraps unregistering the same way, so
        // an unregistered receiver cannot throw there.
        try {
            registerReceiver(wallUpdateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the title bar between main mode (inMain true: no back arrow, settings visible, wall
     * icon shown and wobbling when remotely enabled) and result mode (back arrow that closes the
     * result, settings and wall hidden, wobble stopped). launchRocket calls it with false when the
     * rocket has flown off; hideResult calls it with true.
     */
    private void updateBanner(boolean inMain) {
        if (inMain) {
            TextView title = (TextView) activity.findViewById(R.id.banner_title);
            title.setVisibility(View.VISIBLE);
            title.setText(R.string.activity_main);
            activity.findViewById(R.id.banner_left).setVisibility(View.GONE);
            findViewById(R.id.banner_setting).setVisibility(View.VISIBLE);
            boolean isAWEnabled = RemoteConfig.isAwEnabled(context);
            if (isAWEnabled) {
                bannerWall.setVisibility(View.VISIBLE);
                playBannerWobble();
            }
        } else {
            TextView title = (TextView) activity.findViewById(R.id.banner_title);
            title.setVisibility(View.VISIBLE);
            title.setText(R.string.activity_main);
            TextView left = (TextView) activity.findViewById(R.id.banner_left);
            left.setVisibility(View.VISIBLE);
            if (left != null) {
                // The listener is reattached on every switch to result mode; it checks
                // transitioning so the arrow cannot close the panel while a clean is still
                // running.
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!transitioning) {
                            hideResult();
                        }
                    }
                });
            }
            findViewById(R.id.banner_setting).setVisibility(View.GONE);
            // Clearing the animation and removing message 0 together stop both the running swing
            // and the delayed restart; the wobble listeners also check visibility, so hiding the
            // view ends any chain already in flight.
            bannerWall.clearAnimation();
            uiHandler.removeMessages(0);
            bannerWall.setVisibility(View.GONE);
        }
    }

    /**
     * Only looks views up; it must run before any code that animates or fills the result panel.
     */
    private void initResultViews() {
        resultView = findViewById(R.id.ll_result);
        resultContainer = findViewById(R.id.ll_result_layout);
        resultContainer.setOnClickListener(this);
        resultIcon = (ImageView) findViewById(R.id.iv_clean_result);
        resultSizeText = (SizeTextView) findViewById(R.id.tv_clean_result_1);
        resultText = (TextView) findViewById(R.id.tv_clean_result_2);
        adLayout = findViewById(R.id.ll_ad);
        adSingleLayout = findViewById(R.id.ad_single_layout);
        adImage = (ImageView) findViewById(R.id.iv_image);
        adIcon = (ImageView) findViewById(R.id.iv_icon);
        adTitle = (TextView) findViewById(R.id.tv_title);
        adContent = (TextView) findViewById(R.id.tv_content);
        adClickText = (ShineTextView) findViewById(R.id.tv_click);
        admobContainer = (LinearLayout) findViewById(R.id.admob_container);
        mediaViewContainer = findViewById(R.id.mv_container);
    }

    /**
     * Slides the result panel down and restores the main title bar. The panel is set INVISIBLE
     * before the slide starts, and that visibility is what onKeyDown checks to choose between
     * closing the result and the exit path; resetting the panel's content waits for the slide to
     * end so the old content stays in place while it moves.
     */
    private void hideResult() {
        Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.out_to_bottom_no_alpha);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reset so the next launchRocket starts from the spinner image and a zero size,
                // with the clean outcome rather than the ad in front.
                resultSizeText.setText("0MB");
                resultIcon.setImageResource(R.drawable.clean_result_progress);
                resultContainer.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        resultView.setVisibility(View.INVISIBLE);
        resultView.startAnimation(slideDown);
        updateBanner(true);
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread. Only message 0 is sent, two seconds after a wobble cycle ends; it restarts the
     * wobble only when no clean is running and the wall icon is still visible.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!transitioning && bannerWall.getVisibility() == View.VISIBLE) {
                playBannerWobble();
            }
        }
    };

    /**
     * Counts the right swings of the current cycle; each playBannerWobble call resets it.
     */
    int wobbleCount = 0;

    /**
     * Swings the wall icon about its bottom centre between -15 and 15 degrees at 100 ms per swing.
     * Trace: right (count 1), left, right (2), left, right (3), left; at that left end 3 is not
     * below 3, so message 0 is posted to repeat the cycle in 2 s. Nothing plays once a click_wall_
     * flag for the current version name is stored, so the wobble returns with each new version
     * name.
     */
    public void playBannerWobble() {
        wobbleCount = 0;
        if (!SharedPrefs.getBoolean2(context, "click_wall_" + AppPackageUtils.getVersionName(context))) {
            final RotateAnimation right = new RotateAnimation(-15, 15,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 1.0f);
            right.setDuration(100);
            final RotateAnimation left = new RotateAnimation(15, -15,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 1.0f);
            left.setDuration(100);
            right.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Both listeners end the chain when a clean starts or the icon is hidden, and
                    // in that case no restart message is posted.
                    if (!transitioning && bannerWall.getVisibility() == View.VISIBLE) {
                        wobbleCount++;
                        bannerWall.startAnimation(left);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            left.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!transitioning && bannerWall.getVisibility() == View.VISIBLE) {
                        if (wobbleCount < 3) {
                            bannerWall.startAnimation(right);
                        } else {
                            uiHandler.sendEmptyMessageDelayed(0, 2000);
                        }
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bannerWall.startAnimation(right);
        }
    }

    /**
     * Written on the UI thread by the result slide-up's end callback and polled by the cleaning
     * thread in launchRocket; volatile so the polling loop sees that write.
     */
    private volatile boolean inAnimationDone = false;

    /**
     * Spins the two rings in opposite directions while a worker thread sums storage sizes,
     * computes the used percentage and renders one progress frame per percent. 48000 degrees over
     * 200 s is 240 degrees per second; once the last frame is queued, the UI thread cancels both
     * animators, sets the used/total text and raises the rocket.
     */
    private void startScanAnimation() {
        final ObjectAnimator smallRotateAnimator = ObjectAnimator.ofFloat(smallRoundImage, "rotation", 0, 48000);
        smallRotateAnimator.setInterpolator(new LinearInterpolator());
        smallRotateAnimator.setDuration(200000);
        smallRotateAnimator.start();
        final ObjectAnimator bigRotateAnimator = ObjectAnimator.ofFloat(bigRoundImage, "rotation", 0, -48000);
        bigRotateAnimator.setInterpolator(new LinearInterpolator());
        bigRotateAnimator.setDuration(200000);
        bigRotateAnimator.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Storage, not RAM: the data partition and the primary shared storage.
                long systemTotalMemory = MemoryInfo.getDataTotalSize();
                long systemAvailMemory = MemoryInfo.getDataAvailSize();
                long totalMemory = MemoryInfo.getExternalTotalSize();
                long availMemory = MemoryInfo.getExternalAvailSize();
                // External sizes are added to the data partition only when either reading differs,
                // so two identical readings are counted once. E.g. data 32 GB and external 16 GB
                // give 48 GB in total, while equal readings of 64 GB stay at 64 GB.
                if ((systemTotalMemory != totalMemory || systemAvailMemory != availMemory)) {
                    totalMemory += systemTotalMemory;
                    availMemory += systemAvailMemory;
                }

                String secondaryStoragePath = StorageUtils.getSecondaryStoragePath(context);
                // A secondary volume is added only when a path is found, its total is positive and
                // it differs from the data partition's total, again so the same partition is not
                // counted twice.
                if (!TextUtils.isEmpty(secondaryStoragePath)) {
                    long secondaryTotal = MemoryInfo.getPathTotalSize(secondaryStoragePath);
                    long secondaryAvail = MemoryInfo.getPathAvailSize(secondaryStoragePath);
                    if (secondaryTotal > 0 && secondaryTotal != systemTotalMemory) {
                        availMemory += secondaryAvail;
                        totalMemory += secondaryTotal;
                    }
                }
                // Used share in whole percent, rounded down by integer division; e.g. 64 GB total
                // with 16 GB free gives 48 * 100 / 64 = 75. Multiplying before dividing keeps the
                // sub-percent part from being lost early.
                final int progress = (int) ((totalMemory - availMemory) * 100 / totalMemory);
                Logger.info(TAG, "totalMemory: " + FileSizeUtil.formatBytesWithUnit(totalMemory));
                Logger.info(TAG, "avaMemory: " + FileSizeUtil.formatBytesWithUnit(availMemory));
                Logger.info(TAG, "memoryProgress: " + progress);

                // The decoded drawable acts as the mask: paint draws a pie wedge, then paint2 with
                // SRC_IN keeps the drawable's pixels only where the wedge was drawn, so each frame
                // shows the image revealed up to the current percentage.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clean_scan_process);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                Paint paint2 = new Paint();
                paint2.setAntiAlias(true);
                paint2.setDither(true);
                paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                RectF rectF = new RectF();
                rectF.left = 0;
                rectF.top = 0;
                rectF.right = bitmap.getWidth();
                rectF.bottom = bitmap.getHeight();

                // One frame per percent with a 20 ms pause, e.g. 75% takes about 1.5 s. The last
                // value shown is progress.
                for (int i = 0; i <= progress; i++) {
                    // Each frame gets its own bitmap because earlier ones may still be queued for
                    // the image view on the UI thread; drawing into a shared one could change a
                    // frame that is waiting to be shown.
                    final Bitmap frameBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(frameBitmap);
                    // Start angle 180 - 272 = -92 degrees, just left of the top; the sweep is i
                    // percent of 360, e.g. i = 75 sweeps 270 degrees clockwise, and useCenter true
                    // makes it a filled wedge.
                    canvas.drawArc(rectF, 180 - 272, i / 100f * 360, true, paint);
                    canvas.drawBitmap(bitmap, 0, 0, paint2);
                    // Captured per iteration so each posted runnable shows its own number and
                    // frame even after the loop has moved on.
                    final int finalI = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scanProgressText.setText(finalI + "");
                            scanProgressImage.setImageBitmap(frameBitmap);
                        }
                    });
                    try {
                        // The 20 ms sleep paces the frames; an interrupt is only printed and the
                        // loop goes on.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Effectively final copies for the runnable; the text reads used / total, e.g. 48
                // GB / 64 GB.
                final long totalMemoryDisplay = totalMemory;
                final long availMemoryDisplay = availMemory;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        smallRotateAnimator.cancel();
                        bigRotateAnimator.cancel();
                        memoryText.setText(FileSizeUtil.formatBytesWithUnit(totalMemoryDisplay - availMemoryDisplay) + " / " + FileSizeUtil.formatBytesWithUnit(totalMemoryDisplay));
                        // The rocket's tap listeners are attached only in showRocketAnimation, so
                        // a launch cannot start before the last scan frame.
                        showRocketAnimation();
                    }
                });
            }
        }).start();
    }

    /**
     * Raises the rocket group from one own height below into place over 1 s, dims the smoke to 80%
     * and makes both the smoke and the rocket image launch triggers. It runs after the scan and
     * again from resetAfterAd at the end of each clean, rebinding the same listeners each time.
     */
    private void showRocketAnimation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layout's real position already equals the animation's end offset of 0, so
                // clearing the fill leaves it where it is.
                rocketLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rocketLayout.setVisibility(View.VISIBLE);
        rocketLayout.startAnimation(translateAnimation);
        // With fillAfter the smoke holds 80% alpha until launchRocket starts its own smoke
        // animations.
        final AlphaAnimation smokeAlpha = new AlphaAnimation(1f, 0.8f);
        smokeAlpha.setDuration(100);
        smokeAlpha.setFillAfter(true);
        smokeImage.startAnimation(smokeAlpha);
        smokeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadAd runs on every tap, before launchRocket checks launchRunning, so the ad
                // request goes out at tap time and its image can arrive while the clean runs.
                loadAd();
                launchRocket();
                Analytics.logEvent(context, Analytics.pageMain, Analytics.clickAction, "小火箭");
            }
        });
        rocketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAd();
                launchRocket();
                Analytics.logEvent(context, Analytics.pageMain, Analytics.clickAction, "小火箭");
            }
        });
    }

    /**
     * Drops the rocket image from a distance equal to its bottom coordinate above into place over
     * 1 s, keeping the smoke invisible until then, and afterwards fades the smoke from 20% to 80%.
     */
    private void animateSmoke() {
        final AlphaAnimation smokeAlpha = new AlphaAnimation(0.2f, 0.8f);
        smokeAlpha.setDuration(100);
        smokeAlpha.setFillAfter(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -rocketImage.getBottom(), Animation.ABSOLUTE, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rocketImage.clearAnimation();
                smokeImage.setVisibility(View.VISIBLE);
                smokeImage.startAnimation(smokeAlpha);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rocketLayout.setVisibility(View.VISIBLE);
        smokeImage.setVisibility(View.INVISIBLE);
        rocketImage.startAnimation(translateAnimation);
    }

    /**
     * Runs one clean with the rocket in front: it flies up out of view with an overshoot while the
     * smoke brightens and fades, and when the flight ends the title bar enters result mode and the
     * result panel slides up. A worker thread meanwhile spins the result icon, kills background
     * apps, then waits for the slide-up, a fixed 3 s and up to 30 polls of 200 ms for the ad image
     * before showing the outcome and, 2 s later, calling resetAfterAd.
     */
    private void launchRocket() {
        // launchRunning blocks a second run until the slide-up ends; transitioning stays set
        // longer, until resetAfterAd, and is what the back key, the back arrow and the wobble
        // check.
        if (!launchRunning) {
            transitioning = true;
            launchRunning = true;
            inAnimationDone = false;
            final Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_no_alpha);
            slideUp.setDuration(600);
            // With the 100 ms offset, the slide-up ends about 700 ms after the flight's end
            // callback starts it, and only then is inAnimationDone set.
            slideUp.setStartOffset(100);
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    inAnimationDone = true;
                    launchRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Moves the rocket up by its bottom coordinate, which places its bottom edge at the
            // parent's top; the 1.2 tension makes it dip before rising and overshoot at the end.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -rocketImage.getBottom());
            translateAnimation.setDuration(1000);
            translateAnimation.setInterpolator(new AnticipateOvershootInterpolator(1.2f));
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rocketLayout.clearAnimation();
                    rocketImage.clearAnimation();
                    smokeImage.clearAnimation();
                    // Hidden for the rest of the run; showRocketAnimation makes it visible again
                    // from resetAfterAd.
                    rocketLayout.setVisibility(View.INVISIBLE);

                    updateBanner(false);

                    // Made VISIBLE before the slide-up starts; onKeyDown relies on this visibility
                    // to know the result is open.
                    resultView.setVisibility(View.VISIBLE);
                    resultView.startAnimation(slideUp);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rocketImage.startAnimation(translateAnimation);
            // The smoke goes from 80% to 100% over 400 ms, then fades to 0 over 600 ms, chained
            // through alphaIn's end callback.
            final AlphaAnimation alphaIn = new AlphaAnimation(0.8f, 1f);
            alphaIn.setDuration(400);
            alphaIn.setFillAfter(true);
            final AlphaAnimation alphaOut = new AlphaAnimation(1f, 0f);
            alphaOut.setDuration(600);
            alphaOut.setFillAfter(true);
            alphaIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    smokeImage.startAnimation(alphaOut);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            smokeImage.startAnimation(alphaIn);

            // The thread holds the blocking kill and all the waits; every view change it makes is
            // posted with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 48000 degrees over 150 s is 320 degrees per second, repeated without
                            // end until the outcome step clears it.
                            RotateAnimation rotateAnim = new RotateAnimation(0, 48000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            rotateAnim.setDuration(1500 * 100);
                            rotateAnim.setRepeatCount(Animation.INFINITE);
                            rotateAnim.setInterpolator(new LinearInterpolator());
                            rotateAnim.setFillAfter(true);
                            resultIcon.startAnimation(rotateAnim);
                        }
                    });
                    // Blocking call on this thread; its result feeds setMemorySize right away and
                    // the zero check in the outcome step, while resultText stays invisible until
                    // that step.
                    final long cleanSize = AppPackageUtils.killBackgroundApps(context);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultSizeText.setVisibility(View.VISIBLE);
                            resultSizeText.setMemorySize(cleanSize);
                            resultText.setText(R.string.clean_size_2);
                            resultText.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Polls every 100 ms until the slide-up's end callback sets inAnimationDone,
                    // so the outcome is never revealed while the panel is still moving.
                    while (!inAnimationDone) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        Thread.sleep(3 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Waits at most 30 polls of 200 ms, about 6 s, for the ad image, and the poll
                    // count only rises when a poll actually slept. With the fixed 3 s pause, the
                    // outcome appears between 3 and roughly 9 s after the slide-up ends.
                    int count = 0;
                    while (adLoaded.get() == false) {
                        count++;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (count >= 30) {
                            break;
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultIcon.clearAnimation();
                            // Replaces the spinner; hideResult puts the spinner image back for the
                            // next run.
                            resultIcon.setImageResource(R.drawable.clean_result_cricle);
                            resultText.setVisibility(View.VISIBLE);
                            // A zero result hides the size and shows the no-need message instead;
                            // otherwise the size set earlier stays.
                            if (cleanSize == 0) {
                                resultSizeText.setVisibility(View.INVISIBLE);
                                resultText.setText(R.string.no_need_clean);
                            }
                        }
                    });
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Called from this worker thread; resetAfterAd posts its own work to the UI
                    // thread.
                    resetAfterAd();
                }
            }).start();
        }

    }

    /**
     * Written only on the UI thread, in launchRocket and in the slide-up's end callback.
     */
    private boolean launchRunning = false;

    /**
     * Ends a clean. When an ad image is ready, the outcome is swapped for the ad panel sliding up
     * over 350 ms and adLoaded is cleared, so the next clean waits for a fresh image; in either
     * case transitioning is cleared and the rocket rises again. The result panel stays open until
     * hideResult or the back key closes it.
     */
    private void resetAfterAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adLoaded.get()) {
                    Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
                    slideUp.setDuration(350);
                    slideUp.setInterpolator(new DecelerateInterpolator());
                    resultContainer.setVisibility(View.GONE);
                    adLayout.setVisibility(View.VISIBLE);
                    adLayout.startAnimation(slideUp);
                    adLoaded.set(false);
                }
                Logger.sdkError("此后不能再显示广告");
                transitioning = false;
                showRocketAnimation();
            }
        });
    }

    /**
     * Request 100 is the junk cleaner and 200 the process manager, as started in onClick; a true
     * clean or boost extra leads to showSmartLockDialog, and a null data skips both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 100) {
                if (data.getBooleanExtra("clean", false)) {
                    showSmartLockDialog();
                }
            } else if (requestCode == 200) {
                if (data.getBooleanExtra("boost", false)) {
                    showSmartLockDialog();
                }
            }
        }
    }

    /**
     * Offers the battery-saver dialog only when smart lock is off and it has not been offered for
     * the current version name; the flag is stored right after show, so each version name asks at
     * most once.
     */
    private void showSmartLockDialog() {
        if (!FeatureSettingUtils.isSmartLockEnable(context)) {
            if (!SharedPrefs.getBoolean2(context, "smartLockEnable_" + AppPackageUtils.getVersionName(context))) {
                BatterySaverOpenDialog dialog = new BatterySaverOpenDialog(context);
                dialog.show();
                SharedPrefs.putBoolean2(context, "smartLockEnable_" + AppPackageUtils.getVersionName(context), true);
            }
        }
    }

    /**
     * Only the junk cleaner and the process manager are started for a result, matching the request
     * codes read in onActivityResult; ll_memory_layout opens the same junk cleaner without one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_junk_clean:
                startActivityForResult(new Intent(context, JunkCleanActivity.class), 100);
                Analytics.logEvent(context, Analytics.pageMain, Analytics.clickAction, "垃圾清理");
                break;
            case R.id.ll_memory_layout:
                startActivity(new Intent(context, JunkCleanActivity.class));
                Analytics.logEvent(context, Analytics.pageMain, Analytics.clickAction, "仪表盘");
                break;
            case R.id.tv_process_clean:
                startActivityForResult(new Intent(context, ProcessManagerActivity.class), 200);
                Analytics.logEvent(context, Analytics.pageMain, Analytics.clickAction, "内存家us");
                break;
            case R.id.tv_app_manager:
                startActivity(new Intent(context, AppManagerActivity.class));
                Analytics.logEvent(context, Analytics.pageMain, Analytics.clickAction, "软件管理");
                break;
            case R.id.tv_applock:
                startActivity(new Intent(context, AppLockMainActivity.class));
                // The first app-lock visit hides the marker and records the tap; later taps skip
                // both.
                if (!SharedPrefs.getBoolean2(context, "app_lock_click")) {
                    findViewById(R.id.tv_new).setVisibility(View.GONE);
                    SharedPrefs.putBoolean2(context, "app_lock_click", true);
                }
                Analytics.logEvent(context, Analytics.pageMain, Analytics.clickAction, "程序锁");
                break;
            case R.id.banner_setting:
                startActivity(new Intent(context, SettingsOneActivity.class));
                Analytics.logEvent(context, Analytics.pageMain, Analytics.clickAction, "设置");
                break;
        }
    }

    @Override
    protected void onResume() {
        // Logs an app-open event on every resume, so returning from any launched screen is counted
        // again.
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getPackageName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "MainClean");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, Analytics.pageMain);
        analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private long lastBackPressTime = 0;

    private boolean exitHintShown = false;

    /**
     * Acts only on the first event of a held back key. While a clean runs the press is swallowed;
     * with the result visible it closes the result. Otherwise a press within 3 s of the exit toast
     * finishes the activity, else a true from BatterySaverTipDialog.showIfNeeded or
     * FloatBallDialog.canShow ends the press, and only then is the toast shown and the timer
     * started. E.g. a toast at 0 s and a press at 2.5 s exit, while a press at 3.5 s shows the
     * toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (transitioning) {

            } else {
                if (resultView.getVisibility() == View.VISIBLE) {
                    hideResult();
                } else {
                    long curTime = System.currentTimeMillis();
                    if (exitHintShown && curTime - lastBackPressTime < 3000) {
                        finish();
                    } else if (BatterySaverTipDialog.showIfNeeded(context)) {

                    } else if (FloatBallDialog.canShow(context)) {

                    } else {
                        lastBackPressTime = curTime;
                        ToastUtils.showToastResource(this, R.string.exit_toast);
                        exitHintShown = true;
                    }
                }
            }
            // Returning true consumes every first back press, so the default back handling never
            // runs from this branch.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 初始化广告管理对象
     */
    private void initAdManager() {
        // Takes the controller from the SDK's singleton manager; loadAd calls this again if it is
        // still null.
        adManager = com.sollania.msdk.api.base.AdManager.getInstance().getController();
        HashMap<String, String> adConfig = new HashMap<>();
        /*配置媒体码*/
        adConfig.put("_site_id", "YOUR_SITE_ID");
    }

    /**
     * Requests a native ad for slot code 1 and installs the callbacks that fill the ad panel,
     * replacing the listener on each call. On display it binds the call-to-action view, loads icon
     * and image, logs a show event when the image bitmap arrives and sets adLoaded only once
     * processing yields a bitmap; an ad event logs a click and closes the result. Failed requests
     * are logged and reported with a prefixed message.
     */
    public void loadAd() {

        // Retries setup when onCreate left the controller null.
        if (adManager == null) {
            initAdManager();
        }

        com.sollania.msdk.api.base.interaction.AdSlotInfo adSlotInfo = new com.sollania.msdk.api.base.interaction.AdSlotInfo();
        adSlotInfo.setSlotCode("1");
        adSlotInfo.setTouchX(800f);
        adSlotInfo.setTouchY(400f);

        adManager.setInteractionListener(new AdInteractionListener() {

            @Override
            public void onAdShown(final com.sollania.msdk.api.base.interaction.AdItem adItem) {
                // Only native ads fill the panel; any other item type leaves it and adLoaded
                // unchanged.
                if (adItem != null && adItem instanceof com.sollania.msdk.api.base.interaction.NativeAd) {
                    final com.sollania.msdk.api.base.interaction.NativeAd nativeAd = (com.sollania.msdk.api.base.interaction.NativeAd) adItem;

                    //创建广告点击上报监听器
                    nativeAd.setListener(new AdListener() {
                        @Override
                        public void onAdEvent(com.sollania.msdk.api.base.interaction.AdItem adItem) {
                            Analytics.logContentSelect(MainCleanActivity.this.context,
                                    analytics, adItem, Analytics.clickAction);
                            // A click on the ad closes the result panel the same way the back key
                            // does.
                            hideResult();

                        }
                    });
                    nativeAd.bindView(adItem, adClickText);
                    ImageLoader.display(context, adIcon, nativeAd.getIconUrl());
                    ImageLoader.getInstance(context).load(nativeAd.getImageUrl(), new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            // adLoaded stays false when the download fails or processing returns
                            // null, so the cleaning thread gives up after about 6 s and
                            // resetAfterAd keeps the clean outcome in front.
                            if (bitmap != null) {

                                Analytics.logContentSelect(MainCleanActivity.this.context,
                                        analytics, adItem, Analytics.showAction);

                                Bitmap showBitmap = BitmapUtils.processBitmap(context, bitmap);
                                if (showBitmap!=null){
                                    adImage.setImageBitmap(showBitmap);
                                    adLoaded.set(true);
                                    Logger.sdkError("此后可显示广告");
                                }

                            } else {
                                Logger.sdkError("广告展示，图片加载失败。");
                            }
                        }
                    });
                    adTitle.setText(nativeAd.getTitle());
                    adContent.setText(nativeAd.getDescription());
                    adClickText.setText(nativeAd.getCallToAction());
                }
            }

            @Override
            public void onAdResponse(com.sollania.msdk.api.base.common.AdData adData) {
                //请求广告接口失败
                Logger.sdkError("load AdError : code " + adData.getCode() + "  message " + adData.getMessage());
                // The prefix is written back into adData before it is handed to analytics, so the
                // logged error carries it.
                adData.setMessage("Ad load error:" + adData.getMessage());
                Analytics.logErrorEvent(context, analytics, adData);
            }
        });
        /*请求广告，将必要的参数上下文activity和广告位参数传递到控制类*/
        adManager.loadAd(this, adSlotInfo);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.removeMessages(0);
        if (wallUpdateReceiver != null) {
            try {
                unregisterReceiver(wallUpdateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
