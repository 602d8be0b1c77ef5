package com.melnovio.clean.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.melnovio.clean.activity.ClearRemainFileActivity;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.database.AppListDao;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.model.KeyValue;
import com.melnovio.clean.utils.AssetUtils;
import com.melnovio.clean.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Started by AppListenerReceiver when a package is removed (extra "packageName"). It looks up the
 * folders the residual table lists for that package under both storage roots, and when any of them
 * still exists it opens ClearRemainFileActivity with the paths ("files"), their total size
 * ("size"), their count ("flleSize") and the app's name ("name"). Paths on the junk white list are
 * left out, as the junk scan leaves them out.
 */
public class ClearRemainFileService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String packageName = intent.getStringExtra("packageName");
        // The folder sizes are summed off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    findRemainFiles(packageName);
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void findRemainFiles(String packageName) {
        ArrayList<KeyValue> entries = MyApplication.getInstance().getResidualCacheMap().get(packageName);
        if (entries == null) {
            return;
        }

        ArrayList<String> roots = new ArrayList<String>();
        roots.add(StorageUtils.getExternalStoragePath());
        String secondaryPath = StorageUtils.getSecondaryStoragePath(this);
        if (!TextUtils.isEmpty(secondaryPath)) {
            roots.add(secondaryPath);
        }
        ArrayList<String> whiteList = WhiteListManager.getInstance().getPathWhitePaths(this);

        ArrayList<String> files = new ArrayList<String>();
        long size = 0;
        String tableName = null;
        for (KeyValue entry : entries) {
            for (String root : roots) {
                File file = new File(root, entry.value);
                String path = file.getAbsolutePath();
                if (file.exists() && !files.contains(path) && !whiteList.contains(path)) {
                    files.add(path);
                    size += AssetUtils.getFileSize(file);
                    tableName = entry.key;
                }
            }
        }
        if (files.isEmpty()) {
            return;
        }

        // The app is gone, so its label comes from the app list recorded at install time, or else
        // from the residual table.
        String name = AppListDao.getInstance().getAppName(this, packageName);
        if (TextUtils.isEmpty(name)) {
            name = tableName;
        }

        Intent intent = new Intent(this, ClearRemainFileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putStringArrayListExtra("files", files);
        intent.putExtra("size", size);
        intent.putExtra("flleSize", files.size());
        intent.putExtra("name", name);
        startActivity(intent);
    }
}
