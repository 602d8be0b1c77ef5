package com.notification.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.clean.MainCleanActivity;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.BannerUtils;
import com.notification.db.NotificationRepository;
import com.notification.dialog.NotifyCleanAdDialog;
import com.notification.model.AppBadge;
import com.notification.model.NotificationBucket;
import com.notification.model.NotificationInfo;
import com.notification.service.NotificationCleanUtils;
import com.notification.service.QuietNotificationListener;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The notifications QuietNotificationListener intercepted, one NotificationBucket per app (the
 * app with its newest notification first). Cleaning empties the store, tells the listener
 * (CLEAN_REMOVE_NOTIFY, so notification 1002 follows) and shows the result in NotifyCleanAdDialog.
 */
public class QuietNotifyListActivity extends BaseActivity {

    private boolean fromNotify;
    private boolean fromLock;
    private ListView bucketListView;
    private TextView emptyView;
    private View cleanButton;
    private final ArrayList<NotificationBucket> buckets = new ArrayList<>();
    private BucketAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotify = getIntent().getBooleanExtra("from_notify", false);
        fromLock = getIntent().getBooleanExtra("from_lock", false);
        setContentView(R.layout.activity_quiet_notify_list);
        BannerUtils.setBannerTitleWithBack(activity, R.string.quiet_notify_list_title);
    }

    @Override
    public void initViews() {
        bucketListView = (ListView) findViewById(R.id.lv_quiet_notifications);
        emptyView = (TextView) findViewById(R.id.tv_quiet_empty);
        cleanButton = findViewById(R.id.btn_quiet_clean);
        adapter = new BucketAdapter();
        bucketListView.setAdapter(adapter);
        bucketListView.setEmptyView(emptyView);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanAll();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBuckets();
    }

    private void loadBuckets() {
        ArrayList<NotificationInfo> notifications = NotificationRepository.getInstance().getNotifications(context);
        LinkedHashMap<String, NotificationBucket> byPackage = new LinkedHashMap<>();
        PackageManager pm = getPackageManager();
        for (NotificationInfo info : notifications) {
            NotificationBucket bucket = byPackage.get(info.packageName);
            if (bucket == null) {
                bucket = new NotificationBucket();
                bucket.notifications = new ArrayList<>();
                bucket.appSummary = new AppBadge();
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(info.packageName, 0);
                    bucket.appSummary.icon = appInfo.loadIcon(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                byPackage.put(info.packageName, bucket);
            }
            bucket.notifications.add(info);
            bucket.appSummary.count = bucket.notifications.size();
        }
        buckets.clear();
        buckets.addAll(byPackage.values());
        adapter.notifyDataSetChanged();
        cleanButton.setEnabled(!buckets.isEmpty());
    }

    private void cleanAll() {
        int cleaned = NotificationRepository.getInstance().deleteAllNotifications(context);
        sendBroadcast(new Intent(NotificationCleanUtils.ACTION_REMOVE_NOTIFY));
        loadBuckets();

        NotifyCleanAdDialog dialog = new NotifyCleanAdDialog(context);
        dialog.setResultText(getString(R.string.quiet_notify_cleaned, cleaned));
        dialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Opened from a notification or the charging screen there is no main screen below.
        if (fromNotify || fromLock) {
            startActivity(new Intent(this, MainCleanActivity.class));
        }
    }

    private class BucketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return buckets.size();
        }

        @Override
        public Object getItem(int position) {
            return buckets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_quiet_notify_bucket, parent, false);
            }
            NotificationBucket bucket = buckets.get(position);
            String packageName = bucket.notifications.get(0).packageName;
            String label = AppPackageUtils.getAppLabel(context, packageName);
            if (TextUtils.isEmpty(label)) {
                label = packageName;
            }
            ((ImageView) convertView.findViewById(R.id.iv_quiet_bucket_icon)).setImageDrawable(bucket.appSummary.icon);
            ((TextView) convertView.findViewById(R.id.tv_quiet_bucket_label)).setText(label);
            ((TextView) convertView.findViewById(R.id.tv_quiet_bucket_count)).setText(String.valueOf(bucket.appSummary.count));

            LinearLayout lines = (LinearLayout) convertView.findViewById(R.id.ll_quiet_bucket_items);
            lines.removeAllViews();
            for (final NotificationInfo info : bucket.notifications) {
                View line = inflater.inflate(R.layout.item_quiet_notify_line, lines, false);
                ((TextView) line.findViewById(R.id.tv_quiet_notify_title)).setText(
                        TextUtils.isEmpty(info.title) ? label : info.title);
                ((TextView) line.findViewById(R.id.tv_quiet_notify_content)).setText(info.content);
                ((TextView) line.findViewById(R.id.tv_quiet_notify_time)).setText(
                        android.text.format.DateUtils.formatDateTime(context, info.postTime,
                                android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_DATE));
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(info);
                    }
                });
                lines.addView(line);
            }
            return convertView;
        }
    }

    /**
     * Opens a blocked notification as the charging screen's messages page does: its content intent
     * when the listener still holds it, else the app's launch intent.
     */
    private void open(NotificationInfo info) {
        for (StatusBarNotification sbn : QuietNotificationListener.postedNotifications) {
            if (sbn.getKey().equals(info.key) && sbn.getNotification().contentIntent != null) {
                try {
                    sbn.getNotification().contentIntent.send();
                    return;
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(info.packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }
}
