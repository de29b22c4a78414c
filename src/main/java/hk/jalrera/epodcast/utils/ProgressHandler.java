/*
 * Handles download events, which msg.what tells apart. What 1 carries progress and updates the
 * shared Constants.dataMap cache before forwarding to MSgCommunicator. What 2 writes download
 * status 1. What 3 and 4 write status 2 and may delete the episode's files. After a what 2, 3 or 4
 * message the handler refreshes the row, shows a toast and counts down Constants.OnclickCount,
 * stopping DownloadManagerService at zero. Bundle keys differ by case ("series_id" for progress,
 * "seriesid" and "episodeid" otherwise), so senders must match each case.
 */
package hk.jalrera.epodcast.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.model.ProgressData;

import java.util.HashMap;
import java.util.Map;

public class ProgressHandler extends Handler {

    private static final String TAG = "ProgressHandler";
    private Activity activity;
    private String episodeTobeDownloaded;
    private boolean downloadFailed;

    /**
     * This is the shared instance, so screen registrations made elsewhere decide where updates
     * land.
     */
    MSgCommunicator msgCommunicator = MSgCommunicator.getInstance();
    public ProgressHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what == 1) {
            String episodeId = msg.getData().getString("episodeId");
            int parentpos=msg.getData().getInt("parent_position");
            int position = msg.getData().getInt("position");
            // Progress arrives as a string; a missing or non-numeric value makes parseInt throw
            // before any cache or UI update.
            int progress= Integer.parseInt(msg.getData().getString("progress"));
            int downloadStatus=msg.getData().getInt("download_status");
            String seriesid = msg.getData().getString("series_id");
            String episodeCategory = msg.getData().getString("episodeCategory");

            // The cache is keyed by series id, then by episode id. Each tick replaces the
            // episode's entry with a new ProgressData, so ticks of 40 then 55 for one episode
            // leave only 55 and its status.
            if (Constants.dataMap.containsKey(seriesid)) {
                Map<String, ProgressData> dataMap = Constants.dataMap.get(seriesid);

                ProgressData progressData = new ProgressData();
                progressData.setProgress(progress);
                progressData.setDownloadStatus(downloadStatus);
                dataMap.put(episodeId, progressData);
                Constants.dataMap.put(seriesid, dataMap);

            } else {
                // A series seen for the first time gets a new map with this episode's entry.
                ProgressData progressData = new ProgressData();
                progressData.setProgress(progress);
                progressData.setDownloadStatus(downloadStatus);
                Map<String, ProgressData> dataMap = new HashMap<>();
                dataMap.put(episodeId,progressData);
                Constants.dataMap.put(seriesid, dataMap);

            }
            msgCommunicator.receiveMsg(parentpos,position,episodeId,seriesid,episodeCategory);
        } else if (msg.what == 2) {
            Log.d(TAG,"msg.what"+msg.what);
            EpisodeDao episodeDao = new EpisodeDao(activity);
            Bundle bundleData = msg.getData();

            String seriesId = bundleData.getString("seriesid");
            String episodeId = bundleData.getString("episodeid");
            int parentpos=bundleData.getInt("parent_position");
            int position = bundleData.getInt("position");

            String episodeCategory = msg.getData().getString("episodeCategory");

            // If the database or row refresh throws, the error is only printed, and the toast and
            // countdown below still run.
            try {
                episodeDao.updateEpisodeDownloadStatus(episodeId,
                        1);

                episodeTobeDownloaded = episodeDao.getEpisodeTitle(episodeId);
                msgCommunicator.receiveUIUpdateMsg(parentpos, position, episodeId, seriesId, true,episodeCategory);


            } catch (Exception e) {
                e.printStackTrace();
            }
            displayMessage(activity.getResources().getString(R.string.DOWNLOAD_COMPLETED));




            // The counter drops once per finished download and never goes below zero, and the
            // service stops whenever it is zero. From 2, a first completion leaves 1 and the
            // service keeps running; a second brings it to 0 and stops it.
            if(Constants.OnclickCount>0){
                Constants.OnclickCount--;
            }

            if (Constants.OnclickCount == 0) {
                Intent intent = new Intent(activity,
                        DownloadManagerService.class);
                activity.stopService(intent);
            }

        } else if (msg.what == 3) {
            Log.d(TAG,"msg.what"+msg.what);
            Bundle bundleData = msg.getData();

            String seriesId = bundleData.getString("seriesid");
            String episodeId = bundleData.getString("episodeid");
            String cancelled = bundleData.getString("cancelled");

            String episodeCategory = msg.getData().getString("episodeCategory");

            // The -1 values remain if the database calls below throw, which skips the cleanup
            // branch.
            int episodeDownloadStatus = -1;

            int episodeInstallStatus = -1;


            EpisodeDao episodeDao;
            try {
                episodeDao = new EpisodeDao(activity);
                new Utils(activity);

                episodeDao.updateEpisodeDownloadStatus(episodeId,
                        2);

                episodeTobeDownloaded = episodeDao.getEpisodeTitle(episodeId);


                // Both values are read right after status 2 is written; the cleanup below runs
                // only when the download status reads 2 and the install status reads 1.
                episodeDownloadStatus = episodeDao
                        .getEpisodeDownloadStatusFromNetwork(episodeId);
                episodeInstallStatus = episodeDao
                        .getEpisodeInstallStatus(episodeId);
            } catch (Exception e) {
                e.printStackTrace();
            }




            // Only this combination deletes the stored episode data, shows the failure toast and
            // refreshes the row with action false.
            if(episodeDownloadStatus==2 && episodeInstallStatus==1) {
                try {
                    int parentpos = bundleData.getInt("parent_position");
                    int position = bundleData.getInt("position");
                    Utils.deleteEpisodeDataFromExternalStorage(seriesId, episodeId);
                    displayMessage(activity.getResources().getString(R.string.DOWNLOAD_FAILED));
                    msgCommunicator.receiveUIUpdateMsg(parentpos, position, episodeId, seriesId, false,episodeCategory);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // A "cancelled" marker takes precedence: it shows the cancel toast and clears
            // downloadFailed. The failure toast in the other branch appears only when no marker is
            // present and downloadFailed is already set.
            if (cancelled != null && cancelled.equals("cancelled")) {
                displayMessage(activity.getResources().getString(R.string.DOWNLOAD_CANCELLED));
                downloadFailed = false;
            } else if (downloadFailed) {

                displayMessage(activity.getResources().getString(R.string.DOWNLOAD_FAILED));
            }



            if (Constants.OnclickCount > 0) {
                Constants.OnclickCount--;
            }

            if (Constants.OnclickCount == 0) {
                Intent intent = new Intent(activity, DownloadManagerService.class);
                activity.stopService(intent);
            }
        }
        else if(msg.what==4){
            Log.d(TAG,"msg.what"+msg.what);
            Bundle bundleData = msg.getData();

            String seriesId = bundleData.getString("seriesid");
            String episodeId = bundleData.getString("episodeid");
            int parentpos=bundleData.getInt("parent_position");
            int position = bundleData.getInt("position");

            String episodeCategory = msg.getData().getString("episodeCategory");


            EpisodeDao episodeDao = new EpisodeDao(activity);
            try {
                episodeDao.updateEpisodeDownloadStatus(episodeId,
                        2);

                episodeTobeDownloaded = episodeDao.getEpisodeTitle(episodeId);

                new Utils(activity);




            } catch (Exception e) {
                e.printStackTrace();
            }

            // This has its own try, so the row refresh and file deletion still happen when the
            // status write above throws.
            try{
                msgCommunicator.receiveUIUpdateMsg(parentpos, position, episodeId, seriesId, false,episodeCategory);

                Utils.deleteEpisodeDataFromExternalStorage(seriesId, episodeId);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike the what 3 case, this failure toast is shown every time.
            displayMessage(activity.getResources().getString(R.string.DOWNLOAD_FAILED));




            if (Constants.OnclickCount > 0) {
                Constants.OnclickCount--;
            }

            if (Constants.OnclickCount == 0) {

                Intent intent = new Intent(activity, DownloadManagerService.class);
                activity.stopService(intent);

            }

        }

    }

    /**
     * Toasts need the UI thread, so the message is posted through the activity; a null message is
     * skipped.
     */
    private void displayMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (message != null)
                    Utils.showToastMessage(activity, message, Toast.LENGTH_LONG);


            }
        });
    }

}
