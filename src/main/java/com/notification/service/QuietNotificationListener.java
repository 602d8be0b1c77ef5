/*
 * Watches notifications posted by other apps and, while the quiet setting is on, captures the
 * clearable ones from packages the repository does not allow. onNotificationPosted extracts a
 * title and text and broadcasts them within this app. The inner NotificationActionReceiver stores
 * the record, cancels the original, bumps that package's AppBadge count and redraws an ongoing
 * summary showing up to seven app icons and a total count. Notifications that are left in place
 * are mirrored into the static cleanNotifications list by refreshActiveNotifications, which then
 * sends update broadcasts. appBadges is rebuilt from the repository in onCreate and after remove
 * or package-delete broadcasts.
 */
package com.notification.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.notification.activity.QuietNotifyListTransActivity;
import com.notification.db.NotificationRepository;
import com.notification.model.AppBadge;
import com.notification.model.NotificationInfo;
import com.melnovio.clean.activity.NotificationClickActivity;
import com.melnovio.clean.notify.NotificationHelper;
import com.melnovio.clean.service.ResidentNtfService;
import com.melnovio.clean.utils.AppConstants;
import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.dravotor.xianxia.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@TargetApi(18)
public class QuietNotificationListener extends NotificationListenerService {

    public static final String TAG = "NotificationListener";
    /**
     * Static, so it lives as long as the process. onCreate clears it, each captured notification
     * is appended, and package-delete broadcasts remove that package's entries.
     */
    public static ArrayList<StatusBarNotification> postedNotifications = new ArrayList<>();
    /**
     * Static list, cleared and rebuilt wholesale by each refreshActiveNotifications call.
     */
    public static ArrayList<NotificationInfo> cleanNotifications = new ArrayList<>();
    private NotificationActionReceiver actionReceiver;
    /**
     * Per-package count and icon of stored notifications, keyed by package name; this is what
     * updateResidentNotification draws from.
     */
    private HashMap<String, AppBadge> appBadges = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.debug(TAG, "onCreate");

