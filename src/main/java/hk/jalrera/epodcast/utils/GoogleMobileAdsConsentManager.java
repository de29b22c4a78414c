/*
 * Wraps the User Messaging Platform consent information in one lazily created instance, and
 * answers whether ads may be requested under the consent gathered so far.
 */
package hk.jalrera.epodcast.utils;

import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Holds the user's consent for ads. The splash screens ask it before they initialise or
 * request ads.
 */
public class GoogleMobileAdsConsentManager {

    private static GoogleMobileAdsConsentManager instance;
    private final ConsentInformation consentInformation;

    private GoogleMobileAdsConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared instance does not hold on to
            // whichever activity asked first.
            instance = new GoogleMobileAdsConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }
}
