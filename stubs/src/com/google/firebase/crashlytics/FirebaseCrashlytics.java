// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which the registry
// doesn't serve. Crash reporting is a service that isn't rebuilt: logs, keys and exceptions are
// accepted and recorded nowhere.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Collection stays on regardless of this flag, which is ignored here, while the real one saves
     * the setting across launches.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {}

    public void log(String message) {}

    public void recordException(Throwable throwable) {}

    public void setCustomKey(String key, String value) {}
}