        postedNotifications.clear();
        // Rebuilding from the repository here lets the summary include notifications that were
        // stored before this service instance started.
        rebuildAppBadges();
        actionReceiver = new NotificationActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CLEAN_ADD_NOTIFICATION_TO_DB");
        filter.addAction("CLEAN_REMOVE_NOTIFY");
        filter.addAction("CLEAN_DELETE_PACKAGE_AND_NOTIFY");
        filter.addAction("REMOVE_ACTIVE_NOTIFY");
        // These actions come from this app alone, so only senders that hold its signature
        // permission reach the receiver.
        registerReceiver(actionReceiver, filter, AppConstants.internalBroadcastPermission, null);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
        // Removes the resident summary, which this service keeps up to date only while it is
        // running.
        NotificationHelper.cancelNotification(this, NotificationHelper.NOTIFY_QUIET_CLEAN);
        unregisterReceiver(actionReceiver);
    }

    @TargetApi(18)
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // With quiet mode off, nothing is captured or mirrored; this early return also skips
        // refreshActiveNotifications.
        if (!SharedPrefs.getBoolean2(this, "quiet_notification_on")) {
            return;
        }

        boolean shouldRefreshActiveNotification = false;
        String pn = sbn.getPackageName();
        // This app's own notifications, including the resident summary, are never captured;
        // otherwise the summary would capture itself.
        if (pn.equals(getPackageName())) {
            return;
        }

        // Notifications from allowed packages stay in the status bar and are only mirrored. For
        // other packages, clearable notifications are captured and non-clearable ones are
        // mirrored.
        if (!NotificationRepository.getInstance().isPackageAllowed(this, pn)) {
            boolean clearable = sbn.isClearable();
            if (clearable) {
                // 存放到db中
                Intent intent = new Intent("CLEAN_ADD_NOTIFICATION_TO_DB");
                long postTime = sbn.getPostTime();
                // The title starts as tickerText, and from KitKat on EXTRA_TITLE overrides it when
                // present. Content comes only from EXTRA_TEXT.
                String title = sbn.getNotification().tickerText != null ? sbn.getNotification().tickerText.toString() : "";
                String content = "";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Bundle extras = sbn.getNotification().extras;
                    title = extras.getCharSequence(Notification.EXTRA_TITLE) != null ? extras.getCharSequence(Notification.EXTRA_TITLE).toString() : title;
                    if (extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                        content = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                    }
                }

                // This fallback runs when either field is still empty, filling the gaps from texts
                // read out of the RemoteViews. Example: with title and content both empty and
                // lines ["Bob", "Hi"], the result is title Bob and content Hi. If the title was
                // already set, the first line becomes the content instead.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    List<String> lines = extractTextLines(sbn.getNotification());
                    String firstLineText = null;
                    String secondLineText = null;
                    if (lines != null && lines.size() > 0) {
                        firstLineText = lines.get(0);

                        if (lines.size() > 1) {
                            secondLineText = lines.get(1);
                        }
                    }

                    boolean firstLineIsTitle = false;

                    if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(firstLineText)) {
                        title = firstLineText;
                        firstLineIsTitle = true;
                    }
                    if (TextUtils.isEmpty(content)) {
                        if (firstLineIsTitle) {
                            if (!TextUtils.isEmpty(secondLineText)) {
                                content = secondLineText;
                            }
                        } else {
                            if (!TextUtils.isEmpty(firstLineText)) {
                                content = firstLineText;
                            }
                        }
                    }
                }

                intent.putExtra("package", pn);
                intent.putExtra("time", postTime);
                intent.putExtra("title", title);
                intent.putExtra("content", content);
                intent.putExtra("tag", sbn.getTag());
                intent.putExtra("id", sbn.getId());
                // getKey exists only from API 21. Older releases send an empty key, and the
                // receiver then cancels by package, tag and id.
                if (Build.VERSION.SDK_INT >= 21) {
                    intent.putExtra("key", sbn.getKey());
                } else {
                    intent.putExtra("key", "");
                }
                postedNotifications.add(sbn);

                // setPackage limits delivery to this app, so the captured text only reaches this
                // app's own receivers.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            } else {
                // 虽然不可删除，但是如果当前包是系统应用，也展现
                shouldRefreshActiveNotification = true;
            }
        } else {
            shouldRefreshActiveNotification = true;
        }

        if (shouldRefreshActiveNotification) {
            // Only the paths that leave the notification in place refresh here. Captured
            // notifications are cancelled by the receiver, which makes the system call
            // onNotificationRemoved, and that refreshes the list.
            refreshActiveNotifications();
        }
    }

    @TargetApi(18)
    private void refreshActiveNotifications() {
        // Starts from an empty list on every call, so it mirrors the current active set rather
        // than accumulating entries.
        cleanNotifications.clear();
        // getActiveNotifications can return null, which leaves the list empty.
        StatusBarNotification[] statusBarNotifications = getActiveNotifications();
        if (statusBarNotifications != null) {
            for (int i = 0; i < statusBarNotifications.length; i++) {
                StatusBarNotification sb = statusBarNotifications[i];
                String pn = sb.getPackageName();
                if (pn.equals(getPackageName())) {
                    continue;
                }
                String title = sb.getNotification().tickerText != null ? sb.getNotification().tickerText.toString() : "";
                String content = "";

                // Uses the same extraction as onNotificationPosted: ticker text first, then the
                // KitKat title and text extras, then RemoteViews lines.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Bundle extras = sb.getNotification().extras;
                    title = extras.getCharSequence(Notification.EXTRA_TITLE) != null ? extras.getCharSequence(Notification.EXTRA_TITLE).toString() : title;
                    if (extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                        content = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                    }
                }

                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    List<String> lines = extractTextLines(sb.getNotification());
                    String firstLineText = null;
                    String secondLineText = null;
                    if (lines != null && lines.size() > 0) {
                        firstLineText = lines.get(0);

                        if (lines.size() > 1) {
                            secondLineText = lines.get(1);
                        }
                    }

                    boolean firstLineIsTitle = false;

                    if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(firstLineText)) {
                        title = firstLineText;
                        firstLineIsTitle = true;
                    }
                    if (TextUtils.isEmpty(content)) {
                        if (firstLineIsTitle) {
                            if (!TextUtils.isEmpty(secondLineText)) {
                                content = secondLineText;
                            }
                        } else {
                            if (!TextUtils.isEmpty(firstLineText)) {
                                content = firstLineText;
                            }
                        }
                    }
                }

                // Entries with neither a title nor content are dropped. A non-clearable entry is
                // kept only when AppPackageUtils does not report its package as a user app.
                if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) {
                    boolean clearable = sb.isClearable();
                    if (!clearable) {
                        if (!AppPackageUtils.isUserApp(this, pn)) {
                        } else {
                            // 不通知
                            continue;
                        }
                    }
                    NotificationInfo info = new NotificationInfo();
                    info.clearable = clearable;
                    info.postTime = sb.getPostTime();
                    info.packageName = pn;

                    // When content is empty, both title and content become the app label. If the
                    // package cannot be found, the icon stays null and the texts stay as they
                    // were.
                    try {
                        ApplicationInfo item = getPackageManager().getApplicationInfo(pn, 0);
                        info.icon = item.loadIcon(getPackageManager());
                        if (TextUtils.isEmpty(content)) {
                            title = item.loadLabel(getPackageManager()).toString();
                            content = title;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    info.title = title;
                    info.content = content;
                    info.tag = sb.getTag();
                    info.id = sb.getId();
                    if (Build.VERSION.SDK_INT >= 21) {
                        info.key = sb.getKey();
                    } else {
                        info.key = "";
                    }
                    info.statusBarNotification = sb;

                    cleanNotifications.add(info);
                }
            }
        }
        // Both update broadcasts are sent after every refresh, even when the list is empty.
        sendBroadcast(new Intent("ACTION_UPDATE_LOCKER_MESSAGE"));
        sendBroadcast(new Intent("ACTION_UPDATE_LOCKER_MESSAGE_COUNT"));
    }

    // Reads the texts set on the notification's RemoteViews through their private action list
    private List<String> extractTextLines(Notification notification) {
        // Only the collapsed contentView is read. A notification without one yields null, and
        // callers handle null the same way as an empty list.
        RemoteViews views = notification.contentView;
        if (views == null) {
            return null;
        }
        ArrayList<String> allText = new ArrayList<>();
        try {
            // If the private field mActions is missing or cannot be read, the catch below returns
            // whatever texts were gathered, possibly an empty list.
            Field field = views.getClass().getDeclaredField("mActions");

            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field
                    .get(views);

            for (Parcelable p : actions) {
                Parcel parcel = Parcel.obtain();
                try {

                    // Each action is flattened into a fresh Parcel and read back in order, so the
                    // reads below must follow the order in which the action writes its fields.
                    p.writeToParcel(parcel, 0);

                    // Always call before passing a Parcel to unmarshall()
                    parcel.setDataPosition(0);

                    int mTag = parcel.readInt();
                    // Actions whose leading int is not 2 are skipped; for the rest, the next int
                    // is read and discarded.
                    if (mTag != 2) {
                        continue;
                    }
                    parcel.readInt();

                    String methodName = parcel.readString();
                    if (methodName == null) {
                        continue;
                    }
                    // For setText, one int is skipped, then a CharSequence is read, trimmed and
                    // added, so texts keep the order of their actions.
                    if (methodName.equals("setText")) {

                        parcel.readInt();

                        String t = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
                                .toString().trim();

                        allText.add(t);
                    } else if (methodName.equals("setTime")) {
                        // For setTime, one int is skipped, then a long is read as epoch
                        // milliseconds and formatted with the pattern h:mm a, for example 3:05 PM.
                        parcel.readInt();
                        String t = new SimpleDateFormat("h:mm a").format(new Date(parcel
                                .readLong()));
                        allText.add(t);
                    }
                } finally {
                    // Recycling in finally also returns the parcel to the pool on the continue
                    // paths above.
                    parcel.recycle();
                }
            }
        } catch (Exception e) {
            // Any failure keeps the texts gathered so far, so past this point the result is a
            // list, never null.
            e.printStackTrace();
        }

        return allText;
    }

    /**
     * Counts stored notifications per package. For example, entries from packages a, a and b give
     * a=2 and b=1. Each package's icon is loaded once, when the package is first seen; a package
     * that cannot be found keeps a null icon.
     */
    private void rebuildAppBadges() {
        appBadges.clear();
        ArrayList<NotificationInfo> notifications = NotificationRepository.getInstance().getNotifications(this);
        for (int i = 0; i < notifications.size(); ++i) {
            String pn = notifications.get(i).packageName;
            AppBadge badge = appBadges.get(pn);
            if (badge != null) {
                badge.count = badge.count + 1;
            } else {
                badge = new AppBadge();
                badge.count = 1;
                try {
                    ApplicationInfo item = getPackageManager().getApplicationInfo(pn, 0);
                    badge.icon = item.loadIcon(getPackageManager());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                appBadges.put(pn, badge);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Logger.debug(TAG, "onNotificationRemoved");
        // Every removal re-mirrors the active set, including removals this service triggers itself
        // through cancelNotification.
        refreshActiveNotifications();
    }

    @Override
    public void onListenerConnected() {
        Logger.debug(TAG, "onListenerConnected");
        // Services and components connected!
        startService(new Intent(this, ResidentNtfService.class));
        // Once the listener is connected, getActiveNotifications can answer, so the mirror and the
        // summary are both refreshed here.
        refreshActiveNotifications();
        updateResidentNotification();
        super.onListenerConnected();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    private void updateResidentNotification() {
        // With no badges, the summary is cancelled instead of being shown empty.
        if (appBadges.size() > 0) {
            Intent mainIntent = new Intent(this, QuietNotifyListTransActivity.class);
            mainIntent.putExtra("id", NotificationHelper.NOTIFY_QUIET_CLEAN);
            mainIntent.putExtra("flag", "notify");
            mainIntent.putExtra("from_notify", true);
            // Both PendingIntents share a request code but target different activities, so they
            // stay distinct and FLAG_UPDATE_CURRENT only refreshes each one's own extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, NotificationHelper.NOTIFY_QUIET_CLEAN, mainIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notify_quiet_layout);

            NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(this);
            localBuilder.setContentIntent(contentIntent);
            localBuilder.setSmallIcon(R.drawable.icon_notify_message);
            // Ongoing, so the user cannot swipe it away; priority 2 is the maximum.
            localBuilder.setOngoing(true);
            localBuilder.setPriority(2);

            localBuilder.setContent(remoteViews);

            Intent editIntent = new Intent(this, NotificationClickActivity.class);
            editIntent.putExtra("id", NotificationHelper.NOTIFY_QUIET_CLEAN);
            editIntent.putExtra("flag", "edit");
            editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent editPendingIntent = PendingIntent.getActivity(this, NotificationHelper.NOTIFY_QUIET_CLEAN, editIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.iv_edit, editPendingIntent);
            remoteViews.setInt(R.id.notify_bg, "setBackgroundResource", R.drawable.shape_corner_quiet_notify_bg);

            int[] ids = new int[]{R.id.iv_message_icon_1, R.id.iv_message_icon_2,
                    R.id.iv_message_icon_3, R.id.iv_message_icon_4, R.id.iv_message_icon_5
                    , R.id.iv_message_icon_6, R.id.iv_message_icon_7
            };

            for (int i = 0; i < ids.length; ++i) {
                remoteViews.setImageViewBitmap(ids[i], null);
            }

            ArrayList<AppBadge> badges = new ArrayList<>();
            int count = 0;
            // Sums the counts of all packages while collecting badges in HashMap iteration order,
            // so which apps fill the icon slots does not depend on recency or count.
            for (Object pack : appBadges.keySet()) {
                AppBadge savedBadge = appBadges.get((String) pack);
                count += savedBadge.count;
                badges.add(savedBadge);
            }

            // Only as many badges as there are slots get icons. For example, ten packages show
            // seven icons, while the title still counts the notifications of all ten. A badge with
            // a null icon leaves its slot blank.
            for (int i = 0; i < ids.length; ++i) {
                if (i < badges.size()) {
                    Drawable icon = badges.get(i).icon;
                    if (icon != null) {
                        remoteViews.setImageViewBitmap(ids[i], BitmapUtils.drawableToBitmap(this, icon));
                    }
                } else {
                    break;
                }
            }
            // The total is passed into notify_messages as a string.
            remoteViews.setTextViewText(R.id.tv_title, getString(R.string.notify_messages, "" + count));
            NotificationHelper.showNotification(this, localBuilder.build(), NotificationHelper.NOTIFY_QUIET_CLEAN);
            badges.clear();
        } else {
            NotificationHelper.cancelNotification(this, NotificationHelper.NOTIFY_QUIET_CLEAN);
        }

    }

    @TargetApi(18)
    private class NotificationActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // On package delete, the repository drops the package's rows, badges are recounted
                // from what remains, and the package's entries are removed from
                // postedNotifications.
                if ("CLEAN_DELETE_PACKAGE_AND_NOTIFY".equals(intent.getAction())) {
                    String pn = intent.getStringExtra("packageName");
                    NotificationRepository.getInstance().deleteNotificationsOfPackage(context, pn);
                    rebuildAppBadges();
                    for (int i = 0; i < postedNotifications.size(); ++i) {
                        StatusBarNotification result = postedNotifications.get(i);
                        if (result.getPackageName().equals(pn)) {
                            postedNotifications.remove(i);
                            // Decrementing i after a removal keeps the element that shifted into
                            // slot i from being skipped.
                            --i;
                        }
                    }
                    // The badges were rebuilt from the store, so 1002 follows even when the
                    // package's notifications were posted before this service started.
                    updateResidentNotification();
                } else if ("CLEAN_REMOVE_NOTIFY".equals(intent.getAction())) {
                    rebuildAppBadges();
                    updateResidentNotification();
                }

                // This is a separate if, not an else-if, so each intent is checked against both
                // groups of actions; any single action still matches only one branch.
                if ("REMOVE_ACTIVE_NOTIFY".equals(intent.getAction())) {
                    String pn = intent.getStringExtra("package");
                    String tag = intent.getStringExtra("tag");
                    int id = intent.getIntExtra("id", 0);
                    String key = intent.getStringExtra("key");

                    // Below API 21, cancellation uses package, tag and id; from 21 on it uses the
                    // key carried in the intent.
                    if (Build.VERSION.SDK_INT < 21) {
                        cancelNotification(pn, tag, id);
                    } else {
                        cancelNotification(key);
                    }
                } else if ("CLEAN_ADD_NOTIFICATION_TO_DB".equals(intent.getAction())) {
                    String pn = intent.getStringExtra("package");
                    String title = intent.getStringExtra("title");
                    String content = intent.getStringExtra("content");
                    // Missing extras default to 0 for time and id.
                    long time = intent.getLongExtra("time", 0);
                    String tag = intent.getStringExtra("tag");
                    int id = intent.getIntExtra("id", 0);
                    String key = intent.getStringExtra("key");
                    NotificationInfo info = new NotificationInfo();
                    info.packageName = pn;
                    info.title = title;
                    info.content = content;
                    info.postTime = time;
                    info.tag = tag;
                    info.id = id;
                    info.key = key;
                    try {
                        // Storage errors are swallowed, and the cancel and badge steps below run
                        // either way.
                        NotificationRepository.getInstance().addNotification(context, info);
                    } catch (Exception ignored) {
                    }

                    if (Build.VERSION.SDK_INT < 21) {
                        cancelNotification(pn, tag, id);
                    } else {
                        cancelNotification(key);
                    }

                    // The badge is updated in memory rather than rebuilt from the repository,
                    // using the same counting as rebuildAppBadges: one more for this package, or a
                    // new badge with count 1 and its icon.
                    AppBadge appBadge = appBadges.get(pn);
                    if (appBadge != null) {
                        appBadge.count = appBadge.count + 1;
                    } else {
                        appBadge = new AppBadge();
                        appBadge.count = 1;
                        try {
                            ApplicationInfo item = getPackageManager().getApplicationInfo(pn, 0);
                            appBadge.icon = item.loadIcon(getPackageManager());
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        appBadges.put(pn, appBadge);
                    }
                    updateResidentNotification();
                }
            }
        }
    }

}
