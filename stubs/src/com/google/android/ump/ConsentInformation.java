/*
 * Stand-in for the consent SDK's ConsentInformation: consent was never gathered on this machine,
 * so its status is UNKNOWN and ads may not be requested.
 */
package com.google.android.ump;

public class ConsentInformation {

    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    public int getConsentStatus() {
        return UNKNOWN;
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == OBTAINED || status == NOT_REQUIRED;
    }
}
