/*
 * Reports whether the device currently has a connected active network.
 */
package hk.jalrera.epodcast.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check used by the network receiver and the screens that need the internet.
 */
public class NetworkUtil {

    /**
     * Returns true when the device has a connected network (Wi-Fi or mobile data).
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both count as offline
        // rather than throwing.
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
