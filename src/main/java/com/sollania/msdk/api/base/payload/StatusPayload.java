/*
 * Turns an event record into a JSON status report under S, with CreatedAt at the top level. Every
 * value inside S is first passed through LHNative.encode.
 */
package com.sollania.msdk.api.base.payload;

import android.text.TextUtils;

import com.sollania.msdk.api.base.common.LHNative;
import com.sollania.msdk.api.base.data.records.BaseRecord;
import com.sollania.msdk.api.base.data.schema.model.EventRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusPayload extends JsonPayload {

    private final String createdAtKey = "CreatedAt";
    private final String teKey = "TE";
    private final String seKey = "SE";
    private final String duKey = "DU";
    private final String tidKey = "TID";
    private final String aiKey = "AI";

    public StatusPayload(JSONObject json) {
        super(json);
    }

    @Override
    public void fillFrom(BaseRecord record) throws JSONException {
        if (record instanceof EventRecord) {
            EventRecord event = (EventRecord) record;
            // The fields map as follows: data to TE, delay to SE, channel to DU, extra to TID, and
            // key to AI. The delay is turned into text, so SE is never empty; a delay of 0 is sent
            // as the encoded "0".
            putStatus(event.getData(), event.getDelay() + "", event.getChannel(), event.getExtra(), event.getKey(), event.getTimestamp());
        }
    }

    public void putStatus(String te, String se, String du, String tid, String ai, long createdAt) throws JSONException {

        getJson().put(createdAtKey, createdAt);
        JSONObject status = new JSONObject();
        // TE is written with no emptiness check, unlike the four keys below it, which are left out
        // when their value is empty.
        status.put(teKey, LHNative.encode(te));
        if (!TextUtils.isEmpty(se)) {
            status.put(seKey, LHNative.encode(se));
        }
        if (!TextUtils.isEmpty(du)) {
            status.put(duKey, LHNative.encode(du));
        }
        if (!TextUtils.isEmpty(tid)) {
            status.put(tidKey, LHNative.encode(tid));
        }
        if (!TextUtils.isEmpty(ai)) {
            status.put(aiKey, LHNative.encode(ai));
        }

        getJson().put("S", status);
    }
}
