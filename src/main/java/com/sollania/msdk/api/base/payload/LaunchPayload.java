/*
 * Turns an event record into a JSON launch report under the key L, with CreatedAt at the top
 * level.
 */
package com.sollania.msdk.api.base.payload;

import android.text.TextUtils;

import com.sollania.msdk.api.base.data.records.BaseRecord;
import com.sollania.msdk.api.base.data.schema.model.EventRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchPayload extends JsonPayload {

    private final String createdAtKey = "CreatedAt";
    private final String launchKey = "L";
    private final String tidKey = "TID";
    private final String ctKey = "CT";
    private final String aiKey = "AI";

    public LaunchPayload(JSONObject json) {
        super(json);
    }

    /**
     * Sends either TID or AI, never both. A non-empty tid wins, and AI is used only when tid is
     * null or empty. Example: with tid empty and ai taken from the key field, L holds only AI and
     * CT.
     */
    private void putLaunch(long createdAt, String tid, int ct, String ai) throws JSONException {

        getJson().put(createdAtKey, createdAt);
        JSONObject launch = new JSONObject();
        if (!TextUtils.isEmpty(tid)) {
            launch.put(tidKey, tid);
        } else {
            launch.put(aiKey, ai);
        }
        launch.put(ctKey, ct);
        getJson().put(launchKey, launch);
    }

    @Override
    public void fillFrom(BaseRecord record) throws JSONException {
        if (record instanceof EventRecord) {
            EventRecord event = (EventRecord) record;
            putLaunch(event.getTimestamp(), event.getTid(), event.getCount(), event.getKey());
        }
    }
}
