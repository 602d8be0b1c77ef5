package com.notification.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnovio.clean.notify.NotificationHelper;
import com.melnovio.clean.utils.Analytics;

/**
 * Transparent step that notification 1002's content (QuietNotificationListener: extras id 1002,
 * flag "notify", from_notify) and NotificationClickActivity open: it passes on to
 * QuietNotifyListActivity and closes.
 */
public class QuietNotifyListTransActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int id = intent.getIntExtra("id", 0);
        String flag = intent.getStringExtra("flag");
        // Straight from notification 1002 the tap is logged here, as NotificationClickActivity
        // logs it when the tap comes through it.
        if (id == NotificationHelper.NOTIFY_QUIET_CLEAN && flag != null) {
            Analytics.logEvent(this, Analytics.pageQuietNotification, Analytics.clickAction, flag);
        }

        Intent list = new Intent(this, QuietNotifyListActivity.class);
        list.putExtra("from_notify", intent.getBooleanExtra("from_notify", false));
        startActivity(list);
        finish();
    }
}
