/*
 * Stand-in for the remote stack-trace reporter: registering sends nothing anywhere.
 */
package com.nullwire.trace;

import android.content.Context;

public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    /**
     * No uncaught-exception handler is installed, unlike the real register.
     */
    public static void register(Context context, String url) {
    }
}
