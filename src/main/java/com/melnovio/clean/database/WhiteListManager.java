/*
 * Stores and reads the app's white lists in a SQLite database reached through WhitelistOpenHelper:
 * process entries with an enable flag, path entries grouped under a name, APK paths, and package
 * names kept in a cache white list. Callers take the shared instance from getInstance and pass a
 * Context to each call. Each data method opens its own helper and writable database, runs one
 * query or a short series of writes, and closes the cursor, database and helper in finally, so no
 * connection is kept between calls. The methods are synchronized on the instance, so calls through
 * it run one at a time, and errors caught inside each try are printed rather than rethrown.
 */
package com.melnovio.clean.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melnovio.clean.model.ProcessInfo;
import com.melnovio.clean.model.WhiteProcess;
import com.melnovio.clean.model.TextPair;

import java.util.ArrayList;

/**
 * Keeps no database state of its own; the only field is the shared instance, and every call builds
 * a fresh helper from the Context it is given.
 */
public class WhiteListManager {
    /**
     * Created lazily on the first getInstance call and never reset afterwards.
     */
    private static WhiteListManager instance = null;

    /**
     * Synchronized on the class, so two threads making the first call together cannot each create
     * an instance.
     */
    public static synchronized WhiteListManager getInstance() {
        if (instance == null)
            instance = new WhiteListManager();
        return instance;
    }

    /**
     * Appends one process_white row per entry, storing systemApp as enable 1 or 0. Unlike
     * saveProcess, it does not look for an existing row first. An empty list writes nothing but
     * still opens and closes the database.
     */
    public synchronized void addProcesses(Context context, ArrayList<WhiteProcess> processes) {
        try {
            WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
            SQLiteDatabase sqliteDatabase = openhelper.getWritableDatabase();
            // A null database ends the call with nothing written.
            if (sqliteDatabase == null)
                return;
            try {
                // No transaction wraps the loop: a SQLException on one row stops the loop, and
                // rows inserted before it remain.
                for (WhiteProcess process : processes)
                    sqliteDatabase.execSQL("insert into process_white (package_name,enable) values(?,?)",
                            new Object[]{process.packageName, process.systemApp ? Integer.valueOf(1) : Integer.valueOf(0)});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                sqliteDatabase.close();
                openhelper.close();
            }
        } catch (Exception e) {
            // any other failure while opening, writing or closing is logged
            e.printStackTrace();
        }
    }

    /**
     * Upserts one process_white row: a select decides between update and insert, and enabled is
     * stored exactly as given. isProcessWhite treats only 1 as white, so passing 2 would read back
     * as not white.
     */
    public synchronized void setProcessEnabled(Context context, ProcessInfo process, int enabled) {
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqliteDatabase = openhelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Keyed on appName: in the process screens (the callers) appName holds the package and
            // packageName the label, and the scans match the white list by package.
            cursor = sqliteDatabase.rawQuery("select * from process_white where package_name=? ", new String[]{process.appName});
            // A count above zero means at least one row has this key; the update then sets the
            // flag on every such row.
            if (cursor != null && cursor.getCount() > 0) {
                sqliteDatabase.execSQL("update process_white set enable=? where package_name=?",
                        new Object[]{enabled, process.appName});
            } else {
                sqliteDatabase.execSQL("insert into process_white (package_name,enable) values(?,?)",
                        new Object[]{process.appName, enabled});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqliteDatabase.close();
            openhelper.close();
        }
    }

    /**
     * Uses the same select-then-update-or-insert as setProcessEnabled, but is keyed on packageName
     * and stores systemApp as 1 or 0. For example, systemApp true gives enable 1, which
     * isProcessWhite reads as white.
     */
    public synchronized void saveProcess(Context context, WhiteProcess process) {
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqliteDatabase = openhelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqliteDatabase.rawQuery("select * from process_white where package_name=? ",
                    new String[]{process.packageName});
            if (cursor != null && cursor.getCount() > 0) {
                sqliteDatabase.execSQL("update process_white set enable=? where package_name=?",
                        new Object[]{process.systemApp ? Integer.valueOf(1) : Integer.valueOf(0),
                                process.packageName});
            } else {
                sqliteDatabase.execSQL("insert into process_white (package_name,enable) values(?,?)",
                        new Object[]{process.packageName, process.systemApp ? Integer.valueOf(1) : Integer.valueOf(0)});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqliteDatabase.close();
            openhelper.close();
        }
    }

