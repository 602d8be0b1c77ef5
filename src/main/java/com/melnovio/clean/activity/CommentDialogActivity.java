/*
 * Shows a two-step rating prompt on an otherwise empty screen. initViews opens a TipsDialog: its
 * left button opens a second, feedback dialog, and its right button opens CommentActivity. In the
 * feedback dialog the right button opens FeedBackActivity, while the left button just closes this
 * activity, as does cancelling either dialog. Each dialog show and button choice is reported to
 * Analytics under the rate page.
 */
package com.melnovio.clean.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.dialog.TipsDialog;
import com.melnovio.clean.utils.Analytics;
import com.dravotor.xianxia.R;

public class CommentDialogActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before the layout is set, so the override applies to this activity's entry. The
		// same call follows each finish() below for the exit.
		overridePendingTransition(-1, -1);
		setContentView(R.layout.activity_comment_dialog);
	}

	@Override
	public void initViews() {
		TipsDialog tipsDialog = new TipsDialog(context, false, true, new TipsDialog.TipsDialogListener() {
			@Override
			public void onLeftClick() {
				// Opens the second dialog without finishing, so the activity stays behind it until
				// that dialog's buttons or its cancel path close it.
				showFeedbackDialog(context);
				Analytics.logEvent(context, Analytics.pageRate, Analytics.clickAction, "GIVE UP");
			}

			@Override
			public void onRightClick() {
				// finish() comes first so this screen is already closing when CommentActivity
				// starts. The transition override must follow finish() to affect the exit.
				finish();
				overridePendingTransition(-1, -1);
				context.startActivity(new Intent(context, CommentActivity.class));
				Analytics.logEvent(context, Analytics.pageRate, Analytics.clickAction, "RATE US");
			}
		});
		tipsDialog.setRightTextRes(R.string.btn_giveup);
		tipsDialog.setLeftTextRes(R.string.btn_rate);
		tipsDialog.setMessage(context.getString(R.string.comment_msg));
		// Outside touches are ignored, so the only ways out are the buttons or a cancel, which the
		// listener below turns into closing the activity.
		tipsDialog.setCancelOnTouchOutside(false);
		tipsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				overridePendingTransition(-1, -1);
			}
		});
		tipsDialog.show();
		Analytics.logEvent(context, Analytics.pageRate, Analytics.showAction, "好评弹窗");
	}


	/**
	 * Built like the first dialog, but with the caller's context. Both buttons and the cancel path
	 * end the activity, and only the right button also opens FeedBackActivity.
	 */
	private void showFeedbackDialog(final Context context) {
		TipsDialog tipsDialog = new TipsDialog(context, false, true, new TipsDialog.TipsDialogListener() {
			@Override
			public void onLeftClick() {
				finish();
				overridePendingTransition(-1, -1);
			}

			@Override
			public void onRightClick() {
				finish();
				overridePendingTransition(-1, -1);
				context.startActivity(new Intent(context, FeedBackActivity.class));
				Analytics.logEvent(context, Analytics.pageRate, Analytics.clickAction, "反馈按钮");
			}
		});
		tipsDialog.setRightTextRes(R.string.btn_no);
		tipsDialog.setLeftTextRes(R.string.btn_yes);
		tipsDialog.setMessage(context.getString(R.string.feedback_msg));
		tipsDialog.setCancelOnTouchOutside(false);
		tipsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				overridePendingTransition(-1, -1);
			}
		});
		tipsDialog.show();
		Analytics.logEvent(context, Analytics.pageRate, Analytics.showAction, "反馈弹窗");
	}
}
