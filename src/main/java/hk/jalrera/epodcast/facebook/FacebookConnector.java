/*
 * Wraps one Facebook SDK object. login either reuses a valid session or runs the authorize dialog
 * from the given activity, and reports the outcome through SessionEvents' static listener list.
 * postMessageOnWall sends a feed post through the same Facebook object.
 */
package hk.jalrera.epodcast.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.android.Facebook;

/**
 * Signs in to Facebook with the given permissions and posts to the user's wall.
 */
public class FacebookConnector {

    private final Facebook facebook;
    private final Activity activity;
    private final String[] permissions;

    public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
        this.facebook = new Facebook(appId);
        this.activity = activity;
        this.permissions = permissions;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public void login() {
        // A session that is already valid skips the dialog but still calls onLoginSuccess, so
        // listeners see the same event in both cases.
        if (facebook.isSessionValid()) {
            SessionEvents.onLoginSuccess();
            return;
        }
        // authorize returns at once; success or an error string reaches SessionEvents later
        // through this listener.
        facebook.authorize(activity, permissions, new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                SessionEvents.onLoginSuccess();
            }

            @Override
            public void onError(String error) {
                SessionEvents.onLoginError(error);
            }
        });
    }

    public void postMessageOnWall(String message, String pictureUrl) throws Exception {
        Bundle parameters = new Bundle();
        parameters.putString("message", message);
        parameters.putString("picture", pictureUrl);
        // Posts to the me/feed Graph path with the message and picture parameters as a POST; a
        // failing request comes back as the thrown exception.
        facebook.request("me/feed", parameters, "POST");
    }
}
