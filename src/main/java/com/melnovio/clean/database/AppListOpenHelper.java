/*
 * Creates and versions the install_apps.db database, which holds the install_app table with
 * package_name and name columns.
 */
package com.melnovio.clean.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppListOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "install_apps.db";
    private static final int DB_VERSION = 1;

    public AppListOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists install_app " +
                "(_id INTEGER primary key autoincrement, " +
                "package_name TEXT," +
                "name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning onCreate keeps the existing table and its rows, because "if not exists" skips
        // a table that is already there.
        onCreate(db);
    }
}
