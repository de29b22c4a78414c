/*
 * Wraps Firebase Remote Config in a singleton created on first use, which configures the library
 * once and offers typed lookups by key. Setup starts a fetch without waiting for it. Until that
 * fetch activates, the getters return values from R.xml.remote_config_defaults, or the library's
 * static defaults for keys missing there.
 */
package hk.jalrera.epodcast.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import hk.jalrera.epodcast.R;

public class RemoteConfigClass {

    private static RemoteConfigClass instance;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private RemoteConfigClass() {
        initialiseRemoteConfig();
    }

    public static RemoteConfigClass getInstance() {
        if (instance == null) {
            instance = new RemoteConfigClass();
        }
        return instance;
    }

    public void initialiseRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetched values are reused for at least 3600 seconds (one hour) before the library
        // contacts the server again.
        FirebaseRemoteConfigSettings mFirebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(mFirebaseRemoteConfigSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetchAndActivate();
    }

    public boolean getBoolean(String key) {
        if (mFirebaseRemoteConfig == null) {
            initialiseRemoteConfig();
        }
        return mFirebaseRemoteConfig.getBoolean(key);
    }

    public String getString(String key) {
        if (mFirebaseRemoteConfig == null) {
            initialiseRemoteConfig();
        }
        return mFirebaseRemoteConfig.getString(key);
    }

    /**
     * Returns a long because the value is read with getLong, so a caller that narrows it to int
     * can lose larger values.
     */
    public long getInteger(String key) {
        if (mFirebaseRemoteConfig == null) {
            initialiseRemoteConfig();
        }
        return mFirebaseRemoteConfig.getLong(key);
    }
}
