/*
 * Builds a lock-screen page that shows the notifications held in
 * QuietNotificationListener.cleanNotifications, a summary row with a count and an icon collage of
 * notifications stored in NotificationRepository, and one native ad. The constructor registers a
 * broadcast receiver and installs the ad listener, and createView later inflates the layout, binds
 * both sections and replays any ad that arrived before the views existed. Message counts are
 * computed on a MessageLoadThread and handed back to the UI through messageHandler, while
 * isLoadingMessages stops a second load from starting before the first reports back. Taps on rows,
 * the summary or the ad open other screens and ask the BatteryProtectorNew given to setProtector
 * to hide the page, and onDestroy unregisters the receiver.
 */
package com.melnovio.clean.battery;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollania.msdk.api.base.AdManager;
import com.sollania.msdk.api.base.common.AdData;
import com.sollania.msdk.api.base.interaction.AdController;
import com.sollania.msdk.api.base.interaction.AdInteractionListener;
import com.sollania.msdk.api.base.interaction.AdItem;
import com.sollania.msdk.api.base.interaction.AdListener;
import com.sollania.msdk.api.base.interaction.NativeAd;
import com.notification.activity.QuietAppListActivity;
import com.notification.activity.QuietNotifyListActivity;
import com.notification.db.NotificationRepository;
import com.notification.model.AppBadge;
import com.notification.model.NotificationInfo;
import com.notification.service.NotificationCleanUtils;
import com.notification.service.QuietNotificationListener;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.DateFormats;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.view.AdjustImageView4;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TargetApi only silences lint for calls above the minimum SDK, such as the StatusBarNotification
 * access in the adapter; it adds no runtime version check.
 */
@TargetApi(18)
public class LockMessageScreen {

    private static final String TAG = "ScreenNew2";
    private Context context;
    private View rootView;
    /**
     * The same list instance is handed to NotificationAdapter, so removals made by the adapter
     * also change this list; each refresh clears it and refills it from
     * QuietNotificationListener.cleanNotifications.
     */
    private ArrayList<NotificationInfo> notificationList = new ArrayList<>();
    private ListView notificationListView;
    private NotificationAdapter notificationAdapter;
    private TextView messageContentView;
    private ImageView folderIcon;
    private Bitmap folderBitmap;
    private View notificationEnableContainer;
    private View notificationsContainer;
    /**
     * Written by MessageLoadThread and read by messageHandler once the thread posts message 1.
     */
    private int messageCount;
    /**
     * Set true just before a MessageLoadThread starts and reset to false in messageHandler, so
     * both the receiver and setupNotificationViews skip starting a load while one is running.
     */
    private boolean isLoadingMessages;
    private BatteryProtectorNew protector;
    /**
     * Set false by createView; onResume turns it true when it is false.
     */
    private boolean isPaused;

    private ImageView adLightView;
    private TranslateAnimation lightAnimation;
    private View adContainer;
    AdController adLoader;
    private AdInteractionListener adInteractionListener;
    /**
     * Holds an ad that onAdShown received before bindAdViews had run; createView replays it and
     * then clears it.
     */
    private AdItem pendingAdItem;
    /**
     * Set true when the ad image callback returns, whether or not a bitmap came back.
     */
    private boolean isAdLoaded;
    private AdjustImageView4 adImageView;
    private ImageView adIconView;
    private TextView adTitleView;
    private TextView adContentView;
    private TextView adClickView;

    private RelativeLayout facebookAdChoicesContainer;
    private RelativeLayout admobContainer;
    private RelativeLayout nativeContainer;

