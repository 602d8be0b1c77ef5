/*
 * Receives broadcasts and passes the intent to a MarketDataStore on a background thread, but only
 * when LHNative.iallow approves the context and the intent has a non-empty data string. The native
 * library loads once, when the class is initialised.
 */
package com.sollania.msdk.api.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sollania.msdk.api.base.common.LHNative;
import com.sollania.msdk.api.base.data.MarketDataStore;
import com.sollania.msdk.api.base.data.MarketEventData;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MarketReceiver extends BroadcastReceiver {

    static {
        System.loadLibrary("msdk_base_lib");
    }

    private MarketEventData dataStore;
    /**
     * Static and single-threaded, so intents from all receiver instances are handled one at a
     * time, in submission order.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            // Created on the first non-null intent, then reused by this receiver instance.
            if (dataStore == null) {
                dataStore = new MarketDataStore(context);
            }
            if (LHNative.iallow(context)) {
                final String data = intent.getDataString();
                if (!TextUtils.isEmpty(data)) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            dataStore.handleIntent(intent);
                        }
                    });
                }
            }
        }
    }
}
