/*
 * Thin static wrappers pass each call, with its arguments unchanged, to a framework method that
 * needs a newer API level, and return that method's result. Because of the class-level
 * @RequiresApi(O), callers must check Build.VERSION.SDK_INT first, as
 * SplashActivity.createNotificationChannel does before it builds and registers a channel here.
 */
package hk.jalrera.epodcast;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import hk.jalrera.epodcast.series.SeriesActivity;
import hk.jalrera.epodcast.series.episodes.AudioTSActivity;
import hk.jalrera.epodcast.series.episodes.VideoTSActivity;

import java.util.Locale;

@RequiresApi(Build.VERSION_CODES.O)
public final class ApiModelHelper {

    /**
     * The channel has no effect until it is passed to
     * NotificationManager.createNotificationChannel; later notifications refer to it by id.
     */
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Returns the component of the started service, or null when no matching service exists.
     */
    public static ComponentName startForeground(FragmentActivity fragmentActivity, Intent intent) {
        return fragmentActivity.startForegroundService(intent);
    }

    public static ComponentName startForeground(AudioTSActivity audioTSActivity, Intent intent) {
        return audioTSActivity.startForegroundService(intent);
    }

    /**
     * The result is typed Object, so the caller casts it to the class it asked for.
     */
    public static Object getSystemService(SplashActivity activity, Class c) {
        return activity.getSystemService(c);
    }

    public static Object getSystemService(SplashActivityNew activity, Class c) {
        return activity.getSystemService(c);
    }

    public static void doNothing() {}

    public static void doNothingElse() {}

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static LocaleList newLocaleList(Locale[] localeList) {
        return new LocaleList(localeList);
    }

    /**
     * Uses the three-argument registerReceiver overload that carries the exported or not-exported
     * flags. It returns the current sticky broadcast that matches the filter, or null.
     */
    public static Intent registerReceiverCompat(SeriesActivity seriesActivity, BroadcastReceiver uiChangeReceiver, IntentFilter intentFilter, int registerFlag) {
        return seriesActivity.registerReceiver(uiChangeReceiver, intentFilter, registerFlag);
    }

    /**
     * Same forwarding as the SeriesActivity overload, here for AudioTSActivity; the
     * VideoTSActivity overload below is identical.
     */
    public static Intent registerReceiverCompat(AudioTSActivity audioTSActivity, BroadcastReceiver phonereceiver, IntentFilter intentFilter, int registerFlag) {
        return audioTSActivity.registerReceiver(phonereceiver, intentFilter, registerFlag);
    }

    public static Intent registerReceiverCompat(VideoTSActivity videoTSActivity, BroadcastReceiver phonereceiver, IntentFilter intentFilter, int registerFlag) {
        return videoTSActivity.registerReceiver(phonereceiver, intentFilter, registerFlag);
    }


}
