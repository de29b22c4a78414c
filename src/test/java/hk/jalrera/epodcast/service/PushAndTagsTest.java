/*
 * Drives MyFirebaseMessagingService and the Tag Manager providers under Robolectric and checks
 * what each leaves behind. The receive helper builds a RemoteMessage bundle, hands it to a freshly
 * created service and reads back notification id 0 from the shadow NotificationManager. The
 * notification tests then inspect that notification's text, its large icon and the intent saved in
 * its content PendingIntent. Tests that need an icon fetched start ContentServer first and stop it
 * in finally, so no server outlives its test. The tag tests call each provider's execute with a
 * small map and then read the static fields or helpers the app consults.
 */
package hk.jalrera.epodcast.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.SplashActivity;
import hk.jalrera.epodcast.series.SeriesListActivity;
import hk.jalrera.epodcast.tagmanager.DeprecationVersion;
import hk.jalrera.epodcast.tagmanager.EpisodeWatchCountToShowInAppMessage;
import hk.jalrera.epodcast.tagmanager.GTMConstants;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.tagmanager.InterstitialTimeCallTagProvider;
import hk.jalrera.epodcast.tagmanager.SeriesEpisodeMapping;
import hk.jalrera.epodcast.utils.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ContentServer;

/** Push messages as Firebase hands them to the service, and the tag providers as Tag Manager calls them. */
@RunWith(RobolectricTestRunner.class)
public class PushAndTagsTest {

    /**
     * Robolectric's application for the current test; the service, the NotificationManager and
     * GTMUtility all run against it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A message as it arrives: the notification payload under gcm.n.*, the data keys as they are. */
    private Notification receive(boolean notification, String... data) {
        // The gcm.n.* keys are what RemoteMessage reads as the notification part, so passing false
        // gives a data-only message, for which the last test expects nothing posted.
        Bundle message = new Bundle();
        if (notification) {
            message.putString("gcm.n.e", "1");
            message.putString("gcm.n.body", "A new episode is out");
        }
        // data alternates key and value; an odd length reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) message.putString(data[i], data[i + 1]);
        // Each call builds and creates a new service instance, so nothing carries between messages
        // on the service object itself.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 0 is read, and it comes back null when nothing was posted under that id.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void aNotificationWithASeriesOpensTheLauncherWithThatSeries() throws Exception {
        ContentServer.start();
        try {
            // The series id is sent under both keys, and gcm.n.image names an icon ContentServer
            // serves, so the large icon is expected to be set.
            Notification posted = receive(true, "seriesId", "EP10002", "series", "EP10002",
                    "gcm.n.image", "https://cdn.podcast-content.example/content/icons/EP10002.png");
            assertEquals("A new episode is out", posted.extras.getString(Notification.EXTRA_TEXT));
            assertNotNull(posted.getLargeIcon());
            // Receiving this notification is expected to raise the new-episode flag that Utils
            // stores.
            assertTrue(new Utils(app).getNewSeriesEpisodeNotification());

            // getSavedIntent unwraps the PendingIntent: a tap opens SplashActivity carrying the
            // seriesId extra, not the series screen directly.
            Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("EP10002", tap.getStringExtra("seriesId"));
        } finally {
            ContentServer.stopRunning();
        }
    }

    @Test
    public void aNotificationWhoseImageCantBeHadIsPostedWithoutIt() throws Exception {
        ContentServer.start();
        try {
            // The image URL names an icon the server cannot supply; the notification must still
            // post, only with no large icon.
            Notification posted = receive(true, "gcm.n.image", "https://cdn.podcast-content.example/content/icons/none.png");
            assertEquals("A new episode is out", posted.extras.getString(Notification.EXTRA_TEXT));
            assertNull(posted.getLargeIcon());
        } finally {
            ContentServer.stopRunning();
        }
    }

    @Test
    public void aNotificationWithARedirectionOpensItAndOneWithoutANotificationPostsNothing() {
        // No server is started and no image key is sent, so the notification opens the redirection
        // URL with ACTION_VIEW and has no large icon.
        Notification posted = receive(true, "redirectionURL", "https://news.podcast-app.example/offer");
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://news.podcast-app.example/offer", tap.getDataString());
        assertNull(posted.getLargeIcon());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing id 0 first means a null from the next receive shows the data-only message
        // posted nothing, rather than finding the earlier notification.
        manager.cancelAll();
        assertNull(receive(false, "seriesId", "EP10001"));
    }

    @Test
    public void eachTagProviderSetsTheValueTheAppUses() {
        // After 3.0 the static reads 180; the following call with 0.0 leaves it at 180, so a zero
        // is expected not to overwrite the earlier value.
        new InterstitialTimeCallTagProvider().execute(Collections.<String, Object>singletonMap(GTMConstants.INTERSTITIAL_TIME_KEY, 3.0));
        assertEquals(180, GTMConstants.TIME_SPENT_ON_AUDIO_BEFORE_INTERSTITIAL);
        new InterstitialTimeCallTagProvider().execute(Collections.<String, Object>singletonMap(GTMConstants.INTERSTITIAL_TIME_KEY, 0.0));
        assertEquals(180, GTMConstants.TIME_SPENT_ON_AUDIO_BEFORE_INTERSTITIAL);

        Map<String, Object> mapping = new HashMap<>();
        mapping.put("EP10001_01", "Morning boats");
        // The map pairs an episode id with its name, and GTMUtility.getEpisodeName must return
        // that name for the id.
        new SeriesEpisodeMapping().execute(mapping);
        assertEquals("Morning boats", GTMUtility.getEpisodeName(app, "EP10001_01"));

        // The count arrives as the double 4.0 and is expected in the int static as 4.
        new EpisodeWatchCountToShowInAppMessage().execute(Collections.<String, Object>singletonMap(
                GTMConstants.USER_WATCHED_X_NUMBER_OF_EPISODES_FUNCTION_NAME, 4.0));
        assertEquals(4, GTMConstants.USER_WATCHED_X_NUMBER_OF_EPISODES_VALUE);
    }

    @Test
    public void aDeprecatedVersionAsksForTheUpdateAndANewerOneDoesNot() {
        // A set-up SeriesListActivity gives the deprecation dialog a resumed screen to appear on
        // and to start the store from.
        SeriesListActivity screen = Robolectric.buildActivity(SeriesListActivity.class).setup().get();
        // A deprecation version of 0.0 is expected to show nothing; 1.0 below is expected to show
        // the upgrade dialog.
        new DeprecationVersion().execute(Collections.<String, Object>singletonMap(GTMConstants.APP_DEPRECATION_VERSION, 0.0));
        // Idling runs whatever the provider posted to the main thread before the latest dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        new DeprecationVersion().execute(Collections.<String, Object>singletonMap(GTMConstants.APP_DEPRECATION_VERSION, 1.0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.AppUpgradeRequired), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=hk.jalrera.epodcast", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
