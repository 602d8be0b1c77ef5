/*
 * Builds the main settings list as ScanSettings entries in items, drawn by SettingsOneAdapter.
 * There are nine entries, or eight below API 18. Rows with notify set show an arrow; the list's
 * item-click listener switches on their title id to open a screen or create a shortcut. The two
 * checkbox rows, setting_turbo_widget and setting_unblock_boost, are handled by the checkbox
 * listener in getView, which writes FeatureSettingUtils flags. Both paths log Analytics events.
 * Tapping a row with a badge stores true under the row's label, which is the key that initViews
 * reads to decide whether the badge shows.
 */
package com.melnovio.clean.activity;

import android.content.Intent;
import android.os.Build;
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

import com.notification.db.NotificationRepository;
import com.notification.activity.QuietAppListActivity;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.model.ScanSettings;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.ShortcutHelper;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.ToastUtils;
import com.dravotor.xianxia.R;

import java.util.ArrayList;

public class SettingsOneActivity extends BaseActivity {

    /**
     * Rows in display order. minSize is the title id, columns the icon drawable id, sortOrder the
     * number drawn beside the icon, label the SharedPrefs key for the badge, and showSystem
     * whether the badge shows.
     */
    private ArrayList<ScanSettings> items = new ArrayList<>();
    private SettingsOneAdapter adapter;

    /**
     * Sets the layout and banner title and logs a page-show event. Building the list is left to
     * initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        BannerUtils.setBannerTitleWithBack(activity, R.string.activity_settings);
        Analytics.logEvent(context, Analytics.pageSetting, Analytics.showAction, "设置");
    }

    @Override
    public void initViews() {
        ListView listView = (ListView) findViewById(R.id.lv_settings);

        // 降温
        ScanSettings setting1 = new ScanSettings();
        setting1.minSize = R.string.setting_cpu_cool;
        setting1.notify = true;
        setting1.columns = R.drawable.setting_cpu_cool;
        items.add(setting1);

        // This row exists only on API 18 and above, so on older versions every later row moves up
        // one position. The click switch dispatches by minSize, not by position, so it is
        // unaffected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 防通知打扰
            ScanSettings setting11 = new ScanSettings();
            setting11.minSize = R.string.setting_quiet_notifications;
            setting11.notify = true;
            // The count is read once, while the list is built. Nothing in this class reads it
            // again.
            setting11.sortOrder = NotificationRepository.getInstance().getCount(context);
            setting11.columns = R.drawable.setting_notification;
            setting11.label = "notify_clean_click";
            // The badge shows while the flag stored under this label is false. The item-click
            // listener sets that flag to true.
            setting11.showSystem = !SharedPrefs.getBoolean2(context, setting11.label);
            items.add(setting11);

        }

        // 超强加速
        ScanSettings setting12 = new ScanSettings();
        setting12.minSize = R.string.setting_turbo_boost;
        setting12.notify = true;
        setting12.columns = R.drawable.setting_turbo_boost;
        items.add(setting12);

        // 设备信息
        ScanSettings setting13 = new ScanSettings();
        setting13.minSize = R.string.setting_devices_info;
        setting13.notify = true;
        setting13.columns = R.drawable.setting_device;
        items.add(setting13);

        // 悬浮球
        ScanSettings setting2 = new ScanSettings();
        setting2.minSize = R.string.setting_turbo_widget;
        setting2.maxCount = R.string.setting_content_turbo_widget;
        // notify stays unset on this row and on setting5, so both draw a checkbox, checked from
        // the stored flag.
        setting2.autoClean = FeatureSettingUtils.isFloatEnable(context);
        setting2.columns = R.drawable.setting_turbo_widget;
        items.add(setting2);

        // 智能解锁
        ScanSettings setting5 = new ScanSettings();
        setting5.minSize = R.string.setting_unblock_boost;
        setting5.autoClean = FeatureSettingUtils.isUnlockBoostEnable(context);
        setting5.columns = R.drawable.setting_unlock_boost;
        items.add(setting5);

        // 创建快捷方式
        ScanSettings setting6 = new ScanSettings();
        setting6.minSize = R.string.setting_create_boost;
        setting6.maxCount = R.string.setting_content_create_boost;
        setting6.columns = R.drawable.setting_create_boost;
        setting6.notify = true;
        items.add(setting6);

        // 更多设置
        ScanSettings setting7 = new ScanSettings();
        setting7.minSize = R.string.setting_more;
        setting7.columns = R.drawable.setting_more;
        setting7.notify = true;
        items.add(setting7);

        // 关于
        ScanSettings setting8 = new ScanSettings();
        setting8.minSize = R.string.setting_about;
        setting8.notify = true;
        setting8.columns = R.drawable.setting_about;
        items.add(setting8);

        adapter = new SettingsOneAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ScanSettings settings = (ScanSettings) parent.getItemAtPosition(position);
                // 点击后清除“新”标记
                if (settings.showSystem) {
                    SharedPrefs.putBoolean2(context, settings.label, true);
                    settings.showSystem = false;
                    adapter.notifyDataSetChanged();
                }
                // Case labels must be constant expressions, which the R.string fields are here.
                // The two checkbox rows have no case, so tapping the row outside its box does only
                // the badge step above.
                switch (settings.minSize) {
                    case R.string.setting_quiet_notifications:
                        startActivity(new Intent(context, QuietAppListActivity.class));
                        Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "防通知打扰");
                        break;
                    case R.string.setting_about:
                        Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关于");
                        startActivity(new Intent(context, AboutActivity.class));
                        break;
                    case R.string.setting_cpu_cool:
                        Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "降温");
                        startActivity(new Intent(context, TemptureActivity.class));
                        break;
                    case R.string.setting_create_boost:
                        Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "创建快捷方式");
                        // Creates a home-screen shortcut that launches CleanShortcutActivity,
                        // using the given icon and label resources.
                        ShortcutHelper.createShortcut(context, new Intent(context, CleanShortcutActivity.class),
                                R.drawable.clean_shortcut, R.string.shortcut_name);
                        // The toast is shown once createShortcut returns; no result from it is
                        // checked here.
                        ToastUtils.showToastResource(context, R.string.shortcut_create);
                        break;
                    case R.string.setting_devices_info:
                        Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "设备信息");
                        startActivity(new Intent(context, DevicesActivity.class));
                        break;
                    case R.string.setting_more:
                        Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "更多设置");
                        startActivity(new Intent(context, SettingsMoreActivity.class));
                        break;
                    case R.string.setting_turbo_boost:
                        Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "超强加速");
                        startActivity(new Intent(context, SuperAccelerationActivity.class));
                        break;
                }
            }

        });
    }

    /**
     * Same holder pattern as the list on the more-settings screen, with an extra icon block (icon,
     * count and iconLayout). getCount and getItem read items directly, and the position doubles as
     * the id.
     */
    class SettingsOneAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(context);

