/*
 * Shows a dialog about files left behind by a removed app, taken from the launching intent, and
 * lets the user delete them or close the dialog. initViews reads the intent extras, builds the
 * message, and plays the entrance animation once the dialog has been laid out. loadAd, started in
 * onCreate, fills a separately inflated ad view when a native item is shown. Every exit goes
 * through dismiss, which animates out whichever of the dialog or result panel is visible.
 * ResultAnimationListener then either finishes the activity or opens CleanResultActivity, while
 * the cleaning and exiting flags and a Handler gate the back key and time the automatic close.
 */
package com.melnovio.clean.activity;

import android.content.Intent;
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
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.AssetUtils;
import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.ColorTextUtils;
import com.melnovio.clean.utils.FileSizeUtil;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.view.AdjustImageView2;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClearRemainFileActivity extends BaseActivity
	implements View.OnClickListener {

	/**
	 * File paths from the "files" extra. They are deleted only when OK is tapped and the list is
	 * non-null and non-empty.
	 */
	private ArrayList<String> junkFiles;

	private String junkName;
	private long junkSize;
	/**
	 * Count shown in the result text, read from the "flleSize" extra with a default of 0.
	 */
	private int fileCount;

	private Button okButton;

	private View closeView;

	private View dialogView;
	private View rootLayout;

	private boolean pendingExit;
	/**
	 * True for 250 ms after showResult starts, until handler message 0 clears it. While it is true
	 * the back key is swallowed without closing.
	 */
	private boolean cleaning;
	/**
	 * Set by dismiss(true), so that later back presses do not start a second close animation.
	 */
	private boolean exiting;

	private LinearLayout adContainer1;
	private LinearLayout adContainer2;
	private ImageView popCloseView;

	private TextView resultText;
	private View adView;
	private View resultLayout;
	private TextView adTitle;
	private TextView adContent;
	private TextView adClickText;
	private AdjustImageView2 adImage;
	private RelativeLayout fbChoicesContainer;//显示 AdChoice Icon 的容器

	private ImageView adIcon;
	private ImageView adLightImage;//扫光效果

	// admob native ad
	private RelativeLayout admobContainer;
	private RelativeLayout nativeContainer;

	/**
	 * Keeps adView from being added to adContainer1 more than once if the ad callback fires again.
	 * A view that already has a parent cannot be added a second time.
	 */
	private boolean adShown;
	AdController adManager;


	/**
	 * Message 1 closes the screen and is posted 6000 ms after showResult. Message 0 ends the 250
	 * ms cleaning window.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					dismiss(true);
					break;

				case 0:
					cleaning = false;
					break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(-1, -1);
		setContentView(R.layout.activity_junkfile_remain);

		Analytics.logEvent(context, Analytics.junkFileRemain, Analytics.showAction, "卸载残留提醒");

		loadAd();
	}

	@Override
	public void initViews() {

		TextView messageTextView = (TextView) findViewById(R.id.tv_message);

		closeView = (View) findViewById(R.id.iv_close_dialog);
		okButton = (Button) findViewById(R.id.btn_right);

		closeView.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// "files" may arrive null. "size" and "flleSize" default to 0, and a size of 0 selects the
		// no-junk message below.
		junkFiles = getIntent().getStringArrayListExtra("files");
		junkSize = getIntent().getLongExtra("size", 0);
		fileCount = getIntent().getIntExtra("flleSize", 0);
		junkName = getIntent().getStringExtra("name");

		String remainStr = null;
		//检测垃圾
		if (junkSize > 0) {
			remainStr = context.getString(R.string.junk_file_found,
				junkName, FileSizeUtil.formatBytesWithUnit(junkSize));

			String[] remainColor = new String[2];
			remainColor[0] = junkName;
			remainColor[1] = FileSizeUtil.formatBytesWithUnit(junkSize);

			messageTextView.setText(ColorTextUtils.colorize(context.getResources().getColor(R.color.blue_text), remainStr, remainColor));
		} else {
			//没有垃圾
			remainStr = context.getString(R.string.junkfile_remain_message, junkName);
			messageTextView.setText(ColorTextUtils.colorize(context.getResources().getColor(R.color.blue_text), remainStr, junkName));

		}

		okButton.setText(R.string.dialog_btn_ok);

		dialogView = findViewById(R.id.ll_dialog);
		rootLayout = findViewById(R.id.root_layout);

		// Waits for the first layout so the dialog is measured before it grows in from the bottom.
		// The listener removes itself so the entrance plays only once, and SDK 16 and later use
		// the renamed remove method.
		dialogView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= 16) {
						dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						dialogView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					rootLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_in));
					dialogView.setVisibility(View.VISIBLE);
					dialogView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.grow_from_bottom));
				}
			});

		// The ad layout is inflated detached here so the ad callback in loadAd can attach it
		// later.
		initResultViews();
		initAdView();
	}

	//初始化广告
	public void initAdView(){
		adView = LayoutInflater.from(context).inflate(R.layout.ad_dialog_layout, null);
		adImage = (AdjustImageView2) adView.findViewById(R.id.iv_image);
		adLightImage = (ImageView) adView.findViewById(R.id.iv_ad_light);
		adIcon = (ImageView) adView.findViewById(R.id.iv_icon);
		adClickText = (TextView) adView.findViewById(R.id.tv_click);
		adTitle = (TextView) adView.findViewById(R.id.tv_title);
		adContent = (TextView) adView.findViewById(R.id.tv_content);

		fbChoicesContainer = (RelativeLayout) adView.findViewById(R.id.rl_facebook_adchoicesview);

		admobContainer = (RelativeLayout) adView.findViewById(R.id.admob_container);
		nativeContainer = (RelativeLayout) adView.findViewById(R.id.native_container);
	}


	/**
	 * Caches the result panel views. The pop close icon closes the screen outright through
	 * dismiss(true).
	 */
	private void initResultViews() {
		adContainer1 = (LinearLayout) findViewById(R.id.ll_ad_container_1);
		adContainer2 = (LinearLayout) findViewById(R.id.ll_ad_container_2);

		popCloseView = (ImageView) findViewById(R.id.iv_pop_close);
		popCloseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss(true);
			}
		});

		resultLayout = findViewById(R.id.rl_result);
		resultText = (TextView) findViewById(R.id.tv_clear_result);
	}

	/**
	 * Shows the result panel with a 200 ms scale-up from its center and blocks the back key for
	 * the first 250 ms. It schedules an automatic close after 6 s, and removeMessages(1) first
	 * keeps repeated calls from stacking several closes. The text matches what
	 * ResultAnimationListener passes to CleanResultActivity.
	 */
	private void showResult() {
		cleaning = true;
		handler.sendEmptyMessageDelayed(0, 250);
		onResultShown();
		if (junkSize > 0) {
			resultText.setText(context.getString(R.string.junkfile_clean_result,
				"" + fileCount, FileSizeUtil.formatBytesWithUnit(junkSize)));

		} else {
			// 没有检测到垃圾 -- 没有垃圾
			resultText.setText(context.getString(R.string.junkfile_clean_result_2, junkName));
		}

		resultLayout.setVisibility(View.VISIBLE);

		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
			0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setInterpolator(new LinearInterpolator());
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setDuration(200);
		resultLayout.startAnimation(scaleAnimation);

		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 6000);

	}

	//请求广告
	private void loadAd(){
		// Only an item that is a NativeAd fills the ad views; a null or any other item leaves them
		// untouched. An error is only logged.
		adManager = AdManager.getInstance().getController();

		Map<String, String> extras = new HashMap<String, String>();
		extras.put("_site_id", "YOUR_SITE_ID");

		adManager.setInteractionListener(new AdInteractionListener() {

			@Override
			public void onAdShown(AdItem adItem) {
				if (adItem != null) {

					if(adItem instanceof NativeAd){


						// The alternate container is hidden so only the native layout shows.
						admobContainer.setVisibility(View.GONE);

						if (!adShown) {
							adContainer1.addView(adView);
							adShown = true;
						}

						final NativeAd nad = (NativeAd)adItem;

						// Any event reported for the native item is logged as a click and closes
						// the screen.
						nad.setListener(new AdListener() {

							@Override
							public void onAdEvent(AdItem adItem) {
								Analytics.logEvent(context, Analytics.junkFileRemain, Analytics.clickAction, "apk安装提醒广告");
								dismiss(true);
							}
						});
						// The item is bound to the call-to-action view. The texts are set
						// immediately below so they appear before the image loads.
						nad.bindView(adItem, adClickText);
						ImageLoader.display(context, adIcon, nad.getIconUrl());
						ImageLoader.getInstance(context).load(nad.getImageUrl(), new ImageLoader.ImageLoadCallback() {
							@Override
							public void onImageLoaded(Bitmap result, String id) {
								// A null bitmap leaves the image empty and skips the sweep. On
								// success the blurred bitmap is shown, the texts are set again,
								// and the light sweep starts.
								if(result != null){
									Bitmap newResult = com.evlavio.applock.util.BitmapUtils.blurBitmap(context, result);
									adImage.setImageBitmap(newResult);
									adTitle.setText(nad.getTitle());
									adContent.setText(nad.getDescription());
									adClickText.setText(nad.getCallToAction());
									startAdAnimation();


								}
							}
						});
						adTitle.setText(nad.getTitle());
						adContent.setText(nad.getDescription());
						adClickText.setText(nad.getCallToAction());


					}
				}
			}

			@Override
			public void onAdResponse(final AdData addata) {
				Logger.error(currentActivityName, "call onAdError:" + addata.getMessage() + "  // " + addata.getCode());
			}
		});

	}

	/**
	 * Empty hook called from showResult before the result text is set; a subclass can override it.
	 */
	public void onResultShown() {

	}


	//扫光动画效果开始
	private void startAdAnimation(){
		// Sizes the light overlay to the ad image height, then slides it horizontally across the
		// image. With width W and a 120 px strip, fromX = -W/2 - 120 and toX = 120 + (W - 120) -
		// W/2 = W/2. For W = 600 that runs from -420 to 300. The same LayoutParams object is given
		// to both views, so the height change applies to both.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)adImage.getLayoutParams();

		int width = adImage.getWidth1();

		params.height = adImage.getHeight1();

		//设置扫光单张高度
		adLightImage.setLayoutParams(params);



		int aWidth = 120;
		int offset = (int) (width - aWidth);
		float fromX = -width /2 - aWidth;

		float toX = aWidth + offset - width / 2;

		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);

		int duration = 500;
		int delayDuration = 250;

		animation.setStartOffset(delayDuration);
		animation.setDuration(duration);
		// A repeat count of 3 gives four passes. The first starts after 250 ms, onAnimationRepeat
		// raises the start offset to 2500 ms for later passes, and the overlay hides when they
		// end.
		animation.setRepeatCount(3);

		adLightImage.setVisibility(View.VISIBLE);
		adLightImage.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				adLightImage.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				//重置延期时间
				animation.setStartOffset(2500);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is always consumed. It only closes the screen outside the 250 ms result
			// window and when no close is already running.
			if (!cleaning && !exiting) {
				dismiss(true);
			}
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close_dialog:
			dismiss(true);
			Analytics.logEvent(context, Analytics.junkFileRemain, Analytics.clickAction, "取消");
			break;

		case R.id.btn_right:
			// A null or empty list skips deletion but still goes on to the result screen.
			if (junkFiles != null && junkFiles.size() > 0) {
				AssetUtils.deleteFiles(junkFiles);
			}

			// 点击“卸载残留”的点击量
			Analytics.logEvent(context, Analytics.remindNotification, Analytics.clickAction, "卸载残留");
			Analytics.logEvent(context, Analytics.junkFileRemain, Analytics.clickAction, "卸载残留");

			// dismiss(false) ends by opening the result screen instead of simply finishing.
			// Disabling the button afterwards stops a second tap from deleting again during the
			// animation.
			dismiss(false);

			okButton.setEnabled(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Animates out the visible panel, checking the dialog first; if neither panel is visible
	 * nothing happens and the activity stays open. justClose true marks exiting and ends with
	 * finish, while false ends by opening the result screen.
	 */
	private void dismiss(boolean justClose) {
		if (justClose) {
			exiting = true;
		}

		// The dialog is set invisible before its shrink animation starts. The animation still
		// plays, and its listener acts when it ends.
		if (dialogView.getVisibility() == View.VISIBLE) {
			dialogView.setVisibility(View.INVISIBLE);

			Animation dismissAnimation = AnimationUtils.loadAnimation(context, R.anim.shrink_from_bottom);
			dismissAnimation.setAnimationListener(new ResultAnimationListener(justClose));
			dialogView.startAnimation(dismissAnimation);

			rootLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_out));

		} else if (resultLayout.getVisibility() == View.VISIBLE) {

			// The result panel scales down toward its center over 150 ms.
			resultLayout.setVisibility(View.GONE);
			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setInterpolator(new LinearInterpolator());
			scaleAnimation.setAnimationListener(new ResultAnimationListener(justClose));
			scaleAnimation.setFillAfter(true);
			scaleAnimation.setDuration(150);
			resultLayout.startAnimation(scaleAnimation);

			rootLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.overflow_menu_fade_out));

		}

	}

	/**
	 * Performs the exit step when a dismiss animation ends, so the activity stays visible until
	 * the animation is complete.
	 */
	private class ResultAnimationListener implements Animation.AnimationListener {

		private boolean finishAfter;
		public ResultAnimationListener(boolean finishAfter) {
			this.finishAfter = finishAfter;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (finishAfter) {
				finish();
				overridePendingTransition(-1, -1);
			} else {
				Intent intent = new Intent(context, CleanResultActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The result screen gets flag "junk" and the same summary text that showResult
				// builds.
				intent.putExtra("flag", "junk");

				if (junkSize > 0) {
					intent.putExtra("result", context.getString(R.string.junkfile_clean_result,
						"" + fileCount, FileSizeUtil.formatBytesWithUnit(junkSize)));

				} else {
					// 没有检测到垃圾 -- 没有垃圾
					intent.putExtra("result", getString(R.string.junkfile_clean_result_2, junkName));
				}
				context.startActivity(intent);
				finish();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
