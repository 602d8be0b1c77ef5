/*
 * Abstract base holding the session id and timestamp shared by record subclasses; their toEntity
 * methods read these through the getters.
 */
package com.sollania.msdk.api.base.data.records;

public abstract class BaseRecord {
    private String sessionId;
    private long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
