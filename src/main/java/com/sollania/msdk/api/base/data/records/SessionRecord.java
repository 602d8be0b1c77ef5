/*
 * Session event record that keeps its own session id field by overriding BaseRecord's accessors,
 * and converts to an EventRecord whose type comes from the stored duration value.
 */
package com.sollania.msdk.api.base.data.records;

import com.sollania.msdk.api.base.data.schema.model.EventRecord;

public class SessionRecord extends BaseRecord implements EntityConvertible{

    private int score;
    private int duration;
    private int count;

    private String tag;
    private String label;
    /**
     * Shadows BaseRecord's private sessionId. The overridden setter and getter use this copy, so
     * BaseRecord's field stays unset for this class.
     */
    private String sessionId;

    @Override
    public EventRecord toEntity() {
        EventRecord record = new EventRecord();
        // Unlike the other records, the entity type is not fixed: it is whatever setDurationValue
        // stored. Score goes to state and label goes to param.
        record.setType(getDuration());
        record.setTid(getTag());
        record.setSessionId(getSessionId());
        record.setState(getScore());
        record.setTimestamp(getTimestamp());
        record.setParam(getLabel());
        record.setCount(getCount());

        return record;
    }

    public void setDurationValue(int duration) {
        this.duration = duration;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int count) {
        this.count = count;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCount(int score) {
        this.score = score;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public String getTag() {
        return tag;
    }

    public int getScore() {
        return score;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
