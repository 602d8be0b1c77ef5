/*
 * Turns an event record into a JSON playback report under P, with CreatedAt at the top level.
 */
package com.sollania.msdk.api.base.payload;

import com.sollania.msdk.api.base.data.records.BaseRecord;
import com.sollania.msdk.api.base.data.schema.model.EventRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackPayload extends JsonPayload {

    public PlaybackPayload(JSONObject json) {
        super(json);
    }

    @Override
    public void fillFrom(BaseRecord record) throws JSONException {
        if (record instanceof EventRecord) {
            EventRecord event = (EventRecord) record;
            // Maps param to AI, duration to ET, priority to S, and retries to the HR flag.
            putPlayback(event.getParam(), event.getDuration(), event.getPriority(), event.getRetries(), event.getTimestamp(), event.getTid());
        }
    }

    private void putPlayback(String ai, long duration, int priority, int retries, long createdAt, String tid) throws JSONException {

        JSONObject p = new JSONObject();
        p.put("AI", ai);
        p.put("ET", duration);
        p.put("S", priority);
        // A retries value of -1 gives HR false and leaves TID out. Any other value, 0 included,
        // gives HR true and adds TID.
        p.put("HR", retries == -1 ? false : true);

        if (retries != -1) {
            p.put("TID", tid);
        }
        getJson().put("P", p);
        getJson().put("CreatedAt", createdAt);
    }
}
