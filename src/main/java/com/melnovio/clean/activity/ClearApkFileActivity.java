/*
 * Shows a dialog-style reminder about an installed app's package size and places a native ad into
 * it once the ad SDK reports one shown. The static start launches the screen only when remote
 * config allows it and more than two hours have passed since the last launch. The close icon, the
 * back key, the result popup's close icon and the handler's timeout all go through dismiss.
 * dismiss animates out whichever panel is visible, and its DismissAnimationListener then either
 * finishes the activity or opens CleanResultActivity. A Handler shared by the result panel clears
 * a short-lived back-key guard and auto-dismisses after a delay.
 */
package com.melnovio.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollania.msdk.api.base.AdManager;
import com.sollania.msdk.api.base.common.AdData;
import com.sollania.msdk.api.base.interaction.AdController;
import com.sollania.msdk.api.base.interaction.AdInteractionListener;
import com.sollania.msdk.api.base.interaction.AdItem;
import com.sollania.msdk.api.base.interaction.AdListener;
import com.sollania.msdk.api.base.interaction.NativeAd;
import com.melnovio.clean.ads.RemoteConfig;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.ColorTextUtils;
import com.melnovio.clean.utils.FileSizeUtil;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.view.AdjustImageView2;
import com.dravotor.xianxia.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ClearApkFileActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView clickText;
    private TextView contentText;
    private AdjustImageView2 adImage;
    private ImageView iconView;
    private Button confirmButton;
    private TextView resultText;
    private LinearLayout adContainer1;
    private LinearLayout adContainer2;
    private ImageView popCloseButton;
    /**
     * True from the moment the result panel appears until handler message 0 arrives 250 ms later;
     * while it is true the back key does nothing.
     */
    private boolean cleanDone;
    private String appName;
    private View dialogView;
    private View adView;
    private View rootLayout;

    /**
     * Byte length of the installed package's sourceDir file; stays 0 when the package lookup
     * fails, so the messages then show a formatted zero.
     */
    private long apkSize;
    /**
     * Set only by dismiss(true) and never reset, so once a closing dismiss starts, every later
     * back press is ignored.
     */
    private boolean dismissRequested;
    private View closeButton;
    private View resultView;
    private RelativeLayout adChoicesContainer;
    private RelativeLayout nativeContainer;
    private RelativeLayout admobContainer;

    /**
     * Controller whose interaction listener loadAd sets and onDestroy clears, so SDK callbacks
     * stop reaching this activity's views after destruction.
     */
    AdController adManager;
    private ImageView lightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);
        setContentView(R.layout.activity_apkfile_remain);
        Analytics.logEvent(context, Analytics.junkFileRemain, Analytics.showAction, "apk安装包提醒");
        // The listener registered here writes into adView and adContainer1, so it relies on
        // initAdViews and initResultViews having run before any ad is reported shown.
        loadAd();
    }

    @Override
    public void initViews() {
        TextView msgText = (TextView) findViewById(R.id.tv_message);
        closeButton = findViewById(R.id.iv_close_dialog);
        confirmButton = (Button) findViewById(R.id.btn_right);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        appName = getIntent().getStringExtra("name");
        String packageName = getIntent().getStringExtra("packageName");
        // Reset before the lookup so a NameNotFoundException leaves the size at 0 instead of a
        // previous value.
        apkSize = 0;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
            apkSize = new File(info.sourceDir).length();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String message = context.getString(R.string.apk_file_remind_message, appName,
                FileSizeUtil.formatBytesWithUnit(apkSize));
        // Highlights every occurrence of appName inside the formatted message with the blue text
        // color.
        msgText.setText(ColorTextUtils.colorize(context.getResources().getColor(
                R.color.blue_text), message, appName));
        confirmButton.setText(R.string.dialog_btn_ok);

        dialogView = findViewById(R.id.ll_dialog);
        rootLayout = findViewById(R.id.root_layout);

        // The dialog only becomes visible and animates in after its first layout pass; the
        // listener removes itself so the entrance animation runs once, using the API 16 method
        // name where available and the older one otherwise.
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    dialogView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                Animation replaceAnim = AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_in);
                rootLayout.startAnimation(replaceAnim);
                dialogView.setVisibility(View.VISIBLE);
                replaceAnim = AnimationUtils.loadAnimation(context, R.anim.grow_from_bottom);
                dialogView.startAnimation(replaceAnim);
            }
        });
        initResultViews();
        initAdViews();

    }

    public void initAdViews() {
        // Inflated without a parent, so the ad layout stays detached until onAdShown adds it to
        // adContainer1.
        adView = LayoutInflater.from(context).inflate(R.layout.ad_dialog_layout, null);
        adImage = (AdjustImageView2) adView.findViewById(R.id.iv_image);
        lightView = (ImageView) adView.findViewById(R.id.iv_ad_light);
        iconView = (ImageView) adView.findViewById(R.id.iv_icon);
        clickText = (TextView) adView.findViewById(R.id.tv_click);
        titleText = (TextView) adView.findViewById(R.id.tv_title);
        contentText = (TextView) adView.findViewById(R.id.tv_content);
        adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.rl_facebook_adchoicesview);
        admobContainer = (RelativeLayout) adView.findViewById(R.id.admob_container);
        nativeContainer = (RelativeLayout) adView.findViewById(R.id.native_container);

    }

    private void initResultViews() {
        adContainer1 = (LinearLayout) findViewById(R.id.ll_ad_container_1);
        adContainer2 = (LinearLayout) findViewById(R.id.ll_ad_container_2);
        popCloseButton = (ImageView) findViewById(R.id.iv_pop_close);
        popCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
        resultView = findViewById(R.id.rl_result);
        resultText = (TextView) findViewById(R.id.tv_clear_result);

    }

    /**
     * Raising cleanDone and clearing it with message 0 after 250 ms keeps the back key inert while
     * the 200 ms scale-in runs. Message 1 is removed before being re-posted, so repeated calls
     * keep a single auto-dismiss 6000 ms after the latest call.
     */
    private void showCleanResult() {
        cleanDone = true;
        handler.sendEmptyMessageDelayed(0, 250);
        onResultShown();

        resultText.setText(context.getString(R.string.apk_file_clean_result, FileSizeUtil.formatBytesWithUnit(apkSize)));
        resultView.setVisibility(View.VISIBLE);
        ScaleAnimation replaceAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        replaceAnim.setInterpolator(new LinearInterpolator());
        replaceAnim.setFillAfter(true);
        replaceAnim.setDuration(200);
        resultView.startAnimation(replaceAnim);

        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 6000);
    }

    /**
     * Created on the thread that builds the activity, so its messages run there; what 0 clears the
     * back-key guard and what 1 dismisses and finishes.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    cleanDone = false;
                    break;
                case 1:
                    dismiss(true);
                    break;
            }
        }
    };

    private void loadAd() {
        adManager = AdManager.getInstance().getController();
        Map localMap = new HashMap();
        localMap.put("_site_id", "YOUR_SITE_ID");
        adManager.setInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdShown(AdItem adItem) {
                // Only NativeAd items fill the layout; any other shown item is ignored.
                if (adItem != null && adItem instanceof NativeAd) {
                    admobContainer.setVisibility(View.GONE);
                    // Adding a view that already has a parent throws IllegalStateException, so a
                    // second shown ad reuses the attached layout instead of adding it again.
                    if (adView.getParent() == null) {
                        adContainer1.addView(adView);
                    }
                    final NativeAd ad = (NativeAd) adItem;
                    ad.setListener(new AdListener() {

                        @Override
                        public void onAdEvent(AdItem adItem) {

                        }
                    });
                    // The call-to-action text view is what gets bound to the ad item.
                    ad.bindView(adItem, clickText);
                    ImageLoader.display(context, iconView, ad.getIconUrl());

                    // The image arrives asynchronously; the texts are set now and set again on
                    // load, and the light sweep starts only when a non-null bitmap was loaded.
                    ImageLoader.getInstance(context).load(ad.getImageUrl(), new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                            if(bitmap != null){
                                bitmap = BitmapUtils.processBitmap(context, bitmap);
                                adImage.setImageBitmap(bitmap);
                                titleText.setText(ad.getTitle());
                                contentText.setText(ad.getDescription());
                                clickText.setText(ad.getCallToAction());
                                startLightAnimation();
                            }
                        }
                    });
                    titleText.setText(ad.getTitle());
                    contentText.setText(ad.getDescription());
                    clickText.setText(ad.getCallToAction());
                }
            }

            @Override
            public void onAdResponse(AdData adError) {
                Logger.error(currentActivityName,"call onAdError:" + adError.getMessage() + "  // " +adError.getCode());
            }
        });
    }

    public void onResultShown() {
    }

    /**
     * The light view takes the image's layout params with the height replaced by getHeight1 so it
     * covers the image. With width 600, fromX is -300 - 120 = -420 and toX is 480 + 120 - 300 =
     * 300, a sweep from left of the image to its middle. Integer division truncates, so width 601
     * also gives -300 as the half. A repeat count of 3 runs the sweep four times, and each repeat
     * sets the start offset to 2500 ms.
     */
    private void startLightAnimation() {
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) adImage.getLayoutParams();
        int width= adImage.getWidth1();
        layoutParams.height= adImage.getHeight1();
        lightView.setLayoutParams(layoutParams);
        float fromX=-1*width/2 - 120;
        float toX=(width-120) + 120 + (width*-1/2);
        final TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX,0, 0);
        translateAnimation.setStartOffset(250);
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(3);
        lightView.setVisibility(View.VISIBLE);
        lightView.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lightView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                translateAnimation.setStartOffset(2500);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed by returning true; only when neither guard flag is set does it
        // start a closing dismiss.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (cleanDone || dismissRequested) {
                    // back is swallowed while a dismiss is pending
                } else {
                    dismiss(true);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_dialog:
                dismiss(true);
                Analytics.logEvent(context, Analytics.junkFileRemain, Analytics.clickAction, "apk安装提醒-取消");
                break;

            // dismiss(false) leads to CleanResultActivity rather than a plain finish; disabling
            // the button blocks repeat taps while the shrink animation runs.
            case R.id.btn_right:
                Analytics.logEvent(context, Analytics.junkFileRemain, Analytics.clickAction, "apk安装提醒-清理");
                dismiss(false);
                confirmButton.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * finishActivity chooses what happens after the exit animation: true finishes, false opens the
     * result screen. The dialog is checked first and hidden at once, so a second call finds it
     * INVISIBLE and falls to the result-panel branch. When neither the dialog nor the result panel
     * is visible, nothing happens and the activity does not finish.
     */
    private void dismiss(boolean finishActivity) {

        if (finishActivity) {
            dismissRequested = true;
        }
        if (dialogView.getVisibility() == View.VISIBLE) {
            dialogView.setVisibility(View.INVISIBLE);
            Animation replaceAnim = AnimationUtils.loadAnimation(context, R.anim.shrink_from_bottom);
            replaceAnim.setAnimationListener(new DismissAnimationListener(finishActivity));
            dialogView.startAnimation(replaceAnim);
            replaceAnim = AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_out);
            rootLayout.startAnimation(replaceAnim);
        } else {
            // The result panel shrinks to its center in 150 ms, shorter than its 200 ms entrance,
            // while the backdrop fades out.
            if (resultView.getVisibility() == View.VISIBLE) {
                resultView.setVisibility(View.GONE);
                ScaleAnimation replaceAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                replaceAnim.setInterpolator(new LinearInterpolator());
                replaceAnim.setAnimationListener(new DismissAnimationListener(finishActivity));
                replaceAnim.setFillAfter(true);
                replaceAnim.setDuration(150);
                resultView.startAnimation(replaceAnim);
                Animation replaceAnim2 = AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_out);
                rootLayout.startAnimation(replaceAnim2);
            }
        }
    }

    /**
     * Carries the finish flag from dismiss to the end of the exit animation, which is the only
     * point where the activity closes or moves on.
     */
    private class DismissAnimationListener implements Animation.AnimationListener {
        private boolean finishActivity;

        public DismissAnimationListener(boolean finish) {
            finishActivity = finish;
        }

        @Override
        public void onAnimationStart(Animation arg0) {

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            if (finishActivity) {
                finish();
                overridePendingTransition(-1, -1);
            } else {
                // FLAG_ACTIVITY_NEW_TASK accompanies a start made through the context field; the
                // extras pass the "apk" marker and the same result sentence showCleanResult builds
                // from apkSize.
                Intent intent2 = new Intent(context, CleanResultActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("flag", "apk");
                intent2.putExtra("result",
                        context.getString(R.string.apk_file_clean_result, FileSizeUtil.formatBytesWithUnit(apkSize)));
                context.startActivity(intent2);
                finish();
            }
        }
    }

    /**
     * Launches only when RemoteConfig.isInsEnabled is true and more than 7,200,000 ms have passed
     * since the stored "last_show_ins_time". For example, a launch at noon blocks every call until
     * just after 2 pm. The timestamp is written only after a launch, so suppressed calls never
     * extend the wait.
     */
    public static void start(Context context, String packageName, String appName) {
        if (RemoteConfig.isInsEnabled(context)) {
            if (System.currentTimeMillis() - SharedPrefs.getLong2(context, "last_show_ins_time") > 2 * 60 * 60 * 1000) {

                Intent intent = new Intent(context, ClearApkFileActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("name", appName);
                intent.putExtra("packageName", packageName);
                context.startActivity(intent);
                SharedPrefs.putLong2(context, "last_show_ins_time", System.currentTimeMillis());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener before super.onDestroy stops later ad callbacks from touching
        // views of a destroyed activity.
        adManager.setInteractionListener(null);
        super.onDestroy();
    }
}
