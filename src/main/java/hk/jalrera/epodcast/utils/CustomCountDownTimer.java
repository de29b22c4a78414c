/*
 * Counts down the splash screen's wait for an interstitial and records how long it has run. When
 * the countdown ends it sets the shared timeout flag in Constants, then calls
 * adLoadingFailureHandling on the splash activity, unless an ad callback has already set
 * Constants.isInterstitialAdCallbackCalled.
 */
package hk.jalrera.epodcast.utils;

import android.app.Activity;
import android.os.CountDownTimer;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import hk.jalrera.epodcast.SplashActivity;
import hk.jalrera.epodcast.SplashActivityNew;

/**
 * The splash screen's wait for its interstitial. When the time runs out before an ad callback
 * arrived, the splash goes on through its own failure handling.
 */
public class CustomCountDownTimer extends CountDownTimer {

    private final long millisInFuture;
    private final Activity activity;
    private final InterstitialAd interstitialAd;
    private long timeLapsed;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval, Activity activity, InterstitialAd interstitialAd) {
        super(millisInFuture, countDownInterval);
        this.millisInFuture = millisInFuture;
        this.activity = activity;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Elapsed time is total minus remaining: with 8000 ms in total and 5000 ms left,
        // timeLapsed is 3000.
        timeLapsed = millisInFuture - millisUntilFinished;
    }

    @Override
    public void onFinish() {
        timeLapsed = millisInFuture;
        Constants.isInterstitialAdTimeout = true;
        // The timeout flag is set even when the ad callback came first; only the failure handling
        // is skipped then.
        if (Constants.isInterstitialAdCallbackCalled) {
            return;
        }
        if (activity instanceof SplashActivity) {
            ((SplashActivity) activity).adLoadingFailureHandling();
        } else if (activity instanceof SplashActivityNew) {
            ((SplashActivityNew) activity).adLoadingFailureHandling();
        }
    }

    /** Milliseconds since the timer started. */
    public long getTimeLapsed() {
        return timeLapsed;
    }
}
