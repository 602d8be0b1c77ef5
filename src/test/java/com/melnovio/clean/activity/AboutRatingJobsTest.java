package com.melnovio.clean.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.utils.RatingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** About, the rating dialogs and CommentActivity, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AboutRatingJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** Taps a button of the latest dialog after checking its message, and lets its animations end. */
    private static void tapDialog(int messageRes, int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(messageRes),
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void aboutShowsVersionAndItsRowsOpenTheirTargets() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V2.2.10", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.tv_share_with_your_friends).performClick();
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(about.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));

        about.findViewById(R.id.tv_like_us_on_facebook).performClick();
        assertEquals("https://www.facebook.com/examplecleaner", next().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        about.findViewById(R.id.tv_like_us_on_facebook).performClick();
        assertEquals("fb", next().getData().getScheme());

        about.findViewById(R.id.tv_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), next().getComponent().getClassName());

        about.findViewById(R.id.tv_rade_us).performClick();
        idle();
        tapDialog(R.string.comment_msg, R.id.btn_right);
        assertEquals(CommentActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void ratingGiveUpLeadsToFeedbackAndStarsToStoreOrFeedback() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        RatingHelper.showRatingDialog(about);
        idle();
        tapDialog(R.string.comment_msg, R.id.btn_left);
        tapDialog(R.string.feedback_msg, R.id.btn_right);
        assertEquals(FeedBackActivity.class.getName(), next().getComponent().getClassName());

        int[] stars = {R.id.iv_grey_star5, R.id.iv_grey_star3};
        for (int star : stars) {
            CommentActivity comment = Robolectric.buildActivity(CommentActivity.class).setup().get();
            idle();
            comment.findViewById(star).performClick();
            comment.findViewById(R.id.btn_ok).performClick();
            idle();
            assertTrue(comment.isFinishing());
            Intent opened = next();
            if (star == R.id.iv_grey_star5) {
                assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), opened.getDataString());
                assertTrue(RatingHelper.isCommented(app));
            } else {
                assertEquals(FeedBackActivity.class.getName(), opened.getComponent().getClassName());
            }
        }
    }

    @Test
    public void feedbackRefusesEmptyTextAndMailsTheRest() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        feedback.findViewById(R.id.btn_feedback).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_textview);
        assertEquals(feedback.getString(R.string.input_feedback_content_empty), toast.getText().toString());
        assertNull(next());

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("slow scan");
        feedback.findViewById(R.id.btn_feedback).performClick();
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + feedback.getString(R.string.us_email), mail.getDataString());
        assertEquals("slow scan", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
