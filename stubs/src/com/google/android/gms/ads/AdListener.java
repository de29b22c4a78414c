// Stand-in for AdListener of the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
// which the registry doesn't serve: the callbacks of a banner ad, empty until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError adError) {}

    public void onAdOpened() {}

    public void onAdClosed() {}
}
