/*
 * Shows a popup for one phone number passed in the launching intent, with close, SMS, call-back
 * and delete actions, plus a native ad panel. onCreate reads the "phone" and "time" extras,
 * attaches the action listeners only when a number is present, and then starts the ad request.
 * initViews binds the ad views that the ad callbacks later fill. Every action except close logs an
 * analytics event, and every action ends by finishing the screen. Delete removes at most one
 * call-log row for the stored number.
 */
package com.melnovio.clean.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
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
import com.sollania.msdk.api.base.interaction.AdSlotInfo;
import com.sollania.msdk.api.base.interaction.NativeAd;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.ToastUtils;
import com.melnovio.clean.view.AdjustImageView4;
import com.dravotor.xianxia.R;

import java.util.HashMap;
import java.util.Map;

public class CallLogActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the "phone" extra. The SMS, call-back and delete handlers that read it are attached
	 * only when it is non-empty, so they never see an empty number.
	 */
	private String phoneNumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calllog);
		Analytics.logEvent(context, "PAGE_CALL_LOG", Analytics.showAction, "通话记录展示");
		findViewById(R.id.iv_call_log_close).setOnClickListener(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			TextView tvPhone = (TextView) findViewById(R.id.tv_call_log_phone);
			TextView tvTime = (TextView) findViewById(R.id.tv_call_log_time);
			phoneNumber = intent.getStringExtra("phone");
			String time = intent.getStringExtra("time");
			// With no number, the SMS, call-back and delete rows get no listener, and tapping them
			// does nothing.
			if (!TextUtils.isEmpty(phoneNumber)) {
				tvPhone.setText(phoneNumber);
				findViewById(R.id.ll_call_log_delte).setOnClickListener(this);
				findViewById(R.id.ll_call_log_sms).setOnClickListener(this);
				findViewById(R.id.ll_call_log_callback).setOnClickListener(this);
			}
			if (!TextUtils.isEmpty(time)) {
				// The raw time string is placed into the call_log_time format resource rather than
				// shown on its own.
				tvTime.setText(getString(R.string.call_log_time, time));
			}
		}
		// The ad callbacks write into the view fields assigned in initViews, so those fields must
		// be bound before an ad is shown.
		loadAd();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_call_log_close :
			finish();
			break;
			
		case R.id.ll_call_log_sms : {
			// An "smsto:" URI with ACTION_SENDTO opens an SMS composer already addressed to the
			// number.
			Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			Analytics.logEvent(context, "PAGE_CALL_LOG", Analytics.clickAction, "Sms");
			
			// 启动发送界面   
			startActivity(intent);
			finish();
			break;
		}
			
		case R.id.ll_call_log_callback : {
			Intent intent = new Intent();
			intent.setData(Uri.parse("tel:" + phoneNumber));
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// allows only when the app holds the CALL_PHONE permission.
			intent.setAction(Intent.ACTION_CALL);
			startActivity(intent);
			Analytics.logEvent(context, "PAGE_CALL_LOG", Analytics.clickAction, "Call back");
			finish();
			break;
		}
			
		case R.id.ll_call_log_delte : {
			// The result only chooses between the success and failure toasts; the screen closes
			// either way.
			boolean delResult = deleteCallLog(null, getContentResolver());
			Analytics.logEvent(context, "PAGE_CALL_LOG", Analytics.clickAction, "Delete");
			if (delResult) {
				ToastUtils.showToastResource(context, R.string.call_log_delete_success);
			} else {
				ToastUtils.showToastResource(context, R.string.call_log_delete_fail);
			}
			finish();
			break;
		}
			
		}
	}
	
	/**
	 * Queries call-log rows whose NUMBER exactly equals phoneNumber, sorted in the provider's
	 * default order. It then deletes only the first row's _ID. It returns true only when exactly
	 * one row was deleted. A null cursor, no matching rows or a failed move to the first row all
	 * return false. The finally block closes the cursor on every return path.
	 */
	private boolean deleteCallLog(final Context context, ContentResolver resolver) {
		Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {CallLog.Calls.CACHED_NAME,
				CallLog.Calls.NUMBER,CallLog.Calls.TYPE,CallLog.Calls.DATE,CallLog.Calls.DURATION,
				CallLog.Calls._ID}, CallLog.Calls.NUMBER + "=?",
				new String[] {""+phoneNumber}, CallLog.Calls.DEFAULT_SORT_ORDER);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (!cursor.moveToFirst()) {
					return false;
				}
				// Index 5 is the _ID column, because it is the sixth entry in the projection
				// above.
				String idString = cursor.getString(5);
				int id = Integer.parseInt(idString);
				int result = resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID+"=?", new String[]{""+id});
				// _ID is unique, so a successful delete affects exactly one row, and any other
				// count is reported as failure.
				if (result == 1) {
					return true;
				}
			}
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	@Override
	public void initViews() {
		adLayout = findViewById(R.id.ll_ad);
		imageView = (AdjustImageView4) findViewById(R.id.iv_image);
		adLightView = (ImageView) findViewById(R.id.iv_ad_light);
		titleView = (TextView) findViewById(R.id.tv_title);
		iconView = (ImageView) findViewById(R.id.iv_icon);
		contentView = (TextView) findViewById(R.id.tv_content);
		clickView = (TextView) findViewById(R.id.tv_click);
		adChoicesContainer = (RelativeLayout) findViewById(R.id.rl_facebook_adchoicesview);
		admobContainer = (RelativeLayout) findViewById(R.id.admob_container);
		nativeContainer = (RelativeLayout) findViewById(R.id.native_container);
		setupAdViews();
	}
	
	//下面是广告相关
	AdController nativeAd;
	
	private RelativeLayout admobContainer;
	private RelativeLayout nativeContainer;
	private RelativeLayout adChoicesContainer;
	
	private View adLayout;
	private AdjustImageView4 imageView;
	private ImageView adLightView;
	private TextView titleView;
	private ImageView iconView;
	private TextView contentView;
	private TextView clickView;
	
	/**
	 * Sizes the shine overlay to the ad image's height and slides it horizontally across the
	 * image. For example, with width 600: x1 = 0 - 300 - 120 = -420 and x2 = 600 - 120 - 300 + 120
	 * = 300, so the overlay travels from -420 px to 300 px. width / 2 is integer division, so an
	 * odd width loses half a pixel.
	 */
	private void startLightAnimation() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int width = imageView.getWidth1();
		int height = imageView.getHeight1();
		lp.height = height;
		adLightView.setLayoutParams(lp);
		
		float x1 = 0 - width / 2 - 120;
		float x2 = width - 120 - width / 2 + 120;
		
		final TranslateAnimation aniLightAd = new TranslateAnimation(x1, x2, 0f, 0f);
		aniLightAd.setStartOffset(250);
		aniLightAd.setDuration(500);
		// A repeat count of 3 gives four runs in total. The first run waits 250 ms, and the
		// listener below raises the start offset to 2500 ms on each repeat.
		aniLightAd.setRepeatCount(3);
		adLightView.setVisibility(View.VISIBLE);
		adLightView.startAnimation(aniLightAd);
		aniLightAd.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				aniLightAd.setStartOffset(2500);
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the overlay after the last run so it does not stay over the image.
				adLightView.setVisibility(View.GONE);
			}
		});
	}
	
	private void loadAd() {
		
		// The controller comes from the ad manager singleton, and the listener is attached before
		// loadAd so the callbacks are in place when the response arrives.
		nativeAd = AdManager.getInstance().getController();
        Map args = new HashMap();
        args.put("_site_id", "YOUR_SITE_ID");
        
        nativeAd.setInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdResponse(AdData adData) {
                Logger.debug(BaseActivity.currentActivityName, "call onAdError:"+adData.getCode()+"  // "+adData.getMessage());
            }

            @Override
            public void onAdShown(AdItem report) {
                // Only native ad items are rendered; a null or other kind of item leaves the ad
                // panel unchanged.
                if(report==null || !(report instanceof NativeAd)){
                    return;
                }
                // Hides the other ad container and reveals the custom native layout in its place.
                admobContainer.setVisibility(View.GONE);
                adLayout.setVisibility(View.VISIBLE);
                final NativeAd ad = (NativeAd) report;
                ((NativeAd)ad).setListener(new AdListener() {
                    @Override
                    public void onAdEvent(AdItem report) {
                        // Any ad event closes the popup, and the click is then logged under the
                        // remind-notification event.
                        finish();
						Analytics.logEvent(context, Analytics.remindNotification, Analytics.clickAction, "通话记录广告");
                    }
                });
                // clickView is registered as the ad's interactive view, so taps on it reach the
                // ad's listener.
                ad.bindView(report, clickView);
                ImageLoader.display(context, iconView, ad.getIconUrl());
                // The big image loads asynchronously. Only a non-null bitmap is processed, shown,
                // and followed by the text refresh and the shine animation.
                ImageLoader.getInstance(context).load(ad.getImageUrl(), new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String url) {
                        if (bitmap != null) {
                            Bitmap bottomImage = BitmapUtils.processBitmap(context, bitmap);
                            imageView.setImageBitmap(bottomImage);
                            titleView.setText(ad.getTitle());
                            contentView.setText(ad.getDescription());
                            clickView.setText(ad.getCallToAction());
                            startLightAnimation();
                        }
                    }
                });
                // Text is filled in immediately so the panel has content even if the image never
                // loads.
                titleView.setText(ad.getTitle());
                contentView.setText(ad.getDescription());
                clickView.setText(ad.getCallToAction());
            }

        });

		// The request uses slot code "1" and fixed touch coordinates, the same values
		// CleanResultActivity sends.
		AdSlotInfo slotInfo = new AdSlotInfo();
		slotInfo.setSlotCode("1");
		slotInfo.setTouchX(800.0F);
		slotInfo.setTouchY(400.0F);
		nativeAd.loadAd(this, slotInfo);
	}
	
	public void setupAdViews() {
	}
	
}
