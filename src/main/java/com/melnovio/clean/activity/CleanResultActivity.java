/*
 * Shows a cleaning result message taken from the "result" extra, together with a native ad panel,
 * and ignores the back key for the first three seconds. onCreate creates the ad controller and its
 * listener. initViews reads the "flag" extra to choose analytics labels, binds the ad views and
 * requests an ad through loadNative. Any ad event logs a click keyed by the flag and closes the
 * screen.
 */
package com.melnovio.clean.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.melnovio.clean.view.ShineTextView;
import com.dravotor.xianxia.R;

import java.util.HashMap;
import java.util.Map;

public class CleanResultActivity extends BaseActivity {
	/**
	 * Stays false until the delayed runnable set up in initViews runs; until then the back key is
	 * consumed without closing.
	 */
	private boolean canClose;
	private String actionFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_result);
		loadAd();
	}
	
	private View adLayout;
	private ImageView imageView;
	private TextView titleView;
	private TextView contentView;
	private ShineTextView clickView;
	
	private LinearLayout admobContainer;
	private View mediaContainer;
	private int adTypeId;
	private int adPlacementId;
	AdController nativeAd;
	
	private void loadAd() {
		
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
				if (report == null || !(report instanceof NativeAd)) {
					return;
				}
				// Hides the fallback ad container and shows the custom native layout that the
				// fields below fill.
				admobContainer.setVisibility(View.GONE);
				adLayout.setVisibility(View.VISIBLE);
				final NativeAd ad = (NativeAd) report;
				ad.setListener(new AdListener() {
					@Override
					public void onAdEvent(AdItem report) {
						// The click is logged before finishing, while actionFlag is still
						// available for choosing the event.
						reportAdEvent(true);
						finish();
					}
				});
				ad.bindView(report, clickView);
				ImageLoader.getInstance(context).load(ad.getImageUrl(), new ImageLoader.ImageLoadCallback() { // 显示大图
					@Override
					public void onImageLoaded(Bitmap bitmap, String url) {
						if (bitmap != null) {
							Bitmap bottomImage = BitmapUtils.processBitmap(context, bitmap);
							imageView.setImageBitmap(bottomImage);
							titleView.setText(ad.getTitle());
							contentView.setText(ad.getDescription());
							clickView.setText(ad.getCallToAction());
						}
					}
				});
		        // Text is set right away so the panel is filled even if the image never arrives;
		        // the image callback sets the same text again.
		        titleView.setText(ad.getTitle());
		        contentView.setText(ad.getDescription());
		        clickView.setText(ad.getCallToAction());
			}
			
		});
		
	}
	
	@Override
	public void initViews() {
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView clearResult = (TextView) findViewById(R.id.tv_clear_result);
		clearResult.setText(getIntent().getStringExtra("result"));
		
		actionFlag = getIntent().getStringExtra("flag");
		// "boost" and "apk" each get their own ids, and any other flag value falls through to the
		// last branch.
		if (actionFlag.equals("boost")) {
			adTypeId = 10004;
			adPlacementId = 20008;
		} else if (actionFlag.equals("apk")) {
			adTypeId = 10003;
			adPlacementId = 20002;
		} else {
			adTypeId = 10003;
			adPlacementId = 20003;
		}
		
		initViews2();
		loadNative();
		// After 3000 ms on the main thread, canClose becomes true and the back key is allowed to
		// close the screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				canClose = true;
			}
		}, 3000);
	}
	
	private void initViews2() {
		adLayout = findViewById(R.id.ll_ad);
		imageView = (ImageView) findViewById(R.id.iv_image);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		clickView = (ShineTextView) findViewById(R.id.tv_click);
		
		admobContainer = (LinearLayout) findViewById(R.id.admob_container);
		mediaContainer = findViewById(R.id.mv_container);
		
	}
	
	public void loadNative() {
		Log.e(currentActivityName, "call loadNative");
		// Creates the controller and its listener if loadAd has not run yet, so the request below
		// always has a target.
		if (nativeAd == null) {
			loadAd();
		}
		AdSlotInfo localAdSlotInfo = new AdSlotInfo();
		localAdSlotInfo.setSlotCode("1");
		localAdSlotInfo.setTouchX(800.0F);
		localAdSlotInfo.setTouchY(400.0F);
		nativeAd.loadAd(this, localAdSlotInfo);
	}
	
	/**
	 * Maps the flag to an analytics event: "apk" and every other value share the junkFileRemain
	 * event but use different labels. isClick chooses the click or show action.
	 */
	private void reportAdEvent(boolean isClick) {
		if (actionFlag.equals("boost")) {
			Analytics.logEvent(context, Analytics.unlockBoost, (isClick?Analytics.clickAction:Analytics.showAction), "UNLOCK BOOST广告");
		} else if (actionFlag.equals("apk")) {
			Analytics.logEvent(context, Analytics.junkFileRemain, (isClick?Analytics.clickAction:Analytics.showAction), "apk安装提醒广告");
		} else {
			Analytics.logEvent(context, Analytics.junkFileRemain, (isClick?Analytics.clickAction:Analytics.showAction), "app卸载提醒广告");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is always consumed by returning true, and it closes the screen only once canClose
		// is set; all other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			if (canClose) {
				finish();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
