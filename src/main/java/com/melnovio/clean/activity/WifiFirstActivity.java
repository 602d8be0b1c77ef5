/*
 * Shows the details of a Wi-Fi connection passed in as intent extras: SSID, IP, link speed, and a
 * signal label chosen from the RSSI. Users can switch Wi-Fi on or off, or mark the SSID as trusted
 * in shared preferences. loadAd registers an interaction listener on the ad controller. When a
 * native ad is shown, its listener fills the ad views and starts a light sweep across the ad
 * image. Clicking the ad closes the page.
 */
package com.melnovio.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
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
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.view.AdjustImageView4;
import com.dravotor.xianxia.R;

import java.util.HashMap;

public class WifiFirstActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Clicking it flips the device Wi-Fi state through toggleWifi; the checkbox's own checked
     * state is not read.
     */
    private CheckBox wifiSwitch;
    /**
     * Its checked state is saved under the current SSID as the preference key.
     */
    private CheckBox trustCheckBox;
    AdController adLoader;
    private View adView;
    private TextView clickText;
    private ImageView adIcon;
    private AdjustImageView4 adImage;
    private TextView adTitle;
    private TextView adContent;
    private RelativeLayout fbChoicesContainer;
    private RelativeLayout admobContainer;
    private RelativeLayout nativeContainer;
    private ImageView adLightImage;
    /**
     * Replaced by the intent's ssid extra in onCreate and used as the preference key for the trust
     * flag.
     */
    private String ssid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wififirst);
        Analytics.logEvent(context, Analytics.pageWifiInfo, Analytics.showAction, "wifi展示");
        wifiSwitch = (CheckBox) findViewById(R.id.cb_wifi_offon);
        trustCheckBox = (CheckBox) findViewById(R.id.cb_wifi_trust);
        wifiSwitch.setOnClickListener(this);
        trustCheckBox.setOnClickListener(this);
        findViewById(R.id.iv_wifi_close).setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            String ip = intent.getStringExtra("ip");
            intent.getStringExtra("bssid");
            ssid = intent.getStringExtra("ssid");
            // Missing extras default to 0, so an absent rssi reads as a strong signal.
            int linkSpeed = intent.getIntExtra("linkSpeed", 0);
            int rssi = intent.getIntExtra("rssi", 0);
            TextView ipTextView = (TextView) findViewById(R.id.tv_ip);
            TextView signalStrengthView = (TextView) findViewById(R.id.tv_signal_strength);
            TextView speedTextView = (TextView) findViewById(R.id.tv_speed);
            TextView wifiNameTextView = (TextView) findViewById(R.id.tv_wifi_name);
            if (!TextUtils.isEmpty(ssid)) {
                wifiNameTextView.setText(ssid);
            }
            if (!TextUtils.isEmpty(ip)) {
                ipTextView.setText(ip);
            }
            speedTextView.setText(getString(R.string.wifi_speed_value, "" + linkSpeed));
            // Only the magnitude of the dBm value is compared. Example: rssi -62 gives 62, which
            // falls under 70 but not 50, so the normal label is shown with "-62".
            int absRssi = Math.abs(rssi);
            if (absRssi < 50) {
                signalStrengthView.setText(getString(R.string.wifi_strong, "" + rssi));
            } else if (absRssi < 70) {
                signalStrengthView.setText(getString(R.string.wifi_normal, "" + rssi));
            } else {
                signalStrengthView.setText(getString(R.string.wifi_erro, "" + rssi));
            }
        }
        // Called after the views are set up, because the ad listener writes into the views found
        // in initViews.
        loadAd();
    }

    @Override
    public void initViews() {
        adView = findViewById(R.id.ll_ad);
        adImage = (AdjustImageView4) findViewById(R.id.iv_image);
        adLightImage = (ImageView) findViewById(R.id.iv_ad_light);
        adTitle = (TextView) findViewById(R.id.tv_title);
        adIcon = (ImageView) findViewById(R.id.iv_icon);
        adContent = (TextView) findViewById(R.id.tv_content);
        clickText = (TextView) findViewById(R.id.tv_click);
        fbChoicesContainer = (RelativeLayout) findViewById(R.id.rl_facebook_adchoicesview);
        admobContainer = (RelativeLayout) findViewById(R.id.admob_container);
        nativeContainer = (RelativeLayout) findViewById(R.id.native_container);
        initAdViews();
    }

    public void initAdViews() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wifi_close:
                finish();
                break;
            case R.id.cb_wifi_offon:
                Analytics.logEvent(context, Analytics.pageWifiInfo, Analytics.clickAction, "关闭wifi");
                toggleWifi(this);
                break;
            case R.id.cb_wifi_trust:
                Analytics.logEvent(context, Analytics.pageWifiInfo, Analytics.clickAction, "信任wifi" + trustCheckBox.isChecked());
                // Stores the checked state as a boolean keyed by the SSID string, so each network
                // keeps its own trust flag.
                SharedPrefs.putBoolean2(this, ssid, trustCheckBox.isChecked());
                break;
        }
    }

    public static boolean isWifiEnabled2(Context context) {
        // 获取wifi连接管理器
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Reads the current state and asks for the opposite. It returns the state it requested, not a
     * state read back from the system.
     */
    public static boolean toggleWifi(Context context) {
        // 获取wifi连接管理器
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 切换后wifi是否打开
        boolean wifiEnable;
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
            wifiEnable = false;
        } else {
            wifiManager.setWifiEnabled(true);
            wifiEnable = true;
        }
        return wifiEnable;
    }

    private void startAdSlide() {
        // The light image gets the ad image's layout params, with the height from getHeight1, so
        // the light covers the same area as the ad picture.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adImage.getLayoutParams();

        int width = adImage.getWidth1();
        layoutParams.height = adImage.getHeight1();
        adLightImage.setLayoutParams(layoutParams);

        // For an image width w, the light moves from -w/2 - 120 to 120 + (w - 120) - w/2 = w/2
        // pixels, using integer division. Example: w = 600 gives -420 to 300.
        final float from = -1 * width / 2 - 120;
        final float to = (float) 120 + (width - 120) + -1 * width / 2;
        final TranslateAnimation translateAnimation = new TranslateAnimation(from - 0, to, 0, 0);
        translateAnimation.setStartOffset(250);
        translateAnimation.setDuration(500);
        // A repeat count of 3 gives four passes of 500 ms. The first pass starts after 250 ms.
        translateAnimation.setRepeatCount(3);
        adLightImage.setVisibility(View.VISIBLE);
        adLightImage.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLightImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Lengthens the start offset before each later pass, so the passes after the first
                // are spaced about 2.5 s apart.
                translateAnimation.setStartOffset(2500);
            }
        });
    }

    private void loadAd() {
        // Takes the shared controller from the AdManager singleton; only the interaction listener
        // is set here.
        adLoader = AdManager.getInstance().getController();
        new HashMap<String, Object>().put("_site_id", "YOUR_SITE_ID");
        adLoader.setInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdShown(final AdItem ad) {
                // Only a NativeAd result is shown. Anything else, or null, leaves the ad views empty.
                if (ad != null && ad instanceof NativeAd) {
                    // A native ad hides the AdMob container and reveals the ad block.
                    admobContainer.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                    final NativeAd nativeAd = (NativeAd) ad;
                    nativeAd.setListener(new AdListener() {
                        @Override
                        public void onAdEvent(AdItem ad) {
                            // Any event reported by the ad closes this page before the click is
                            // logged.
                            finish();
                            Analytics.logEvent(context, Analytics.remindNotification, Analytics.clickAction, "wifi连接广告");
                        }
                    });
                    nativeAd.bindView(ad, clickText);
                    ImageLoader.display(context, adIcon, nativeAd.getIconUrl());
                    ImageLoader.getInstance(context).load(nativeAd.getImageUrl(), new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String url) {
                            // The text fields are filled again and the sweep starts only when the
                            // image loads. A failed load leaves the text set below and shows no
                            // sweep.
                            if (bitmap != null) {
                                Bitmap bitmap1 = BitmapUtils.processBitmap(context, bitmap);
                                adImage.setImageBitmap(bitmap1);
                                adTitle.setText(nativeAd.getTitle());
                                adContent.setText(nativeAd.getDescription());
                                clickText.setText(nativeAd.getCallToAction());
                                startAdSlide();
                            }
                        }
                    });
                    // Fills the text right away, so the ad shows its title, description and call
                    // to action even before or without the image.
                    adTitle.setText(nativeAd.getTitle());
                    adContent.setText(nativeAd.getDescription());
                    clickText.setText(nativeAd.getCallToAction());
                }
            }

            @Override
            public void onAdResponse(AdData adData) {

            }
        });
    }
}
