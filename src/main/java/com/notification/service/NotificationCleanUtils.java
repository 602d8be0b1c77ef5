/*
 * Helpers around this app's notification listener: checking whether the system has it enabled,
 * opening the system page to enable it, and reminding the user with a custom notification while it
 * is off. scheduleQuietNotifyCheck starts the reminder path. On API 18 and up with the listener
 * off, a background thread waits 10 s and calls showQuietNotify once the day and reboot-time gates
 * pass. The last_show_open_quiet_notify and reboot_time preferences carry state between calls. The
 * public constants are shared action strings.
 */
package com.notification.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.melnovio.clean.activity.NotificationClickActivity;
import com.melnovio.clean.notify.NotificationHelper;
import com.melnovio.clean.service.WindowManagerService;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.dravotor.xianxia.R;

import java.util.Calendar;

/**
 * 通知清理工具类
 */
public class NotificationCleanUtils {
    
    public static final String LOG_TAG = "NotificaitonCleanUtils";
    public static final String ACTION_ADD_NOTIFICATION_TO_DB = "CLEAN_ADD_NOTIFICATION_TO_DB";
    public static final String ACTION_REMOVE_NOTIFY = "CLEAN_REMOVE_NOTIFY";
    public static final String ACTION_DELETE_PACKAGE_AND_NOTIFY = "CLEAN_DELETE_PACKAGE_AND_NOTIFY";

    public static final String ACTION_REMOVE_ACTIVE_NOTIFY = "REMOVE_ACTIVE_NOTIFY";

    private static final String PREF_ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * 判断是通知清理插件是否已经启用
     * @param context
     * @return true表示已启用
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        // The secure setting is a colon-separated list of flattened component names. A match on
        // package name alone counts, so any listener of this package gives true; a null or empty
        // setting gives false.
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                PREF_ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // unflattenFromString returns null for malformed entries, and those entries are
                // skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    
    public static void openNotificationListenerSettings(Context context) {
        try {
            // Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS is public only from API 22, so older
            // devices get the same action as a literal string. Both branches open the same screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            
            // WindowManagerService is started with isMaskTips true only after the settings screen
            // launched. If either start throws, the exception is caught and printed.
            Intent intent = new Intent(context, WindowManagerService.class);
            intent.putExtra("isMaskTips", true);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    public static void scheduleQuietNotifyCheck(final Context context) {
        // NotificationListenerService exists from API 18 (JELLY_BEAN_MR2), so older devices and
        // users with the listener already enabled get no reminder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            boolean isNotifyBoxEnabled = isNotificationListenerEnabled(context);
            if (!isNotifyBoxEnabled) {
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            // The 10 s wait runs off the main thread; an interrupt only ends the
                            // wait early.
                            Thread.sleep(1000 * 10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        
                        // 每2天显示一次
                        Calendar cal = Calendar.getInstance();
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        // On the first run (-1), yesterday's day number is stored, giving a gap of
                        // 1. For example, today 10 stores 9 and nothing is shown; a check on day
                        // 11 gives a gap of 2 and shows the reminder.
                        int lastDay = SharedPrefs.getIntOrDefault(context, "last_show_open_quiet_notify", -1);
                        if (lastDay == -1) {
                            SharedPrefs.putInt2(context, "last_show_open_quiet_notify", day - 1);
                            lastDay = day - 1;
                        }
                        if (Math.abs(day - lastDay) >= 2) {
                            long rebootTime = SharedPrefs.getLong2(context, "reboot_time");
                            // Also requires more than 7200000 ms (2 hours) since the stored
                            // reboot_time. The day is recorded only when the notification was
                            // actually shown, so a failed show is tried again on the next call.
                            if (1000 * 60 * 60 * 2 < System.currentTimeMillis() - rebootTime) {
                                if (showQuietNotify(context)) {
                                    SharedPrefs.putInt2(context, "last_show_open_quiet_notify", day);
                                }
                            }
                        }
                    }
                }).start();
            }
        }
        
    }
    
    public static boolean showQuietNotify(Context context) {
        Logger.debug("NotificaitonCleanUtils", "showQuietNotify");
        // Both intents open NotificationClickActivity with the reminder id. The second adds
        // delete=true and becomes the delete intent, so a tap and a dismissal arrive with
        // different extras.
        Intent i = new Intent(context, NotificationClickActivity.class);
        i.putExtra("id", NotificationHelper.NOTIFY_QUIET_REMINDER);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("from_notify", true);

        Intent i2 = new Intent(context, NotificationClickActivity.class);
        i2.putExtra("id", NotificationHelper.NOTIFY_QUIET_REMINDER);
        i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i2.putExtra("delete", true);
        i2.putExtra("from_notify", true);

        RemoteViews rm = new RemoteViews(context.getPackageName(), R.layout.notify_open_notication_clean);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NotificationHelper.NOTIFY_QUIET_REMINDER, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Request codes 3000 and 13000 (id and id + 10000) keep the two PendingIntents apart: their
        // intents differ only by extras, which do not count when matching.
        PendingIntent pendingIntent2 = PendingIntent.getActivity(context, NotificationHelper.NOTIFY_QUIET_REMINDER + 10000, i2,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.icon_notify_message);
        builder.setAutoCancel(true);
        builder.setContent(rm);
        builder.setDeleteIntent(pendingIntent2);
        
        // 设置白色背景
        rm.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);
        
        Notification notification = builder.build();
        // Assignment replaces whatever flags the builder produced with FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        boolean result = NotificationHelper.showNotification(context, notification, NotificationHelper.NOTIFY_QUIET_REMINDER);
        // The show event is logged and true returned only when NotificationHelper reports success;
        // scheduleQuietNotifyCheck relies on this before storing the day.
        if (result) {
            Analytics.logEvent(context, Analytics.pageQuietNotification, Analytics.showAction, "发送提示开启通知");
        }
        return result;
    }
}
