/*
 * Downloads an episode's zip archive through Android's DownloadManager, reports percentage
 * progress to a ProgressHandler, extracts the archive, and then resets the episode's stored
 * records. initDownloadProcress is the entry point. It calls downloadZipFileOverNetwork, which
 * reads the stored download and install status, builds the <root>/<seriesId>/<episodeId>/temp
 * folder, polls the download in downloadAndWriteZipToSdCard until it reaches 100 percent, marks
 * download status 2 and unzips into the episode folder. The fields zipFile, downloadZipDirectory
 * and manager are set during the download step and read by later steps, so one instance must run
 * those steps in that order. Interruption checks between steps abort with a plain Exception, which
 * also skips the later cleanup.
 */
package hk.jalrera.epodcast.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hk.jalrera.epodcast.GlobalApplication;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.MDEpisodeDao;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.tagmanager.GTMUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds the state for downloading one episode; each instance works on the series and episode ids
 * given to its constructor.
 */
public class ZipDownloadAndExtract {
    private static final String TAG = ZipDownloadAndExtract.class.getSimpleName();

    private static final int BUFFER_SIZE = 8192;
    private static final String TMP = "temp";
    private static final String ZIP_FILE = "episode.zip";

    /**
     * Filled in by the constructor from Utils and used to build every path in this class.
     */
    private String separator = "";

    private String seriesId;
    private int parent_position;
    private int position;
    private Activity activity;
    private long downloadId;
    /**
     * cookie is assigned only in getDataWithCookie and is otherwise only logged.
     */
    private String episodeId, cookie;
    private File zipFile, downloadZipDirectory;
    /**
     * Filled from EpisodeDao at the start of downloadZipFileOverNetwork and read only there.
     */
    private int downloadStatusOverNetwork, installStatusOverNetwork;
    /**
     * Root folder that all per-series and per-episode folders are built under.
     */
    private StringBuffer path;
    private Context context;
    private String category;
    /**
     * Assigned in downloadAndWriteZipToSdCard and reused by the polling loop, statusMessage and
     * dowloadFailed.
     */
    private DownloadManager manager;

    /**
     * getPartialLength, deleteOldTempFiles and unzipFile read the ids stored here, while
     * downloadZipFileOverNetwork builds the temp path from its own arguments, so callers pass the
     * same ids in both places.
     */
    public ZipDownloadAndExtract(String seriesId, int parent_position, int position, Activity activity, String episodeId, Context context, String category) {
        this.seriesId = seriesId;
        this.position = position;
        this.parent_position = parent_position;
        this.activity = activity;
        this.episodeId = episodeId;
        this.separator = Utils.getDeviceFileSeparator();
        this.context = context;
        this.category=category;
        this.path = Utils.getRootDirectoryPathFORJEllyBeanAbove();
    }

    /*
     * This method calls method to download and extract zip file
     */
    public void initDownloadProcress(ArrayList<Episode> mEpisodes, ProgressHandler handler, int parent_position, int position, String seriesId, Activity activity, String episodeId, String category) throws Exception {
        Log.i(TAG + "", "initDownloadProcress()");
        // Any exception from the download or unzip step propagates from here, so the cleanup below
        // runs only after both have finished.
        downloadZipFileOverNetwork(mEpisodes, handler, parent_position, position, seriesId, activity, episodeId, category);

        /*
         * Delete the existing downloaded zip file & foldered if any
         */

        Log.i("File deleted", "Zip file deleted -");
        // zipFile was assigned in the download step, so it is non-null here.
        if (zipFile.exists()) {
            Log.i("File deleted", "Zip file deleted -" + zipFile.delete());
        }
        if (downloadZipDirectory != null && downloadZipDirectory.exists()) {
            Log.i("File deleted", "Zip file deleted 1.1 if-" + new File(zipFile.getAbsolutePath()).delete());
        }


        StringBuffer contentDir = new StringBuffer();
        contentDir.append(path).append(separator).append(seriesId).append(separator).append(episodeId).append(separator).append(TMP);
        File contentDirFoldered = new File(contentDir.toString());
        // File.delete removes a folder only when it is empty, so this succeeds only when nothing
        // is left in temp after the zip is deleted.
        if (contentDirFoldered.exists()) {
            contentDirFoldered.delete();
        }
        MDEpisodeDao mdepisodedao = new MDEpisodeDao(activity);
        // Clears the stored MD5 value and sets install status 2. The next run reads this install
        // status together with download status 2 to decide whether to purge old temp files.
        mdepisodedao.deleteMD5Value(episodeId);
        EpisodeDao episodeDao = new EpisodeDao(activity);
        episodeDao.updateEpisodeInstallStatus(episodeId, 2);
        Log.d(TAG, "After delete " + mdepisodedao.getMDValue(episodeId));
    }

