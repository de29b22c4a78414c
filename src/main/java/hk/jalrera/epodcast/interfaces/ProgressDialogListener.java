/*
 * Callback contract through which download code reports progress to a screen, as a notification
 * update and as a dialog message.
 */
package hk.jalrera.epodcast.interfaces;

/**
 * A screen that shows download progress as a notification and as a progress message.
 */
public interface ProgressDialogListener {

    void updateNotification(String finalBanner, int progressNotificationId, int totalDownloadSize, String mediaType);

    void updateProgressDialogMessage(String progressMessage);
}
