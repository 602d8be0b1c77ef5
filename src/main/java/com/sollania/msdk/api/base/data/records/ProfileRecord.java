/*
 * Profile event record that packs its four fields, plus the inherited session id and timestamp,
 * into generic EventRecord slots in toEntity.
 */
package com.sollania.msdk.api.base.data.records;

import com.sollania.msdk.api.base.data.schema.model.EventRecord;

public class ProfileRecord extends BaseRecord implements EntityConvertible {
    private int type;
    private String title;
    private int level;
    private String owner;

    @Override
    public EventRecord toEntity() {
        EventRecord record = new EventRecord();
        // The entity type is always 3. This record's own type value is carried in count, while
        // level and owner reuse the result and lastUrl slots.
        record.setType(3);
        record.setTid(title);
        record.setCount(type);
        record.setResult(level);
        record.setLastUrl(owner);
        record.setTimestamp(getTimestamp());
        record.setSessionId(getSessionId());
        return record;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
