// Stand-in for OnInitializationCompleteListener of the Google Mobile Ads SDK
// (com.google.android.gms:play-services-ads), which the registry doesn't serve.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
