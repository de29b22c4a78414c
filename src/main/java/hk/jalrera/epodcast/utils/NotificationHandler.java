/*
 * Builds titled download notifications and holds the system notification manager that callers use
 * to post them. Each call to buildDownloadNotification also stores the builder it returns in a
 * field, replacing the previous one. The notification field is only read and written through its
 * accessors.
 */
package hk.jalrera.epodcast.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import hk.jalrera.epodcast.R;

/**
 * Class to handle Notifications from Local
 */

public class NotificationHandler {

    private Notification notification;

    private Notification.Builder builder;

    private NotificationManager mNotifyManager;

    private Context mContext;

    private Intent intent;


    public NotificationHandler(Context context) {
        this.mContext = context;
        mNotifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

    }

    public Notification.Builder buildDownloadNotification(String title) {
        Intent intent = new Intent();
        // Request code 0 together with FLAG_UPDATE_CURRENT means every notification built here
        // shares one pending intent, updated in place. FLAG_IMMUTABLE stops receivers from
        // altering it, and the wrapped intent names no target.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Check if current Android Version is O (Oreo) or Higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O the channel id is the literal "channelId", and the notification is
            // shown only if a channel with that id exists.
            builder = new Notification.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title).setAutoCancel(true)
                    .setChannelId("channelId")
                    .setContentIntent(pendingIntent);
        } else {
            builder = new Notification.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title).setAutoCancel(true)
                    .setContentIntent(pendingIntent);
        }
        return builder;
    }

    public NotificationManager getmNotifyManager() {
        return mNotifyManager;
    }

    public void setmNotifyManager(NotificationManager mNotifyManager) {
        this.mNotifyManager = mNotifyManager;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }


}
