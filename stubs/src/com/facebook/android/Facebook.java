/*
 * Plain stand-in for the legacy Facebook SDK's Facebook class (a sign-in service, not rebuilt).
 * No Facebook account can be reached from here: no session is ever valid, sign-in fails, and
 * posting throws. Logging out clears the session store that the app keeps.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onError(String error);
    }

    private final String appId;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /**
     * Always false here, whereas the SDK's Facebook answers true while it holds an unexpired
     * access token.
     */
    public boolean isSessionValid() {
        return false;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        listener.onError("Facebook sign-in is not available for " + appId);
    }

    public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
        throw new IOException("Facebook is not available: " + graphPath);
    }

    public String logout(Context context) {
        context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit().clear().commit();
        return "true";
    }
}
