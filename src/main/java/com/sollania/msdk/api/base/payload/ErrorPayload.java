/*
 * Turns an event record into a JSON error report: the code and message nested under Error, plus
 * CreatedAt at the top level.
 */
package com.sollania.msdk.api.base.payload;

import com.sollania.msdk.api.base.data.records.BaseRecord;
import com.sollania.msdk.api.base.data.schema.model.EventRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorPayload extends JsonPayload {

    private final String createdAtKey = "CreatedAt";
    private final String errorKey = "Error";
    private final String codeKey = "Code";
    private final String messageKey = "Message";

    public ErrorPayload(JSONObject json) {
        super(json);
    }

    private void putError(long createdAt, String code, String message) throws JSONException {
        JSONObject error = new JSONObject();
        error.put(codeKey, code);
        error.put(messageKey, message);
        getJson().put(errorKey, error);
        getJson().put(createdAtKey, createdAt);
    }

    /**
     * Reads only an EventRecord, and passes its code and message in unchanged. A null code or
     * message leaves that key out, since JSONObject.put removes a key when given null.
     */
    @Override
    public void fillFrom(BaseRecord record) throws JSONException {
        if (record instanceof EventRecord) {
            EventRecord event = (EventRecord) record;
            putError(event.getTimestamp(), event.getCode(), event.getMessage());
        }
    }
}
