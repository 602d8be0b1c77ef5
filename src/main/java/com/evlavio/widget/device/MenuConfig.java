/*
 * Keeps five menu slots, menu_1 to menu_5, as MenuItem objects in memory and as one JSON object of
 * id and packageName per slot in shared preferences. initMenu must run before getMenuItem or
 * getAllMenuItems: it either restores the map from the saved JSON or writes a default layout and
 * marks it initialised. updateMenu replaces one slot, fills its icon and label, saves the JSON on
 * a background thread and broadcasts ACTION_UPDATE_MENU. Each read through getMenuItem refreshes
 * switch states and the ringer icon. The model number and the enable flag sit in the same
 * preferences, and setEnable starts or stops WidgetService.
 */
package com.evlavio.widget.device;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.SharedPrefs;
import com.evlavio.widget.service.WidgetService;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuConfig {
    public static final String MENU_1_KEY = "menu_1";
    public static final String MENU_2_KEY = "menu_2";
    public static final String MENU_3_KEY = "menu_3";
    public static final String MENU_4_KEY = "menu_4";
    public static final String MENU_5_KEY = "menu_5";

    public static final int ITEM_ID_1 = 1;
    public static final int ITEM_ID_2 = 2;
    public static final int ITEM_LOCK_SCREEN = 3;
    public static final int ITEM_HOME = 4;
    public static final int ITEM_FLASHLIGHT = 5;
    public static final int ITEM_ID_6 = 6;
    public static final int ITEM_ID_7 = 7;
    public static final int ITEM_RECENT = 8;
    public static final int ITEM_ID_9 = 9;
    public static final int ITEM_BACK = 10;
    public static final int ITEM_BOOST = 11;
    public static final int ITEM_ID_12 = 12;
    public static final int ITEM_ID_13 = 13;

    /**
     * Slot key to item; getAllMenuItems returns these same objects, so changes made by
     * fillMenuData show in both.
     */
    private HashMap<String, MenuItem> menuItems = new HashMap<>();
    /**
     * Mirror of the menu_config_json preference, written in saveMenuAsync and serialized on a
     * worker thread, both under the instance lock.
     */
    private JSONObject configJson = new JSONObject();
    private Context context;
    public static final String WIDGET_PACKAGE_NAME = "om.moncat.widget";

    public MenuConfig(Context context) {
        this.context = context;
    }

    /**
     * Slots come back in order 1 to 5; before initMenu the map is empty, so getMenuItem hands null
     * to fillMenuData, which then throws.
     */
    public ArrayList<MenuItem> getAllMenuItems() {
        Logger.debug("updateMenu", "getFiveAllMenuItem");
        ArrayList<MenuItem> menuItems = new ArrayList<>();

        menuItems.add(getMenuItem(MENU_1_KEY));
        menuItems.add(getMenuItem(MENU_2_KEY));
        menuItems.add(getMenuItem(MENU_3_KEY));
        menuItems.add(getMenuItem(MENU_4_KEY));
        menuItems.add(getMenuItem(MENU_5_KEY));
        return menuItems;
    }

    public void initMenu(boolean overwrite) {
        Logger.debug("updateMenu", "initMenu forceInit: " + overwrite);
        // Restore path, taken when init_menu is set and overwrite is false; a non-empty map means
        // this instance already loaded, so preferences are not read again.
        if (SharedPrefs.getBoolean2(context, "init_menu") && !overwrite) {
            if (menuItems.size() != 0) {
                return;
            }

            String menuStr = SharedPrefs.getString2(context, "menu_config_json");
            try {
                // An unparseable saved string throws here, and the catch leaves the map empty and
                // configJson as it was.
                configJson = new JSONObject(menuStr);

                menuItems.put(MENU_1_KEY, parseMenu(configJson.optJSONObject(MENU_1_KEY)));
                menuItems.put(MENU_2_KEY, parseMenu(configJson.optJSONObject(MENU_2_KEY)));
                menuItems.put(MENU_3_KEY, parseMenu(configJson.optJSONObject(MENU_3_KEY)));
                menuItems.put(MENU_4_KEY, parseMenu(configJson.optJSONObject(MENU_4_KEY)));
                menuItems.put(MENU_5_KEY, parseMenu(configJson.optJSONObject(MENU_5_KEY)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Default path, on first run or when overwrite is true: slots 1 to 5 get ITEM_HOME,
            // ITEM_FLASHLIGHT, ITEM_RECENT, ITEM_BOOST and ITEM_BACK.
            try {
                configJson = new JSONObject();
                menuItems.clear();

                MenuItem menuItem1 = new MenuItem();
                menuItem1.id = ITEM_HOME;
                menuItem1.iconRes = getIconRes(menuItem1.id);
                menuItem1.labelRes = getLabelRes(menuItem1.id);
                menuItems.put(MENU_1_KEY, menuItem1);
                configJson.put(MENU_1_KEY, toJson(menuItem1));

                MenuItem menuItem2 = new MenuItem();
                menuItem2.id = ITEM_FLASHLIGHT;
                menuItem2.iconRes = getIconRes(menuItem2.id);
                menuItem2.labelRes = getLabelRes(menuItem2.id);
                menuItems.put(MENU_2_KEY, menuItem2);
                configJson.put(MENU_2_KEY, toJson(menuItem2));

                MenuItem menuItem3 = new MenuItem();
                menuItem3.id = ITEM_RECENT;
                menuItem3.iconRes = getIconRes(menuItem3.id);
                menuItem3.labelRes = getLabelRes(menuItem3.id);
                menuItems.put(MENU_3_KEY, menuItem3);
                configJson.put(MENU_3_KEY, toJson(menuItem3));

                MenuItem menuItem4 = new MenuItem();
                menuItem4.id = ITEM_BOOST;
                menuItem4.iconRes = getIconRes(menuItem4.id);
                menuItem4.labelRes = getLabelRes(menuItem4.id);
                menuItems.put(MENU_4_KEY, menuItem4);
                configJson.put(MENU_4_KEY, toJson(menuItem4));

                MenuItem menuItem5 = new MenuItem();
                menuItem5.id = ITEM_BACK;
                menuItem5.iconRes = getIconRes(menuItem5.id);
                menuItem5.labelRes = getLabelRes(menuItem5.id);
                menuItems.put(MENU_5_KEY, menuItem5);
                configJson.put(MENU_5_KEY, toJson(menuItem5));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Saved synchronously here, unlike updateMenu, and the JSON is written before the
            // init_menu flag.
            SharedPrefs.putString2(context, "menu_config_json", configJson.toString());
            SharedPrefs.putBoolean2(context, "init_menu", true);

            // Writing defaults also resets the model to 1 and broadcasts ACTION_UPDATE_MODEL.
            setModel(1);
        }

    }

    /**
     * Only ITEM_ID_12 keeps a packageName, and the item returned by AppPackageUtils.fillMenuItem
     * replaces the one built here; other ids get icon and label from the lookups below.
     */
    private MenuItem parseMenu(JSONObject json) {
        Logger.debug("updateMenu", "parseMenu");
        MenuItem menuItem = new MenuItem();

        // A missing id reads as 0, which matches no constant, leaving iconRes and labelRes at 0.
        menuItem.id = json.optInt("id");
        if (menuItem.id == ITEM_ID_12) {
            menuItem.packageName = json.optString("packageName");
            menuItem = AppPackageUtils.fillMenuItem(context, menuItem);
        } else {
            menuItem.iconRes = getIconRes(menuItem.id);
            menuItem.labelRes = getLabelRes(menuItem.id);
        }
        return menuItem;
    }

    /**
     * Only six ids map to a drawable; any other id returns 0, and ITEM_ID_7 gets its icon from
     * fillMenuData instead.
     */
    public int getIconRes(int menuId) {
        int resId = 0;
        switch (menuId) {
            case ITEM_HOME:
                resId = R.drawable.icon_home;
                break;
            case ITEM_FLASHLIGHT:
                resId = R.drawable.icon_light;
                break;
            case ITEM_RECENT:
                resId = R.drawable.icon_task;
                break;
            case ITEM_BOOST:
                resId = R.drawable.icon_boost;
                break;
            case ITEM_BACK:
                resId = R.drawable.icon_laststep;
                break;
            case ITEM_LOCK_SCREEN:
                resId = R.drawable.icon_lock;
                break;
        }

        return resId;
    }

    /**
     * Same id set as getIconRes; a 0 here is the case where MenuClickHandler logs the numeric id
     * in place of a label.
     */
    public int getLabelRes(int menuId) {
        int resId = 0;
        switch (menuId) {
            case ITEM_HOME:
                resId = R.string.custom_home;
                break;
            case ITEM_FLASHLIGHT:
                resId = R.string.custom_flashlight;
                break;
            case ITEM_RECENT:
                resId = R.string.custom_recent;
                break;
            case ITEM_BOOST:
                resId = R.string.custom_boost;
                break;
            case ITEM_BACK:
                resId = R.string.custom_back;
                break;
            case ITEM_LOCK_SCREEN:
                resId = R.string.custom_lock_screen;
                break;
        }

        return resId;
    }

    /**
     * Only id and packageName are stored, so icon, label and state are rebuilt on load;
     * JSONObject.put with a null value removes the key, so slots without a package save only their
     * id.
     */
    private JSONObject toJson(MenuItem menuConfig) {
        Logger.debug("updateMenu", "parseMenu");

        JSONObject json = new JSONObject();
        try {
            json.put("id", menuConfig.id);
            json.put("packageName", menuConfig.packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private void saveMenuAsync(final String key, final MenuItem item) {
        Logger.debug("updateMenu", "parseAndSaveMenu");

        JSONObject json = new JSONObject();
        try {
            json.put("id", item.id);
            json.put("packageName", item.packageName);
            // The lock stops this put from racing the worker thread's toString on the same object.
            synchronized (this) {
                configJson.put(key, json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each update starts its own thread, which saves the whole configJson as it stands when it
        // takes the lock, including all earlier puts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (MenuConfig.this) {
                    SharedPrefs.putString2(context, "menu_config_json", configJson.toString());
                }
            }
        }).start();
    }

    /**
     * Refreshes live fields on the stored object itself before returning it.
     */
    public MenuItem getMenuItem(String menuName) {
        MenuItem item = menuItems.get(menuName);
        fillMenuData(item);
        return item;
    }

    /**
     * 获取当前的内容，部分菜单需要实时获取；
     *
     * @param item MenuItem
     */
    public void fillMenuData(MenuItem item) {
        // ITEM_FLASHLIGHT and unlisted ids are left as they are, keeping whatever enabled value
        // they had.
        if (item.id == ITEM_ID_1) {
            item.enabled = DeviceSwitches.isBluetoothEnabled();
        } else if (item.id == ITEM_ID_9) {
            item.enabled = DeviceSwitches.isWifiEnabled3(context);
        } else if (item.id == ITEM_ID_2) {
            item.enabled = DeviceSwitches.isMobileDataEnabled(context);
        } else if (item.id == ITEM_FLASHLIGHT) {

        } else if (item.id == ITEM_ID_6) {
            item.enabled = DeviceSwitches.isAutoRotateEnabled(context);
        } else if (item.id == ITEM_ID_7) {
            int mode = DeviceSwitches.getRingerMode3(context);
            // Same mode-to-icon mapping as MenuClickHandler's ITEM_ID_7 branch; an unlisted mode
            // keeps the current icon.
            switch (mode) {
                case AudioManager.RINGER_MODE_SILENT:
                    item.iconRes = R.drawable.icon_quiet;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    item.iconRes = R.drawable.icon_shake;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    item.iconRes = R.drawable.icon_ring;
                    break;
            }
        }
    }


    /**
     * Icon and label are filled before the item is stored, saved and broadcast, so listeners
     * reading through getMenuItem see the complete item.
     */
    public void updateMenu(String key, MenuItem item) {
        Logger.debug("updateMenu", "menu: " + key + "|||" + item.id);
        if (item.id == ITEM_ID_12) {
            AppPackageUtils.fillMenuItem(context, item);
        } else {
            item.iconRes = getIconRes(item.id);
            item.labelRes = getLabelRes(item.id);
        }
        menuItems.put(key, item);

        saveMenuAsync(key, item);

        context.sendBroadcast(new Intent("ACTION_UPDATE_MENU"));
    }

    /**
     * Defaults to 1 when never set, the same value initMenu's default path writes.
     */
    public int getModel() {
        Logger.debug("MenuConfig", "getModel");
        return SharedPrefs.getIntOrDefault(context, "menu_model", 1);
    }

    public void setModel(int model) {
        Logger.debug("MenuConfig", "setModel: " + model);
        SharedPrefs.putInt2(context, "menu_model", model);
        context.sendBroadcast(new Intent("ACTION_UPDATE_MODEL"));
    }

    public boolean isEnabled() {
        Logger.debug("MenuConfig", "isEnable");
        return SharedPrefs.getBooleanOrDefault(context, "ball_enable", false);
    }

    /**
     * Stores the flag first, then starts WidgetService when true or stops it when false.
     */
    public void setEnable(boolean enable) {
        Logger.debug("MenuConfig", "setEnable: " + enable);
        SharedPrefs.putBoolean2(context, "ball_enable", enable);
        if (enable) {
            Intent intent = new Intent(context, WidgetService.class);
            context.startService(intent);
        } else {
            Intent intent = new Intent(context, WidgetService.class);
            context.stopService(intent);
        }
    }
}
