/*
 * Runs episode downloads as an Android service that keeps a foreground notification up while work
 * runs. onStart reads one request's extras, picks a ProgressHandler bound to whichever adapter
 * activity is set, and starts a worker thread that calls startDownloads. startDownloads checks the
 * episode's stored status, and processDownload writes status 4 and hands off to initiateDownload.
 * initiateDownload runs ZipDownloadAndExtract, reads the extracted episode JSON and passes it to
 * JsonParser on a second thread, then reports what 2 on success or what 4 on any exception.
 * startDownload is a separate blocking poller of the platform DownloadManager that reports what 1.
 */
package hk.jalrera.epodcast.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.series.SeriesFilterListAdapter;
import hk.jalrera.epodcast.series.episodes.EpisodeFragmentAdapter;

import java.util.ArrayList;

public class DownloadManagerService extends Service {
    /**
     * These three fields, and position, parent_position and episodes below, are overwritten by
     * every start request, so they only ever describe the latest one.
     */
    String category;
    String episodeId;
    String seriesId;
    private static final String TAG = "DownloadManagerService";
    private NotificationHandler mNotificationHandler;
    private Notification mNotification;
    private Notification.Builder mNotificationBuilder;
    /**
     * Holds only the most recently started extraction thread, because each initiateDownload call
     * replaces it.
     */
    private Thread downloadThread;
    private int position;
    private int parent_position;
    private Utils utils;
    /**
     * Set by enqueue in startDownload; if enqueue throws, the query below filters by whatever
     * value was left here, which is 0 before any enqueue.
     */
    private long downloadId;
    private ArrayList<Episode> episodes;
    private final static int FLAG_NO_CREATE = 0;


