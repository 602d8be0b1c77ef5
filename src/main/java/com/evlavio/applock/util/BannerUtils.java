/*
 * Sets up a banner in an activity's layout: a title view, and a left view that finishes the
 * activity when tapped. Every method looks its views up by fixed ids, so the activity's content
 * view must contain banner_title and banner_left before any call.
 */
package com.evlavio.applock.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dravotor.xianxia.R;

public class BannerUtils {

	public static void setBannerTitle(Activity activity, String title) {
		TextView textView = (TextView) activity.findViewById(R.id.banner_title);
		textView.setVisibility(View.VISIBLE);
		textView.setText(title);
		// The title-only variants hide the left view.
		activity.findViewById(R.id.banner_left).setVisibility(View.GONE);
	}

	/**
	 * The int is a string resource id passed to setText.
	 */
	public static void setBannerTitle(Activity activity, int title) {
		TextView textView = (TextView) activity.findViewById(R.id.banner_title);
		textView.setVisibility(View.VISIBLE);
		textView.setText(title);
		activity.findViewById(R.id.banner_left).setVisibility(View.GONE);
	}

	/**
	 * Unlike the int variant below, this one sets the text without changing the view's visibility.
	 */
	public static void setBannerLeftButton(final Activity activity, String title) {
		TextView leftTextView = (TextView) activity
				.findViewById(R.id.banner_left);
		leftTextView.setText(title);
		if (leftTextView != null) {
			// Tapping finishes the activity, so the view acts as a back button.
			leftTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});

		}
	}

	/**
	 * Shows the title and makes the left view visible and clickable, leaving the left view's text
	 * as the layout sets it.
	 */
	public static void setBannerTitleAndLeftButton(final Activity activity,
			int title) {
		TextView textView = (TextView) activity.findViewById(R.id.banner_title);
		textView.setVisibility(View.VISIBLE);
		textView.setText(title);
		TextView leftTextView = (TextView) activity
				.findViewById(R.id.banner_left);
		leftTextView.setVisibility(View.VISIBLE);
		if (leftTextView != null) {
			leftTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});

		}
	}

	/**
	 * Makes the left view visible, sets its text from a string resource and makes it finish the
	 * activity on tap.
	 */
	public static void setBannerLeftButton(final Activity activity, int resId) {
		TextView leftTextView = (TextView) activity
				.findViewById(R.id.banner_left);
		leftTextView.setVisibility(View.VISIBLE);
		leftTextView.setText(resId);
		if (leftTextView != null) {
			leftTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});

		}
	}
}
