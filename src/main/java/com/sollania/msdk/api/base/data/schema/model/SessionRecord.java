/*
 * Holds one session row and converts it to and from the table, using columns vv01 to vv06 and
 * uu02. readCursor and toContentValues use the same column-to-field mapping, so a row that is
 * written and read back gives the same values.
 */
package com.sollania.msdk.api.base.data.schema.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Has no getters for type or duration; those values leave the object only through toContentValues.
 */
public class SessionRecord {
    private String uuid;
    private int type;
    private long startTime;
    private String sessionKey;
    private String label;
    private long duration;
    private int count;

    public String getUuid() {
        return uuid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Reads every field by column name. The cursor must be on a row and must include all seven
     * columns, since getColumnIndex returns -1 for a name that is absent.
     */
    public void readCursor(Cursor cursor) {
        this.setSessionKey(cursor.getString(cursor.getColumnIndex("vv02")));
        this.setUuid(cursor.getString(cursor.getColumnIndex("uu02")));
        this.setType(cursor.getInt(cursor.getColumnIndex("vv01")));
        this.setStartTime(cursor.getLong(cursor.getColumnIndex("vv03")));
        this.setLabel(cursor.getString(cursor.getColumnIndex("vv04")));
        this.setDuration(cursor.getLong(cursor.getColumnIndex("vv05")));
        this.setCount(cursor.getInt(cursor.getColumnIndex("vv06")));
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Builds the row from the instance fields; uu02 takes the uuid field set by setUuid or
     * readCursor.
     */
    public ContentValues toContentValues(String uuid) {
        ContentValues values = new ContentValues();
        values.put("vv02", sessionKey);
        values.put("vv01", type);
        values.put("vv03", startTime);
        values.put("uu02", this.uuid);
        values.put("vv04", label);
        values.put("vv05", duration);
        values.put("vv06", count);
        return values;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
