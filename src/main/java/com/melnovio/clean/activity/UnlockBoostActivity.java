/*
 * Runs a boost screen: a launcher icon spins while a background thread cleans and builds a summary
 * text, then the icon slows, shrinks and the result appears. The spin is started from the first
 * layout pass. The worker thread holds the result for at least 3 s from startTime, then asks the
 * main thread to stop the spin. The end of the spin starts a chain of animations whose listeners
 * each start the next. With show_ad the chain ends by opening CleanResultActivity; without it, the
 * result view grows in and exitWithAnimation closes the page on a click, the back key or a 6 s
 * timer.
 */
package com.melnovio.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollania.msdk.api.base.interaction.AdController;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.network.NetworkUtils;
import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.view.AdjustImageView2;
import com.dravotor.xianxia.R;

import java.util.Calendar;
import java.util.Random;

public class UnlockBoostActivity extends BaseActivity{

    private ImageView launcherImage;
    private FrameLayout launcherFrame;
    private RelativeLayout cleanButton;
    private View resultView;

    private RotateAnimation spinAnimation;
    private RotateAnimation slowDownAnimation;
    private ScaleAnimation shrinkAnimation;
    private TextView resultLabel;
    private ScaleAnimation growAnimation;

    /**
     * Stays 0 until the first layout pass stores the start time. The 3 s minimum wait and the 2 s
     * check in clearSpinAnimation are both measured from it.
     */
    private long startTime = 0;
    /**
     * Set as soon as the exit animation starts, so the back key cannot start the exit a second
     * time.
     */
    private boolean closing;
    /**
     * Becomes true only once the result view is shown on the no-ad path. Until then the back key
     * is swallowed and does nothing.
     */
    private boolean resultShown;
    private String resultText;

    /**
     * Read from the launching intent in onCreate. It decides whether the worker thread waits for
     * adLoaded and whether the chain ends in CleanResultActivity or in this page's own result
     * view.
     */
    private boolean showAd;

    AdController adManager;
    private View adDialogView;
    private LinearLayout adContainer2;
    private LinearLayout adContainer1;
    private ImageView closeButton;
    private AdjustImageView2 adImage;
    private ImageView adLightImage;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adContent;
    private TextView clickText;
    private RelativeLayout nativeContainer;
    private RelativeLayout admobContainer;
    private RelativeLayout fbChoicesContainer;
    /**
     * Polled every 100 ms by the worker thread while showAd is true. The thread stops waiting
     * after 3 s even if this flag is never set.
     */
    private boolean adLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so a plain launch shows the in-page result; scheduleBoost passes
        // true.
        showAd = getIntent().getBooleanExtra("show_ad", false);
        setContentView(R.layout.activity_unlock_boost);
        launcherImage = (ImageView) findViewById(R.id.iv_launcher_boost);
        resultLabel = (TextView) findViewById(R.id.tv_clear_result);
        resultView = findViewById(R.id.rl_result);
        // Hidden until the shrink step of the animation chain swaps it in for the launcher frame.
        resultView.setVisibility(View.GONE);

