/*
 * Keeps a SQLite table of installed user apps that maps package_name to a display name, and seeds
 * it from PackageManager. Each instance method opens its own AppListOpenHelper, runs one statement
 * or query, and closes the database and helper before returning, so nothing stays open between
 * calls. The instance methods are synchronized on the singleton, which serializes them. initApps
 * is static and synchronized on the class, and its scan runs on a new thread that later calls
 * addApps through the singleton. Lookups fall back to "" or 0 when the query throws.
 */
package com.melnovio.clean.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melnovio.clean.model.AppInfo2;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class AppListDao {
    public static final String TAG = "DBAppListUtils";
    private static AppListDao instance;

    /**
     * Lazily creates the shared instance; it is synchronized so two first callers cannot create
     * two instances.
     */
    public synchronized static AppListDao getInstance() {
        if (null == instance) {
            instance = new AppListDao();
        }
        return instance;
    }

    /**
     * When no row has pkgName, the cursor is left before the first row, so getString throws, the
     * exception is caught, and "" is returned; when several rows match, only the first name is
     * used.
     */
    public synchronized String getAppName(Context context, String pkgName) {
        Logger.debug(TAG, "getAppName");
        AppListOpenHelper helper = new AppListOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select name from install_app where package_name=?", new String[]{pkgName});
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                String name = cursor.getString(cursor.getColumnIndex("name"));
                return name;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
                helper.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            helper.close();
        }
        return "";
    }

    public synchronized int getCount(Context context) {
        Logger.debug(TAG, "getCount");
        AppListOpenHelper helper = new AppListOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
        // count, which is 0 for an empty table.
        Cursor cursor = db.rawQuery("select count(*) from install_app ", null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                return count;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
                helper.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            helper.close();
        }
        return 0;
    }

    /**
     * Inserts one row per list entry without checking for an existing package_name; the statements
     * run outside a transaction, so a SQLException stops the loop but keeps the rows already
     * inserted.
     */
    public synchronized void addApps(Context context, ArrayList<AppInfo2> list) {
        Logger.debug(TAG, "addApps");
        AppListOpenHelper helper = new AppListOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            for (int i = 0; i < list.size(); i++) {
                AppInfo2 appInfo = list.get(i);
                db.execSQL("insert into install_app (package_name,name) values(?,?)", new Object[]{appInfo.packageName, appInfo.appName});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Updates the name when a row with pkgName exists and inserts a new row otherwise, so a
     * repeated call does not add a second row.
     */
    public synchronized void addApp(Context context, String pkgName, String appName) {
        Logger.debug(TAG, "addApp");
        AppListOpenHelper helper = new AppListOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from install_app where package_name=? ", new String[]{pkgName});
            // The cursor is needed only for its row count, so it is closed before the write runs.
            boolean exists = cursor != null && cursor.getCount() > 0;
            if (cursor != null) {
                cursor.close();
            }
            if (exists) {
                db.execSQL("update install_app set name=? where package_name=?", new Object[]{appName, pkgName});
            } else {
                db.execSQL("insert into install_app (package_name,name) values(?,?)", new Object[]{pkgName, appName});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }

    public synchronized void deleteApp(Context context, String pkgName) {
        Logger.debug(TAG, "deleteApp");
        AppListOpenHelper helper = new AppListOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Removes every row with pkgName; an unknown package deletes nothing and raises no
            // error.
            db.execSQL("delete from install_app where package_name=?", new Object[]{pkgName});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * Rebuilds the table in the background when the init flag is unset or the table is empty; the
     * calling thread returns at once without waiting for the scan.
     */
    public synchronized static void initApps(final Context context) {
        Logger.debug(TAG, "initApps");
        // The count is only queried when the init flag is already set
        if (!SharedPrefs.getBoolean2(context, "install_apps_db_init") || getInstance().getCount(context) == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PackageManager pm = context.getPackageManager();
                    List<PackageInfo> packages = pm.getInstalledPackages(0);
                    ArrayList<AppInfo2> list = new ArrayList<AppInfo2>();
                    for (int i = 0; i < packages.size(); i++) {
                        PackageInfo packageInfo = packages.get(i);
                        ApplicationInfo appInfo = packageInfo.applicationInfo;
                        // Skips packages that have no sourceDir, and skips this app's own package.
                        if (appInfo.sourceDir != null && !appInfo.packageName.equals(context.getPackageName())) {
                            boolean isUserApp = false;
                            boolean isSystemUpdateApp = false;
                            isSystemUpdateApp = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                            // An updated system app counts as a user app; any other app counts
                            // only if FLAG_SYSTEM is clear, so preinstalled apps that were never
                            // updated are left out.
                            isUserApp = isSystemUpdateApp ? isSystemUpdateApp : (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
                            if (isUserApp) {
                                AppInfo2 app = new AppInfo2();
                                app.packageName = appInfo.packageName;
                                String appName = appInfo.loadLabel(pm).toString();
                                app.appName = appName;
                                list.add(app);
                            }
                        }
                    }
                    // The flag is set only after rows are written, so a scan that finds no user
                    // apps leaves it unset and the next initApps call scans again.
                    if (list.size() > 0) {
                        getInstance().addApps(context, list);
                        SharedPrefs.putBoolean2(context, "install_apps_db_init", true);
                    }
                }
            }).start();
        }
    }
}
