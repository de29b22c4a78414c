/*
 * Stand-in for the consent SDK's ConsentInformation: consent was never gathered on this machine,
 * so its status is UNKNOWN and ads may not be requested.
 */
package com.google.android.ump;

public class ConsentInformation {

    public boolean canRequestAds() {
        return false;
    }
}
