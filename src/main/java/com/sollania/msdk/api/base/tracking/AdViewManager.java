package com.sollania.msdk.api.base.tracking;

import android.content.Context;

import com.sollania.msdk.api.base.views.AdParentLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the registered ad views (weakly, so closed screens are not held) for impression tracking.
 */
public class AdViewManager {

    private static AdViewManager instance;
    private final List<WeakReference<AdParentLayout>> adViews = new ArrayList<>();

    private AdViewManager() {
    }

    public static synchronized AdViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewManager();
        }
        return instance;
    }

    public synchronized void addAdView(WeakReference<AdParentLayout> adView) {
        // Views already collected are dropped first.
        Iterator<WeakReference<AdParentLayout>> it = adViews.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        adViews.add(adView);
    }
}
