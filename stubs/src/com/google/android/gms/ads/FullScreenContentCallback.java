// Stand-in for FullScreenContentCallback of the Google Mobile Ads SDK
// (com.google.android.gms:play-services-ads), which the registry doesn't serve: the callbacks of a
// shown full-screen ad, empty until overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdImpression() {}

    public void onAdShowedFullScreenContent() {}
}
