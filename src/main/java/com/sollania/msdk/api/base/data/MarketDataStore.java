package com.sollania.msdk.api.base.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the install referrer of the last INSTALL_REFERRER intent.
 */
public class MarketDataStore implements MarketEventData {

    private final SharedPreferences preferences;

    public MarketDataStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("msdk_market", Context.MODE_PRIVATE);
    }

    @Override
    public void handleIntent(Intent intent) {
        preferences.edit()
                .putString("referrer", intent.getStringExtra("referrer"))
                .putString("data", intent.getDataString())
                .apply();
    }
}
