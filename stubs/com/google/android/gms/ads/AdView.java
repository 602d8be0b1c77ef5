// Stand-in for Google Mobile Ads' banner view (com.google.android.gms:play-services-ads), an ad
// service that is not served here. An empty view that takes a unit id and size and never loads or
// shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }
}
