// Stand-in for AdRequest of the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
// which the registry doesn't serve. A request carries nothing: the stand-in serves test ads only.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