        // Turns 15 * 12 * 1000 = 180000 degrees in 20 s, which is 500 full turns at a constant
        // 9000 degrees per second. It is normally cut short by clearSpinAnimation after about 3 s.
        spinAnimation = new RotateAnimation(0, 15 * 12 * 1000,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setFillAfter(true);
        spinAnimation.setDuration(20 * 1000);

        // Waits for the first layout so the spin pivots on the image's measured centre. The
        // listener removes itself at once so the clean thread and the spin start only once; API 16
        // renamed the removal method, hence the version branch.
        launcherImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    launcherImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    launcherImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                startTime = System.currentTimeMillis();
                // Does the cleaning off the main thread; the result is stored in resultText for
                // the animation chain to display later.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        resultText =  AppPackageUtils.cleanAndGetSummary(context);
                        // With ads on, keeps the spin going until the ad flag is set or 3 s have
                        // passed since startTime, whichever comes first.
                        if (showAd) {
                            while (!adLoaded) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                long currentTimeMillis = System.currentTimeMillis();
                                if (currentTimeMillis - startTime > 3000) {
                                    break;
                                }
                            }
                        }
                        // Both branches end in clearSpinAnimation; the else branch first tops the
                        // wait up to 3 s.
                        long currentTimeMillis = System.currentTimeMillis();
                        if (startTime != 0 && currentTimeMillis - startTime > 3000) {
                            clearSpinAnimation();
                        } else {
                           try {
                                // Example: cleaning took 1200 ms, so the thread sleeps 3000 - 1200
                                // = 1800 ms before stopping the spin.
                                long timeDiff = 3000 - (currentTimeMillis - startTime);
                                if (timeDiff > 0) {
                                    Thread.sleep(timeDiff);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            clearSpinAnimation();
                        }

                    }
                }).start();
                // Attaches the end listener before the spin starts, so the end of the spin always
                // leads into the slow-down chain.
                playSpinSequence();
                launcherImage.startAnimation(spinAnimation);
            }
        });
    }

    private void playSpinSequence() {
        spinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Waits 100 ms after the spin ends before starting the reverse turn.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Turns -5 * 12 * 300 = -18000 degrees, i.e. 50 turns backwards, in 2 s.
                        slowDownAnimation = new RotateAnimation(0, -5 * 12 * 300,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                        slowDownAnimation.setInterpolator(new LinearInterpolator());
                        slowDownAnimation.setFillAfter(true);
                        slowDownAnimation.setDuration(2 * 1000);
                        launcherImage.startAnimation(slowDownAnimation);
                        slowDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Shrinks the whole launcher frame to nothing in 200 ms around its
                                // centre; its end decides the final screen.
                                shrinkAnimation = new ScaleAnimation(1, 0, 1, 0,
                                                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                shrinkAnimation.setInterpolator(new LinearInterpolator());
                                shrinkAnimation.setFillAfter(true);
                                shrinkAnimation.setDuration(200);
                                launcherFrame.startAnimation(shrinkAnimation);
                                shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        if (showAd) {
                                            // The ad path hands the cleaning summary to
                                            // CleanResultActivity with flag "boost" and closes
                                            // this page without the exit animation.
                                            Intent intent = new Intent(context, CleanResultActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("flag", "boost");
                                            intent.putExtra("result", resultText);
                                            context.startActivity(intent);
                                            finish();
                                        } else {
                                            resultLabel.setText(resultText);
                                            launcherFrame.setVisibility(View.GONE);
                                            resultView.setVisibility(View.VISIBLE);

                                            growAnimation = new ScaleAnimation(0,1,0,1,
                                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                            growAnimation.setInterpolator(new LinearInterpolator());
                                            growAnimation.setFillAfter(true);
                                            growAnimation.setDuration(200);
                                            resultView.startAnimation(growAnimation);

                                            // Clears any pending auto-exit, then schedules message
                                            // 1 to close the page after 3 * 2000 = 6000 ms unless
                                            // the user leaves first.
                                            uiHandler.removeMessages(1);
                                            uiHandler.sendEmptyMessageDelayed(1, 3 * 2000);
                                            cleanButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    exitWithAnimation();
                                                }
                                            });
                                            // From here on the back key runs the exit animation.
                                            resultShown = true;
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Created on the main thread, so clearSpinAnimation can post to it from the worker thread.
     * Message 1 is the delayed auto-exit set up after the result appears.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 1: {
                    exitWithAnimation();
                    break;
                }
            }
        }
    };

    /**
     * Shrinks the result view in 200 ms, then fades the clean button in 100 ms, then finishes:
     * about 300 ms in all. The same path is used by the clean button, the back key, the 6 s timer
     * and the ad close button.
     */
    private void exitWithAnimation() {
        closing = true;
        ScaleAnimation shrinkAnimation = new ScaleAnimation(1,0,1,0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setInterpolator(new LinearInterpolator());
        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setDuration(200);
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setDuration(100);
                cleanButton.startAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The animation is started last, after its listener is attached, so the fade and finish
        // always follow the shrink.
        resultView.startAnimation(shrinkAnimation);
    }

    /**
     * 旋转开始超过两秒后停止旋转动画
     */
    private void clearSpinAnimation() {
        // Posting with no delay moves clearAnimation onto the main thread, since the caller is the
        // worker thread. Callers arrive after at least 3 s, so the more-than-2000 ms check passes
        // on both paths.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                if (startTime != 0 && currentTimeMillis - startTime > 2000) {
                    launcherImage.clearAnimation();
                }
            }
        }, 0);
    }

    @Override
    public void initViews() {
        launcherFrame = (FrameLayout) findViewById(R.id.fl_launcher_boost);
        cleanButton = (RelativeLayout) findViewById(R.id.rl_clean);
    }

    /**
     * Only does work when showAd is true. It wires the close button to the normal exit path and
     * inflates the ad dialog layout without a parent, keeping references to its views.
     */
    public void initAdViews() {
        if (showAd) {
            adContainer1 = (LinearLayout) findViewById(R.id.ll_ad_container_1);
            adContainer2 = (LinearLayout) findViewById(R.id.ll_ad_container_2);
            closeButton = (ImageView) findViewById(R.id.iv_pop_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitWithAnimation();
                }
            });

            adDialogView = LayoutInflater.from(context).inflate(R.layout.ad_dialog_layout, null);
            adImage = (AdjustImageView2) adDialogView.findViewById(R.id.iv_image);
            adLightImage = (ImageView) adDialogView.findViewById(R.id.iv_ad_light);
            adIcon = (ImageView) adDialogView.findViewById(R.id.iv_icon);
            clickText = (TextView) adDialogView.findViewById(R.id.tv_click);
            adTitle = (TextView) adDialogView.findViewById(R.id.tv_title);
            adContent = (TextView) adDialogView.findViewById(R.id.tv_content);
            fbChoicesContainer = (RelativeLayout) adDialogView.findViewById(R.id.rl_facebook_adchoicesview);
            admobContainer = (RelativeLayout) adDialogView.findViewById(R.id.admob_container);
            nativeContainer = (RelativeLayout) adDialogView.findViewById(R.id.native_container);
        }
    }

    public void onAdClosed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so the page cannot be left with back during the spin.
        // Other keys go to the default handling.
        boolean consumed = false;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (resultShown && !closing) {
                    exitWithAnimation();
                }
                consumed = true;
                break;
            }
            default: {
                consumed = super.onKeyDown(keyCode, event);
            }
        }
        return consumed;
    }

    /**
     * Set to true when scheduleBoost opens this page and cleared when any instance is destroyed.
     */
    public static boolean scheduled = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduled = false;
    }

    /**
     * Opens the boost page with ads at most once per calendar day, and only when all checks pass:
     * the feature is on, the day differs from the stored one, more than 2 h have passed since the
     * stored reboot time, the network is up, and a random draw succeeds.
     */
    public static void scheduleBoost(Context context) {
        // The unlock-boost switch in the settings: no boost page while it is off.
        if (!FeatureSettingUtils.isUnlockBoostEnable(context)) return;
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // 每天弹一次
        if (day != SharedPrefs.getInt2(context, "last_unlock_boost_day")) {
            // 距上次重启超过两小时且有网时，以五分之一的概率弹出
            if (System.currentTimeMillis() - SharedPrefs.getLong2(context, "reboot_time")  > 2 * 3600 * 1000 && NetworkUtils.isNetworkConnected(context)) {
                // nextInt(5) returns 0 to 4, so only a 0 opens the page.
                if (new Random().nextInt(5) == 0) {
                    Intent intent = new Intent(context, UnlockBoostActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("show_ad", true);
                    context.startActivity(intent);
                    // The day is stored only when the page actually opens, so a failed draw or
                    // check lets later calls the same day try again.
                    SharedPrefs.putInt2(context, "last_unlock_boost_day", day);
                    scheduled = true;
                }
            }
        }

    }
}
