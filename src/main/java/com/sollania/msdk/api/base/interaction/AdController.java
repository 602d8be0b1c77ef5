/*
 * Contract for loading ads by slot or by string parameters, checking availability, binding a view
 * and routing interaction events to a listener.
 */
package com.sollania.msdk.api.base.interaction;

import android.content.Context;
import android.view.View;

import java.util.Map;

public interface AdController {

    void loadAd(Context context, AdSlotInfo info);

    boolean isAvailable(Context context);

    void loadAdWithParams(Context context, Map<String, String> map, AdLoadCallback callback);

    void registerView(View view);

    void setTestMode(boolean isTest);

    void setInteractionListener(AdInteractionListener adInteractionListener);
}
