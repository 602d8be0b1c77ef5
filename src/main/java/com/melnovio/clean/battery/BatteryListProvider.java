/*
 * Drives a charging screen that shows a clock, the date, the battery percentage, a charging
 * progress bar with a sweeping highlight, a three-stage charging indicator, a notification count
 * banner and one native ad. The host calls createView to build and bind the views and
 * registerReceiver to listen for broadcasts and set up the ad callback. It then passes battery
 * changes in through setBatteryLevel. setBatteryLevel stores the level in batteryLevel and, while
 * the view is shown, updates the text and progress, estimates the remaining time and restarts the
 * bar and stage animations. A Timer posts a message every five seconds to messageHandler, which
 * refreshes the clock, and hideView and onDestroy stop the timer, the animations and the receiver.
 */
package com.melnovio.clean.battery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollania.msdk.api.base.AdManager;
import com.sollania.msdk.api.base.common.AdData;
import com.sollania.msdk.api.base.interaction.AdController;
import com.sollania.msdk.api.base.interaction.AdInteractionListener;
import com.sollania.msdk.api.base.interaction.AdItem;
import com.sollania.msdk.api.base.interaction.AdListener;
import com.sollania.msdk.api.base.interaction.NativeAd;
import com.notification.db.NotificationRepository;
import com.notification.service.NotificationCleanUtils;
import com.notification.service.QuietNotificationListener;
import com.melnovio.clean.activity.AboutActivity;
import com.melnovio.clean.dialog.TipsDialog;
import com.melnovio.clean.quickaction.QuickActionPopup;
import com.melnovio.clean.quickaction.ActionItem;
import com.melnovio.clean.service.ResidentNtfService;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.DensityUtils;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.view.AdjustImageView4;
import com.dravotor.xianxia.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryListProvider {
    /**
     * Log tag used by every debug and error log in this class.
     */
    private final static String TAG = "ScreenNew1";

    private Context context;
    private View rootView;
    private RelativeLayout batteryFullLayout;
    private TextView fullTipsText;
    private TextView stateText1;
    private TextView stateText2;
    private TextView stateText3;
    private ProgressBar batteryProgressBar;
    private ImageView batteryTransImage;
    private ImageView stateImage1;
    private ImageView stateImage2;
    private ImageView stateImage3;
    private View stateLine1;
    private View stateLine2;
    private LinearLayout stateLayout1;
    private LinearLayout stateLayout2;
    private LinearLayout stateLayout3;
    /**
     * The first layout pass of this view triggers the margin and level setup in bindViews.
     */
    private View batteryLayout;
    /**
     * Its width follows the filled part of the progress bar and is set in updateBatteryText.
     */
    private LinearLayout progressContainer;

    /**
     * Guards registerReceiver so the receiver is registered and the ad listener set only once,
     * until onDestroy clears the flag.
     */
    private boolean receiverRegistered;

    private TextView batteryFullText;
    private TextView batteryText;
    private TextView timeText;
    private TextView timeAmPmText;
    private TextView dateText;
    /**
     * Created by startTimer, then cancelled and nulled by hideView.
     */
    private TimerTask refreshTask;
    private Timer refreshTimer;
    private TextView messageCountText;
    private View messageBanner;

    private View adLayout;
    private AdjustImageView4 adImage;
    private ImageView adLightImage;
    private ImageView adIconImage;

    private QuickActionPopup popupMenu;
    private TextView bannerLeftText;
    private BatteryProtectorNew batteryProtector;

    private TextView adTitleText;
    private TextView adContentText;
    private TextView adClickText;

    private RelativeLayout fbAdChoicesContainer;
    private RelativeLayout admobContainer;
    private RelativeLayout nativeContainer;
    /**
     * Endless highlight sweep across the filled part of the bar; stopAnimations cancels it.
     */
    private TranslateAnimation batteryAnimation;
    /**
     * Rebuilt on each playAdLightAnimation call; its listener changes its own start offset on
     * repeat.
     */
    private TranslateAnimation adLightAnimation;
    /**
     * Pulses the alpha of the current stage dot; it is replaced on each updateStateAnimation call
     * and ended by stopAnimations.
     */
    private ObjectAnimator stateAnimator;

    /**
     * Message code that startTimer sends and messageHandler maps to updateTime.
     */
    private final static int MESSAGE_UPDATE_TIME = 1;

    // Handles screen-off, power-disconnect and message count update events
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the power is disconnected, the charge-time panel is hidden and the bar and
            // stage animations stop, since both are only shown while charging; the custom count
            // action recomputes the banner badge.
            String action = intent.getAction();
            Logger.debug(TAG, action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (FeatureSettingUtils.isSmartLockEnable(context)) {
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                if (batteryFullLayout != null) {
                    batteryFullLayout.setVisibility(View.INVISIBLE);
                }
                stopAnimations();
            } else if ("ACTION_UPDATE_LOCKER_MESSAGE_COUNT".equals(action)) {
                updateMessageCount();
            }
        }
    };

    /**
     * Last reported level in percent, starting at 0; it is kept even while the view is hidden, so
     * refreshVisibility and the post-layout callback can apply it again.
     */
    private int batteryLevel = 0;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs this object; the timer posts here so updateTime changes views on that thread
     * instead of on the timer thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_UPDATE_TIME:
                    updateTime();
                    break;
            }
        }
    };

    /**
     * Only stores the context; all views stay null until createView runs, which is why most
     * methods null-check them.
     */
    public BatteryListProvider(Context ctx) {
        this.context = ctx;
    }

    public void registerReceiver() {
        Logger.debug(TAG, "init");
        /** register to listen for screen-off, power-disconnect and message count events */
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("ACTION_UPDATE_LOCKER_MESSAGE_COUNT");

            // This registration is paired with unregisterReceiver in onDestroy; the flag stops the
            // same receiver object from being registered twice.
            context.registerReceiver(screenReceiver, filter);

            // The ad interaction listener is attached only on the first registration, because the
            // call sits inside the guard.
            loadAd();
        }
    }

    /**
     * While the view is shown and the battery is not full, this shows the charge-time panel again
     * and reapplies the stored level to restart the animations. While it is hidden at 100 percent,
     * it hides the panel and the sweeping highlight. All other combinations leave the views as
     * they are.
     */
    public void refreshVisibility() {

        if (rootView != null && rootView.isShown()) {
            if (batteryLevel != 100) {
                if (batteryFullLayout != null && fullTipsText != null) {
                    batteryFullLayout.setVisibility(View.VISIBLE);
                }
                setBatteryLevel(batteryLevel);
            }
        } else {
            if (batteryLevel == 100) {
                if (batteryFullLayout != null && fullTipsText != null) {
                    batteryFullLayout.setVisibility(View.INVISIBLE);
                }
                if (batteryTransImage != null) {
                    batteryTransImage.clearAnimation();
                    batteryTransImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Stops the bar and stage animations and cancels the clock timer, nulling both fields so a
     * later startTimer builds fresh objects; the broadcast receiver stays registered until
     * onDestroy.
     */
    public void hideView() {
        Logger.debug(TAG, "hideView");
        stopAnimations();
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void stopAnimations() {
        if (batteryAnimation != null) {
            batteryAnimation.cancel();
        }

        if (stateAnimator != null) {
            // This listener puts the stage dots back to their unselected look when the animator
            // finishes or is cancelled.
            stateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    resetStateViews();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    resetStateViews();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // end() moves the animator to its final alpha value and, if it was running, fires
            // onAnimationEnd, which runs the reset above.
            stateAnimator.end();
            stateAnimator.cancel();
        }
        // The highlight is removed from the layout (GONE) here, while refreshVisibility only makes
        // it INVISIBLE.
        if (batteryTransImage != null) {
            batteryTransImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns all three stage dots and labels to the unselected state: full alpha, the plain dot
     * drawable and a half-white label. It undoes what updateStateAnimation sets.
     */
    private void resetStateViews() {
        if (stateImage1 != null) {
            stateImage1.clearAnimation();
            stateImage1.setAlpha(1f);
            stateImage1.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
        }

        if (stateImage2 != null) {
            stateImage2.setAlpha(1f);
            stateImage2.clearAnimation();
            stateImage2.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
        }

        if (stateImage3 != null) {
            stateImage3.setAlpha(1f);
            stateImage3.clearAnimation();
            stateImage3.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
        }

        if (stateText1 != null) {
            stateText1.setTextColor(context.getResources().getColor(R.color.white_50));
        }

        if (stateText2 != null) {
            stateText2.setTextColor(context.getResources().getColor(R.color.white_50));
        }

        if (stateText3 != null) {
            stateText3.setTextColor(context.getResources().getColor(R.color.white_50));
        }
    }

    public View createView() {
        Logger.debug(TAG, "createView");
        // Inflating without a parent means the root's layout attributes are not turned into params
        // here. Each call replaces rootView and every bound view, and through bindViews it starts
        // another clock timer.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_battery_screen_new_1, null, false);

        bindViews(rootView);
        bindAdViews(rootView);
        onViewReady();

        return rootView;
    }

    /**
     * 初始化UI控件
     */
    private void bindViews(View rootView) {
        //battery
        batteryProgressBar = (ProgressBar) rootView.findViewById(R.id.battery_scrren_progressbar);
        batteryTransImage = (ImageView) rootView.findViewById(R.id.battery_scrren_transimg);

        progressContainer = (LinearLayout) rootView.findViewById(R.id.ll_progress_iv);

        //state
        stateImage1 = (ImageView) rootView.findViewById(R.id.iv_battery_state1);
        stateImage2 = (ImageView) rootView.findViewById(R.id.iv_battery_state2);
        stateImage3 = (ImageView) rootView.findViewById(R.id.iv_battery_state3);

        stateLine1 = rootView.findViewById(R.id.state_line1);
        stateLine2 = rootView.findViewById(R.id.state_line2);
        stateLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_sate1);
        stateLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_sate2);
        stateLayout3 = (LinearLayout) rootView.findViewById(R.id.ll_sate3);

        batteryLayout = rootView.findViewById(R.id.ll_battery);
        batteryFullText = (TextView) rootView.findViewById(R.id.tv_battery_full);
        batteryFullLayout = (RelativeLayout) rootView.findViewById(R.id.rl_battery_full);
        fullTipsText = (TextView) rootView.findViewById(R.id.tv_full_tips);

        stateText1 = (TextView) rootView.findViewById(R.id.tv_state1);
        stateText2 = (TextView) rootView.findViewById(R.id.tv_state2);
        stateText3 = (TextView) rootView.findViewById(R.id.tv_state3);

        batteryText = (TextView) rootView.findViewById(R.id.tv_battery);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        timeAmPmText = (TextView) rootView.findViewById(R.id.tv_time_ampm);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);

        // View widths are zero until the first layout pass, so the line margins and the progress
        // overlay are computed in a one-shot listener that removes itself, and then the stored
        // level is applied.
        batteryLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older releases only offer
                // removeGlobalOnLayoutListener.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    batteryLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    batteryLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                updateLineMargins();
                setBatteryLevel(batteryLevel);
            }
        });


        // Starts the clock refresh at once; hideView is the matching call that cancels it.
        startTimer();

        bannerLeftText = (TextView) rootView.findViewById(R.id.banner_left);
        bannerLeftText.setVisibility(View.VISIBLE);
        // The popup is anchored to bannerLeftText, so it has to be built after that view is bound
        // and before its click listener can fire.
        setupBannerMenu();
        bannerLeftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupMenu.show2();
            }
        });

        messageCountText = (TextView) rootView.findViewById(R.id.tv_message_count);
        messageBanner = rootView.findViewById(R.id.banner_message);
        // Computes the badge now; later updates arrive through the custom count broadcast.
        updateMessageCount();
        messageBanner.setVisibility(View.VISIBLE);
        messageBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(context, Analytics.pageLockerNew, Analytics.clickAction, "通知消息");
                if (batteryProtector != null) {
                    // Switches the protector to page index 2; nothing happens when no protector
                    // has been set.
                    batteryProtector.setCurrentPage(2);
                }
            }
        });
    }

    /**
     * The badge needs notification listener support, which exists from API 18. When listener
     * access is granted, the stored count adds at most 1 and the in-memory cleaned list adds its
     * size: stored 5 with 3 cleaned gives 1 + 3 = 4, while stored 0 with an empty list hides the
     * badge. Without listener access the badge shows 1.
     */
    private void updateMessageCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (messageCountText != null) {
                if (NotificationCleanUtils.isNotificationListenerEnabled(context)) {
                    int storedCount = NotificationRepository.getInstance().getCount(context);
                    int count = (storedCount > 0 ? 1 : storedCount) + QuietNotificationListener.cleanNotifications.size();
                    if (count > 0) {
                        messageCountText.setVisibility(View.VISIBLE);
                        messageCountText.setText("" + count);
                    } else {
                        messageCountText.setVisibility(View.GONE);
                    }
                } else {
                    messageCountText.setVisibility(View.VISIBLE);
                    messageCountText.setText("1");
                }
            }
        } else {
            // Below API 18 the whole banner is hidden, so messageBanner must already be bound.
            messageBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Truncates milliseconds to whole minutes, splits them into hours and minutes and pads each to
     * two digits: 5,400,000 ms is 90 minutes, giving "01 H 30 Min". Hours above 99 are printed in
     * full.
     */
    private String formatDuration(long l){
        Logger.info("needTime:",l);
        long value = l / 1000 / 60;
        long hour = value / 60;
        long min = value % 60;
        String result = "";

        if(hour < 10){
            result = result + "0" + hour;
        }else{
            result = result + hour;
        }
        result = result + " H ";

        if(min < 10){
            result = result + "0" + min;
        }else{
            result = result + min;
        }

        result = result + " Min";
        return  result;
    }

    /**
     * Shows the panel first, then hides it again and stops the animations when the battery is full
     * or not charging. The text is set in every case, so it is ready when the panel reappears.
     */
    public void showBatteryInfo(String text, int level) {
        if (batteryFullLayout != null) {
            batteryFullLayout.setVisibility(View.VISIBLE);
        }

        if (level == 100 || !FeatureSettingUtils.isCharging(context)) {
            if (batteryFullLayout != null) {
                batteryFullLayout.setVisibility(View.INVISIBLE);
            }
            stopAnimations();
        }

        if (batteryFullText != null) {
            batteryFullText.setText(text);
        }
    }


    public void setBatteryLevel(int level) {
        batteryLevel = level;

        // The level is stored before this check, so a call made while the view is hidden is not
        // lost; refreshVisibility and the layout callback apply it again later.
        if (rootView != null && rootView.isShown()) {
            updateBatteryText();

            // When not charging, only the highlight is cleared; the stage animator is not touched
            // here.
            if (!FeatureSettingUtils.isCharging(context)) {
                batteryTransImage.clearAnimation();
            } else {
                // Remaining time is the per-percent duration times the missing percent. At level
                // 70 with 60,000 ms per percent this is 1,800,000 ms, shown as "00 H 30 Min". At
                // 100 the product is zero and showBatteryInfo hides the panel.
                long needtime = ResidentNtfService.fullChargeDurationMs * (100 - level);
                showBatteryInfo(formatDuration(needtime), level);
                startBatteryAnimation();
                updateStateAnimation(level);
            }
        }
    }

    /**
     * Looks up the ad views; their visibility stays as inflated until onAdShown changes it.
     */
    private void bindAdViews(View rootView) {
        adLayout = rootView.findViewById(R.id.ll_ad);
        adImage = (AdjustImageView4) rootView.findViewById(R.id.iv_image);
        adLightImage = (ImageView) rootView.findViewById(R.id.iv_ad_light);
        adIconImage = (ImageView) rootView.findViewById(R.id.iv_icon);

        adTitleText = (TextView) rootView.findViewById(R.id.tv_title);
        adContentText = (TextView) rootView.findViewById(R.id.tv_content);
        adClickText = (TextView) rootView.findViewById(R.id.tv_click);

        fbAdChoicesContainer = (RelativeLayout) rootView.findViewById(R.id.rl_facebook_adchoicesview);

        admobContainer = (RelativeLayout) rootView.findViewById(R.id.admob_container);
        nativeContainer = (RelativeLayout) rootView.findViewById(R.id.native_container);
    }

    /**
     * Set in loadAd from the ad manager; it holds the interaction listener.
     */
    AdController adController;

    private void loadAd() {
        // The controller comes from the manager singleton; the listener below receives the
        // ad-shown and ad-response callbacks.
        adController = AdManager.getInstance().getController();

        final Map<String, String> params = new HashMap<String, String>();
        params.put("_site_id", "YOUR_SITE_ID");

        adController.setInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdShown(final AdItem adItem) {
                if (adItem == null) {
                    return;
                }

                // Only native ads are drawn here: the other container is hidden and the custom ad
                // layout is shown.
                if (adItem instanceof NativeAd) {
                    admobContainer.setVisibility(View.GONE);
                    adLayout.setVisibility(View.VISIBLE);
                    final NativeAd nativeAd = ((NativeAd) adItem);
                    nativeAd.setListener(new AdListener() {
                        @Override
                        public void onAdEvent(AdItem adItem) {

                        }

                    });
                    // Ties the ad's click handling to the call-to-action text view.
                    nativeAd.bindView(adItem, adClickText);

                    ImageLoader.display(context, adIconImage, nativeAd.getIconUrl());
                    // The large image loads asynchronously and is blurred before display. The
                    // light sweep starts only after a bitmap arrives, because it needs the image's
                    // measured size.
                    ImageLoader.getInstance(context).load(nativeAd.getImageUrl(), new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String url) {
                            if (bitmap != null) {
                                Bitmap blurbmp = com.evlavio.applock.util.BitmapUtils.blurBitmap(context, bitmap);
                                adImage.setImageBitmap(blurbmp);
                                adTitleText.setText(nativeAd.getTitle());
                                adContentText.setText(nativeAd.getDescription());
                                adClickText.setText(nativeAd.getCallToAction());
                                playAdLightAnimation();
                            }
                        }
                    });
                    // Text is filled in at once so the card is readable before the image loads;
                    // the image callback sets the same values again.
                    adTitleText.setText(nativeAd.getTitle());
                    adContentText.setText(nativeAd.getDescription());
                    adClickText.setText(nativeAd.getCallToAction());
                }
            }

            @Override
            public void onAdResponse(AdData adError) {
                // Ad responses are only logged with their message and code; the ad layout keeps
                // its current visibility.
                Logger.error(TAG, "call onAdError:" + adError.getMessage() + "  // " + adError.getCode());
            }
        });

    }

    /**
     * Empty hook, called at the end of createView after all views are bound.
     */
    public void onViewReady() {
    }

    /**
     * Gives the light overlay the ad image's height and slides it across horizontally. With an
     * image width of 600 and a light width of 120, start = -300 - 120 = -420 and end = 120 + 480 -
     * 300 = 300. Because width * -1 / 2 uses integer division, odd widths round toward zero.
     */
    private void playAdLightAnimation() {
        android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) adImage.getLayoutParams();
        int width = adImage.getWidth1();
        params.height = adImage.getHeight1();
        adLightImage.setLayoutParams(params);
        int lightImgWidth = 120;
        float start = width * -1 / 2 - lightImgWidth;
        float end = lightImgWidth + (width - lightImgWidth) + width * -1 / 2;
        adLightAnimation = new TranslateAnimation(start, end, 0f, 0f);
        // The first pass waits 250 ms, and a repeat count of 3 gives four passes in total;
        // onAnimationRepeat changes the start offset to 2500 ms.
        adLightAnimation.setStartOffset(250);
        adLightAnimation.setDuration(500);
        adLightAnimation.setRepeatCount(3);

        adLightImage.setVisibility(View.VISIBLE);
        adLightImage.startAnimation(adLightAnimation);

        // The listener is attached after startAnimation; because the animation runs in later
        // frames, it is in place for the repeat and end callbacks.
        adLightAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                adLightAnimation.setStartOffset(2500);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the overlay after the final pass.
                adLightImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears the guard so registerReceiver can register again, then unregisters. This requires a
     * previous registration, because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        receiverRegistered = false;
        context.unregisterReceiver(screenReceiver);
    }

    /**
     * Confirmation dialog for turning the feature off: the right button switches off the
     * smart-lock setting and the left button only dismisses.
     */
    private void showCloseDialog() {
        TipsDialog tipsDialog = new TipsDialog(context, new TipsDialog.TipsDialogListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                FeatureSettingUtils.setSmartLockEnable(context, false);
            }
        });
        tipsDialog.setTitle(R.string.close_battersaver_exit_tipe);
        tipsDialog.setRightTextRes(R.string.dialog_batterysaver_close_bt);
        tipsDialog.setLeftTextRes(R.string.dialog_batterysaver_cancle_bt);
        tipsDialog.setMessage(context.getString(R.string.dialog_batterysaver_tips_content));
        tipsDialog.setCancelOnTouchOutside(false);
        // A system window type lets the dialog appear without an activity window, and it depends
        // on the app holding overlay permission.
        tipsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        tipsDialog.show();
    }

    /**
     * Builds the two-item popup for the banner's left text: an about entry and a close entry.
     */
    private void setupBannerMenu() {
        popupMenu = new QuickActionPopup(bannerLeftText);
        ActionItem aboutItem = new ActionItem();
        aboutItem.setTitle(context.getString(R.string.battery_saver_about));
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();

                // The protector view is hidden before the about screen starts.
                if (batteryProtector != null) {
                    batteryProtector.hideView();
                }

                Intent intent = new Intent(context, AboutActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
                // is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_lock", true);
                context.startActivity(intent);

            }
        });
        popupMenu.addItem(aboutItem);

        ActionItem closeItem = new ActionItem();
        closeItem.setTitle(context.getString(R.string.battery_saver_close));
        closeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
                showCloseDialog();
            }
        });
        popupMenu.addItem(closeItem);
    }

    /**
     * Rebuilds the date and time text on every tick. The date line is the weekday abbreviation in
     * US English, a newline, then the month and day with two digits each.
     */
    private void updateTime() {
        if (dateText != null) {
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat month = new SimpleDateFormat("MM", Locale.ENGLISH);
            SimpleDateFormat week = new SimpleDateFormat("E", Locale.US);
            SimpleDateFormat day = new SimpleDateFormat("dd");

            String monthStr = month.format(date);
            String weekStr = week.format(date);
            String dayStr = day.format(date);
            dateText.setText(weekStr + "\n" + monthStr + "/" + dayStr);

            // A stored value of "24" selects HH:mm, with the AM/PM label still set but made
            // invisible; any other value selects hh:mm.
            if (SharedPrefs.getString2(context, "time_ampm").equals("24")) {
                SimpleDateFormat time24;
                time24 = new SimpleDateFormat("HH:mm");
                String timeStr = time24.format(date);
                timeText.setText(timeStr);
                timeAmPmText.setText("AM");
                timeAmPmText.setVisibility(View.INVISIBLE);
            } else {
                SimpleDateFormat time12;
                String timeStr = "";
                time12 = new SimpleDateFormat("hh:mm");
                timeStr = time12.format(date);
                timeText.setText(timeStr);

                GregorianCalendar dateTime = new GregorianCalendar();
                // AM_PM is read from a new calendar for the current moment, where 0 means AM and 1
                // means PM.
                int ap = dateTime.get(GregorianCalendar.AM_PM);
                if (ap == 0) {
                    timeAmPmText.setText("AM");
                } else {
                    timeAmPmText.setText("PM");
                }
            }
        }
    }

    /**
     * Writes the percentage text and the progress, then widens progressContainer to the filled
     * part plus 6 px: a 400 px bar at 50 percent gives 200 + 6 = 206 px. Any exception, such as an
     * unbound view, is printed and skipped, which leaves the previous width.
     */
    private void updateBatteryText() {
        try {
            if (batteryText != null) {
                String currentBattery = context.getString(R.string.current_battery, "" + batteryLevel + "%");
                batteryText.setText(currentBattery);
            }

            if (batteryProgressBar != null) {
                batteryProgressBar.setProgress(batteryLevel);
            }

            // Reads the progress back from the bar rather than from batteryLevel, because the bar
            // clamps it to its range.
            float offSet = batteryProgressBar.getWidth() * batteryProgressBar.getProgress() / 100f;
            ViewGroup.LayoutParams ll = progressContainer.getLayoutParams();
            ll.width = (int) offSet + 6;
            progressContainer.setLayoutParams(ll);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the highlight from one image width left of the bar across the filled part. With a 400
     * px bar, progress 50 and a 40 px image, offSet1 = 200 - 40 + 6 = 166 and offSet2 = 49, so the
     * highlight moves from -40 to 215 px.
     */
    public void startBatteryAnimation() {
        int progressWidth = batteryProgressBar.getWidth();
        int imgWidth = batteryTransImage.getWidth();
        int progress = batteryProgressBar.getProgress();
        float progressOffSet = progressWidth * progress / 100f;
        float offSet1 = progressOffSet - imgWidth + 6;
        float offSet2 = imgWidth + 9;

        if (batteryLevel != 100) {
            batteryAnimation = new TranslateAnimation(imgWidth * -1, offSet1 + offSet2, 0, 0);
            batteryAnimation.setRepeatCount(Animation.INFINITE);
            batteryAnimation.setRepeatMode(Animation.RESTART);
            // The duration grows by 26 ms per percent (50 percent gives 1300 ms), and below 12
            // percent a fixed 200 ms is used; at 100 no animation is built at all.
            if (batteryLevel < 12) {
                batteryAnimation.setDuration(200);
            } else {
                batteryAnimation.setDuration(progress * 26);
            }
            batteryTransImage.setVisibility(View.VISIBLE);
            batteryTransImage.startAnimation(batteryAnimation);
        }
    }

    /**
     * Chooses the active stage from the level: up to 80 is stage one, 81 to 94 is stage two, and
     * 95 and above is stage three. The active dot gets the checked drawable and a white label, the
     * other dots get the plain drawable and half-white labels. The active dot's alpha then cycles
     * 0.3, 0.1, 0.1, 0.3 once per second without end.
     */
    private void updateStateAnimation(int level) {
        // Any running animator is ended first, so the previous dot stops at its final alpha of 0.3
        // instead of partway through a cycle.
        if (stateAnimator != null && stateAnimator.isRunning()) {
            stateAnimator.end();
        }
        if (level <= 80) {
            stateImage1.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state_checked));
            stateImage2.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            stateImage3.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            stateText1.setTextColor(context.getResources().getColor(R.color.white));
            stateText2.setTextColor(context.getResources().getColor(R.color.white_50));
            stateText3.setTextColor(context.getResources().getColor(R.color.white_50));
            stateAnimator = ObjectAnimator.ofFloat(stateImage1, "alpha", new float[]{0.3f, 0.1f, 0.1f, 0.3f});

        } else if (level < 95) {
            stateImage1.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            stateImage2.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state_checked));
            stateImage3.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            stateText1.setTextColor(context.getResources().getColor(R.color.white_50));
            stateText2.setTextColor(context.getResources().getColor(R.color.white));
            stateText3.setTextColor(context.getResources().getColor(R.color.white_50));
            stateAnimator = ObjectAnimator.ofFloat(stateImage2, "alpha", new float[]{0.3f, 0.1f, 0.1f, 0.3f});

        } else {
            stateImage1.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            stateImage2.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            stateImage3.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state_checked));
            stateText1.setTextColor(context.getResources().getColor(R.color.white_50));
            stateText2.setTextColor(context.getResources().getColor(R.color.white_50));
            stateText3.setTextColor(context.getResources().getColor(R.color.white));
            stateAnimator = ObjectAnimator.ofFloat(stateImage3, "alpha", new float[]{0.3f, 0.1f, 0.1f, 0.3f});

        }

        stateAnimator.setRepeatCount(-1);
        stateAnimator.setDuration(1000);
        stateAnimator.setRepeatMode(ValueAnimator.RESTART);

        // At exactly 100 all dots return to plain and the animator is configured but never
        // started, so no dot pulses.
        if (level == 100) {
            stateImage1.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            stateImage2.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
            stateImage3.setImageDrawable(context.getResources().getDrawable(R.drawable.shap_battery_screen_state));
        } else {
            stateAnimator.start();
        }
    }

    /**
     * Places the two connecting lines between stage dots, which needs measured widths. The first
     * line's left margin is the 40 dp dot plus half the remaining stage width: a 120 px stage at
     * 2x density gives (120 - 80) / 2 = 20 and a margin of 100 px, and its right margin is 20 dp
     * (40 px). The second line mirrors this on the right using stage three.
     */
    private void updateLineMargins() {
        int line = 20;
        int imgWidth = 40;

        int offset1 = (stateLayout1.getWidth() - DensityUtils.dpToPx(context, imgWidth)) / 2;
        int left1 = DensityUtils.dpToPx(context, imgWidth) + offset1;
        int right1 = DensityUtils.dpToPx(context, line);

        LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) stateLine1.getLayoutParams();
        llParams1.leftMargin = left1;
        llParams1.rightMargin = right1;

        Logger.info("line1:", left1 + "*" + right1);
        stateLine1.setLayoutParams(llParams1);

        int offset2 = (stateLayout3.getWidth() - DensityUtils.dpToPx(context, imgWidth)) / 2;
        int right2 = DensityUtils.dpToPx(context, imgWidth) + offset2;

        LinearLayout.LayoutParams llParams2 = (LinearLayout.LayoutParams) stateLine2.getLayoutParams();
        llParams2.leftMargin = DensityUtils.dpToPx(context, line);
        llParams2.rightMargin = right2;
        Logger.info("line1:", llParams2.leftMargin + "*" + llParams2.rightMargin);
        stateLine2.setLayoutParams(llParams2);

    }

    /**
     * Replaces both fields with a new task and timer that fire at once and then every 5000 ms on
     * the timer's own thread; the task posts a message instead of touching views there.
     */
    public void startTimer() {
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = MESSAGE_UPDATE_TIME;
                messageHandler.sendMessage(msg);
            }
        };

        refreshTimer = new Timer();

        refreshTimer.scheduleAtFixedRate(refreshTask, 0L, 5000L);
    }

    /**
     * The stored protector receives the page switch from the message banner and the hideView call
     * from the about item; both callers skip it when it is null.
     */
    public void setBatteryProtector(BatteryProtectorNew botector) {
        this.batteryProtector = botector;
    }
}
