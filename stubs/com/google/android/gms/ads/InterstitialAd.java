// Stand-in for Google Mobile Ads' interstitial (com.google.android.gms:play-services-ads), an ad
// service that is not served here. The app only declares fields of this type and never creates
// one, so the class has no members; it shows no ad.
package com.google.android.gms.ads;

public final class InterstitialAd {
}
