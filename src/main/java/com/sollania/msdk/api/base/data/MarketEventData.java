package com.sollania.msdk.api.base.data;

import android.content.Intent;

/**
 * Takes the install-referrer intents MarketReceiver receives.
 */
public interface MarketEventData {

    void handleIntent(Intent intent);
}
