/*
 * Builds the JSON object that names the host app and the SDK. putIdentity writes ID, Name and
 * Version at the top level, and putSdk writes a nested SDK object with Type and Version. The two
 * Version keys sit in different objects, so they do not overwrite each other, and the two methods
 * can be called in either order.
 */
package com.sollania.msdk.api.base.payload;

import com.sollania.msdk.api.base.common.types.SdkType;
import com.sollania.msdk.api.base.data.records.BaseRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkPayload extends JsonPayload {

    private final String idKey = "ID";
    private final String nameKey = "Name";
    private final String versionKey = "Version";
    private final String sdkKey = "SDK";
    private final String typeKey = "Type";
    private final String sdkVersionKey = "Version";

    public SdkPayload(JSONObject json) {
        super(json);
    }

    @Override
    public void fillFrom(BaseRecord record) {
        //nothing
    }

    public void putSdk(SdkType type, String version) throws JSONException {

        JSONObject sdk = new JSONObject();
        sdk.put(typeKey, type);
        sdk.put(sdkVersionKey, version);
        getJson().put(sdkKey, sdk);
    }

    public void putIdentity(String id, String name, String version) throws JSONException {

        getJson().put(idKey, id);
        getJson().put(nameKey, name);
        getJson().put(versionKey, version);
    }
}
