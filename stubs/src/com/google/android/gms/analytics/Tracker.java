// Stand-in for Tracker of Google Analytics for Android (com.google.android.gms:
// play-services-analytics), which the registry doesn't serve. Analytics isn't rebuilt: a hit is
// accepted and recorded nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {}
}
