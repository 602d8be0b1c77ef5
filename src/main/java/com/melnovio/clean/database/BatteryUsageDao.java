/*
 * Stores and reads per-process battery figures in the battery_usage table of BatteryOpenHelper's
 * database. getBattery reuses one database held in fields, opened on its first call with the
 * Context given then. addBatteryUsage and clearBatteryUsage each open their own helper and close
 * it when done. All instance methods are synchronized on the singleton, so reads and writes made
 * through it never overlap.
 */
package com.melnovio.clean.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melnovio.clean.model.AppInfo2;
import com.melnovio.clean.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class BatteryUsageDao {
    public static final String TAG = "DBBatteryUtils";
    private static BatteryUsageDao instance;

    /**
     * Both fields stay null until the first getBattery call, and then stay open for the life of
     * the singleton.
     */
    private BatteryOpenHelper batteryHelper;
    private SQLiteDatabase database;

    public static synchronized BatteryUsageDao getInstance() {
        if (null == instance) {
            instance = new BatteryUsageDao();
        }
        return instance;
    }

    public synchronized float getBattery(Context context, String pkgName) {
        Logger.debug(TAG, "getBattery");
        if (null == batteryHelper) {
            batteryHelper = new BatteryOpenHelper(context);
            database = batteryHelper.getWritableDatabase();
        }

        Cursor cursor = database.rawQuery(
                "select battery from battery_usage where package_name=?",
                new String[]{pkgName});
        if (cursor != null) {
            try {
                float total = 0.0f;
                // Sums battery over every row for the package, one row per stored pid; when there
                // are no rows, the total stays at 0.
                while (cursor.moveToNext()) {
                    float battery = cursor.getFloat(cursor
                            .getColumnIndex("battery"));
                    total += battery;
                }
                // Rounds to two decimals with US symbols so the text always uses '.' and parses
                // back; for example, 1.234 plus 0.5 gives 1.734, which is formatted as "1.73" and
                // returned as 1.73.
                float result = Float.parseFloat(new DecimalFormat("#0.00",
                        DecimalFormatSymbols.getInstance(Locale.US)).format(total));
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0.0f;
    }

    public synchronized void release() {
    }

    /**
     * Upserts one row per entry, keyed by package_name and pid: an existing pair gets its battery
     * value replaced, and a new pair is inserted.
     */
    public synchronized void addBatteryUsage(Context context, ArrayList<AppInfo2> list) {
        Logger.debug(TAG, "addBatteryUsage");
        BatteryOpenHelper helper = new BatteryOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        try {
            for (int i = 0; i < list.size(); i++) {
                AppInfo2 appInfo = list.get(i);
                // Closes the previous iteration's cursor before opening the next one, so only one
                // cursor is open at a time.
                if (cursor != null) {
                    cursor.close();
                }
                // The pid is passed as text because rawQuery takes only String selection
                // arguments.
                cursor = db.rawQuery("select * from battery_usage where package_name=? and pid=?",
                        new String[]{appInfo.packageName, "" + appInfo.pid});
                if (cursor != null && cursor.getCount() > 0) {
                    db.execSQL("update battery_usage set battery=? where package_name=?and pid=?",
                            new Object[]{appInfo.batteryUsage, appInfo.packageName, appInfo.pid});
                } else {
                    db.execSQL("insert into battery_usage (battery,package_name,pid) values(?,?,?)",
                            new Object[]{appInfo.batteryUsage, appInfo.packageName, appInfo.pid});
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
    }

    public synchronized void clearBatteryUsage(Context context) {
        BatteryOpenHelper helper = new BatteryOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Removes every row for all packages in one statement.
            db.execSQL("delete from battery_usage", new Object[0]);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }
}
