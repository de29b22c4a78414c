// Stand-in for InitializationStatus of the Google Mobile Ads SDK
// (com.google.android.gms:play-services-ads), which the registry doesn't serve. It has no adapters.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
