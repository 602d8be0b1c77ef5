package com.sollania.msdk.api.base.tracking;

import android.content.Context;

import com.sollania.msdk.api.base.interaction.AdItem;

/**
 * Makes the click listeners NativeAd sets on its ad views.
 */
public class ClickResolver {

    private static ClickResolver instance;
    private final Context context;

    private ClickResolver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ClickResolver getInstance(Context context) {
        if (instance == null) {
            instance = new ClickResolver(context);
        }
        return instance;
    }

    public ClickListener createClickListener(AdItem adItem, ClickParams clickParams) {
        return new ClickListener(context, adItem, clickParams);
    }
}
