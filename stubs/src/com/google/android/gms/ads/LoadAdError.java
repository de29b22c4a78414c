// Stand-in for LoadAdError of the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
// which the registry doesn't serve: the error handed to a failed ad load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
