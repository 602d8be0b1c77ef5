/*
 * Builds the secondary settings screen from two parts: four controls declared in the layout (two
 * checkboxes and two rows that open other screens) and a ListView of eight reminder toggles.
 * initViews copies each stored FeatureSettingUtils flag into a checkbox or into a ScanSettings
 * entry in items. SettingsMoreAdapter draws items. When a list checkbox is tapped, it flips the
 * entry's autoClean, writes the new value through the matching FeatureSettingUtils setter and logs
 * an Analytics event. The adapter reads the same items list that initViews fills, so the list is
 * complete before setAdapter is called.
 */
package com.melnovio.clean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.model.ScanSettings;
import com.melnovio.clean.service.ResidentNtfService;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.dravotor.xianxia.R;

import java.util.ArrayList;

public class SettingsMoreActivity extends BaseActivity {

    /**
     * Kept as a field so the click listener can read the box's state after the tap.
     */
    private CheckBox smartLockBox;
    private CheckBox toolbarBox;
    private View junkIgnoreView;
    private View processIgnoreView;

    /**
     * Rows drawn by the adapter, in insertion order. minSize holds the title string id, maxCount
     * holds the subtitle string id (0 hides the subtitle) and autoClean holds the checked state.
     */
    private ArrayList<ScanSettings> items = new ArrayList<>();
    private SettingsMoreAdapter adapter;

    /**
     * Only sets the layout and the back banner and logs a page-show event. All view lookups happen
     * in initViews, which needs this content view to be set already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_more);
        BannerUtils.setBannerTitleWithBack(activity, R.string.setting_more);
        Analytics.logEvent(context, Analytics.pageSetting, Analytics.showAction, "更多设置");
    }

    @Override
    public void initViews() {
        smartLockBox = (CheckBox) findViewById(R.id.cb_smart_lock);
        // The box starts from the stored flag, and the listener saves whatever state the tap
        // leaves it in, so the box and the stored flag stay equal.
        smartLockBox.setChecked(FeatureSettingUtils.isSmartLockEnable(context));
        smartLockBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A CheckBox has already toggled itself when onClick runs, so isChecked() is the
                // new value. The same value picks whether the on or off event is logged.
                FeatureSettingUtils.setSmartLockEnable(context, smartLockBox.isChecked());
                if (smartLockBox.isChecked()) {
                    Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "开启充电屏保");
                } else {
                    Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关闭充电屏保");
                }
            }

        });

        toolbarBox = (CheckBox) findViewById(R.id.cb_notification_toolbar);
        toolbarBox.setChecked(FeatureSettingUtils.isNotificationEnable(context));
        toolbarBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The flag is written first and the service is started afterwards, on both
                // enabling and disabling, so ResidentNtfService starts with the new value already
                // stored.
                FeatureSettingUtils.setNotificationEnable(context, toolbarBox.isChecked());
                context.startService(new Intent(context, ResidentNtfService.class));
                if (toolbarBox.isChecked()) {
                    Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "开启常驻通知栏");
                } else {
                    Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关闭常驻通知栏");
                }
            }

        });

        // These two rows have no checkbox. A tap logs an event and opens the matching whitelist
        // screen.
        junkIgnoreView = findViewById(R.id.ll_ignore_junkclean);
        processIgnoreView = findViewById(R.id.ll_ignore_process);

        junkIgnoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "清理方式");
                startActivity(new Intent(context, JunkWhiteListActivity.class));
            }

        });

        processIgnoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "进程白名单");
                startActivity(new Intent(context, ProcessWhiteListActivity.class));
            }

        });

        // Eight entries follow. None sets notify or showSystem, so as long as those start false
        // each row takes getView's checkbox branch and shows no badge.
        ListView listView = (ListView) findViewById(R.id.lv_settings);

        // 开启充电提醒
        ScanSettings setting0 = new ScanSettings();
        setting0.minSize = R.string.setting_reminder_charging;
        setting0.maxCount = R.string.setting_content_reminder_charging;
        setting0.autoClean = FeatureSettingUtils.isChargingRemind(context);
        items.add(setting0);

        // 开启低电量提醒
        ScanSettings setting1 = new ScanSettings();
        setting1.minSize = R.string.setting_reminder_low_battery;
        setting1.maxCount = R.string.setting_content_reminder_low_battery;
        setting1.autoClean = FeatureSettingUtils.isBatteryRemind(context);
        items.add(setting1);

        // 开启垃圾清理提醒
        ScanSettings setting2 = new ScanSettings();
        setting2.minSize = R.string.setting_reminder_junk_clean;
        setting2.maxCount = R.string.setting_content_reminder_junk_clean;
        setting2.autoClean = FeatureSettingUtils.isJunkCleanRemind(context);
        items.add(setting2);

        // 开启内存占用提醒
        ScanSettings setting3 = new ScanSettings();
        setting3.minSize = R.string.setting_reminder_memory;
        setting3.maxCount = R.string.setting_content_reminder_memory;
        setting3.autoClean = FeatureSettingUtils.isMemoryRemind(context);
        items.add(setting3);

        // 开启温度过高提醒
        ScanSettings setting4 = new ScanSettings();
        setting4.minSize = R.string.setting_reminder_tempture;
        setting4.maxCount = R.string.setting_content_reminder_tempture;
        setting4.autoClean = FeatureSettingUtils.isTempRemind(context);
        items.add(setting4);

        // 充电完成提醒
        ScanSettings setting5 = new ScanSettings();
        // setting5 to setting7 never assign maxCount, so getView shows a subtitle for them only if
        // that field is not 0.
        setting5.minSize = R.string.setting_charging_done_remind;
        setting5.autoClean = FeatureSettingUtils.isChargingDoneEnable(context);
        items.add(setting5);

        // 连接非安全ＷｉＦｉ提醒
        ScanSettings setting6 = new ScanSettings();
        setting6.minSize = R.string.setting_wiFi_security_scan;
        setting6.autoClean = FeatureSettingUtils.isWiFiSecurityScanEnable(context);
        items.add(setting6);

        // 通话结束记录提醒
        ScanSettings setting7 = new ScanSettings();
        setting7.minSize = R.string.setting_recent_call_manage;
        setting7.autoClean = FeatureSettingUtils.isRecentCallManageEnable(context);
        items.add(setting7);

        // The adapter reads items from the outer class and holds no copy. Entries added after this
        // point would need notifyDataSetChanged to appear.
        adapter = new SettingsMoreAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Maps each items entry to an item_settings row. It stores a view holder as the row's tag so a
     * recycled row skips its findViewById calls. getCount and getItem index items directly.
     */
    class SettingsMoreAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(context);

