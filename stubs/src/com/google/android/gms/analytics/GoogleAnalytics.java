// Stand-in for GoogleAnalytics of Google Analytics for Android (com.google.android.gms:
// play-services-analytics), which the registry doesn't serve. The code only holds a field of it.
package com.google.android.gms.analytics;

public final class GoogleAnalytics {
    private GoogleAnalytics() {}
}
