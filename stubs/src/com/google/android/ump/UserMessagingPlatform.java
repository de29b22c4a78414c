/*
 * Stand-in for Google's User Messaging Platform (consent) SDK, which the registry doesn't serve.
 * No consent form can be shown here, so the consent information it hands out stays unknown.
 */
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }
}
