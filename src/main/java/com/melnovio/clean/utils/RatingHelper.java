/*
 * Runs the rate-the-app prompt with two TipsDialogs and logs each step through Analytics under the
 * PAGE_RATE event. showRatingDialog offers to rate, which opens CommentActivity, or to give up,
 * which leads into showFeedbackDialog. The feedback dialog opens FeedBackActivity from its right
 * button. A boolean stored under the preference key commented is read and written through
 * SharedPrefs.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.content.Intent;

import com.melnovio.clean.activity.CommentActivity;
import com.melnovio.clean.activity.FeedBackActivity;
import com.melnovio.clean.dialog.TipsDialog;
import com.dravotor.xianxia.R;

public class RatingHelper{

    /**
     * Logs the SHOW pair only after show(), and returns the dialog so the caller can dismiss it.
     * Touches outside the dialog do not close it.
     */
    public static TipsDialog showRatingDialog(final Context context){
	    TipsDialog dialog=new TipsDialog(context, false, true, new TipsDialog.TipsDialogListener() {
            @Override
            public void onLeftClick() {
                // Giving up does not end the flow, because the feedback prompt opens next.
                Analytics.logEvent(context,Analytics.pageRate,Analytics.clickAction, "GIVE UP");
                showFeedbackDialog(context);
            }

            @Override
            public void onRightClick() {
                // Only the activity is started; the commented flag is not changed here.
                context.startActivity(new Intent(context, CommentActivity.class));
                Analytics.logEvent(context,Analytics.pageRate,Analytics.clickAction, "RATE US");
            }
        });
        dialog.setLeftTextRes(R.string.btn_giveup);
        dialog.setRightTextRes(R.string.btn_rate);
        dialog.setMessage(context.getString(R.string.comment_msg));
        dialog.setCancelOnTouchOutside(false);
        dialog.show();
        Analytics.logEvent(context,Analytics.pageRate,Analytics.showAction, "好评");
        return dialog;
    }

    public static void showFeedbackDialog(final Context context){
        final TipsDialog dialog=new TipsDialog(context, false, true, new TipsDialog.TipsDialogListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                context.startActivity(new Intent(context, FeedBackActivity.class));
                Analytics.logEvent(context,Analytics.pageRate,Analytics.clickAction, "反馈按钮");
            }
        });
        dialog.setLeftTextRes(R.string.btn_no);
        dialog.setRightTextRes(R.string.btn_yes);
        dialog.setMessage(context.getString(R.string.feedback_msg));
        dialog.setCancelOnTouchOutside(false);
        dialog.show();
        Analytics.logEvent(context,Analytics.pageRate,Analytics.showAction, "反馈弹窗");
    }

    public static boolean isCommented(Context context){
        // Returns false until setCommented has stored a value, because getBoolean2 defaults to
        // false.
        return SharedPrefs.getBoolean2(context, "commented");
    }

    public static void setCommented(Context context,boolean isCommented){
         SharedPrefs.putBoolean2(context, "commented",isCommented);
    }
}
