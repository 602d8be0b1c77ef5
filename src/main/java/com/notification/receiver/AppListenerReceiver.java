/*
 * Reacts to package install and removal broadcasts. On a removal that is not part of an update, it
 * calls removePackage on the repository and broadcasts CLEAN_DELETE_PACKAGE_AND_NOTIFY with the
 * package name. On an install, it schedules a quiet-notification check.
 */
package com.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.notification.db.NotificationRepository;
import com.notification.service.NotificationCleanUtils;

import java.net.URI;

public class AppListenerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // The data string has the form package:<name>, so the scheme-specific part is the
                // bare package name.
                String pN = URI.create(intent.getDataString()).getSchemeSpecificPart();
                // 更新，将不清除数据库
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    NotificationRepository.getInstance().removePackage(context, pN);
                    // QuietNotificationListener's receiver handles this action by deleting the
                    // package's stored notifications, recounting badges and redrawing its summary
                    // notification.
                    Intent mIntent = new Intent("CLEAN_DELETE_PACKAGE_AND_NOTIFY");
                    mIntent.putExtra("packageName", pN);
                    context.sendBroadcast(mIntent);
                }
            }

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String pN = URI.create(intent.getDataString()).getSchemeSpecificPart();
                if (TextUtils.isEmpty(pN) && !pN.equals(context.getPackageName())) {
                }

                NotificationCleanUtils.scheduleQuietNotifyCheck(context);
            }
        }
    }
}
