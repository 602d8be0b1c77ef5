/*
 * Stores an update description as JSON and later turns it into an at most daily prompt to visit a
 * Play Store page. saveUpdateJson must have stored the text before checkForUpdate can do anything.
 * checkForUpdate parses vc, pn, info and url and decides whether a prompt is due. When one is, it
 * shows a TipsDialog whose right button opens the market link.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.melnovio.clean.dialog.TipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils {

    public static void saveUpdateJson(Context context, String json) {
        SharedPrefs.putString2(context, "app_update_json", json);
    }

    public static void checkForUpdate(final Context context) {
        // No stored JSON means no prompt. Malformed JSON is caught below and also produces no
        // prompt.
        String json = SharedPrefs.getString2(context, "app_update_json");
        boolean isEmpty = TextUtils.isEmpty(json);
        try {
            if (!isEmpty) {
                JSONObject o = new JSONObject(json);
                // The opt getters return 0 or an empty string for missing keys, so every key is
                // optional.
                long vc = o.optLong("vc"); // version code
                String pn = o.optString("pn"); // package name
                String info = o.optString("info"); // update info
                String url = o.optString("url"); // market link

                // Without a url, the link points at pn's store page, or at this app's own page
                // when pn is also empty.
                if (TextUtils.isEmpty(url)) {
                    if (TextUtils.isEmpty(pn)) {
                        url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    } else {
                        url = "https://play.google.com/store/apps/details?id=" + pn;
                    }
                }

                // Check if need updating
                boolean cond;
                // A non-empty pn means another app is promoted, and the prompt appears only while
                // that app is not installed. Otherwise the prompt appears when vc is above the
                // installed version code, e.g. vc 42 against 40.
                if (!TextUtils.isEmpty(pn)) {
                    cond = !AppPackageUtils.isPackageInstalled(context, pn);
                } else {
                    long ver = AppPackageUtils.getVersionCode(context);
                    cond = vc > ver;
                }

                if (cond) {
                    long lastTime = SharedPrefs.getLong2(context, "last_update_tips_time");
                    // 24 hours is 86,400,000 ms. The time is stored only when the dialog is
                    // actually shown, so a check whose dialog never shows leaves the next check
                    // free to prompt.
                    if (System.currentTimeMillis() - lastTime >= 1000 * 60 * 60 * 24) {
                        final String marketUrl = url;
                        final TipsDialog tipsDialog = new TipsDialog(context, false, true, new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                AppPackageUtils.openMarketLink(context, marketUrl);
                            }
                        });
                        tipsDialog.setTitleText("NEW VERSION");
                        tipsDialog.setMessage(info);
                        tipsDialog.setLeftText("No");
                        tipsDialog.setRightText("Ok");
                        // new Handler() binds to the calling thread's Looper, so this method must
                        // run on a thread that has one, normally the main thread. The dialog
                        // appears half a second later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tipsDialog.show();
                                SharedPrefs.putLong2(context, "last_update_tips_time", System.currentTimeMillis());
                            }
                        }, 500);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
