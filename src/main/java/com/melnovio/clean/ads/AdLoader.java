/*
 * Exposes one static showAd method that takes a context, a RelativeLayout container and a
 * placement code.
 */
package com.melnovio.clean.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdLoader {
    public static void showAd(Context context, RelativeLayout container, Object placementCode) {

    }
}
