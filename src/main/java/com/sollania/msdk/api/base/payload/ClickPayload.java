/*
 * Turns an event record into a JSON click report, with CreatedAt at the top level and the click
 * details nested under Click.
 */
package com.sollania.msdk.api.base.payload;

import com.sollania.msdk.api.base.data.records.BaseRecord;
import com.sollania.msdk.api.base.data.schema.model.EventRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickPayload extends JsonPayload {

    private final String createdAtKey = "CreatedAt";
    private final String clickKey = "Click";
    private final String tidKey = "TID";
    private final String ctKey = "CT";
    private final String resultKey = "Result";
    private final String lastUrlKey = "LastURL";

    public ClickPayload(JSONObject json) {
        super(json);
    }

    /**
     * Writes CreatedAt to the outer object, and TID, CT, Result and LastURL into a new Click
     * object, which replaces any earlier Click.
     */
    private void putClick(long createdAt, String tid, int ct, int result, String lastUrl) throws JSONException {
        JSONObject click = new JSONObject();
        getJson().put(createdAtKey, createdAt);
        click.put(tidKey, tid);
        click.put(ctKey, ct);
        click.put(resultKey, result);
        click.put(lastUrlKey, lastUrl);
        getJson().put(clickKey, click);
    }

    /**
     * Only an EventRecord fills anything, and its count field becomes CT. Any other record type
     * leaves the JSON unchanged.
     */
    @Override
    public void fillFrom(BaseRecord record) throws JSONException {
        if (record instanceof EventRecord) {
            EventRecord event = (EventRecord) record;
            putClick(event.getTimestamp(), event.getTid(), event.getCount(), event.getResult(), event.getLastUrl());
        }
    }
}
