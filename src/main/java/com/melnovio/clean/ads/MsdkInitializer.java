/*
 * Starts the third-party ad SDK through its shared AdManager controller. loadAdWithParams receives
 * the site id. When the callback's onFinish fires, loadAd runs with the cached AdSlotInfo.
 * onResult only logs the returned code and message.
 */
package com.melnovio.clean.ads;

import android.content.Context;

import com.melnovio.clean.utils.Logger;

import java.util.HashMap;

public class  MsdkInitializer {

    private static final String SITE_ID = "YOUR_SITE_ID";
    private static com.sollania.msdk.api.base.interaction.AdSlotInfo sdkConfig;

    public static void init(final Context context) {
        com.sollania.msdk.api.base.AdManager.getInstance().getController().loadAdWithParams(context, new HashMap<String, String>() {
            {
                put("_site_id", SITE_ID);
            }
        }, new com.sollania.msdk.api.base.interaction.AdLoadCallback() {

            @Override
            public void onResult(com.sollania.msdk.api.base.common.AdData error) {
                Logger.sdkError("call onError: " + error.getCode() + " // " + error.getMessage());
            }

            @Override
            public void onFinish() {
                Logger.sdkError("call onInited .");
                com.sollania.msdk.api.base.AdManager.getInstance().getController().loadAd(context, getSdkConfig());
            }
        });
    }

    /**
     * Built on first use and reused for every later load: slot code "1" and a touch point at (800,
     * 400).
     */
    private static com.sollania.msdk.api.base.interaction.AdSlotInfo getSdkConfig() {
        if (sdkConfig == null) {
            sdkConfig = new com.sollania.msdk.api.base.interaction.AdSlotInfo();
            sdkConfig.setSlotCode("1");
            sdkConfig.setTouchX(800.0F);
            sdkConfig.setTouchY(400.0F);
        }
        return sdkConfig;
    }
}
