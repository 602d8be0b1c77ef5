/*
 * Turns an event record into a JSON event report holding TID and Type under Event, with CreatedAt
 * at the top level.
 */
package com.sollania.msdk.api.base.payload;

import com.sollania.msdk.api.base.data.records.BaseRecord;
import com.sollania.msdk.api.base.data.schema.model.EventRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class EventPayload extends JsonPayload {

    public EventPayload(JSONObject json) {
        super(json);
    }

    private void putEvent(long createdAt, String tid, int eventState) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("TID", tid);
        event.put("Type", eventState);
        getJson().put("Event", event);
        getJson().put("CreatedAt", createdAt);
    }

    /**
     * Reads only an EventRecord. The Type sent is the record's state field, not its type code; the
     * type code is what selects this payload in the first place.
     */
    @Override
    public void fillFrom(BaseRecord record) throws JSONException {
        if (record instanceof EventRecord) {
            EventRecord event = (EventRecord) record;
            putEvent(event.getTimestamp(), event.getTid(), event.getState());
        }
    }
}
