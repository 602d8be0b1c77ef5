/*
 * Holds one stored event row and moves it between three forms: a ContentValues row for insertion,
 * a Cursor row being read back, and a JSON object for sending. toContentValues and readCursor use
 * the same column names for the fields they share, so those fields read back with the values that
 * were written. Column oo10 is written but not read back, and timeLimit is neither written nor
 * read. toJson picks a JsonPayload subclass by the type code and lets that subclass copy the
 * fields it needs through the getters.
 */
package com.sollania.msdk.api.base.data.schema.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.sollania.msdk.api.base.data.records.BaseRecord;
import com.sollania.msdk.api.base.payload.ClickPayload;
import com.sollania.msdk.api.base.payload.ErrorPayload;
import com.sollania.msdk.api.base.payload.EventPayload;
import com.sollania.msdk.api.base.payload.JsonPayload;
import com.sollania.msdk.api.base.payload.LaunchPayload;
import com.sollania.msdk.api.base.payload.PlaybackPayload;
import com.sollania.msdk.api.base.payload.StatusPayload;

import org.json.JSONObject;

public class EventRecord extends BaseRecord {
    private String name;
    private String label;

    /**
     * StatusPayload sends this as text under SE.
     */
    private long delay;
    private String data;
    private String extra;
    private String param;

    private String key;
    private String channel;
    private long duration;
    private int priority;
    /**
     * PlaybackPayload treats -1 here as "no TID": it sets HR to false and leaves TID out.
     */
    private int retries;

    private long createdAt;
    private int type;
    private String tid;
    private int count;
    private int result;
    private String lastUrl;
    private String code;
    private String message;
    /**
     * EventPayload sends this value, not the type code, as the event's Type.
     */
    private int state;

    /**
     * Reachable only through its accessors; neither toContentValues nor readCursor touches it, so
     * it does not survive a trip through the table.
     */
    private long timeLimit;


    /**
     * Writes each persisted field under its column name, taken from the getters, so the overridden
     * session id and timestamp go in as uu02 and oo02. The retries argument goes to oo10, while
     * the retries field goes to oo21, so the two columns can hold different values for the same
     * row.
     */
    public ContentValues toContentValues(String sessionId, int retries) {
        ContentValues values = new ContentValues();
        values.put("oo03", getTid());
        values.put("oo01", getType());
        values.put("oo06", getLastUrl());
        values.put("oo05", getResult());
        values.put("oo08", getMessage());
        values.put("oo07", getCode());
        values.put("oo04", getCount());
        values.put("oo02", getTimestamp());
        values.put("oo09", getState());
        values.put("uu02", getSessionId());
        values.put("oo10", retries);
        values.put("oo11", getParam());
        values.put("oo12", getKey());
        values.put("oo13", getData());
        values.put("oo14", getDelay());
        values.put("oo15", getChannel());
        values.put("oo16", getExtra());
        values.put("oo17", getLabel());
        values.put("oo19", getDuration());
        values.put("oo20", getPriority());
        values.put("oo21", getRetries());
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Overrides the base timestamp so it is kept in createdAt. Each event payload type reads it
     * back through getTimestamp as CreatedAt.
     */
    @Override
    public void setTimestamp(long timestamp) {
        this.createdAt = timestamp;
    }

    /**
     * Fills each field from the column of the same name as in toContentValues. The cursor must
     * already sit on a row and include every column named here, since getColumnIndex gives -1 for
     * an absent name. oo10 is not read, so that value stays only in the table.
     */
    public void readCursor(Cursor cursor) {
        this.setSessionId(cursor.getString(cursor.getColumnIndex("uu02")));
        this.setResult(cursor.getInt(cursor.getColumnIndex("oo05")));
        this.setCount(cursor.getInt(cursor.getColumnIndex("oo04")));
        this.setCode(cursor.getString(cursor.getColumnIndex("oo07")));
        this.setMessage(cursor.getString(cursor.getColumnIndex("oo08")));
        this.setState(cursor.getInt(cursor.getColumnIndex("oo09")));
        this.setLastUrl(cursor.getString(cursor.getColumnIndex("oo06")));
        this.setTid(cursor.getString(cursor.getColumnIndex("oo03")));
        this.setTimestamp(cursor.getLong(cursor.getColumnIndex("oo02")));
        this.setType(cursor.getInt(cursor.getColumnIndex("oo01")));
        this.setParam(cursor.getString(cursor.getColumnIndex("oo11")));
        this.setKey(cursor.getString(cursor.getColumnIndex("oo12")));
        this.setData(cursor.getString(cursor.getColumnIndex("oo13")));
        this.setDelay(cursor.getLong(cursor.getColumnIndex("oo14")));
        this.setChannel(cursor.getString(cursor.getColumnIndex("oo15")));
        this.setExtra(cursor.getString(cursor.getColumnIndex("oo16")));
        this.setLabel(cursor.getString(cursor.getColumnIndex("oo17")));
        this.setDuration(cursor.getLong(cursor.getColumnIndex("oo19")));
        this.setPriority(cursor.getInt(cursor.getColumnIndex("oo20")));
        this.setRetries(cursor.getInt(cursor.getColumnIndex("oo21")));
    }

    /**
     * The session id is kept in the field called name; getSessionId returns it and toContentValues
     * stores it as uu02.
     */
    @Override
    public void setSessionId(String sessionId) {
        this.name = sessionId;
    }

    public long getDuration() {
        return duration;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getSessionId() {
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getPriority() {
        return priority;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getRetries() {
        return retries;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getExtra() {
        return extra;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getData() {
        return data;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    @Override
    public long getTimestamp() {
        return createdAt;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    public long getDelay() {
        return delay;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getChannel() {
        return channel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getType() {
        return type;
    }

    public String getTid() {
        return tid;
    }

    public int getCount() {
        return count;
    }

    public int getResult() {
        return result;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public String getParam() {
        return param;
    }

    /**
     * Returns the filled payload JSON, or null if any exception is thrown while building it.
     * Example: type 4 or 5 builds an EventPayload, whose fillFrom writes TID, Type from state, and
     * CreatedAt. A type code outside 1 and 3 to 8, such as 0 or 2, leaves p null; the fillFrom
     * call then throws, the catch prints the trace, and null is returned.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            // The payload kind is picked by the record's type code
            JsonPayload p = null;
            if (type == 6) {
                p = new LaunchPayload(new JSONObject());
            } else if (type == 4 || type == 5) {
                p = new EventPayload(new JSONObject());
            } else if (type == 1) {
                p =  new ErrorPayload(new JSONObject());
            } else if (type == 3) {
                p = new ClickPayload(new JSONObject());
            } else if (type == 7) {
                p = new StatusPayload(new JSONObject());
            } else if (type == 8) {
                p = new PlaybackPayload(new JSONObject());
            }
            p.fillFrom(this);
            json = p.toJson();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
