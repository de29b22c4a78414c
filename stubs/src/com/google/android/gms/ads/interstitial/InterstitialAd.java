// Stand-in for InterstitialAd of the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
// which the registry doesn't serve. Ad services aren't rebuilt: a load gives a test ad, as a test ad
// unit would, and answers later on the main looper. show() covers nothing on screen; as with a real
// ad, the shown and impression callbacks come later on the main looper, and the dismissal (the user
// closing the ad) after them.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    InterstitialAd() {}

    /**
     * Ignores adUnitId and request and never calls onAdFailedToLoad, whereas the SDK requests an
     * ad for the unit and can report a failed load.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        main().post(() -> callback.onAdLoaded(new InterstitialAd() {}));
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    /** Kotlin's property syntax (SplashActivityNew sets fullScreenContentCallback) needs the getter. */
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
