/*
 * Receives Firebase Cloud Messaging pushes and turns them into one system notification.
 * onMessageReceived logs the message. When the data payload has a "series" key, it sets a flag
 * through Utils. When the message has a notification payload, it calls sendNotification.
 * sendNotification picks the tap target: a URL from "redirectionURL" on API 26 and up, otherwise
 * SplashActivity with an optional "seriesId" extra. It wraps that target in a PendingIntent and
 * posts the notification. On API 26 and up it also creates the channel and may fetch a large-icon
 * image from the payload's image URL. onNewToken only logs that a token was refreshed.
 */
package hk.jalrera.epodcast.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.SplashActivity;
import hk.jalrera.epodcast.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private static final String NOTIFICATION_CHANNEL_NAME = "General";
    /**
     * Must equal the literal passed to setChannelId in sendNotification, because on API 26+ a
     * notification posted to a channel ID that was never created is not shown.
     */
    private static final String Notification_CHANNEL_ID = "fcm_fallback_notification_channel";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        // Read from the data payload, so it is null when the key is absent, including when the
        // message carries only a notification payload.
        String msg=remoteMessage.getData().get("series");
        Log.d("","msg============"+msg);
        // A message about a series flags the catalogue for a refresh on the next series list.
        if (msg != null) new Utils(this).setNewSeriesEpisodeNotification(true);

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Data-only messages never reach sendNotification, so they post nothing, and
            // sendNotification can rely on getNotification() being non-null.
            sendNotification(remoteMessage);
        }
    }



    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message body received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {


        // Filled differently per API level: the API 26+ path can send the user to an arbitrary
        // URL, while the older path always opens SplashActivity.
        Intent intent;
        PendingIntent pendingIntent;
        Uri defaultSoundUri;
        Bitmap imageBitmap = null;
        // NotificationChannel exists only from API 26 (O), so channel creation, image download and
        // redirectionURL handling all happen only in this branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

              Log.e("remoteMessage",remoteMessage.toString());
            if (remoteMessage.getData().size() > 0) {

                // A redirectionURL takes priority over seriesId: the tap opens the URL in whatever
                // app handles ACTION_VIEW for it, and any seriesId in the same message is ignored.
                if(remoteMessage.getData().containsKey("redirectionURL")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(remoteMessage.getData().get("redirectionURL")));

                }
                else{

                    intent = new Intent(getApplicationContext(), SplashActivity.class);
                    // With SINGLE_TOP, if SplashActivity is already on top, it receives the intent
                    // through onNewIntent instead of being started again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    if(remoteMessage.getData().containsKey("seriesId")){
                        // Passed as a String extra for SplashActivity to read; for example, data
                        // {seriesId: "12"} produces the extra "seriesId" = "12".
                        intent.putExtra("seriesId",remoteMessage.getData().get("seriesId"));
                    }
                }

            }
            else {

                // Here the data map is empty, so the containsKey check below is false and
                // SplashActivity opens with no extra.
                intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                if(remoteMessage.getData().containsKey("seriesId")){
                    intent.putExtra("seriesId",remoteMessage.getData().get("seriesId"));
                }
            }

            // Called before every post, and re-creating a channel with an existing ID does not
            // reset settings the user has changed.
            createNotificationChannel();

            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent whose extras are replaced by the latest message's. FLAG_IMMUTABLE
            // stops the receiving side from altering the intent.
            pendingIntent =
                    PendingIntent.getActivity(this, 0 /* Request code */, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            try {
                NotificationCompat.Builder notificationBuilder = null;

                // onMessageReceived runs off the main thread, so the image is fetched
                // synchronously here. If the download or decoding fails the bitmap is null and the
                // notification shows without a large icon.
                if (remoteMessage.getNotification().getImageUrl() != null) {
                    Log.e("remoteMessageNotify",remoteMessage.getNotification().getImageUrl().toString());
                    try {
                        URL url = new URL(remoteMessage.getNotification().getImageUrl().toString());

                        URLConnection connection = url.openConnection();
                        InputStream input = connection.getInputStream();
                        imageBitmap = BitmapFactory.decodeStream(input);
                        input.close();
                    } catch (Exception e) {
                        Log.e("Error",e.toString());
                    }

                    // The title is always the fixed "Podcasts". Only the body comes from the
                    // notification payload, and the payload's own title is never used.
                    notificationBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.ic_icon)
                                    .setLargeIcon(imageBitmap)
                                    .setContentTitle("Podcasts")
                                    .setContentText(remoteMessage.getNotification().getBody())
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setChannelId("fcm_fallback_notification_channel")
                                    .setContentIntent(pendingIntent);
                } else {
                    notificationBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.ic_icon)
                                    .setContentTitle("Podcasts")
                                    .setContentText(remoteMessage.getNotification().getBody())
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setChannelId("fcm_fallback_notification_channel")
                                    .setContentIntent(pendingIntent);
                }

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Fixed ID 0, so each new notification replaces the one still showing instead of
                // stacking beside it.
                notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

            } catch (Exception e) {
                // Any other exception here means nothing is posted; the error is only logged.
                Log.e("Error",e.toString());
            }
        }
        else{

            // Below API 26 there is no channel, image or redirectionURL handling, so a tap always
            // opens SplashActivity, with seriesId when the data carries it.
            intent = new Intent(getApplicationContext(), SplashActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(remoteMessage.getData().containsKey("seriesId")){
                intent.putExtra("seriesId",remoteMessage.getData().get("seriesId"));
            }


            pendingIntent =
                    PendingIntent.getActivity(this, 0 /* Request code */, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);




            // NotificationCompat ignores setChannelId on these API levels, so the same builder
            // chain works without a channel.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_icon)
                            .setContentTitle("Podcasts")
                            .setContentText(remoteMessage.getNotification().getBody())
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setChannelId("fcm_fallback_notification_channel")
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        }

    }




    /**
     * Called when the FCM registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        // Only logs that a refresh happened; the token value itself is neither logged nor kept by
        // this method.
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token");
    }

    // Only called on API 26+, where NotificationChannel exists
    public void createNotificationChannel() {
        // IMPORTANCE_DEFAULT makes sound but does not pop up as a heads-up notification. The light
        // is red on devices that have one.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(Notification_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
}
