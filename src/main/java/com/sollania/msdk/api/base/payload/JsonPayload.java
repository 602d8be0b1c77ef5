/*
 * Base for the payload builders: it owns one JSONObject that subclasses add keys to, and toJson
 * returns that same object.
 */
package com.sollania.msdk.api.base.payload;

import com.sollania.msdk.api.base.data.records.BaseRecord;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPayload {

    private JSONObject json;

    public JsonPayload(JSONObject json) {
        this.json = json;
    }

    /**
     * A null passed to the constructor is replaced with an empty object on first use.
     */
    protected JSONObject getJson() {
        if (json == null) {
            json = new JSONObject();
        }
        return json;
    }

    public abstract void fillFrom(BaseRecord record) throws JSONException;

    public JSONObject toJson() {
        return getJson();
    }
}
