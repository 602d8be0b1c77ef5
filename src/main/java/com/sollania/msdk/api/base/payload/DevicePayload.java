/*
 * Collects device facts into one JSON object through separate put methods, each writing its own
 * top-level keys: UserAgent and Locale, Network, OS, and Hardware. The caller supplies every
 * value, and fillFrom reads nothing from a record. Each put method builds its nested objects fresh
 * and replaces whatever its key held before. So calling one method twice keeps only the last
 * call's values, and the methods can be called in any order.
 */
package com.sollania.msdk.api.base.payload;

import android.text.TextUtils;

import com.sollania.msdk.api.base.common.types.NetworkType;
import com.sollania.msdk.api.base.common.types.OsInfo;
import com.sollania.msdk.api.base.data.records.BaseRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePayload extends JsonPayload {

    private final String userAgentKey = "UserAgent";
    private final String localeKey = "Locale";
    private final String osKey = "OS";
    private final String osNameKey = "Name";
    private final String osVersionKey = "Version";
    private final String androidKey = "Android";
    private final String idKey = "ID";
    private final String gaidKey = "GAID";
    private final String imeiKey = "IMEI";
    private final String hardwareKey = "Hardware";
    private final String modelKey = "Model";
    private final String manufacturerKey = "Manufacturer";
    private final String screenKey = "Screen";
    private final String sizeKey = "Size";
    private final String widthKey = "Width";
    private final String heightKey = "Height";
    private final String geoKey = "Geo";
    private final String countryKey = "Country";
    private final String cityKey = "City";

    private final String networkKey = "Network";
    private final String typeKey = "Type";
    private final String mobileKey = "Mobile";
    private final String carrierKey = "Carrier";

    public DevicePayload(JSONObject json) {
        super(json);
    }

    @Override
    public void fillFrom(BaseRecord record) {
        //nothing
    }

    public void putUserAgent(String userAgent, String locale) throws JSONException {
        getJson().put(userAgentKey, userAgent);
        getJson().put(localeKey, locale);
    }

    /**
     * Nests the carrier at Network.Mobile.Carrier and puts the network type object at
     * Network.Type.
     */
    public void putNetwork(NetworkType type, String carrier) throws JSONException {
        JSONObject mobile = new JSONObject();
        mobile.put(carrierKey, carrier);

        JSONObject network = new JSONObject();
        network.put(mobileKey, mobile);
        network.put(typeKey, type);
        getJson().put(networkKey, network);
    }

    /**
     * Each identifier goes into OS.Android only when TextUtils.isEmpty reports it non-empty, so a
     * null or empty id, gaid or imei leaves its key out. The Android object itself is always
     * present, and is empty if all three are missing. Example: with id set, gaid empty and imei
     * null, Android holds only ID.
     */
    public void putOs(OsInfo name, String version, String id, String gaid, String imei, boolean googlePlayInstalled) throws JSONException {

        JSONObject android = new JSONObject();
        if (!TextUtils.isEmpty(id)) {
            android.put(idKey, id);
        }
        if (!TextUtils.isEmpty(gaid)) {
            android.put(gaidKey, gaid);
        }
        if (!TextUtils.isEmpty(imei)) {
            android.put(imeiKey, imei);
        }

        JSONObject os = new JSONObject();
        os.put(osNameKey, name);
        os.put(osVersionKey, version);
        os.put(androidKey, android);
        os.put("GooglePlayInstalled", googlePlayInstalled);
        getJson().put(osKey, os);
    }

    /**
     * Width and height go three levels down, at Hardware.Screen.Size.Width and
     * Hardware.Screen.Size.Height.
     */
    public void putHardware(String model, String manufacturer, int width, int height) throws JSONException {

        JSONObject size = new JSONObject();
        size.put(widthKey, width);
        size.put(heightKey, height);

        JSONObject screen = new JSONObject();
        screen.put(sizeKey, size);

        JSONObject hardware = new JSONObject();
        hardware.put(modelKey, model);
        hardware.put(manufacturerKey, manufacturer);
        hardware.put(screenKey, screen);
        getJson().put(hardwareKey, hardware);
    }
}
