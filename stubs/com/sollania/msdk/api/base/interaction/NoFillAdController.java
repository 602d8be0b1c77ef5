/*
 * STAND-IN for the msdk ad server, which can't be had: this AdController, handed out by
 * AdManager.getController(), finishes the sdk initialisation at once (AdLoadCallback.onFinish) and
 * answers every ad request with no fill (AdInteractionListener.onAdResponse with an AdData), so
 * every ad slot of the app takes its no-ad path. No ad is ever shown.
 */
package com.sollania.msdk.api.base.interaction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sollania.msdk.api.base.common.AdData;

import java.util.Map;

public class NoFillAdController implements AdController {

    /** Code of the no-fill answer (as an HTTP 204 "no content"). */
    private static final int NO_FILL = 204;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdInteractionListener interactionListener;

    @Override
    public void loadAd(Context context, AdSlotInfo info) {
        // Answered on the main thread, as the listeners touch views.
        final String slot = info.getSlotCode();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdInteractionListener listener = interactionListener;
                if (listener != null) {
                    listener.onAdResponse(new AdData(NO_FILL, "no fill for slot " + slot));
                }
            }
        });
    }

    @Override
    public boolean isAvailable(Context context) {
        return false;
    }

    @Override
    public void loadAdWithParams(Context context, Map<String, String> map, final AdLoadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }

    @Override
    public void registerView(View view) {
    }

    @Override
    public void setTestMode(boolean isTest) {
    }

    @Override
    public void setInteractionListener(AdInteractionListener adInteractionListener) {
        this.interactionListener = adInteractionListener;
    }
}
