// Stand-in for FirebaseRemoteConfig of Firebase Remote Config (com.google.firebase:firebase-config),
// which the registry doesn't serve. It answers the in-app defaults read from the XML resource given
// to setDefaultsAsync (<entry><key/><value/></entry> pairs); there is no config server, so a fetch
// fails and nothing is ever activated over them. Missing keys answer "", false and 0, as the real
// one's static defaults do. The tasks are the served com.google.android.gms.tasks ones.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {}

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored here, while the real one keeps them for later fetches.
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        // The XML is parsed on the calling thread, and the task is already complete when it
        // returns; the real one loads defaults in the background.
        try {
            Map<String, String> read = new HashMap<>();
            XmlResourceParser parser = appContext().getResources().getXml(resourceId);
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = "";
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) read.put(key, value);
                    tag = null;
                }
            }
            parser.close();
            synchronized (defaults) {
                defaults.clear();
                defaults.putAll(read);
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The config server can't be reached: the task fails and the defaults stay in force. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IOException("No remote config server"));
    }

    public String getString(String key) {
        synchronized (defaults) {
            String value = defaults.get(key);
            return value == null ? "" : value;
        }
    }

    public boolean getBoolean(String key) {
        // A value of "t" answers false here, while the real one also reads it as true.
        String value = getString(key).trim().toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on") || value.equals("y");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The real library reads resources through the app's context, set up before any app code. */
    private static Context appContext() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
