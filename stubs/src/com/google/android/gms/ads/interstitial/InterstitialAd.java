// Stand-in for InterstitialAd of the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
// which the registry doesn't serve. Ad services aren't rebuilt: a load gives a test ad, as a test ad
// unit would, and answers later on the main looper. A test may set failLoads so that loads fail with
// "no fill". show() covers nothing on screen; as with a real ad, the shown and impression callbacks
// come later on the main looper, and the dismissal (the user closing the ad) after them.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /** Set by a test to make every load fail with error code 3 (no fill). */
    public static volatile boolean failLoads = false;

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    InterstitialAd() {}

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        final boolean fail = failLoads;
        main().post(() -> {
            if (fail) {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            } else {
                callback.onAdLoaded(new InterstitialAd() {});
            }
        });
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        if (shown) {
            main().post(() -> {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                }
            });
            return;
        }
        shown = true;
        main().post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
                fullScreenContentCallback.onAdImpression();
            }
        });
        main().post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
