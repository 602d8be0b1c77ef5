package com.notification.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.notification.model.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Store of the notification cleaner, in SQLite: the notifications QuietNotificationListener
 * intercepted, and each app's allow / block choice made in QuietAppListActivity.
 */
public class NotificationRepository {

    private static final String DB_NAME = "quiet_notification.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NOTIFICATIONS = "notifications";
    private static final String TABLE_APPS = "apps";

    private static final String COL_ID = "_id";
    private static final String COL_PACKAGE = "package_name";
    private static final String COL_TITLE = "title";
    private static final String COL_CONTENT = "content";
    private static final String COL_POST_TIME = "post_time";
    private static final String COL_TAG = "tag";
    private static final String COL_NOTIFY_ID = "notify_id";
    private static final String COL_KEY = "notify_key";
    private static final String COL_ALLOWED = "allowed";

    private static NotificationRepository instance;
    private DbHelper dbHelper;

    private NotificationRepository() {
    }

    public static synchronized NotificationRepository getInstance() {
        if (instance == null) {
            instance = new NotificationRepository();
        }
        return instance;
    }

    private synchronized SQLiteDatabase getDatabase(Context context) {
        if (dbHelper == null) {
            dbHelper = new DbHelper(context.getApplicationContext());
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * @return true when the app's notifications are left alone; an app never chosen in the list
     * is not allowed, so its notifications are cleaned
     */
    public boolean isPackageAllowed(Context context, String packageName) {
        Cursor cursor = getDatabase(context).query(TABLE_APPS, new String[]{COL_ALLOWED},
                COL_PACKAGE + " = ?", new String[]{packageName}, null, null, null);
        try {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            cursor.close();
        }
    }

    public void setPackageAllowed(Context context, String packageName, boolean allowed) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, packageName);
        values.put(COL_ALLOWED, allowed ? 1 : 0);
        getDatabase(context).insertWithOnConflict(TABLE_APPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The same choice for several apps, in one transaction.
     */
    public void setPackagesAllowed(Context context, List<String> packageNames, boolean allowed) {
        SQLiteDatabase db = getDatabase(context);
        db.beginTransaction();
        try {
            for (String packageName : packageNames) {
                setPackageAllowed(context, packageName, allowed);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops the app's allow / block choice (the app was uninstalled).
     */
    public void removePackage(Context context, String packageName) {
        getDatabase(context).delete(TABLE_APPS, COL_PACKAGE + " = ?", new String[]{packageName});
    }

    public void addNotification(Context context, NotificationInfo info) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, info.packageName);
        values.put(COL_TITLE, info.title);
        values.put(COL_CONTENT, info.content);
        values.put(COL_POST_TIME, info.postTime);
        values.put(COL_TAG, info.tag);
        values.put(COL_NOTIFY_ID, info.id);
        values.put(COL_KEY, info.key);
        getDatabase(context).insert(TABLE_NOTIFICATIONS, null, values);
    }

    /**
     * @return the stored notifications, newest first
     */
    public ArrayList<NotificationInfo> getNotifications(Context context) {
        ArrayList<NotificationInfo> list = new ArrayList<>();
        Cursor cursor = getDatabase(context).query(TABLE_NOTIFICATIONS,
                new String[]{COL_PACKAGE, COL_TITLE, COL_CONTENT, COL_POST_TIME, COL_TAG, COL_NOTIFY_ID, COL_KEY},
                null, null, null, null, COL_POST_TIME + " DESC, " + COL_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                NotificationInfo info = new NotificationInfo();
                info.packageName = cursor.getString(0);
                info.title = cursor.getString(1);
                info.content = cursor.getString(2);
                info.postTime = cursor.getLong(3);
                info.tag = cursor.getString(4);
                info.id = cursor.getInt(5);
                info.key = cursor.getString(6);
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void deleteNotificationsOfPackage(Context context, String packageName) {
        getDatabase(context).delete(TABLE_NOTIFICATIONS, COL_PACKAGE + " = ?", new String[]{packageName});
    }

    /**
     * Empties the store of intercepted notifications.
     *
     * @return how many were removed
     */
    public int deleteAllNotifications(Context context) {
        return getDatabase(context).delete(TABLE_NOTIFICATIONS, "1", null);
    }

    /**
     * @return the number of stored notifications
     */
    public int getCount(Context context) {
        Cursor cursor = getDatabase(context).rawQuery("SELECT COUNT(*) FROM " + TABLE_NOTIFICATIONS, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_PACKAGE + " TEXT, "
                    + COL_TITLE + " TEXT, "
                    + COL_CONTENT + " TEXT, "
                    + COL_POST_TIME + " INTEGER, "
                    + COL_TAG + " TEXT, "
                    + COL_NOTIFY_ID + " INTEGER, "
                    + COL_KEY + " TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_APPS + " ("
                    + COL_PACKAGE + " TEXT PRIMARY KEY, "
                    + COL_ALLOWED + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
