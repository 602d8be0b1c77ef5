/*
 * Posts and cancels notifications through the system NotificationManager, keyed by fixed ids, and
 * records per-channel show times in shared preferences. showNotification accepts only the ids
 * declared here. Some are posted directly, others only after isNotificationAllowed approves their
 * channel type, and the method reports whether anything was posted. Posting again under the same
 * id replaces the earlier notification, so each id keeps at most one visible notification.
 */
package com.melnovio.clean.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.melnovio.clean.utils.SharedPrefs;

public class NotificationHelper {

    /**
     * Notification ids; showNotification switches on these exact values.
     */
    public static final int NOTIFY_RESIDENT = 1001;
    public static final int NOTIFY_QUIET_CLEAN = 1002;

    public static final int NOTIFY_BATTERY_LOW = 2000;
    public static final int NOTIFY_SCHEDULED_ALT = 4002;

    public static final int NOTIFY_QUIET_REMINDER = 3000;
    public static final int NOTIFY_CHARGING = 3001;
    public static final int NOTIFY_MEMORY = 4000;
    public static final int NOTIFY_CPU_TEMP = 4001;
    public static final int NOTIFY_BOOT_APPS = 4003;

    /**
     * Channel types passed to isNotificationAllowed and used as the suffix of the show-time
     * preference key.
     */
    public static final int CHANNEL_TYPE_ONE = 1;
    public static final int CHANNEL_TYPE_TWO = 2;


    /**
     * Looks up the service on each call; nothing is cached.
     */
    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Removes whatever notification is showing under this id.
     */
    public static void cancelNotification(Context context, int notificationId) {
        getNotificationManager(context).cancel(notificationId);
    }

    /**
     * Returns true only when notify was called; an id outside the declared constants falls through
     * the switch and returns false without posting.
     */
    public static boolean showNotification(Context context, Notification notification, int notificationId) {
        boolean isDone = false;
        switch (notificationId) {
            case NOTIFY_RESIDENT:
                getNotificationManager(context).notify(notificationId, notification);
                isDone = true;
                break;
            case NOTIFY_QUIET_CLEAN:
                getNotificationManager(context).notify(notificationId, notification);
                isDone = true;
                break;
            case NOTIFY_BATTERY_LOW:
                getNotificationManager(context).notify(notificationId, notification);
                isDone = true;
                break;
            // 4002 takes the unchecked path like the ids above it.
            case NOTIFY_SCHEDULED_ALT:
                getNotificationManager(context).notify(notificationId, notification);
                isDone = true;
                break;
            // The 3000-series ids are gated on channel type two and the 4000-series timed ids on
            // type one. The resident, quiet-clean and battery-low ids are posted without a check.
            case NOTIFY_QUIET_REMINDER:
                if (isNotificationAllowed(context, CHANNEL_TYPE_TWO)) {
                    getNotificationManager(context).notify(notificationId, notification);
                    isDone = true;
                }
                break;
            case NOTIFY_CHARGING:
                if (isNotificationAllowed(context, CHANNEL_TYPE_TWO)) {
                    getNotificationManager(context).notify(notificationId, notification);
                    isDone = true;
                }
                break;
            case NOTIFY_MEMORY:
                if (isNotificationAllowed(context, CHANNEL_TYPE_ONE)) {
                    getNotificationManager(context).notify(notificationId, notification);
                    isDone = true;
                }
                break;
            case NOTIFY_CPU_TEMP:
                if (isNotificationAllowed(context, CHANNEL_TYPE_ONE)) {
                    getNotificationManager(context).notify(notificationId, notification);
                    isDone = true;
                }
                break;
            case NOTIFY_BOOT_APPS:
                if (isNotificationAllowed(context, CHANNEL_TYPE_ONE)) {
                    getNotificationManager(context).notify(notificationId, notification);
                    isDone = true;
                }
                break;
        }
        return isDone;
    }

    // Every channel is currently allowed.
    public static boolean isNotificationAllowed(Context context, int channelType) {
        return true;
    }

    /**
     * Stores the current time under a key built from the channel type, for example
     * notify_show_time_flag_1 for type one.
     */
    public static void saveShowTime(Context context, int channelType) {
        SharedPrefs.putLong2(context, "notify_show_time_flag_" + channelType, System.currentTimeMillis());
    }

    /**
     * Overwrites the stored time with 0 under the same key that saveShowTime uses.
     */
    public static void clearShowTime(Context context, int channelType) {
        SharedPrefs.putLong2(context, "notify_show_time_flag_" + channelType, 0L);
    }
}
