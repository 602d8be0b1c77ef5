// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that is
// not served here. Nothing reads the size, so it is not kept.
package com.google.android.gms.ads;

public final class AdSize {

    public AdSize(int width, int height) {
    }
}
