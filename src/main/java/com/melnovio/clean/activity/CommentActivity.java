/*
 * Shows an animated five-star rating prompt and routes the user by score. After the first layout
 * the card grows in, then a loop runs: the hand image moves down and up, the five stars pop in one
 * after another, they are hidden, and the hand starts again after 1 s. Tapping the hand or a star
 * sets rated, which stops the loop, shows that many stars and enables OK. OK leads to the app's
 * store page for ratings above 3 and to the feedback screen otherwise. Back simply closes, and
 * both exits share exitWithResult, guarded by finishing.
 */
package com.melnovio.clean.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.RatingHelper;
import com.dravotor.xianxia.R;

public class CommentActivity extends BaseActivity
	implements View.OnClickListener {

	private FrameLayout commentLayout;

	private ImageView handImage;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private ImageView greyStar1;
	private ImageView greyStar2;
	private ImageView greyStar3;
	private ImageView greyStar4;
	private ImageView greyStar5;
	private Button okButton;

	private View rootLayout;

	/**
	 * Only the first hand pass starts without delay; later passes wait 1000 ms.
	 */
	private boolean firstRun = true;

	/**
	 * Set by the first tap on the hand or a star. showRating clears the running animations, and
	 * every loop callback checks this flag so the loop does not restart.
	 */
	private boolean rated = false;

	/**
	 * Stops back and OK from starting two exit animations.
	 */
	private boolean finishing = false;

	/**
	 * Stays -1 until a tap. Because OK is disabled until then, a result exit always sees a value
	 * from 1 to 5.
	 */
	private int rating = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(-1, -1);
		setContentView(R.layout.activity_comment);

		Analytics.logEvent(context, Analytics.pageRate, Analytics.showAction, "五角星弹窗");
	}

	@Override
	public void initViews() {
		commentLayout = (FrameLayout) findViewById(R.id.fl_comment);

		okButton = (Button) findViewById(R.id.btn_ok);
		// OK stays disabled until showRating enables it.
		okButton.setEnabled(false);
		okButton.setOnClickListener(this);

		rootLayout = findViewById(R.id.root_layout);
		handImage = (ImageView) findViewById(R.id.iv_hand);

		star1 = (ImageView) findViewById(R.id.iv_star1);
		star2 = (ImageView) findViewById(R.id.iv_star2);
		star3 = (ImageView) findViewById(R.id.iv_star3);
		star4 = (ImageView) findViewById(R.id.iv_star4);
		star5 = (ImageView) findViewById(R.id.iv_star5);

		greyStar1 = (ImageView) findViewById(R.id.iv_grey_star1);
		greyStar2 = (ImageView) findViewById(R.id.iv_grey_star2);
		greyStar3 = (ImageView) findViewById(R.id.iv_grey_star3);
		greyStar4 = (ImageView) findViewById(R.id.iv_grey_star4);
		greyStar5 = (ImageView) findViewById(R.id.iv_grey_star5);

		// The hand and every colored and grey star are clickable; onClick maps each one to a star
		// count.
		handImage.setOnClickListener(this);
		star1.setOnClickListener(this);
		star2.setOnClickListener(this);
		star3.setOnClickListener(this);
		star4.setOnClickListener(this);
		star5.setOnClickListener(this);

		greyStar1.setOnClickListener(this);
		greyStar2.setOnClickListener(this);
		greyStar3.setOnClickListener(this);
		greyStar4.setOnClickListener(this);
		greyStar5.setOnClickListener(this);
		
		// Starts the prompt after the first layout. The listener removes itself so the prompt
		// starts only once.
		handImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= 16) {
					handImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					handImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				
				showCommentLayout();
			}
		});
	}
	
	private void showCommentLayout() {
		commentLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.grow_from_bottom);

		// The hand loop begins only after the grow-in animation ends.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				playHandAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		commentLayout.startAnimation(animation);
	}
	
	private void playHandAnimation() {
		// Each pass loads fresh animations. The end of the down move starts the up move, and the
		// end of the up move starts the star sweep, each only while unrated.
		if (!rated) {
			final Animation downAnimation = AnimationUtils.loadAnimation(context, R.anim.hand_down_anim);
			final Animation upAnimation = AnimationUtils.loadAnimation(context, R.anim.hand_up_anim);
			
			// 第一次立即开始，之后每轮延迟 1 秒
			if (!firstRun) {
				downAnimation.setStartOffset(1000);
			}
			firstRun = false;

			downAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					if (!rated) {
						handImage.startAnimation(upAnimation);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			
			upAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!rated) {
						playStarAnimation();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			handImage.startAnimation(downAnimation);
		}
	}

	private void playStarAnimation() {
		if (!rated) {
			int delayTime = 0;

			// The five stars start at offsets of 0, 120, 240, 360 and 480 ms. Fill-after holds
			// each star at its final frame until it is cleared.
			for (int i = 0; i < 5; i ++) {

				Animation animation = null;
				ImageView starImage = null;

				switch (i) {
					case 0:
						delayTime = 0;
						starImage = star1;
						star1.setVisibility(View.VISIBLE);
						break;
					case 1:
						delayTime = 120;
						starImage = star2;
						star2.setVisibility(View.VISIBLE);
						break;
					case 2:
						delayTime = 240;
						starImage = star3;
						star3.setVisibility(View.VISIBLE);
						break;
					case 3:
						delayTime = 360;
						starImage = star4;
						star4.setVisibility(View.VISIBLE);
						break;
					case 4:
						delayTime = 480;
						starImage = star5;
						star5.setVisibility(View.VISIBLE);
						break;
				}

				animation = AnimationUtils.loadAnimation(context, R.anim.rate_anim);
				animation.setFillAfter(true);
				animation.setStartOffset(delayTime);

				// Only the last star, which starts latest at 480 ms, carries the listener. When it
				// ends it hides all five stars and loops back to the hand.
				if (i == 4) {
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (!rated) {
								star1.clearAnimation();
								star1.setVisibility(View.INVISIBLE);
								star2.clearAnimation();
								star2.setVisibility(View.INVISIBLE);
								star3.clearAnimation();
								star3.setVisibility(View.INVISIBLE);
								star4.clearAnimation();
								star4.setVisibility(View.INVISIBLE);
								star5.clearAnimation();
								star5.setVisibility(View.INVISIBLE);

								playHandAnimation();
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
				}
				
				starImage.startAnimation(animation);
			}
		}
	}
	
	/**
	 * Stops the loop, hides the hand, and replays the same staggered pop for the first count stars
	 * only. For example, count 3 shows stars 1 to 3 at 0, 120 and 240 ms and leaves 4 and 5
	 * hidden. A later tap replays the animation with the new count.
	 */
	private void showRating(int count) {
		rating = count;
		okButton.setEnabled(true);
		rated = true;

		star1.clearAnimation();
		star1.setVisibility(View.INVISIBLE);
		star2.clearAnimation();
		star2.setVisibility(View.INVISIBLE);
		star3.clearAnimation();
		star3.setVisibility(View.INVISIBLE);
		star4.clearAnimation();
		star4.setVisibility(View.INVISIBLE);
		star5.clearAnimation();
		star5.setVisibility(View.INVISIBLE);

		handImage.clearAnimation();
		handImage.setVisibility(View.GONE);

		int delayTime = 0;

		for (int i = 0; i < count; i ++) {

			Animation animation = null;
			ImageView starImage = null;

			switch (i) {
				case 0:
					delayTime = 0;
					starImage = star1;
					star1.setVisibility(View.VISIBLE);
					break;
				case 1:
					delayTime = 120;
					starImage = star2;
					star2.setVisibility(View.VISIBLE);
					break;
				case 2:
					delayTime = 240;
					starImage = star3;
					star3.setVisibility(View.VISIBLE);
					break;
				case 3:
					delayTime = 360;
					starImage = star4;
					star4.setVisibility(View.VISIBLE);
					break;
				case 4:
					delayTime = 480;
					starImage = star5;
					star5.setVisibility(View.VISIBLE);
					break;
			}

			animation = AnimationUtils.loadAnimation(context, R.anim.rate_anim);
			animation.setFillAfter(true);
			animation.setStartOffset(delayTime);

			starImage.startAnimation(animation);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Tapping the hand counts as a five-star rating.
			case R.id.iv_hand:
			case R.id.iv_star5:
			case R.id.iv_grey_star5:
				showRating(5);
				Analytics.logEvent(context, Analytics.pageRate, Analytics.clickAction, "5 star");
				break;

			case R.id.iv_star4:
			case R.id.iv_grey_star4:
				showRating(4);
				Analytics.logEvent(context, Analytics.pageRate, Analytics.clickAction, "4 star");
				break;

			case R.id.iv_star3:
			case R.id.iv_grey_star3:
				showRating(3);
				Analytics.logEvent(context, Analytics.pageRate, Analytics.clickAction, "3 star");
				break;

			case R.id.iv_star2:
			case R.id.iv_grey_star2:
				showRating(2);
				Analytics.logEvent(context, Analytics.pageRate, Analytics.clickAction, "2 star");
				break;

			case R.id.iv_star1:
			case R.id.iv_grey_star1:
				showRating(1);
				Analytics.logEvent(context, Analytics.pageRate, Analytics.clickAction, "1 star");
				break;

			case R.id.btn_ok:
				exitWithResult(true);
				break;

			default:
				break;
		}
	}

	/**
	 * Plays activity_finish_anim on the root and acts when it ends. A repeat call during finishing
	 * is ignored.
	 */
	private void exitWithResult(final boolean withResult) {
		if (!finishing) {
			finishing = true;
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.activity_finish_anim);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (withResult) {
						// Ratings of 4 and 5 mark the app as commented and open its store page by
						// package name; ratings of 1 to 3 open the feedback screen. For example, a
						// rating of 3 fails the 3 > 3 check and opens feedback.
						if (rating > 3) {
							RatingHelper.setCommented(context, true);
							AppPackageUtils.openMarketLink(context, "https://play.google.com/store/apps/details?id=" + getPackageName());
							Analytics.logEvent(context, Analytics.pageRate, Analytics.clickAction, "RATE to googleplay");
						} else {
							startActivity(new Intent(context, FeedBackActivity.class));
							Analytics.logEvent(context, Analytics.pageRate, Analytics.clickAction, "RATE to feedback");
						}
					}

					// Finish runs on every path, including back with no rating.
					finish();
					overridePendingTransition(-1, -1);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			rootLayout.startAnimation(animation);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back is always consumed and exits without opening anything, even before a rating
				// is chosen.
				exitWithResult(false);
				return true;

			default:
				return super.onKeyDown(keyCode, event);
		}
	}
}
