/*
 * Collects feedback text and passes it to an email app. The send button shows a toast for empty
 * text; otherwise sendFeedbackEmail builds a mailto intent and the send is logged to Analytics.
 */
package com.melnovio.clean.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.ToastUtils;
import com.dravotor.xianxia.R;

public class FeedBackActivity extends BaseActivity {
	private EditText feedbackContent;

	private EditText contactInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		BannerUtils.setBannerTitleWithBack(activity, R.string.activity_feedback);
		Analytics.logEvent(context, Analytics.pageFeedback, Analytics.showAction, "反馈");
	}


	@Override
	public void initViews() {
		feedbackContent = (EditText) findViewById(R.id.et_feedback_content);
		findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = feedbackContent.getText().toString();
				// TextUtils.isEmpty only catches null or zero length, so text made only of spaces
				// is still sent.
				if (TextUtils.isEmpty(content)) {
					ToastUtils.showToast(context, getString(R.string.input_feedback_content_empty));
				} else {
					sendFeedbackEmail(content);
					Analytics.logEvent(context, Analytics.pageFeedback, Analytics.clickAction, "发送反馈");
				}
			}

		});
	}

	private void sendFeedbackEmail(String content) {
		try {
			// ACTION_SENDTO with a mailto: URI limits the handlers to email apps. The address also
			// goes in EXTRA_EMAIL, and the subject joins the app name and the feedback title with
			// a colon.
			Intent data = new Intent(Intent.ACTION_SENDTO);
			String TO = getString(R.string.us_email);
			data.setData(Uri.parse("mailto:" + TO));
			data.putExtra(Intent.EXTRA_EMAIL, new String[]{TO});
			data.putExtra(Intent.EXTRA_SUBJECT, getString(com.sollania.msdk.api.R.string.app_name) + ":" + getString(R.string.activity_feedback));
			data.putExtra(Intent.EXTRA_TEXT, content);
			// If no app can handle the intent, startActivity throws and the catch shows the
			// no-email-app toast instead.
			startActivity(data);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(context, getString(R.string.no_install_email_app));
		}
	}
}
