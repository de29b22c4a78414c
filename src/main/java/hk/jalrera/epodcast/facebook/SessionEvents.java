/*
 * Holds one static list of AuthListener shared by every FacebookConnector. Screens register with
 * addAuthListener, and each login outcome is sent to all of them in the order they registered.
 */
package hk.jalrera.epodcast.facebook;

import java.util.ArrayList;

/**
 * Tells the screens that wait for a Facebook sign-in how it went.
 */
public class SessionEvents {

    private static final ArrayList<AuthListener> authListeners = new ArrayList<AuthListener>();

    public static void addAuthListener(AuthListener listener) {
        authListeners.add(listener);
    }

    public static void onLoginSuccess() {
        // Iterates over a copy, so a listener that registers another one during its callback
        // causes no ConcurrentModificationException. The newly added listener is first called on
        // the next event.
        for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
            listener.onAuthFail(error);
        }
    }

    /** No screen waits for a logout; the session store is cleared by the logout itself. */
    public static void onLogoutBegin() {
    }

    public static void onLogoutFinish() {
    }

    public interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }
}
