/*
 * Row model for the score table table002. fromCursor copies the current row into the fifteen
 * fields by column name, and toContentValues puts the same fifteen fields back under the same
 * names, leaving uu01 for the table's autoincrement key.
 */
package com.sollania.msdk.api.base.data.schema.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ScoreModel {
    private int type;
    /**
     * Written to uu02, which table002 allows to be null.
     */
    private String sessionId;
    private long timestamp;
    private int count;
    private int priority;
    /**
     * delay and timeLimit are longs, held in integer columns yy05 and yy12.
     */
    private long delay;
    private long timeLimit;
    private String data;
    private String channel;
    private String extra;
    private String label;
    private int retries;
    private String key;
    private String code;
    private String message;

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCode(String code){
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public void setPriority(int priority){
        this.priority = priority;
    }

    public void setSessionId(String sessionId){
        this.sessionId = sessionId;
    }

    public void setData(String data){
        this.data = data;
    }

    public void setChannel(String channel){
        this.channel = channel;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public String getCode(){
        return code;
    }

    public String getMessage(){
        return message;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public int getPriority(){
        return priority;
    }

    public long getDelay() {
        return delay;
    }

    public String getData() {
        return data;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtra(){
        return extra;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Expects a non-null cursor positioned on a row. There is no null check, so a null cursor
     * throws NullPointerException, and the cursor is left open and in place for the caller.
     */
    public void fromCursor(Cursor cursor){
        // Columns are looked up by name, so their order in the create statement does not matter. A
        // column absent from the query gives index -1, and the read fails.
        this.setSessionId(cursor.getString(cursor.getColumnIndex("uu02")));
        this.setTimestamp(cursor.getLong(cursor.getColumnIndex("yy02")));
        this.setType(cursor.getInt(cursor.getColumnIndex("yy01")));
        this.setLabel(cursor.getString(cursor.getColumnIndex("yy09")));
        this.setChannel(cursor.getString(cursor.getColumnIndex("yy07")));
        this.setPriority(cursor.getInt(cursor.getColumnIndex("yy04")));
        this.setExtra(cursor.getString(cursor.getColumnIndex("yy08")));
        // getLong keeps values beyond the int range; for example, a delay of 3000000000 reads back
        // unchanged instead of wrapping.
        this.setDelay(cursor.getLong(cursor.getColumnIndex("yy05")));
        this.setCount(cursor.getInt(cursor.getColumnIndex("yy03")));
        this.setData(cursor.getString(cursor.getColumnIndex("yy06")));
        this.setMessage(cursor.getString(cursor.getColumnIndex("yy10")));
        this.setCode(cursor.getString(cursor.getColumnIndex("yy11")));
        this.setTimeLimit(cursor.getLong(cursor.getColumnIndex("yy12")));
        this.setKey(cursor.getString(cursor.getColumnIndex("yy13")));
        this.setRetries(cursor.getInt(cursor.getColumnIndex("yy14")));
    }

    /**
     * Writes each field to the column fromCursor reads it from, so the two methods must change
     * together when a column is added or renamed.
     */
    public ContentValues toContentValues(String sessionId){
        ContentValues values = new ContentValues();
        values.put("yy01" , getType());
        // The session id comes from the model's own field and may be null, since uu02 has no
        // not-null constraint here.
        values.put("uu02" , getSessionId());
        values.put("yy02" , getTimestamp());
        values.put("yy09" , getLabel());
        values.put("yy07" , getChannel());
        values.put("yy08" , getExtra());
        values.put("yy04" , getPriority());
        // Longs are put as Long, so large delay and time limit values are kept exactly.
        values.put("yy05" , getDelay());
        values.put("yy03" , getCount());
        values.put("yy06" , getData());
        values.put("yy10" , getMessage());
        values.put("yy11" , getCode());
        values.put("yy12" , getTimeLimit());
        values.put("yy13" , getKey());
        values.put("yy14" , getRetries());
        return values;
    }
}
