/*
 * Score event record whose toEntity builds an EventRecord of type 6 from name, count, note and the
 * inherited timestamp.
 */
package com.sollania.msdk.api.base.data.records;

import com.sollania.msdk.api.base.data.schema.model.EventRecord;

public class ScoreRecord extends BaseRecord implements EntityConvertible {
    private String name;
    private String note;
    private int count;

    @Override
    public EventRecord toEntity() {
        EventRecord record = new EventRecord();
        record.setType(6);
        record.setTid(name);
        record.setCount(count);
        record.setTimestamp(getTimestamp());
        // The note travels in the key slot and the name in tid; the session id is not copied.
        record.setKey(getNote());
        return record;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
