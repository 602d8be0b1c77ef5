/*
 * Shows the about screen with the app version and four actions: a rating dialog, sharing, opening
 * a social page and feedback, each logged through Analytics. The from_lock intent extra sets
 * fromLock, which makes finish() open MainCleanActivity first. A successful share click sets
 * shareClicked. When the activity resumes after the chooser, onResume may show the rating dialog.
 * The share_comment_show preference limits that prompt to a single time, and it only appears if
 * RatingHelper reports no earlier comment.
 */
package com.melnovio.clean.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnovio.clean.MainCleanActivity;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.BrowserUtils;
import com.melnovio.clean.utils.RatingHelper;
import com.melnovio.clean.utils.SharedPrefs;
import com.dravotor.xianxia.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private boolean fromLock;
    private boolean shareClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromLock = getIntent().getBooleanExtra("from_lock", false);
        setContentView(R.layout.activity_about);
        BannerUtils.setBannerTitleWithBack(activity, R.string.activity_about);
        
        Analytics.logEvent(context, Analytics.pageAbout, Analytics.showAction, "关于");
        
    }
    
    @Override
    public void initViews() {
        TextView versionView = (TextView) findViewById(R.id.tv_version);
        // TextUtils.isEmpty also covers a null versionName. With no name, the layout's default
        // text stays in place.
        String versionName = getVersionName();
        if (!TextUtils.isEmpty(versionName)) {
            versionView.setText("V" + versionName);
        }

        findViewById(R.id.tv_rade_us).setOnClickListener(this);
        findViewById(R.id.tv_share_with_your_friends).setOnClickListener(this);
        findViewById(R.id.tv_like_us_on_facebook).setOnClickListener(this);
        findViewById(R.id.tv_rade_us).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
    }

    
    /**
     * 获取显示的版本号
     * @return is package version name,eg: 1.0.1
     */
    private String getVersionName() {
        // Reads versionName for this package. Any exception, such as the package lookup failing,
        // is printed and the empty default is returned.
        PackageManager packageManager = this.getPackageManager();

        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void finish() {
        // Because every exit that calls finish passes here, a screen opened with from_lock true
        // always hands over to MainCleanActivity before closing.
        if (fromLock) {
            startActivity(new Intent(context, MainCleanActivity.class));
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_like_us_on_facebook:
        	
			try {
				// Uses the installed app's own URI scheme when its package is present, otherwise
				// the web URL in a browser. If starting the app throws, it falls back to the
				// browser, and a second failure is only printed.
				if (AppPackageUtils.isPackageInstalled(context, "com.facebook.katana")) {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
				} else {
				    BrowserUtils.openUrl(context, "https://www.facebook.com/examplecleaner");
				}
			} catch (Exception e) {
				try {
					BrowserUtils.openUrl(context, "https://www.facebook.com/examplecleaner");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}   	
            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "Facebook");
            break;
        case R.id.tv_share_with_your_friends:
            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "分享");
            try {
                Intent action2 = new Intent("android.intent.action.SEND");
                // A plain-text SEND intent is wrapped in a chooser so the user can pick any target
                // app. shareClicked is set only if startActivity did not throw.
                action2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                action2.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));
                action2.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
                action2.setType("text/plain");
                startActivity(Intent.createChooser(action2, getString(R.string.share_choose_title)));
                shareClicked = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case R.id.tv_rade_us:
            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "好评弹窗");
            RatingHelper.showRatingDialog(context);
            break;
        case R.id.tv_feedback:
            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "反馈");
            startActivity(new Intent(context, FeedBackActivity.class));
            break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but the preference is written before the comment check. The prompt
        // therefore appears at most once on this path, even if it is declined or more shares
        // follow.
        if (shareClicked) {
            if (!SharedPrefs.getBoolean2(context, "share_comment_show")) {
                SharedPrefs.putBoolean2(context, "share_comment_show", true);
                if (!RatingHelper.isCommented(context)) {
                    RatingHelper.showRatingDialog(context);
                    Analytics.logEvent(context, Analytics.pageSetting, Analytics.showAction, "好评弹出");
                }
            }
        }
    }
}