        public SettingsMoreAdapter() {}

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
            // The position doubles as the id, so an id only names a row while items keeps its
            // order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SettingsMoreViewHolder holder;
            // A new row is inflated and its child views are cached in a holder set as its tag. A
            // recycled convertView gets its holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_settings, null);

                holder = new SettingsMoreViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.newBadge = (TextView) convertView.findViewById(R.id.tv_new);
                holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_checked);
                convertView.setTag(holder);
            } else {
                holder = (SettingsMoreViewHolder) convertView.getTag();
            }

            final ScanSettings setting = (ScanSettings) getItem(position);
            // setText(int) treats minSize as a string resource id, not as a number to print.
            holder.name.setText(setting.minSize);
            // A non-zero maxCount shows the subtitle. For example, the charging row shows
            // setting_content_reminder_charging, and a row whose maxCount is 0 has its subtitle
            // set to GONE.
            if (0 != setting.maxCount) {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(setting.maxCount);
            } else {
                holder.content.setVisibility(View.GONE);
            }

            // Every visibility is set in both branches because a recycled row may still carry
            // another row's state. notify picks the arrow; otherwise the checkbox is shown and
            // checked from autoClean.
            if (setting.notify) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(setting.autoClean);
            }
            if (setting.showSystem) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind so that it captures this position's setting. A
            // listener left over from an earlier bind of a recycled row would toggle a different
            // entry.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the model value instead of reading the box. Both start equal at bind
                    // time, and a tap changes both. Example: the low-battery row with autoClean
                    // true is tapped, autoClean becomes false, setBatteryRemind(context, false)
                    // runs and the off event is logged.
                    setting.autoClean = !setting.autoClean;
                    // Rows are told apart by their title id in minSize. A new row needs its own
                    // branch here, or a tap only flips autoClean in memory and nothing is stored.
                    if (setting.minSize == R.string.setting_reminder_charging) {//充电提醒
                        FeatureSettingUtils.setChargingRemind(context, setting.autoClean);
                        if (setting.autoClean) {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "开启充电通知");
                        } else {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关闭充电通知");
                        }
                    } else if (setting.minSize == R.string.setting_reminder_low_battery) {//开启低电量提醒
                        FeatureSettingUtils.setBatteryRemind(context, setting.autoClean);
                        if (setting.autoClean) {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "开启低电量通知");
                        } else {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关闭低电量通知");
                        }
                    } else if (setting.minSize == R.string.setting_reminder_junk_clean) {//开启垃圾清理提醒
                        FeatureSettingUtils.setJunkCleanRemind(context, setting.autoClean);
                        if (setting.autoClean) {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "开启垃圾清理提醒");
                        } else {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关闭垃圾清理提醒");
                        }
                    } else if (setting.minSize == R.string.setting_reminder_memory) {//开启内存占用提醒
                        FeatureSettingUtils.setMemoryRemind(context, setting.autoClean);
                        if (setting.autoClean) {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "开启内存占用提醒");
                        } else {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关闭内存占用提醒");
                        }
                    } else if (setting.minSize == R.string.setting_reminder_tempture) {//开启温度过高提醒
                        FeatureSettingUtils.setTempRemind(context, setting.autoClean);
                        if (setting.autoClean) {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "开启温度过高提醒");
                        } else {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关闭温度过高提醒");
                        }
                    } else if (setting.minSize == R.string.setting_charging_done_remind) {//充电完成提醒
                        FeatureSettingUtils.setChargingDoneEnable(context, setting.autoClean);
                        if (setting.autoClean) {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "开启充电完成提醒");
                        } else {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关闭充电完成提醒");
                        }
                    } else if (setting.minSize == R.string.setting_wiFi_security_scan) {//连接非安全ＷｉＦｉ提醒
                        FeatureSettingUtils.setWiFiSecurityScanEnable(context, setting.autoClean);
                        if (setting.autoClean) {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "开启wifi连接提醒");
                        } else {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关闭wifi连接提醒");
                        }
                    } else if (setting.minSize == R.string.setting_recent_call_manage) {//通话结束记录提醒
                        FeatureSettingUtils.setRecentCallManageEnable(context, setting.autoClean);
                        if (setting.autoClean) {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "开启通话结束提醒");
                        } else {
                            Analytics.logEvent(context, Analytics.pageSetting, Analytics.clickAction, "关闭通话结束提醒");
                        }
                    }
                }

            });

            return convertView;
        }

        /**
         * Caches the child views of one inflated row so rebinding does not look them up again.
         */
        private class SettingsMoreViewHolder {
            private TextView name;
            private TextView content;
            private TextView newBadge;
            private ImageView arrow;
            private CheckBox checkBox;
        }
    }
}
