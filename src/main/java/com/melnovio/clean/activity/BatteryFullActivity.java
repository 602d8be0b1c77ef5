/*
 * Shows a full-screen page with a close control and a slot for a native ad. onCreate registers an
 * interaction listener on the shared AdManager controller. When a native ad is shown, the listener
 * fills the ad views found in initViews and binds the click view; once the large image loads, it
 * plays a light sweep over the image. Clicking the ad or the close view finishes the activity.
 */
package com.melnovio.clean.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollania.msdk.api.base.AdManager;
import com.sollania.msdk.api.base.common.AdData;
import com.sollania.msdk.api.base.interaction.AdController;
import com.sollania.msdk.api.base.interaction.AdInteractionListener;
import com.sollania.msdk.api.base.interaction.AdItem;
import com.sollania.msdk.api.base.interaction.AdListener;
import com.sollania.msdk.api.base.interaction.NativeAd;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.view.AdjustImageView4;
import com.dravotor.xianxia.R;

import java.util.HashMap;
import java.util.Map;

public class BatteryFullActivity extends BaseActivity implements View.OnClickListener {

    private String emptyText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_full);
        Analytics.logEvent(context, "PAGE_BATTERY_FULL", Analytics.showAction, "充电完成展示");

        findViewById(R.id.battery_full_close).setOnClickListener(this);
        loadAd();
    }

    private void loadAd() {
        // The listener writes to view fields assigned in initViews, so those must be set before
        // any ad is shown.
        adLoader = AdManager.getInstance().getController();
        Map<String, String> customParams = new HashMap<String, String>();
        customParams.put("_site_id", "YOUR_SITE_ID");

        adLoader.setInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdShown(AdItem adItem) {
                // Only NativeAd items are rendered, replacing the admob container with the native
                // layout; other ad kinds are ignored.
                if (adItem != null && adItem instanceof NativeAd) {
                    admobContainer.setVisibility(View.GONE);
                    adContainer.setVisibility(View.VISIBLE);
                    final NativeAd nativeAd = (NativeAd) adItem;
					nativeAd.setListener(new com.sollania.msdk.api.base.interaction.AdListener() {
						@Override
						public void onAdEvent(AdItem adItem) {
							// A click on the ad closes this page and logs the event.
							finish();
                            Analytics.logEvent(context, Analytics.remindNotification, Analytics.clickAction, "充电完成广告");
						}
					});
                    nativeAd.bindView(adItem, adClickView);
                    ImageLoader.display(context, adIconView, nativeAd.getIconUrl());
                    // Title, description and call to action are set right away and set again once
                    // the image is ready. A null bitmap leaves the image empty and skips the
                    // sweep.
                    ImageLoader.getInstance(context).load(nativeAd.getImageUrl(), new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap imageBitmap, String imageUrl) {
                            if (imageBitmap != null) {
                                Bitmap processedBitmap = BitmapUtils.processBitmap(context, imageBitmap);
                                adImageView.setImageBitmap(processedBitmap);

                                adTitleView.setText(nativeAd.getTitle());
                                adContentView.setText(nativeAd.getDescription());
                                adClickView.setText(nativeAd.getCallToAction());
                                animateLightSweep();
                            }
                        }
                    });
                    adTitleView.setText(nativeAd.getTitle());
                    adContentView.setText(nativeAd.getDescription());
                    adClickView.setText(nativeAd.getCallToAction());
                }
            }

            @Override
            public void onAdResponse(AdData adData) {
                // Only logs the code and message that the ad controller returns.
                Logger.error(currentActivityName, "call onAdError:" + adData.getCode() + "  // " + adData.getMessage());
            }
        });
    }

    private View adContainer;
    private AdjustImageView4 adImageView;
    private ImageView adLightView;
    private TextView adTitleView;
    private ImageView adIconView;
    private TextView adContentView;
    private TextView adClickView;
    private RelativeLayout fbChoicesContainer;
    private RelativeLayout admobContainer;
    private RelativeLayout nativeContainer;

    @Override
    public void initViews() {
        adContainer = findViewById(R.id.ll_ad);
        adImageView = (AdjustImageView4) findViewById(R.id.iv_image);
        adLightView = (ImageView) findViewById(R.id.iv_ad_light);
        adTitleView = (TextView) findViewById(R.id.tv_title);
        adIconView = (ImageView) findViewById(R.id.iv_icon);
        adContentView = (TextView) findViewById(R.id.tv_content);
        adClickView = (TextView) findViewById(R.id.tv_click);
        fbChoicesContainer = (RelativeLayout) findViewById(R.id.rl_facebook_adchoicesview);
        admobContainer = (RelativeLayout) findViewById(R.id.admob_container);
        nativeContainer = (RelativeLayout) findViewById(R.id.native_container);
        onAdReady();
    }

    AdController adLoader;

    // sweeps the light strip across the ad image a few times
    private void animateLightSweep() {
        // Reuses the image view's own layout params object, so the strip keeps the same layout
        // rules; setting the height here also writes into that shared object.
        RelativeLayout.LayoutParams lightParams = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
        int imageWidth = adImageView.getWidth1();
        int imageHeight = adImageView.getHeight1();
        lightParams.height = imageHeight;
        adLightView.setLayoutParams(lightParams);
        int lightWidth = 120;
        // Example with imageWidth 600 and a 120 px strip: startX is -300 - 120 = -420 and endX
        // simplifies to 600 - 300 = 300, so the strip travels 720 px. The int division truncates
        // toward zero, so a width of 601 also gives -300.
        float startX = -1 * imageWidth / 2 - lightWidth;
        float endX = imageWidth - lightWidth + lightWidth + -1 * imageWidth / 2;
        final TranslateAnimation sweep = new TranslateAnimation(startX, endX, 0, 0);
        sweep.setStartOffset(250);
        sweep.setDuration(500);
        // A repeat count of 3 plays the sweep four times, 500 ms each, after an initial 250 ms
        // offset.
        sweep.setRepeatCount(3);
        adLightView.setVisibility(View.VISIBLE);
        adLightView.startAnimation(sweep);
        sweep.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the strip after the last run.
                adLightView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Raises the start offset to 2500 ms from the first repeat on.
                sweep.setStartOffset(2500);
            }
        });

    }


    /**
     * Called at the end of initViews, once every ad view has been looked up.
     */
    public void onAdReady() {

    }

    /**
     * Only the close view is registered with this listener, so any click here closes the page.
     */
    @Override
    public void onClick(View view) {
        finish();
    }

}
