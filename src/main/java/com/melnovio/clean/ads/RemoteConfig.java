/*
 * Loads the ad configuration, installs it on MyApplication and keeps its settings in SharedPrefs.
 * updateIfNeeded refreshes when the interval in hours has passed or the app version is newer.
 * fetchRemoteConfigAsync then tries the config URLs on a background thread, stores the first
 * non-empty body and calls loadAdConfig. loadAdConfig decodes the stored text, or the bundled
 * "config" asset, with parseJson. It then builds the per-placement lists, installs the result and
 * applies the "control" switches. isUpdating is shared with the fetch thread, so updateIfNeeded
 * won't start a second fetch while one runs.
 */
package com.melnovio.clean.ads;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.AssetUtils;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.UpdateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {
    /**
     * Actions broadcast by loadAdConfig after it applies the "control" section.
     */
    public static final String ACTION_UPDATE_LOCK_UI = "ACTION_UPDATE_LOCK_UI";
    public static final String ACTION_UPDATE_APP_WALL = "ACTION_UPDATE_APP_WALL";

    private static final String TAG = "AdConfig";

    /**
     * Maps a placement code to its entries in config order; it stays null when the config has no
     * "places" object.
     */
    private HashMap<Integer, ArrayList<PlacementItem>> placements;


    /**
     * Set inside the synchronized updateIfNeeded before a fetch starts, and cleared by the fetch
     * thread after its loop.
     */
    private static volatile boolean isUpdating = false;//防止同时多方请求广告更新

    public static synchronized void updateIfNeeded(final Context context) {
        Logger.debug(TAG, "updateAdConfig");

        // The interval is ad_config_step hours, 5 by default: 5 * 3600 * 1000 = 18,000,000 ms. The
        // product is int arithmetic, so steps up to 596 stay in range.
        int ad_config_step = SharedPrefs.getIntOrDefault(context, "ad_config_step", 5);

        long last_update_ad_config_time = SharedPrefs.getLong2(context, "last_update_ad_config_time");

        if (System.currentTimeMillis() - last_update_ad_config_time >= ad_config_step * 3600 * 1000) {//每 N 小时更新一次广告配置
            // If the interval has passed but a fetch is running, nothing happens, and the version
            // check below is skipped as well.
            if (!isUpdating) {
                isUpdating = true;
                fetchRemoteConfigAsync(context);
            }
        } else {//检测app 版本，确保新版启动时最新的策略
            // Runs only within the interval. A higher version code seeds ad_config_json from the
            // asset, starts a fetch and records the version at once, without waiting for the
            // fetch. If a fetch is already running, the version isn't recorded, so a later call
            // tries again.
            int last_update_app_version = SharedPrefs.getIntOrDefault(context, "last_update_app_version", 0);
            int age = AppPackageUtils.getVersionCode(context);
            if (age > last_update_app_version && !isUpdating) {
                isUpdating = true;
                String asset = AssetUtils.readAssetText(context, "config");
                // An empty asset leaves the stored JSON as it was.
                if (!TextUtils.isEmpty(asset)) {
                    SharedPrefs.putString2(context, "ad_config_json", asset);
                }
                fetchRemoteConfigAsync(context);
                SharedPrefs.putInt2(context, "last_update_app_version", age);
            }
        }
    }

    public static synchronized void fetchRemoteConfigAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> array = Arrays.asList(AdUnits.CONFIG_URLS);
                // Each run starts at a random one of the four URLs and tries the rest in the
                // shuffled order.
                Collections.shuffle(array);

                for (int i = 0; i < array.size(); i++) {
                    String configUrl = array.get(i);
                    // Appends the current time as a ts query parameter, so each request URL is
                    // different.
                    configUrl = configUrl + "?ts=" + System.currentTimeMillis();
                    Logger.debug(TAG, "configUrl: " + configUrl);
                    String body = fetchConfigBody(configUrl);
                    // A failed or empty body moves on to the next URL. The first usable body is
                    // stored and timestamped before it is parsed. A body that can't be decoded
                    // still counts as an update and stays stored, while that load falls back to
                    // the asset. If every URL fails, the old timestamp stays, so the next
                    // updateIfNeeded call fetches again.
                    if (!TextUtils.isEmpty(body)) {
                        SharedPrefs.putString2(context, "ad_config_json", body);
                        SharedPrefs.putLong2(context, "last_update_ad_config_time", System.currentTimeMillis());
                        loadAdConfig(context);
                        break;
                    }
                }
                isUpdating = false;
            }
        }).start();
    }

    /**
     * Each call builds a new RemoteConfig; its placements stay null if loading fails before the
     * "places" step or "places" is missing.
     */
    public static RemoteConfig loadAdConfig(Context context) {
        Logger.debug(TAG, "initAdConfig");
        String rconfig = null;
        JSONObject jsonObject = null;
        RemoteConfig remoteConfig = new RemoteConfig();
        String adConfigJson = SharedPrefs.getString2(context, "ad_config_json");
        // If nothing is stored, or the value is empty, the bundled asset is used.
        if(TextUtils.isEmpty(adConfigJson)){
            adConfigJson = AssetUtils.readAssetText(context,"config");
        }

        try {
            rconfig = parseJson(adConfigJson);
            jsonObject = new JSONObject(rconfig);
        } catch (Exception e) {
            // Not only JSONException: a body that is not Base64, or decodes too short, throws
            // IllegalArgumentException or StringIndexOutOfBoundsException, and the asset is used.
            e.printStackTrace();
            jsonObject = null;
        }

        try {
            // optInt returns 0 when "code" is missing, so any config without code 200 is replaced
            // by the asset, whose own code isn't checked. If the asset fails to decode too, the
            // outer catch ends the load and nothing is installed.
            if (jsonObject == null || jsonObject.optInt("code") != 200) {
                adConfigJson = AssetUtils.readAssetText(context,"config");
                String defaultStr = parseJson(adConfigJson);
                jsonObject = new JSONObject(defaultStr);
            }
            //region 通用设置

            int step = jsonObject.optInt("step");

            // A missing "step" stores 0, which makes updateIfNeeded's interval 0 ms.
            int verCode = jsonObject.optInt("ver");

            SharedPrefs.putInt2(context, "ad_config_ver", verCode);

            SharedPrefs.putInt2(context, "ad_config_step", step);


            JSONObject version = jsonObject.optJSONObject("version");
            if(version!=null){
                UpdateUtils.saveUpdateJson(context, version.toString());
            }


            //获取地区（国家）信息
            String country = java.util.Locale.getDefault().getCountry();

            // Uses the first policy whose region list holds the device country, ignoring case.
            // With country "BR" and policies [{pname "a", region ["US"]}, {pname "b", region
            // ["br"]}], the key is "b".
            String placementsKey = "";
            JSONArray array = jsonObject.optJSONArray("policy");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    String pname = o.optString("pname");
                    JSONArray regionArray = o.optJSONArray("region");
                    if (regionArray != null && regionArray.length() > 0) {
                        for (int j = 0; j < regionArray.length(); j++) {
                            String item = regionArray.optString(j);
                            if (item.equalsIgnoreCase(country)) {
                                placementsKey = pname;
                                break;
                            }
                        }
                    }
                    // Stops at the first matching policy; later policies for the same country are
                    // ignored.
                    if (!TextUtils.isEmpty(placementsKey)) {
                        break;
                    }
                }
            }

            //endregion

            //region 广告加载策略、广告位基础信息

            if (TextUtils.isEmpty(placementsKey)) {
                // With no matching policy, each entry's "placements" array is used.
                placementsKey = "placements";
            }
            Logger.debug(TAG, "country: " + country);
            Logger.debug(TAG, "placementsKey: " + placementsKey);

            JSONObject placementsObj = jsonObject.optJSONObject("places");

            if (placementsObj != null) {
                HashMap<Integer, ArrayList<PlacementItem>> placements = new HashMap<>();

                for (String key : AdUnits.PLACEMENT_KEYS) {
                    JSONObject jo = placementsObj.optJSONObject(key);
                    if (jo != null) {

                        JSONArray placementArray = null;
                        // Each key's chosen array is cached in placements_<key>_json. It is
                        // replaced only when nothing is cached or the entry sets "force": true;
                        // otherwise the cached array is parsed. Example: the first load caches
                        // "sl", and a later config with new "sl" units but no force keeps the old
                        // units, whatever the country.
                        String json = SharedPrefs.getString2(context, String.format("placements_%s_json", key));
                        if (TextUtils.isEmpty(json) || jo.optBoolean("force")) {
                            // An entry that lacks the policy's key falls back to its "placements"
                            // array.
                            if (jo.has(placementsKey)) {
                                placementArray = jo.optJSONArray(placementsKey);
                            } else {
                                placementArray = jo.optJSONArray("placements");
                            }
                            // A missing array isn't cached, so the next load reads this entry
                            // again.
                            if (placementArray != null) {
                                SharedPrefs.putString2(context, String.format("placements_%s_json", key), placementArray.toString());
                            }
                        } else {
                            placementArray = new JSONArray(SharedPrefs.getString2(context, String.format("placements_%s_json", key)));
                        }

                        // An empty array adds nothing for this key, so getPlacements returns null
                        // for its code.
                        if (placementArray != null && placementArray.length() > 0) {
                            int placementCode = AdUnits.getPlacementCode(key);
                            if (placementCode > 0) {
                                ArrayList<PlacementItem> placementItems = new ArrayList<>();

                                for (int i = 0; i < placementArray.length(); i++) {
                                    JSONObject itemObj = placementArray.optJSONObject(i);
                                    if (itemObj != null) {
                                        PlacementItem item = new PlacementItem();
                                        // Missing fields give "" for the id and 0 for the
                                        // priority; items keep array order and aren't sorted here.
                                        item.adUnitId = itemObj.optString("id");
                                        item.priority = itemObj.optInt("pf");
                                        placementItems.add(item);
                                    }
                                }
                                placements.put(placementCode, placementItems);
                            }
                        }
                    }

                }
                remoteConfig.placements = placements;
            }

            // Installed before the "control" section, so a failure there still leaves this config
            // in place. It replaces the shared config on every load, even when placements is null.
            MyApplication.getInstance().setAdConfig(remoteConfig);
            //endregion

            //region 控制广告按钮喝系统设置

            JSONObject controlObj = jsonObject.optJSONObject("control");

            // Each apply method reads its own sub-object; the broadcasts go out only when
            // "control" exists.
            if(controlObj!=null){

                applyOsConfig(context, controlObj);

                applyOsshConfig(context, controlObj);

                applySplashConfig(context, controlObj);

                applyAwConfig(context, controlObj);

                applySlConfig(context, controlObj);

                applyFtConfig(context, controlObj);

                applyInsConfig(context, controlObj);

                applyUninsConfig(context, controlObj);

                applyPopConfig(context, controlObj);

                // The main screen (app wall) and the resident notification listen for these.
                context.sendBroadcast(new Intent(ACTION_UPDATE_APP_WALL));
                context.sendBroadcast(new Intent(ACTION_UPDATE_LOCK_UI));
            }
            //endregion

        } catch (Exception e) {
            // Any failure ends the load here; it must not end the fetch thread before it clears
            // isUpdating.
            e.printStackTrace();
        }

        return remoteConfig;
    }

    /**
     * Base64-decodes the value, drops the first two characters of the result, and Base64-decodes
     * the rest, using the platform default charset. A first result shorter than 2 characters
     * throws StringIndexOutOfBoundsException, which loadAdConfig catches.
     */
    private static String parseJson(String value) {
        byte[] data = Base64.decode(value, 0);
        // 以上的解码出来的数据多了头两个字符，要截取
        String s = new String(data);
        s = s.substring(2, s.length());
        data = Base64.decode(s, 0);
        String result = new String(data);
        Logger.debug(TAG, "parseJson result:" + result);
        return result;
    }


    /**
     * Builds a new OkHttpClient on every call. It returns the body of a successful response, and
     * null on an error status or IOException.
     */
    public static String fetchConfigBody(String url) {
        Logger.debug(TAG, "getCludConfig");
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        final Request request = builder.build();
        try {
            // Runs the request synchronously on the calling thread through Firebase Performance's
            // OkHttp wrapper.
            Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
            if (response != null && response.isSuccessful()) {
                // A successful response with an empty body returns "", which
                // fetchRemoteConfigAsync treats as a failure.
                String body = response.body().string();
                Logger.debug(TAG, "body: " + body);
                return body;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug(TAG, "onFailure");
        }
        return null;
    }

    /**
     * Reloading installs a new config on MyApplication and copies its map into this object. The
     * lookup below reads this instance's own field.
     */
    public ArrayList<PlacementItem> getPlacements(Context context, int placementCode) {
        // An empty map also counts as not loaded. So if every placement came out empty, each call
        // reloads, rewrites prefs and, when "control" exists, sends both broadcasts again.
        if (placements == null || placements.size() == 0) {
            placements = loadAdConfig(context).placements;
        }

        return placements != null ? placements.get(placementCode) : null;
    }

    //region 控制广告按钮喝系统设置

    public static void applyOsConfig(Context context, JSONObject jsonObject) {
        // Writes "state" to os_config_state only the first time an "os" object arrives or when it
        // sets "force": true. Example: a first config with state 0 stores 0, and a later one with
        // state 1 and no force leaves it at 0. A missing state stores 0.
        JSONObject obj = jsonObject.optJSONObject("os");
        if (obj != null) {
            final String key = "os_config_init";
            boolean isFirst = !SharedPrefs.getBooleanOrDefault(context, key, false);
            if (isFirst || obj.optBoolean("force")) {
                SharedPrefs.putInt2(context, "os_config_state", obj.optInt("state"));
                SharedPrefs.putBoolean2(context, key, true);
            }
        }
    }

    public static int getOsState(Context context) {
        // Returns 1 until a config writes a state.
        return SharedPrefs.getIntOrDefault(context, "os_config_state", 1);
    }

    /**
     * Same first-time-or-force rule as applyOsConfig, for "ossh" into ossh_config_state.
     */
    public static void applyOsshConfig(Context context, JSONObject jsonObject) {
        JSONObject obj = jsonObject.optJSONObject("ossh");
        if (obj != null) {
            final String key = "ossh_config_init";
            boolean isFirst = !SharedPrefs.getBooleanOrDefault(context, key, false);
            if (isFirst || obj.optBoolean("force")) {
                SharedPrefs.putInt2(context, "ossh_config_state", obj.optInt("state"));
                SharedPrefs.putBoolean2(context, key, true);
            }
        }
    }

    public static int getOsshState(Context context) {
        return SharedPrefs.getIntOrDefault(context, "ossh_config_state", 1);
    }

    /**
     * Same rule for "splash" into splash_config_state.
     */
    public static void applySplashConfig(Context context, JSONObject jsonObject) {
        JSONObject obj = jsonObject.optJSONObject("splash");
        if (obj != null) {
            final String key = "splash_config_init";
            boolean isFirst = !SharedPrefs.getBooleanOrDefault(context, key, false);
            if (isFirst || obj.optBoolean("force")) {
                SharedPrefs.putInt2(context, "splash_config_state", obj.optInt("state"));
                SharedPrefs.putBoolean2(context, key, true);
            }
        }
    }

    public static int getSplashState(Context context) {
        // Returns 10 until a config writes a state.
        return SharedPrefs.getIntOrDefault(context, "splash_config_state", 10);
    }


    /**
     * Same rule for "aw"; isAwEnabled reads the stored value.
     */
    public static void applyAwConfig(Context context, JSONObject jsonObject) {
        JSONObject obj = jsonObject.optJSONObject("aw");
        if (obj != null) {
            final String key = "aw_config_init";
            boolean isFirst = !SharedPrefs.getBooleanOrDefault(context, key, false);
            if (isFirst || obj.optBoolean("force")) {
                SharedPrefs.putInt2(context, "aw_config_state", obj.optInt("state"));
                SharedPrefs.putBoolean2(context, key, true);
            }
        }
    }

    /**
     * Records the time of the first call. It returns true only once 86,400,000 ms (24 hours) have
     * passed since then and aw_config_state isn't 0; the state defaults to 2. Example: first check
     * at T gives false at T + 23 h and true at T + 24 h.
     */
    public static boolean isAwEnabled(Context context) {
        long first = SharedPrefs.getLong2(context, "first_check_aw_time");
        if (first == 0) {
            first = System.currentTimeMillis();
            SharedPrefs.putLong2(context, "first_check_aw_time", first);
        }
        return (System.currentTimeMillis() - first >= 86400000L) && SharedPrefs.getIntOrDefault(context, "aw_config_state", 2) != 0;
    }

    /**
     * Same rule for "sl" into sl_config_state.
     */
    public static void applySlConfig(Context context, JSONObject jsonObject) {
        JSONObject obj = jsonObject.optJSONObject("sl");
        if (obj != null) {
            final String key = "sl_config_init";
            boolean isFirst = !SharedPrefs.getBooleanOrDefault(context, key, false);
            if (isFirst || obj.optBoolean("force")) {
                SharedPrefs.putInt2(context, "sl_config_state", obj.optInt("state"));
                SharedPrefs.putBoolean2(context, key, true);
            }
        }
    }

    public static int getSlState(Context context) {
        return SharedPrefs.getIntOrDefault(context, "sl_config_state", 1);
    }


    /**
     * Same rule for "ft"; isFtEnabled accepts only a state of 1.
     */
    public static void applyFtConfig(Context context, JSONObject jsonObject) {
        JSONObject obj = jsonObject.optJSONObject("ft");
        if (obj != null) {
            final String key = "ft_config_init";
            boolean isFirst = !SharedPrefs.getBooleanOrDefault(context, key, false);
            if (isFirst || obj.optBoolean("force")) {
                SharedPrefs.putInt2(context, "ft_config_state", obj.optInt("state"));
                SharedPrefs.putBoolean2(context, key, true);
            }
        }
    }

    public static boolean isFtEnabled(Context context) {
        // Defaults to 0, so it stays off until a config stores 1; any other value also counts as
        // off.
        return SharedPrefs.getIntOrDefault(context, "ft_config_state", 0) == 1;
    }


    /**
     * Same rule for "ins".
     */
    public static void applyInsConfig(Context context, JSONObject jsonObject) {
        JSONObject obj = jsonObject.optJSONObject("ins");
        if (obj != null) {
            final String key = "ins_config_init";
            boolean isFirst = !SharedPrefs.getBooleanOrDefault(context, key, false);
            if (isFirst || obj.optBoolean("force")) {
                SharedPrefs.putInt2(context, "ins_config_state", obj.optInt("state"));
                SharedPrefs.putBoolean2(context, key, true);
            }
        }
    }

    public static boolean isInsEnabled(Context context) {
        // Defaults to 1, so it stays on until a config stores another value.
        return SharedPrefs.getIntOrDefault(context, "ins_config_state", 1) == 1;
    }


    /**
     * Same rule for "unins".
     */
    public static void applyUninsConfig(Context context, JSONObject jsonObject) {
        JSONObject obj = jsonObject.optJSONObject("unins");
        if (obj != null) {
            final String key = "unins_config_init";
            boolean isFirst = !SharedPrefs.getBooleanOrDefault(context, key, false);
            if (isFirst || obj.optBoolean("force")) {
                SharedPrefs.putInt2(context, "unins_config_state", obj.optInt("state"));
                SharedPrefs.putBoolean2(context, key, true);
            }
        }
    }

    public static boolean isUninsEnabled(Context context) {
        // Same default of 1 as isInsEnabled.
        return SharedPrefs.getIntOrDefault(context, "unins_config_state", 1) == 1;
    }

    /**
     * Same rule for "pop".
     */
    public static void applyPopConfig(Context context, JSONObject jsonObject) {
        JSONObject obj = jsonObject.optJSONObject("pop");
        if (obj != null) {
            final String key = "pop_config_init";
            boolean isFirst = !SharedPrefs.getBooleanOrDefault(context, key, false);
            if (isFirst || obj.optBoolean("force")) {
                SharedPrefs.putInt2(context, "pop_config_state", obj.optInt("state"));
                SharedPrefs.putBoolean2(context, key, true);
            }
        }
    }

    public static boolean isPopEnabled(Context context) {
        // Defaults to 0, like isFtEnabled.
        return SharedPrefs.getIntOrDefault(context, "pop_config_state", 0) == 1;
    }


    //endregion
}