    @Override
    public void onCreate() {
        utils = new Utils(this);
        super.onCreate();
        try {
            mNotificationHandler = new NotificationHandler(this);
            // On API 26 and above the service enters the foreground as soon as it is created; on
            // older versions only onStart calls startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationBuilder = mNotificationHandler.buildDownloadNotification(getResources().getString(R.string.app_name));
                mNotificationBuilder.setContentText(getResources().getString(R.string.Download_Notification));
                mNotification = mNotificationBuilder.build();
                // Uses notification id 1, the same id as onStart, so the later call replaces this
                // notification instead of adding a second one.
                startForeground(1, mNotification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Enqueues a fixed URL with DownloadManager, then polls its row on the calling thread. It
     * sends "progress", "position" and "series_id" to handler with what 1 until progress reaches
     * 100 or the download fails. This blocks, so it must not be called on the main thread.
     */
    public void startDownload(Handler handler, int parent_position, int position, String Series_id, Context context) {
        DownloadManager downloadManager = (DownloadManager) context.
                getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            String url = "http://10.12.65.68/cc/episode1_free.mp4";
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url)).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                    DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle("file");
            // Each list position gets its own folder, so position 3 downloads into "/assets/temp3"
            // under the app's external files directory.
            String dest = "/assets/" + "temp" + position;
            request.setDestinationInExternalFilesDir(context, dest, "episode1_free.mp4");
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int progress = 0;
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        // poll the download until it reports 100 percent, or until it fails
        while (progress < 100) {
            Cursor cursor = null;
            try {
                cursor = downloadManager.query(q);
                // If no row matches the id, moveToFirst returns false and the getInt below throws,
                // which the catch turns into the end of the loop.
                cursor.moveToFirst();
                int bytes_downloaded = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED) {
                    // Integer percent, e.g. 2,500,000 of 10,000,000 bytes gives 25. A total of 0
                    // throws ArithmeticException and ends polling; an unknown total of -1 gives a
                    // negative value, which the next check rejects.
                    final long dl_progress = bytes_downloaded * 100L / bytes_total;

                    // A negative value leaves progress at its previous value, so the message
                    // repeats the last percent.
                    if (dl_progress >= 0L && dl_progress < Short.MAX_VALUE)
                        progress = (int) dl_progress;

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    // send data to UI thread
                    data.putString("progress", "" + progress);
                    data.putInt("position", position);
                    Log.d("Postion_UpdateDMS", position + "  Episode ID : " + Series_id);
                    data.putString("series_id", Series_id);
                    msg.setData(data);
                    // The handler tells progress messages (what 1) apart from the completion (what
                    // 2) and failure (what 4) messages sent by initiateDownload.
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    // A failed download never reaches 100, so it ends the polling.
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Takes its request from extras: Series_id, episodeId, parent_position, position,
     * episodeCategory and episodeList. A missing position becomes -1, which makes startDownloads
     * fail on the list lookup.
     */
    @Override
    public void onStart(Intent intent, int startId) {


        super.onStart(intent, startId);
        // A null intent carries no request, so the service only shows a failure toast on whichever
        // adapter activity is set.
        if(intent!=null){
            seriesId = intent.getStringExtra("Series_id");
            episodeId = intent.getStringExtra("episodeId");
            parent_position = intent.getIntExtra("parent_position",-1);
            position = intent.getIntExtra("position", -1);
            category = intent.getStringExtra("episodeCategory");
            episodes = intent.getParcelableArrayListExtra("episodeList");

            if(seriesId == null){
                // Falls back to the shared Constants value when the caller sent no series id.
                seriesId = Constants.seriesId;
            }

            try {
                mNotificationBuilder = mNotificationHandler.buildDownloadNotification(getResources().getString(R.string.app_name));
                mNotificationBuilder.setContentText(getResources().getString(R.string.Download_Notification));
                mNotification = mNotificationBuilder.build();
                startForeground(1, mNotification);

            } catch (Exception e) {
                e.printStackTrace();
            }

            ProgressHandler progressHandler = null;
            // The series list activity wins when both are set; if neither is set, the handler is
            // built with a null activity.
            if(SeriesFilterListAdapter.activity!=null) {
                progressHandler = new ProgressHandler(SeriesFilterListAdapter.activity);
            }
            else{
                progressHandler = new ProgressHandler(EpisodeFragmentAdapter.activity);
            }

            ProgressHandler finalProgressHandler = progressHandler;
            // The thread works on this request's values: a later start request overwrites the fields.
            final String mSeriesId = seriesId, mEpisodeId = episodeId, mCategory = category;
            final int mParentPosition = parent_position, mPosition = position;
            final ArrayList<Episode> mEpisodes = episodes;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // On the series list path the episode list comes from the adapter's static
                    // field, not from the intent's episodeList extra.
                    if(SeriesFilterListAdapter.activity!=null) {
                        startDownloads(SeriesFilterListAdapter.episodes, finalProgressHandler ,mParentPosition,mPosition,mSeriesId, SeriesFilterListAdapter.activity, mEpisodeId, mCategory);
                    }
                    else{
                        startDownloads(mEpisodes, finalProgressHandler ,mParentPosition,mPosition,mSeriesId, EpisodeFragmentAdapter.activity, mEpisodeId, mCategory);
                    }

                }
            }).start();
        }else{
            if(EpisodeFragmentAdapter.activity != null)
                Toast.makeText(EpisodeFragmentAdapter.activity, R.string.DOWNLOAD_FAILED, Toast.LENGTH_SHORT).show();
            else if(SeriesFilterListAdapter.activity != null)
                Toast.makeText(SeriesFilterListAdapter.activity, R.string.DOWNLOAD_FAILED, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only statuses 2, 3 and 4 start a download. Any other status does nothing, and an exception
     * such as a bad position is recorded and swallowed.
     */
    public void startDownloads(final ArrayList<Episode> episodearraylist, ProgressHandler progressHandler, int parent_position, int position, String seriesId, Activity activity, String episode_id, String category) {
        try {
            int episode_status = episodearraylist.get(position).getEpisodeDownloadStatus();
            if (episode_status == 2 || episode_status == 3 || episode_status == 4) {
                processDownload(episodearraylist, progressHandler, parent_position, position, seriesId, activity, episode_id, category);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Marks the episode with status 4 before any download work. If that database write fails, the
     * handler gets what 3, but the download still goes ahead.
     */
    private void processDownload(final ArrayList<Episode> episodearraylist, ProgressHandler progressHandler, int parent_position,int position, String seriesId, Activity activity, String episodeId, String category) {
        EpisodeDao episodeDao = new EpisodeDao(this);
        try {
            episodeDao.updateEpisodeDownloadStatus(episodearraylist.get(position).getEpisodeId(), 4);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            progressHandler.sendEmptyMessage(3);
        }
        initiateDownload(episodearraylist, progressHandler, parent_position,position, seriesId, activity, episodeId, category);
    }
    /**
     * Linear scan that returns the first episode whose id matches, or null when none does. A null
     * episodeId throws NullPointerException on the first element.
     */
    public Episode getEpisodeModelById(final ArrayList<Episode> episodes, String episodeId){
        for(Integer mIndex = 0;mIndex<episodes.size();mIndex++) {
            Episode episode = episodes.get(mIndex);
            if(episodeId.equals(episode.getEpisodeId())){
                return episode;
            }
        }
        return null;
    }


    /**
     * Runs extract, read and parse in order on its own thread. Any exception, including an
     * interrupt check or a null episode reaching the parser, sends a single what 4 message instead
     * of what 2.
     */
    private void initiateDownload(final ArrayList<Episode> episodearraylist, ProgressHandler progressHandler, int parent_position,int position, String seriesId, Activity activity, String episodeId, String category) {
        downloadThread = new Thread((new Runnable() {
            @Override
            public void run() {
                Episode episode = getEpisodeModelById(episodearraylist,episodeId);
                try {
                                new ZipDownloadAndExtract(seriesId, parent_position,position, activity, episodeId, getApplicationContext(), category).initDownloadProcress(episodearraylist, progressHandler,parent_position, position, seriesId, activity, episodeId, category);
                        // An interrupt of this thread between steps is turned into an exception so
                        // that it takes the failure path.
                        if(Thread.currentThread().isInterrupted()){
                            throw new Exception();
                        }
                        // Reads back the episode JSON that the extraction step left in external
                        // storage for this series and episode.
                        String episodeJson = Utils.getDataFromExternalStorage(seriesId, episodeId);

                        if (Thread.currentThread().isInterrupted()) {
                            throw new Exception();
                        }
                        JsonParser.parseEpisodeAndQuestion(episodeJson, activity, episode);

                        Message download_complete_meaasge = new Message();
                        download_complete_meaasge.what = 2;
                        Bundle download_complete_data = new Bundle();
                        // Completion uses the keys "seriesid" and "episodeid", while
                        // startDownload's progress messages use "series_id".
                        download_complete_data.putString("seriesid", seriesId);
                        download_complete_data.putString("episodeid", episodeId);
                        download_complete_data.putInt("position", position);
                        download_complete_data.putInt("parent_position", parent_position);
                        if (category != null) {
                            download_complete_data.putString("episodeCategory", category);
                        }
                        download_complete_meaasge.setData(download_complete_data);
                        progressHandler.sendMessage(download_complete_meaasge);
                } catch (Exception ex) {
                    ex.printStackTrace();

                // The failure message carries the same keys as the completion message, so the
                // handler can find the row to reset.
                Message msg = new Message();
                msg.what = 4;
                Bundle download_failed_data = new Bundle();
                download_failed_data.putString("seriesid", seriesId);
                download_failed_data.putString("episodeid", episodeId);
                download_failed_data.putInt("position", position);
                download_failed_data.putInt("parent_position", parent_position);
                if (category != null) {
                    download_failed_data.putString("episodeCategory", category);
                }
                msg.setData(download_failed_data);
                progressHandler.sendMessage(msg);
                ex.printStackTrace();
            }
            }
        }));
        downloadThread.start();
    }
    /**
     * Cancels every notification this app has posted, not just the download one, and stops the
     * service only when the manager was obtained.
     */
    public void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            Log.i(TAG, "cancelNotification   ");
            mNotificationManager.cancelAll();
            stopSelf();
        }
    }

}
