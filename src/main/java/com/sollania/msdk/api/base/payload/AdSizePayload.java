/*
 * Builds the JSON object that describes one ad slot: its ID and a nested Size object.
 */
package com.sollania.msdk.api.base.payload;

import com.sollania.msdk.api.base.data.records.BaseRecord;
import com.sollania.msdk.api.base.interaction.AdSlotInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSizePayload extends JsonPayload {

    private final String idKey = "ID";
    private final String sizeKey = "Size";
    private final String widthKey = "Width";
    private final String heightKey = "Height";

    public AdSizePayload(JSONObject json) {
        super(json);
    }

    /**
     * Takes nothing from a record; the content comes only from putSize.
     */
    @Override
    public void fillFrom(BaseRecord record) {
        //nothing
    }

    /**
     * Writes ID from the slot code, and a Size object with Width from getTouchX and Height from
     * getTouchY. Any earlier values under these keys are replaced.
     */
    public void putSize(AdSlotInfo slotInfo) throws JSONException {

        JSONObject size = new JSONObject();
        size.put(widthKey, slotInfo.getTouchX());
        size.put(heightKey, slotInfo.getTouchY());
        getJson().put(idKey, slotInfo.getSlotCode());
        getJson().put(sizeKey, size);
    }
}