    /**
     * Returns the stored enable flag when a row for the package exists, and otherwise the inverse
     * of notWhiteByDefault.
     */
    public synchronized boolean isProcessWhite(Context context, String packageName, boolean notWhiteByDefault) {
        // Result for the no-row and SQL-error paths: notWhiteByDefault true gives false, and false
        // gives true.
        boolean flag1 = !notWhiteByDefault;
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqliteDatabase = openhelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqliteDatabase.rawQuery("select * from process_white where package_name=? ",
                    new String[]{packageName});
            if ((cursor != null) && (cursor.getCount() > 0)) {
                // Only the first matching row is read. A row with enable 0 returns false whatever
                // the default is.
                cursor.moveToFirst();
                boolean flag2 = (cursor.getInt(cursor.getColumnIndex("enable")) == 1);
                // Returning from inside try still runs finally, so the cursor and database are
                // closed after the flag has been read.
                return flag2;
            }

        } catch (SQLException e) {
            // After a SQL error, control falls through to the default in flag1.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqliteDatabase.close();
            openhelper.close();
        }
        return flag1;
    }

    /**
     * Reads every process_white row into a WhiteProcess, in the order SQLite returns them, mapping
     * enable back to systemApp: 1 becomes true and any other value false.
     */
    public synchronized ArrayList<WhiteProcess> getWhiteProcesses(Context context) {
        ArrayList<WhiteProcess> whiteProcesses = new ArrayList<>();
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqLiteDatabase = openhelper.getWritableDatabase();
        // This query runs before the try, so a failure here reaches the caller instead of being
        // printed.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from process_white", null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    WhiteProcess process = new WhiteProcess();
                    process.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                    process.systemApp = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
                    whiteProcesses.add(process);
                }
            }
        } catch (Exception e) {
            // A failure while reading rows is printed, and the rows gathered so far are still
            // returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
            openhelper.close();
        }
        return whiteProcesses;
    }

    /**
     * Deletes every process_white row with this package; if nothing matches, nothing is deleted
     * and no error is raised.
     */
    public synchronized void removeProcess(Context context, String packageName) {
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqliteDatabase = openhelper.getWritableDatabase();
        try {
            sqliteDatabase.execSQL("delete from process_white where package_name=?",
                    new Object[]{packageName});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqliteDatabase.close();
            openhelper.close();
        }
    }

    /**
     * Inserts one path_white row per path, all under the same name, without checking for existing
     * rows.
     */
    public synchronized void addPathWhites(Context context, String name, ArrayList<String> paths) {
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqliteDatabase = openhelper.getWritableDatabase();
        try {
            // A SQLException on one path ends the loop, and paths inserted before it stay stored.
            for (String path : paths) {
                sqliteDatabase.execSQL("insert into path_white (path,name) values(?,?)",
                        new Object[]{path, name});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqliteDatabase.close();
            openhelper.close();
        }
    }

    /**
     * Only rows matching both path and name are removed, so the same path stored under another
     * name stays.
     */
    public synchronized void removePathWhite(Context context, String name, String path) {
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqliteDatabase = openhelper.getWritableDatabase();
        try {
            sqliteDatabase.execSQL("delete from path_white where path=? and name=?",
                    new Object[]{path, name});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqliteDatabase.close();
            openhelper.close();
        }
    }

    /**
     * Returns each path_white row as a TextPair whose key is the name and whose value is the path.
     */
    public synchronized ArrayList<TextPair> getPathWhiteItems(Context context) {
        ArrayList<TextPair> paths = new ArrayList<>();
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqLiteDatabase = openhelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from path_white", null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TextPair item = new TextPair();
                    // getColumnIndex looks up the column by name, so this reading does not depend
                    // on the table's column order.
                    item.key = cursor.getString(cursor.getColumnIndex("name"));
                    item.value = cursor.getString(cursor.getColumnIndex("path"));
                    paths.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
            openhelper.close();
        }
        return paths;
    }

    /**
     * Returns only the path column; a path stored under several names appears once per row, so the
     * list can hold repeats.
     */
    public synchronized ArrayList<String> getPathWhitePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqLiteDatabase = openhelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from path_white", null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(cursor.getColumnIndex("path")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
            openhelper.close();
        }
        return paths;
    }

    /**
     * Adds one apk_path_white row without looking for an existing one.
     */
    public synchronized void addApkPathWhite(Context context, String path) {
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqliteDatabase = openhelper.getWritableDatabase();
        try {
            sqliteDatabase.execSQL("insert into apk_path_white (path) values(?)",
                    new Object[]{path});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqliteDatabase.close();
            openhelper.close();
        }
    }

    /**
     * Removes every apk_path_white row whose path is exactly this string.
     */
    public synchronized void removeApkPathWhite(Context context, String path) {
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqliteDatabase = openhelper.getWritableDatabase();
        try {
            sqliteDatabase.execSQL("delete from apk_path_white where path=?",
                    new Object[]{path});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqliteDatabase.close();
            openhelper.close();
        }
    }

    /**
     * Lists every stored APK path; an empty table gives an empty list, not null.
     */
    public synchronized ArrayList<String> getApkPathWhites(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqLiteDatabase = openhelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from apk_path_white", null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(cursor.getColumnIndex("path")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
            openhelper.close();
        }
        return paths;
    }

    /**
     * Inserts the package into cache_white_app without looking for an existing row.
     */
    public synchronized void addCacheWhiteApp(Context context, String packageName) {
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqliteDatabase = openhelper.getWritableDatabase();
        try {
            sqliteDatabase.execSQL("insert into cache_white_app (package_name) values(?)",
                    new Object[]{packageName});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqliteDatabase.close();
            openhelper.close();
        }
    }

    /**
     * Removes every cache_white_app row for this package.
     */
    public synchronized void removeCacheWhiteApp(Context context, String packageName) {
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqliteDatabase = openhelper.getWritableDatabase();
        try {
            sqliteDatabase.execSQL("delete from cache_white_app where package_name=?",
                    new Object[]{packageName});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqliteDatabase.close();
            openhelper.close();
        }
    }

    /**
     * Lists the package_name of every cache_white_app row; an empty table gives an empty list.
     */
    public synchronized ArrayList<String> getCacheWhiteApps(Context context) {
        ArrayList<String> packageNames = new ArrayList<>();
        WhitelistOpenHelper openhelper = new WhitelistOpenHelper(context);
        SQLiteDatabase sqLiteDatabase = openhelper.getWritableDatabase();
        // As in the other list readers, this query sits outside the try, so its failure propagates
        // to the caller.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from cache_white_app", null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    packageNames.add(cursor.getString(cursor.getColumnIndex("package_name")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
            openhelper.close();
        }
        return packageNames;
    }
}
