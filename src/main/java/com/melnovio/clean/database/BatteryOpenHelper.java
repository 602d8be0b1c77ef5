/*
 * Creates and versions battery_usage.db, whose battery_usage table stores a float battery value
 * for each package_name and pid pair.
 */
package com.melnovio.clean.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BatteryOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "battery_usage.db";
    private static final int DB_VERSION = 1;

    public BatteryOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists battery_usage "
                + "(_id INTEGER primary key autoincrement, "
                + "package_name TEXT,"
                + "pid INTEGER,"
                + "battery FLOAT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegates to onCreate, whose "if not exists" clause leaves an existing table and its
        // rows in place.
        onCreate(db);
    }
}