        public SettingsOneAdapter() {}

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SettingsOneViewHolder holder;
            if (convertView == null) {
                // A new row is inflated and its eight child views are cached in a holder stored as
                // the tag, which recycled rows reuse.
                convertView = inflater.inflate(R.layout.item_settings, null);

                holder = new SettingsOneViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.newBadge = (TextView) convertView.findViewById(R.id.tv_new);
                holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_checked);
                holder.count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.iconLayout = convertView.findViewById(R.id.rl_icon_layout);
                convertView.setTag(holder);
            } else {
                holder = (SettingsOneViewHolder) convertView.getTag();
            }

            final ScanSettings setting = (ScanSettings) getItem(position);
            // minSize is passed to setText as a string resource id.
            holder.name.setText(setting.minSize);
            if (0 != setting.maxCount) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(setting.maxCount);
            } else {
                holder.content.setVisibility(View.GONE);
            }

            // Each branch sets every visibility, so a recycled row drops whatever the previous row
            // showed. The checked state is set only when the checkbox is visible.
            if (setting.notify) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(setting.autoClean);
            }
            // A positive columns shows the icon block. The count inside it appears only when
            // sortOrder is above 0. Example: a repository count of 3 shows "3", and 0 hides the
            // count. A row with no icon never shows a count.
            if(setting.columns > 0){
                holder.icon.setImageResource(setting.columns);
                holder.iconLayout.setVisibility(View.VISIBLE);
                if (setting.sortOrder > 0) {
                    // Concatenating with "" turns the int into a String. Passing the int itself to
                    // setText would make it a resource lookup.
                    holder.count.setText("" + setting.sortOrder);
                    holder.count.setVisibility(View.VISIBLE);
                } else {
                    holder.count.setVisibility(View.GONE);
                }
            }else{
                holder.iconLayout.setVisibility(View.GONE);
            }

            if (setting.showSystem) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }

            // Re-attached on every bind so that it acts on the setting bound to this row, not on
            // one from an earlier use of a recycled view.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the model value and then stores it. Example: the setting_turbo_widget
                    // row with autoClean false is tapped, it becomes true, setFloatEnable(context,
                    // true) runs and the on event is logged. The other rows never show a checkbox,
                    // so they have no branch here.
                    setting.autoClean = !setting.autoClean;
                    if (setting.minSize == R.string.setting_turbo_widget) {//开启悬浮球
                        FeatureSettingUtils.setFloatEnable(context, setting.autoClean);
                        if (setting.autoClean) {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "开启悬浮球");
                        } else {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关闭悬浮球");
                        }
                    } else if (setting.minSize == R.string.setting_unblock_boost) {//开启智能解锁
                        FeatureSettingUtils.setUnlockBoostEnable(context, setting.autoClean);
                        if (setting.autoClean) {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "开启智能解锁加速");
                        } else {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关闭智能解锁加速");
                        }
                    }
                }

            });

            return convertView;
        }

        /**
         * Caches one row's child views, including the icon block that only this adapter fills.
         */
        private class SettingsOneViewHolder {
            private TextView name;
            private TextView content;
            private TextView newBadge;
            private ImageView arrow;
            private CheckBox checkBox;
            private TextView count;
            private ImageView icon;
            private View iconLayout;
        }
    }
}
