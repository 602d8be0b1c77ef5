/*
 * Creates whitelist.db with five tables. process_white holds a package_name and an enable integer,
 * path_white holds a path and a name, user_add_path and apk_path_white each hold only a path, and
 * cache_white_app holds only a package_name. Every statement uses "if not exists", so running it
 * on an existing database adds only the missing tables.
 */
package com.melnovio.clean.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WhitelistOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "whitelist.db";
    private static final int DB_VERSION = 3;

    public WhitelistOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists process_white " +
                "(_id INTEGER primary key autoincrement, " +
                "package_name TEXT," +
                "enable INTEGER)");
        db.execSQL("create table if not exists path_white " +
                "(_id INTEGER primary key autoincrement, " +
                "path TEXT," +
                "name TEXT)");
        db.execSQL("create table if not exists user_add_path " +
                "(_id INTEGER primary key autoincrement, " +
                "path TEXT)");
        db.execSQL("create table if not exists apk_path_white " +
                "(_id INTEGER primary key autoincrement, " +
                "path TEXT)");
        db.execSQL("create table if not exists cache_white_app " +
                "(_id INTEGER primary key autoincrement, " +
                "package_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from version 1 or 2 to 3 reruns onCreate, which creates any table still
        // absent but leaves existing tables and their columns unchanged.
        onCreate(db);
    }
}