    /**
     * Linear search that returns the first episode whose id equals episodeId, or null when none
     * matches. A null episodeId throws NullPointerException, and a null result makes the caller in
     * downloadZipFileOverNetwork fail when it reads getContentUrl.
     */
    public Episode getEpisodeModelById(ArrayList<Episode> mEpisodes, String episodeId) {
        Episode episodeObj = null;
        for (Integer episodePosition = 0; episodePosition < mEpisodes.size(); episodePosition++) {
            Episode episode = mEpisodes.get(episodePosition);
            if (episodeId.equals(episode.getEpisodeId())) {
                episodeObj = episode;
                break;
            }
        }
        return episodeObj;
    }

    /**
     * This method responsible for downloading zip file over network
     *
     * @throws Exception
     */

    private void downloadZipFileOverNetwork(ArrayList<Episode> mEpisodes, ProgressHandler handler, int parent_position, int position, String seriesId, Activity activity, String episodeId, String category) throws Exception {
        Log.i(TAG + "", "downloadZipFileOverNetwork()");
        EpisodeDao episodedao = new EpisodeDao(activity);
        // Stored statuses from the previous attempt. Download status 2 with install status 1 means
        // the old zip and its folders are deleted before a fresh download starts.
        downloadStatusOverNetwork = episodedao.getEpisodeDownloadStatusFromNetwork(episodeId);
        installStatusOverNetwork = episodedao.getEpisodeInstallStatus(episodeId);
        if ((downloadStatusOverNetwork == 2)
                && installStatusOverNetwork == 1) {
            Log.i(TAG, "deleteOldTempFiles ");
            deleteOldTempFiles();

        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("appid", "7");
        param.put("versioncode", "1");
        param.put("appversion", "1.2");

        if (Thread.currentThread().isInterrupted()) {
            throw new Exception();
        }
        // Length of any zip already left in temp, or 0. Here it only decides whether the saved MD5
        // value is logged.
        zipFileLength = getPartialLength();

        if (zipFileLength > 0) {
            try {
                MDEpisodeDao md = new MDEpisodeDao(activity);
                Log.d(TAG, "Saved Md : " + md.getMDValue(episodeId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /*
         * check if the thread is interrupted or stopped then stop the further processing and throw exception
         */

        if (Thread.currentThread().isInterrupted()) {
            throw new Exception();
        }
        /*
         * build the temp directory the zip file is downloaded into
         */
        StringBuffer contentDir = new StringBuffer();

        // Same folder as getPartialLength builds, with a trailing separator. mkdirs creates any
        // missing parent folders.
        contentDir.append(path).append(separator).append(seriesId).append(separator).append(episodeId).append(separator).append(TMP).append(separator);


        File contentDirFoldered = new File(contentDir.toString());
        if (!contentDirFoldered.exists()) {
            contentDirFoldered.mkdirs();
        }

        Log.d(TAG, "location" + contentDirFoldered.getPath() + separator + ZIP_FILE);
        zipFile = new File(contentDirFoldered.getPath() + separator + ZIP_FILE);
        Episode episodeModel = getEpisodeModelById(mEpisodes, episodeId);
        // With a null activity the download and unzip are skipped, and initDownloadProcress still
        // runs its cleanup.
        if (activity != null) {
            EpisodeDao episodedaoFuncOTA = new EpisodeDao(activity);
            downloadAndWriteZipToSdCard(parent_position, position, episodeModel.getContentUrl(), zipFile, contentDirFoldered.getPath(), handler, episodeId, category);
            // downloadAndWriteZipToSdCard throws when the download failed, so this status update
            // and the unzip run only after a finished download.
            episodedaoFuncOTA.updateEpisodeDownloadStatusFromNetwork(episodeId, 2);
            /*
             * check if the thread is interrupted or stopped
             */
            if (Thread.currentThread().isInterrupted()) {
                throw new Exception();
            }
            // The archive is extracted into the parent of temp, which is the episode folder
            // itself.
            unzipFile(contentDirFoldered.getParent());
        }
    }

    private long zipFileLength = 0;

    /*
     * Extracts the downloaded zip file into the given directory
     */
    private void unzipFile(String zipRootDir) throws Exception {
        // Reads zipFile entry by entry and writes each entry under zipRootDir. Each entry's path
        // is checked with ensureZipPathSafety before anything is written for it.
        Log.i(TAG + "", "zipFile" + zipFile);
        Log.i(TAG + "", "zipFile.getPath()" + zipFile.getPath());
        Log.i(TAG + "", "zipFile getPath--" + zipFile.length());

        InputStream inputStream = new FileInputStream(zipFile.getPath());
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
        FileOutputStream outStream = null;
        try {

            // An interrupt seen at this check ends the loop without an exception, so the method
            // returns normally with only part of the archive extracted.
            while (Thread.currentThread().isInterrupted() == false) {
                ZipEntry entry = zipInputStream.getNextEntry();
                if (entry == null) {
                    break;
                }
                // Every entry name is resolved against the root and checked before any file is
                // opened for it. A failing check throws into the catch below, which records it and
                // rethrows it to the caller.
                ensureZipPathSafety(new File(zipRootDir, entry.getName()), zipRootDir);
                /*
                 * check if the thread is interrupted or stopped
                 */
                if (Thread.currentThread().isInterrupted()) {
                    throw new Exception();
                }
                int count;
                // One 8192-byte buffer per entry. Each chunk read is passed through baos and
                // written out with exactly count bytes, so a short final read adds no extra bytes.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFFER_SIZE];

                String zipEntryName = entry.getName();

                // A folder entry only makes its folder; a file gets its parent folders first.
                File outFile = new File(zipRootDir + separator + zipEntryName);
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                    continue;
                }
                // A file entry may appear before any folder entry for its parent, so the parent
                // folders are created here.
                outFile.getParentFile().mkdirs();
                outStream = new FileOutputStream(outFile);


                // read returns -1 at the end of the current entry, not at the end of the archive,
                // so the outer loop moves on to the next entry.
                while ((count = zipInputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, count);
                    byte[] bytes = baos.toByteArray();
                    outStream.write(bytes);
                    baos.reset();

                }
                outStream.close();
                zipInputStream.closeEntry();
            }
        } catch (Exception e) {
            // Records the failure with the series and episode ids in Crashlytics and GTM before
            // the rethrow below.
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().setCustomKey("seriesId", seriesId);
            FirebaseCrashlytics.getInstance().setCustomKey("episodeId", episodeId);
            FirebaseCrashlytics.getInstance().setCustomKey("CrashMsg", "Error in file access");
            GTMUtility.trackGACrashes_Exception("Error in file access", false);
            e.printStackTrace();
            // Incomplete content must not be installed, so the caller learns of the failure.
            throw e;
        } finally {
            // The streams are closed even when extraction failed. Closing the zip stream already
            // closes the wrapped file stream.
            if (outStream != null)
                outStream.close();
            zipInputStream.close();
            inputStream.close();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. With root /a/ep, the
     * entry "../ep2/x" becomes /a/ep2/x, which starts with "/a/ep" but not with "/a/ep/", so it
     * throws. An entry that resolves to the root itself, such as "./", also throws because the
     * root has no trailing separator.
     */
    private void ensureZipPathSafety(File outputFile, String destDirectory) throws Exception {
        String destDirCanonicalPath = (new File(destDirectory)).getCanonicalPath();
        String outputFilecanonicalPath = outputFile.getCanonicalPath();
        if (!outputFilecanonicalPath.startsWith(destDirCanonicalPath + File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", outputFilecanonicalPath));
        }
    }


    /**
     * This method enqueues the zip file from the given URL location with the DownloadManager
     * and reports the download progress to the handler until it completes
     *
     * @param fileUrl
     * @param zipFile
     * @param sdCardPath
     */
    private void downloadAndWriteZipToSdCard(int parent_position, int position, String fileUrl, File zipFile, String sdCardPath, ProgressHandler handler, String episodeId, String category) throws Exception {
        String url = fileUrl;
        try {
            if (fileUrl != null) {
                if (fileUrl.indexOf("HTTP") == 0) {
                    url = fileUrl.replaceAll("HTTP", "http");
                }
            } else
                url = "";


            // Any earlier zip at the local zipFile path is deleted so that its length does not
            // carry over into this attempt.
            manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            if (zipFile.exists()) {
                Log.i(TAG, "zipFile.exists downloadmanager ");
                zipFile.delete();
            }
            Log.i(TAG, "Cookie=" + cookie);

            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                request.addRequestHeader(Constants.REFERER, "f8a08230b25d4c8cc0819dd3d6c1638085067578.com");
                request.setTitle(activity.getResources().getString(R.string.app_name));
                // Relative path of the episode's temp folder under the app's external data area.
                // It ends with a separator.
                String relativePathForEpisodeDownload = separator + "Android" + separator + "data" + separator + Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD + "hk.jalrera.epodcast" + separator + "files" + separator + "assets" + separator + seriesId + separator + episodeId + separator + TMP + separator;

                // The public Downloads folder is used only when the legacy flag is set and the
                // device runs below Android 11 (API R). Otherwise the app-specific external files
                // folder is used. The same choice is made again below when the request destination
                // is set.
                if (GlobalApplication.isToSetOldPath && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)) {
                    downloadZipDirectory = new File(Environment.getExternalStorageDirectory() + separator + Environment.DIRECTORY_DOWNLOADS + relativePathForEpisodeDownload);
                } else {
                    downloadZipDirectory = new File(context.getExternalFilesDir(null) + "/" + relativePathForEpisodeDownload);
                }
                // delete removes the folder only if it is empty. If it is not empty, the folder
                // stays, and mkdirs then has nothing to create.
                if (downloadZipDirectory.exists()) {
                    downloadZipDirectory.delete();
                    downloadZipDirectory.mkdirs();
                }
                if (!downloadZipDirectory.exists())
                    downloadZipDirectory.mkdirs();

                if (GlobalApplication.isToSetOldPath && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)) {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, relativePathForEpisodeDownload + separator + ZIP_FILE);
                } else {
                    request.setDestinationUri(Uri.fromFile(new File(context.getExternalFilesDir(null) + separator + relativePathForEpisodeDownload + separator + ZIP_FILE)));
                }
                // enqueue returns the id that the status query, the saved id set and dowloadFailed
                // all rely on.
                downloadId = manager.enqueue(request);
                // An empty .nomedia file in the root tells Android media scanners to skip the
                // folder's content.
                File downloadedFile = new File(Utils.getRootDirectoryPathFORJEllyBeanAbove().toString(), ".nomedia");
                if (!downloadedFile.exists())
                    downloadedFile.createNewFile();
            } catch (Exception e) {
                // This catch records the error without rethrowing, so control still reaches the
                // polling below with whatever downloadId holds.
                FirebaseCrashlytics.getInstance().setCustomKey("seriesId", seriesId);
                FirebaseCrashlytics.getInstance().setCustomKey("episodeId", episodeId);
                FirebaseCrashlytics.getInstance().setCustomKey("CrashMsg", "Error in downloading file");
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            Log.d(TAG, "location 1 " + sdCardPath + separator + ZIP_FILE + " " + downloadId);
        } catch (Exception e) {
            // Failures outside the request block, such as reading the system service, mark the
            // episode's download status 2 and continue to the polling below.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            try {
                new EpisodeDao(activity).updateEpisodeDownloadStatus(episodeId, 2);
            } catch (Exception e1) {
                Log.e("Exception", "NOT DOWNLOAD Exception " + e1);
            }
        }

        // The status query matches only this download's id.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Utils utils = new Utils(activity);
        Set<String> downloadIds = utils.getDownloadIdsSet();

        // A copy: changed in place, the set that preferences returned would not be written.
        downloadIds = downloadIds == null ? new HashSet<String>() : new HashSet<String>(downloadIds);
        try {
            EpisodeDao episodedaoPartiallyDownload = new EpisodeDao(activity);
            // Status 3 marks the episode as downloading. The progress messages below carry the
            // same value as download_status.
            episodedaoPartiallyDownload.updateEpisodeDownloadStatus(episodeId, 3);
            Log.i(TAG, "episodeFragment getDownloadId 1  " + downloadId + " " + manager);

            if (downloadIds != null) {
                // The id is kept in the in-memory Constants list and also saved as a string in the
                // preference set below.
                Constants.downloadIds.add(downloadId);

            }
            downloadIds.add(Long.toString(downloadId));
            utils.setDownloadIdsSet(downloadIds);

            Utils.setDownloadManager(manager);
        } catch (Exception e) {
            Log.e("Exception", "UPDATE Exception " + e);
        }
        int totalProgress = 0;
        Cursor cursor = null;
        try {
            /*
             * find download status and update progressbar according to percentage download
             */
            while (totalProgress < 100) {

                cursor = manager.query(query);
                cursor.moveToFirst();
                long bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // COLUMN_TOTAL_SIZE_BYTES is -1 while the size is still unknown. With some bytes
                // already downloaded, the ratio below is then negative and the check throws.
                long bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    throw new Exception();
                }
                // For example, 500 of 2000 bytes gives 50000 / 2000 = 25 percent. A total of 0
                // makes the division throw ArithmeticException, which is caught and rethrown
                // below.
                long total_value = (bytes_downloaded * 100);
                // A negative ratio, or one of Short.MAX_VALUE (32767) or more, is treated as a
                // failed download.
                if (total_value / bytes_total < 0 || total_value / bytes_total >= Short.MAX_VALUE) {
                    Log.i("status failed", "Some thing went wrong in downloading");
                    throw new Exception();
                }


                totalProgress = (int) ((total_value) / bytes_total);
                // When all bytes have arrived, the loop is forced to end even if integer division
                // gave less than 100.
                if (bytes_downloaded == bytes_total) {
                    totalProgress = 100;
                }


                // Message what 1 carries the progress as a string plus the ids and positions the
                // handler needs to find the episode's row.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("episodeId", "" + episodeId);
                data.putString("progress", "" + totalProgress);
                data.putInt("download_status", 3);
                data.putInt("parent_position", parent_position);
                data.putInt("position", position);
                data.putString("series_id", seriesId);
                data.putString("episodeCategory", category);

                msg.setData(data);
                msg.what = 1;
                handler.sendMessage(msg);

                // Each pass opens a new cursor, so the cursor is closed at the end of every pass.
                // The catch below closes the one left open by an exception.
                cursor.close();
            }

            // The final status is only logged. Whether the download succeeded was already decided
            // by the loop above.
            String statusMsg = statusMessage(manager, query);
            if (statusMsg.startsWith("Download complete!")) {
                Log.i(TAG, "downloadZipFile() completed downloading and writing zip ");
            } else {
                Log.i(TAG, "downloadZipFile() " + statusMsg);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            FirebaseCrashlytics.getInstance().setCustomKey("seriesId", seriesId);
            FirebaseCrashlytics.getInstance().setCustomKey("episodeId", episodeId);
            FirebaseCrashlytics.getInstance().setCustomKey("CrashMsg", "Error in downloading file");
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
            // A failed download must not go on to be unzipped and installed.
            throw e;
        }

    }

    /**
     * Maps the download's status column to a text message. The caller tests only the "Download
     * complete!" prefix, so the number appended after each message does not affect that test.
     */
    private String statusMessage(DownloadManager mgr, DownloadManager.Query query) {
        String msg;
        Cursor c = manager.query(query);

        c.moveToFirst();

        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!" + c.getColumnIndex(DownloadManager.COLUMN_REASON);
                break;

            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!" + c.getColumnIndex(DownloadManager.COLUMN_REASON);
                break;

            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!" + c.getColumnIndex(DownloadManager.COLUMN_REASON);
                break;

            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!" + c.getColumnIndex(DownloadManager.COLUMN_REASON);
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                msg = "Download complete!" + c.getColumnIndex(DownloadManager.COLUMN_REASON);
                break;

            default:
                msg = "Download is nowhere in sight" + c.getColumnIndex(DownloadManager.COLUMN_REASON);
                break;
        }
        c.close();

        return (msg);
    }


    /**
     * Cancels the enqueued download through DownloadManager.remove, so manager and downloadId must
     * already be set by downloadAndWriteZipToSdCard. It posts message what 4 with the keys
     * "episodeid" and "seriesid", which differ from the "episodeId" and "series_id" keys of the
     * progress messages.
     */
    private void dowloadFailed(ProgressHandler handler) {
        Log.i(TAG, "downloadFailed() ");
        manager.remove(downloadId);
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("episodeid", "" + episodeId);
        data.putInt("position", position);
        data.putInt("parent_position", parent_position);
        data.putString("seriesid", seriesId);
        msg.setData(data);
        msg.what = 4;

        handler.sendMessage(msg);

    }


    /**
     * Creates the temp folder if it is missing, then returns the length of episode.zip in it, or 0
     * when no such file exists.
     */
    private long getPartialLength() {
        StringBuffer contentDir = new StringBuffer();
        contentDir.append(path).append(separator).append(seriesId).append(separator).append(episodeId).append(separator).append(TMP).append(separator);
        File contentDirFoldered = new File(contentDir.toString());
        if (!contentDirFoldered.exists()) {
            contentDirFoldered.mkdirs();
        }
        Log.d(TAG, "Before file creation in get " + contentDirFoldered.getPath() + separator + ZIP_FILE);
        File file = new File(contentDirFoldered.getPath() + separator + ZIP_FILE);
        long partialLen = 0;
        if (file.exists()) {
            Log.d(TAG, "temp exists");
            partialLen = file.length();
        }

        Log.d(TAG, "partialLen " + partialLen);
        return partialLen;
    }

    /**
     * Builds baseURL?key=value&... from mParams, appending the values as given without encoding.
     * It then stores a JSESSIONID cookie from the response headers and returns the body.
     */
    private String getDataWithCookie(String baseURL, Map<String, String> mParams) throws Exception {
        StringBuffer url = new StringBuffer(baseURL);
        int i = 1;

        if (mParams != null) {
            url.append("?");

            Set<Map.Entry<String, String>> set = mParams.entrySet();
            for (Map.Entry<String, String> entry : set) {
                url.append(entry.getKey());
                url.append("=");
                url.append(entry.getValue());
                url.append("&");
            }

            // Removes the trailing "&". With an empty map, it removes the "?" instead, leaving
            // baseURL unchanged.
            url.deleteCharAt(url.length() - 1);
        }
        URL offlineContentUrl = new URL(url.toString());
        Log.i(TAG + "", "getDataWithCookie() URL= " + url.toString());

        URLConnection con = offlineContentUrl.openConnection();


        // Header indexes start at 1, and getHeaderField returns null past the last header, which
        // ends the loop. A JSESSIONID value without ";" makes substring throw, because indexOf
        // returns -1.
        while (true) {

            String headerName = con.getHeaderField(i);

            if (headerName == null) {
                break;
            }

            String headerKey = con.getHeaderFieldKey(i);

            if (headerKey.equalsIgnoreCase("Set-Cookie")) {

                if (headerName.startsWith("JSESSIONID")) {
                    int index = headerName.indexOf(";");
                    cookie = headerName.substring(0, index);
                }
            }
            i++;
        }

        Log.i(TAG + "", "cookie= " + cookie);


        InputStream inputStream = con.getInputStream();
        StringBuffer responseData = new StringBuffer();
        int c;
        // Each byte read becomes one char, so multi-byte characters in the response are not
        // decoded as a unit.
        while ((c = inputStream.read()) != -1) {
            responseData.append((char) c);
        }
        inputStream.close();

        return responseData.toString();
    }


    /**
     * Deletes the zip, then the temp folder, then the episode folder, in that order so each folder
     * may be empty when its turn comes. A folder that still holds anything, such as extracted
     * content, stays in place.
     */
    private void deleteOldTempFiles() {
        StringBuffer contentDir = new StringBuffer();
        contentDir.append(path);
        contentDir.append(separator);
        contentDir.append(seriesId);
        contentDir.append(separator);
        contentDir.append(episodeId);
        File episodeFolder = new File(contentDir.toString());
        File contentDirFoldered = new File(contentDir.toString() + separator + TMP);
        File zipFile = new File(contentDirFoldered.getPath() + separator + ZIP_FILE);
        zipFile.delete();
        contentDirFoldered.delete();
        episodeFolder.delete();

    }


}
