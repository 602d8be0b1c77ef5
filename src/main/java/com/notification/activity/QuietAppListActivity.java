package com.notification.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.clean.MainCleanActivity;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.SharedPrefs;
import com.notification.db.NotificationRepository;
import com.notification.model.SortableAppItem;
import com.notification.service.NotificationCleanUtils;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Notification cleaning per app: the launchable apps, each either allowed (its notifications stay,
 * "pinned", listed last) or blocked (QuietNotificationListener stores and removes them). A choice
 * is saved in NotificationRepository at once, so the listener honours it from the next
 * notification on.
 */
public class QuietAppListActivity extends BaseActivity {

    private static final String PREF_INITED = "quiet_app_list_inited";

    private boolean fromNotify;
    private boolean fromLock;
    private ListView appListView;
    private TextView loadingView;
    private View enableView;
    private final ArrayList<SortableAppItem> apps = new ArrayList<>();
    private AppAdapter adapter;

    /**
     * Called at start-up (MyApplication). On the first start only, the apps that come with the
     * system are stored as allowed, so the phone's own notifications (calls, messages, alarms)
     * stay; every other app starts blocked until it is allowed in this list.
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (SharedPrefs.getBoolean2(appContext, PREF_INITED)) {
            return;
        }
        ArrayList<String> systemApps = new ArrayList<>();
        List<ApplicationInfo> installed = appContext.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo info : installed) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                systemApps.add(info.packageName);
            }
        }
        NotificationRepository.getInstance().setPackagesAllowed(appContext, systemApps, true);
        SharedPrefs.putBoolean2(appContext, PREF_INITED, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotify = getIntent().getBooleanExtra("from_notify", false);
        fromLock = getIntent().getBooleanExtra("from_lock", false);
        setContentView(R.layout.activity_quiet_app_list);
        BannerUtils.setBannerTitleWithBack(activity, R.string.setting_quiet_notifications);
        loadApps();
    }

    @Override
    public void initViews() {
        appListView = (ListView) findViewById(R.id.lv_quiet_apps);
        loadingView = (TextView) findViewById(R.id.tv_quiet_loading);
        enableView = findViewById(R.id.ll_quiet_enable);
        adapter = new AppAdapter();
        appListView.setAdapter(adapter);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortableAppItem item = apps.get(position);
                item.pinned = !item.pinned;
                NotificationRepository.getInstance().setPackageAllowed(context, item.packageName, item.pinned);
                adapter.notifyDataSetChanged();
            }
        });
        enableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on the charging screen's messages page: turn the cleaner on, then let the
                // user grant notification access.
                SharedPrefs.putBoolean2(context, "quiet_notification_on", true);
                NotificationCleanUtils.openNotificationListenerSettings(context);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar is shown until notification access is granted.
        enableView.setVisibility(NotificationCleanUtils.isNotificationListenerEnabled(context)
                && SharedPrefs.getBoolean2(context, "quiet_notification_on") ? View.GONE : View.VISIBLE);
    }

    private void loadApps() {
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SortableAppItem> loaded = new ArrayList<>();
                PackageManager pm = getPackageManager();
                Intent launcher = new Intent(Intent.ACTION_MAIN);
                launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                HashSet<String> seen = new HashSet<>();
                NotificationRepository repository = NotificationRepository.getInstance();
                for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                    String packageName = info.activityInfo.packageName;
                    if (packageName.equals(getPackageName()) || !seen.add(packageName)) {
                        continue;
                    }
                    SortableAppItem item = new SortableAppItem();
                    item.packageName = packageName;
                    item.label = info.activityInfo.applicationInfo.loadLabel(pm).toString();
                    item.sortName = item.label.toLowerCase();
                    item.icon = info.activityInfo.applicationInfo.loadIcon(pm);
                    item.pinned = repository.isPackageAllowed(context, packageName);
                    loaded.add(item);
                }
                Collections.sort(loaded);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apps.clear();
                        apps.addAll(loaded);
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void finish() {
        super.finish();
        // Opened from a notification or the charging screen there is no main screen below.
        if (fromNotify || fromLock) {
            startActivity(new Intent(this, MainCleanActivity.class));
        }
    }

    private class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_quiet_app, parent, false);
            }
            SortableAppItem item = apps.get(position);
            ((ImageView) convertView.findViewById(R.id.iv_quiet_app_icon)).setImageDrawable(item.icon);
            ((TextView) convertView.findViewById(R.id.tv_quiet_app_label)).setText(item.label);
            ((TextView) convertView.findViewById(R.id.tv_quiet_app_state)).setText(
                    item.pinned ? R.string.quiet_app_allowed : R.string.quiet_app_blocked);
            ((CheckBox) convertView.findViewById(R.id.cb_quiet_app_block)).setChecked(!item.pinned);
            return convertView;
        }
    }
}
