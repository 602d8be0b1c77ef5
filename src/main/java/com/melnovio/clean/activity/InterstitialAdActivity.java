/*
 * Shows an interstitial ad layout whose views are looked up in initViews and kept in fields. Only
 * the close icon gets a listener here, and it finishes the activity. Destroying the activity stops
 * InterstitialAdService, so the service is stopped whenever this screen goes away.
 */
package com.melnovio.clean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.service.InterstitialAdService;
import com.melnovio.clean.view.AdjustImageView6;
import com.dravotor.xianxia.R;

public class InterstitialAdActivity extends BaseActivity {
	private RelativeLayout nativeAdContainer;
	private ImageView adIcon;
	private AdjustImageView6 adImage;
	private RelativeLayout admobContainer;
	private RelativeLayout fbAdChoicesContainer;
	private ImageView closeButton;
	private TextView adTitle;
	private TextView adContent;
	private TextView adCallButton;
	private Button yesButton;
	private Button noButton;
	private TextView adFlagView;

	private InterstitialAdService adService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_interstitial_layout);
	}

	@Override
	public void initViews() {
		// Each cast must match the view type declared in ad_interstitial_layout, or it throws
		// ClassCastException when the views are bound.
		nativeAdContainer = (RelativeLayout) findViewById(R.id.native_container);
		admobContainer = (RelativeLayout) findViewById(R.id.admob_container);
		fbAdChoicesContainer = (RelativeLayout) findViewById(R.id.rl_facebook_adchoicesview);
		adImage = (AdjustImageView6) findViewById(R.id.iv_image);
		adIcon = (ImageView) findViewById(R.id.iv_icon);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		adTitle = (TextView) findViewById(R.id.tv_title);
		adContent = (TextView) findViewById(R.id.tv_content);
		adCallButton = (TextView) findViewById(R.id.tv_call);
		adFlagView = (TextView) findViewById(R.id.tv_ad_flag);
		yesButton = (Button) findViewById(R.id.btn_yes);
		noButton = (Button) findViewById(R.id.btn_no);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy. stopService on a service that is not running simply returns
		// false, so this call is harmless when the service never started.
		stopService(new Intent(context, InterstitialAdService.class));
	}
}