    public LockMessageScreen(Context context) {
        this.context = context;

        // One receiver handles the screen-off action and both locker refresh actions sent by other
        // parts of the app.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("ACTION_UPDATE_LOCKER_MESSAGE_COUNT");
        filter.addAction("ACTION_UPDATE_LOCKER_MESSAGE");
        context.registerReceiver(screenOffReceiver, filter);

        // The ad listener is installed here, before createView, which is why onAdShown must cope
        // with views that do not exist yet.
        loadAd();
    }

    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, action);

            if ("ACTION_UPDATE_LOCKER_MESSAGE_COUNT".equals(action)) {
                // A count refresh needs notification-listener access, bound views, a visible page
                // and no load already running; otherwise the broadcast is dropped.
                if (NotificationCleanUtils.isNotificationListenerEnabled(LockMessageScreen.this.context)) {
                    if (notificationsContainer != null && rootView != null && rootView.isShown() && !isLoadingMessages) {
                        isLoadingMessages = true;
                        new MessageLoadThread().start();
                    }
                }

            } else if ("ACTION_UPDATE_LOCKER_MESSAGE".equals(action)) {
                if (notificationListView != null && rootView != null && rootView.isShown()) {
                    // A new adapter is built over the refilled list instead of notifying the old
                    // one; an empty list hides the ListView instead.
                    notificationList.clear();
                    notificationList.addAll(QuietNotificationListener.cleanNotifications);
                    Logger.debug(TAG, "notificationChilds size:" + notificationList.size());
                    if (notificationList.size() > 0) {
                        notificationAdapter = new NotificationAdapter(LockMessageScreen.this.context, notificationList);
                        notificationListView.setAdapter(notificationAdapter);
                        notificationListView.setVisibility(View.VISIBLE);
                    } else {
                        notificationListView.setVisibility(View.GONE);
                    }
                }

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (FeatureSettingUtils.isSmartLockEnable(context)) {
                }
            }
        }
    };

    /**
     * 开始广告图片扫光动画.
     */
    private void startLightAnimation() {
        // The light overlay takes the ad image's layout params, with the height replaced by
        // getHeight1, so it covers the same area as the image.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
        int minWidth = adImageView.getWidth1();
        layoutParams.height = adImageView.getHeight1();
        adLightView.setLayoutParams(layoutParams);

        // With minWidth 600, startX1 is -300 - 120 = -420 and endX1 is 120 + 480 - 300 = 300, so
        // the light enters from the left and travels 720 px; minWidth / 2 is integer division, so
        // 601 gives -420 and 301.
        float startX1 = -minWidth / 2 - 120;
        final float endX1 = 120 + (minWidth - 120) + (-minWidth / 2);
        lightAnimation = new TranslateAnimation(startX1, endX1, 0, 0);
        lightAnimation.setStartOffset(250);
        lightAnimation.setDuration(500);
        // A repeat count of 3 gives four passes in total, after which onAnimationEnd hides the
        // overlay.
        lightAnimation.setRepeatCount(3);
        adLightView.setVisibility(View.VISIBLE);
        adLightView.startAnimation(lightAnimation);
        lightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adLightView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // After the first pass the listener raises the start offset from 250 ms to 2500 ms
                // on each repeat.
                lightAnimation.setStartOffset(2500);
            }
        });
    }

    public View createView() {
        // Inflating with a null parent means the layout_ attributes of the layout's root are not
        // applied to rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_battery_screen_new_2, null, false);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.banner_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.activity_title_messages);
        View backView = rootView.findViewById(R.id.banner_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (protector != null) {
                    // Back asks the protector to switch to page 1; without a protector the tap
                    // does nothing.
                    protector.setCurrentPage(1);
                }
            }
        });

        View settingView = rootView.findViewById(R.id.banner_setting);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, QuietAppListActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity; the
                // from_lock extra is passed to the started screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_lock", true);
                context.startActivity(intent);

                if (null != protector) {
                    protector.hideView();
                }
            }
        });

        // Notification views are bound first, then ad views; the ad replay below must follow
        // bindAdViews because onAdShown re-stores the item while adContainer is still null.
        setupNotificationViews(rootView);

        bindAdViews(rootView);
        if (pendingAdItem != null) {
            // The field is cleared before the call so that a completed replay leaves no stale item
            // behind.
            AdItem pending = pendingAdItem;
            pendingAdItem = null;
            adInteractionListener.onAdShown(pending);
        }

        isPaused = false;
        return rootView;
    }

    private void setupNotificationViews(View rootView) {
        notificationEnableContainer = rootView.findViewById(R.id.ll_notification_enable);
        notificationsContainer = rootView.findViewById(R.id.ll_notifications);
        notificationListView = (ListView) rootView.findViewById(R.id.lv_notifications);
        messageContentView = (TextView) rootView.findViewById(R.id.tv_message_content);
        folderIcon = (ImageView) rootView.findViewById(R.id.iv_folder);

        notificationsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (protector != null) {
                    protector.hideView();
                    Analytics.logEvent(context, Analytics.pageLockerNew, Analytics.clickAction, "通知清理");
                }

                Intent intent = new Intent(context, QuietNotifyListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_lock", true);
                context.startActivity(intent);
            }
        });

        // With listener access, the list is filled and a count load starts; without it, only the
        // enable prompt is shown and wired up.
        if (NotificationCleanUtils.isNotificationListenerEnabled(context)) {
            notificationList.clear();
            notificationList.addAll(QuietNotificationListener.cleanNotifications);
            if (notificationList.size() > 0) {
                notificationAdapter = new NotificationAdapter(context, notificationList);
                notificationListView.setAdapter(notificationAdapter);
                notificationListView.setVisibility(View.VISIBLE);
            } else {
                notificationListView.setVisibility(View.GONE);
            }

            if (!isLoadingMessages) {
                isLoadingMessages = true;
                new MessageLoadThread().start();
            }

        } else {
            // The prompt records quiet_notification_on in shared preferences before opening the
            // system listener settings, then hides the page if a protector is set.
            notificationEnableContainer.setVisibility(View.VISIBLE);
            notificationEnableContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefs.putBoolean2(context, "quiet_notification_on", true);
                    NotificationCleanUtils.openNotificationListenerSettings(context);
                    if (protector != null) {
                        protector.hideView();
                        Analytics.logEvent(context, Analytics.pageLockerNew, Analytics.clickAction, "开启通知清理");
                    }
                }
            });
        }
    }

    /**
     * Adapts the shared notification list for the ListView; row and close taps remove items from
     * that list and broadcast REMOVE_ACTIVE_NOTIFY so another component can cancel the real
     * notification.
     */
    class NotificationAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<NotificationInfo> notifications;

        public NotificationAdapter(Context context, ArrayList<NotificationInfo> notifications) {
            this.context = context;
            this.notifications = notifications;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Object getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they shift whenever an earlier item is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final NotificationViewHolder holder;

            // Recycled rows reuse the holder stored in the view tag, so findViewById runs only
            // once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notification_info, null);
                holder = new NotificationViewHolder();
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.closeButton = (ImageView) convertView.findViewById(R.id.iv_close);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);

                convertView.setTag(holder);
            } else {
                holder = (NotificationViewHolder) convertView.getTag();
            }

            final NotificationInfo info = (NotificationInfo) getItem(position);
            holder.contentView.setText(info.content);
            holder.titleView.setText(info.title);
            holder.iconView.setImageDrawable(info.icon);
            // INVISIBLE, unlike GONE, keeps the close button's space so titles line up across
            // rows.
            if (info.clearable) {
                holder.closeButton.setVisibility(View.VISIBLE);

            } else {
                holder.closeButton.setVisibility(View.INVISIBLE);
            }
            // The listener captures the position at bind time and removes that index, so it
            // depends on the list being rebound after every removal, which notifyDataSetChanged
            // triggers.
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifications.remove(position);
                    notifyDataSetChanged();

                    // The package, tag, id and key extras identify the notification for whoever
                    // receives REMOVE_ACTIVE_NOTIFY.
                    Intent intent = new Intent("REMOVE_ACTIVE_NOTIFY");
                    intent.putExtra("package", info.packageName);
                    intent.putExtra("tag", info.tag);
                    intent.putExtra("id", info.id);
                    intent.putExtra("key", info.key);
                    context.sendBroadcast(intent);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only clearable notifications leave the list when tapped; persistent ones
                    // stay visible after opening.
                    if (info.clearable) {
                        notifications.remove(position);
                        notifyDataSetChanged();
                    }

                    // The notification's own contentIntent is tried first; if it is missing or
                    // cancelled, clicked stays false and the app's launcher intent is used
                    // instead.
                    boolean clicked = false;
                    if (info.statusBarNotification != null) {
                        Notification notification = info.statusBarNotification.getNotification();
                        if (notification != null && notification.contentIntent != null) {
                            try {
                                notification.contentIntent.send();
                                clicked = true;

                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (!clicked) {
                        PackageManager packageManager = context.getPackageManager();
                        Intent intent = packageManager.getLaunchIntentForPackage(info.packageName);
                        // packages without a launcher activity have no launch intent
                        if (intent != null) {
                            context.startActivity(intent);
                        }
                    }

                    // The removal broadcast is sent after the open attempt and only for clearable
                    // items, matching the list removal above.
                    if (info.clearable) {
                        Intent intent = new Intent("REMOVE_ACTIVE_NOTIFY");
                        intent.putExtra("package", info.packageName);
                        intent.putExtra("tag", info.tag);
                        intent.putExtra("id", info.id);
                        intent.putExtra("key", info.key);
                        context.sendBroadcast(intent);
                    }

                    // The page is hidden after every row tap, whether or not anything was opened.
                    if (protector != null) {
                        protector.hideView();
                    }
                }
            });

            return convertView;
        }

        private class NotificationViewHolder {
            private TextView titleView;
            private TextView contentView;
            private ImageView closeButton;
            private ImageView iconView;
        }
    }

    /**
     * Runs off the UI thread to query NotificationRepository and load app icons, then posts
     * message 1 to messageHandler, which updates the views.
     */
    class MessageLoadThread extends Thread {

        @Override
        public void run() {
            super.run();

            boolean is24Format = false;
            String timeFormatString = Settings.System.getString(
                    context.getContentResolver(), Settings.System.TIME_12_24);
            // Only the value "24" selects 24-hour formatting; null or any other value falls back
            // to formatShortTime.
            if ("24".equals(timeFormatString)) {
                is24Format = true;
            }
            // With a count of 0 no notifications are read, folderBitmap is left as it was, and the
            // handler hides the summary row.
            messageCount = NotificationRepository.getInstance().getCount(context);
            if (messageCount > 0) {
                ArrayList<AppBadge> badges = new ArrayList<>();
                ArrayList<NotificationInfo> notifications = NotificationRepository.getInstance().getNotifications(context);
                HashMap<String, AppBadge> appBadgeHashMap = new HashMap<>();
                for (int i = 0; i < notifications.size(); i++) {
                    NotificationInfo info = notifications.get(i);
                    if (is24Format) {
                        info.subText = DateFormats.formatTime(info.postTime);

                    } else {
                        info.subText = DateFormats.formatShortTime(info.postTime);
                    }

                    String packageName = info.packageName;
                    // Badges are kept one per package in first-seen order, so notifications from
                    // packages A, A and B give two icons; a package that is not installed throws
                    // NameNotFoundException, is not cached, and is looked up again for each of its
                    // notifications.
                    AppBadge appBadge = appBadgeHashMap.get(packageName);
                    if (appBadge == null) {
                        appBadge = new AppBadge();
                        try {
                            ApplicationInfo applicationInfo = context.getPackageManager()
                                    .getApplicationInfo(packageName, 0);
                            Drawable appIcon = applicationInfo.loadIcon(context.getPackageManager());
                            appBadge.icon = appIcon;
                            appBadgeHashMap.put(packageName, appBadge);
                            badges.add(appBadge);

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The fetched notifications and map only serve to build badges here, so they are
                // emptied once badges holds the icons.
                notifications.clear();
                appBadgeHashMap.clear();

                // The collage is drawn from the collected badges and read later by messageHandler
                // on the UI thread.
                folderBitmap = BitmapUtils.createFolderBitmap(context, badges);
            }

            // The message is posted for every load, including a count of 0, so isLoadingMessages
            // is always reset.
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that builds this
     * object and must be created on the UI thread for its view updates.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // Clearing the flag here lets the next count broadcast or createView start a
                    // new load.
                    isLoadingMessages = false;
                    if (messageCount > 0) {
                        notificationsContainer.setVisibility(View.VISIBLE);
                        if (folderBitmap != null) {
                            folderIcon.setImageBitmap(folderBitmap);
                        }
                        // The count is passed as a string, so the resource's placeholder must
                        // accept a string.
                        messageContentView.setText(context.getString(R.string.lock_message_content, messageCount + ""));

                    } else {
                        notificationsContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Looks up every ad view in rootView; onAdShown uses adContainer being non-null to tell
     * whether these lookups have run.
     */
    private void bindAdViews(View rootView) {
        adContainer = rootView.findViewById(R.id.ll_ad);
        adImageView = (AdjustImageView4) rootView.findViewById(R.id.iv_image);
        adLightView = (ImageView) rootView.findViewById(R.id.iv_ad_light);
        adIconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        adTitleView = (TextView) rootView.findViewById(R.id.tv_title);
        adContentView = (TextView) rootView.findViewById(R.id.tv_content);
        adClickView = (TextView) rootView.findViewById(R.id.tv_click);

        facebookAdChoicesContainer = (RelativeLayout) rootView.findViewById(R.id.rl_facebook_adchoicesview);
        admobContainer = (RelativeLayout) rootView.findViewById(R.id.admob_container);
        nativeContainer  = (RelativeLayout) rootView.findViewById(R.id.native_container);
    }

    /**
     * 加载广告.
     */
    private void loadAd() {
        // Gets the shared controller and registers the listener that fills in the ad views; the
        // params map is built but not passed to any call here.
        adLoader = AdManager.getInstance().getController();
        HashMap<String, Object> params = new HashMap<>();
        params.put("_site_id", "YOUR_SITE_ID");
        adInteractionListener = new AdInteractionListener() {
            @Override
            public void onAdShown(AdItem adItem) {
                // Before createView has bound the views, the ad is stored and replayed from
                // createView.
                if (adContainer == null) {
                    pendingAdItem = adItem;
                    return;
                }
                // Only ad items of type NativeAd are displayed. Any other result is ignored.
                if (adItem != null && adItem instanceof NativeAd) {
                    // The admob container is hidden so that only the native ad layout shows.
                    if (admobContainer != null) {
                        admobContainer.setVisibility(View.GONE);
                    }
                    adContainer.setVisibility(View.VISIBLE);
                    final NativeAd item = (NativeAd) adItem;
                    // An ad event hides the page through the protector and logs a click for the
                    // locker page.
                    item.setListener(new AdListener() {
                        @Override
                        public void onAdEvent(AdItem adItem) {
                            if (protector != null) {
                                protector.hideView();
                            }
                            Analytics.logEvent(context, Analytics.pageLockerNew, Analytics.clickAction, "通知广告");

                        }
                    });
                    // adClickView is the view passed to bindView, so ad clicks go through that
                    // view.
                    item.bindView(adItem, adClickView);
                    ImageLoader.display(context, adIconView, item.getIconUrl());
                    // Title, description and call to action are set right away below and again
                    // once the image loads; a null bitmap only marks isAdLoaded and starts no
                    // animation.
                    ImageLoader.getInstance(context).load(item.getImageUrl(), new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String url) {
                            if (bitmap != null) {
                                bitmap = BitmapUtils.processBitmap(context, bitmap);
                                adImageView.setImageBitmap(bitmap);
                                adTitleView.setText(item.getTitle());
                                adContentView.setText(item.getDescription());
                                adClickView.setText(item.getCallToAction());

                                isAdLoaded = true;
                                startLightAnimation();
                            } else {
                                isAdLoaded = true;
                            }
                        }
                    });
                    adTitleView.setText(item.getTitle());
                    adContentView.setText(item.getDescription());
                    adClickView.setText(item.getCallToAction());
                }
            }

            @Override
            public void onAdResponse(AdData adData) {
                // Ad responses are only logged with their message and code; the ad views stay as
                // they were.
                Logger.error(TAG, "call onAdError:" + adData.getMessage() + "  // " + adData.getCode());
            }
        };
        adLoader.setInteractionListener(adInteractionListener);
    }

    /**
     * Flips isPaused from false to true; if it is already true nothing changes.
     */
    public void onResume() {
        if (!isPaused) {
            isPaused = true;
        }
    }

    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        // Must be called exactly once, since unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        context.unregisterReceiver(screenOffReceiver);
    }

    /**
     * Until a protector is set, each null check skips hiding the page or switching pages.
     */
    public void setProtector(BatteryProtectorNew protector) {
        this.protector = protector;
    }

}
