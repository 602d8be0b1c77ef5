/*
 * Receives loaded ad data through onResult, and a separate onFinish notification.
 */
package com.sollania.msdk.api.base.interaction;

import com.sollania.msdk.api.base.common.AdData;

public interface AdLoadCallback {
    void onResult(AdData adData);

    void onFinish();
}
