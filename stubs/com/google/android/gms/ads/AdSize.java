// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that is
// not served here. It only keeps the size it is given.
package com.google.android.gms.ads;

public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
