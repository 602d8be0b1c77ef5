package com.melnovio.clean.ads;

import android.content.Context;

import com.melnovio.clean.utils.Logger;

import java.util.HashMap;

/**
 * Sends the site id, then on the no-argument callback passes the cached config from getSdkConfig
 * to the SDK. Errors are only logged.
 */
public class  MsdkInitializer {

    private static final String SITE_ID = "YOUR_SITE_ID";
    private static com.sollania.msdk.api.base.f.a_2 sdkConfig;

    public static void init(final Context context) {
        com.sollania.msdk.api.base.a_2.a().b().a(context, new HashMap<String, String>() {
            {
                put("_site_id", SITE_ID);
            }
        }, new com.sollania.msdk.api.base.f.b_2() {

            @Override
            public void a(com.sollania.msdk.api.base.common.a_2 error) {
                Logger.sdkError("call onError: " + error.a() + " // " + error.b());
            }

            @Override
            public void a() {
                Logger.sdkError("call onInited .");
                com.sollania.msdk.api.base.a_2.a().b().a(context, getSdkConfig());
            }
        });
    }

    /**
     * Built on the first call and reused afterwards.
     */
    private static com.sollania.msdk.api.base.f.a_2 getSdkConfig() {
        if (sdkConfig == null) {
            sdkConfig = new com.sollania.msdk.api.base.f.a_2();
            sdkConfig.a("1");
            sdkConfig.a(800.0F);
            sdkConfig.b(400.0F);
        }
        return sdkConfig;
    }
}
