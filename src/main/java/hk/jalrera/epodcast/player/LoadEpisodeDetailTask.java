/*
 * Fetches an episode's detail on a background thread and, when storage is available, downloads its
 * audio into the episode's cache folder under a progress dialog that the user can cancel. A
 * finished download is marked by an empty companion file named after the audio file plus _done;
 * when both files exist, the download is skipped. Failures are not thrown but recorded for
 * getException: a service error returns null, while a storage or network error still returns the
 * detail. The dialog is built in onPreExecute, advanced through publishProgress and dismissed by
 * the base onPostExecute.
 */
package hk.jalrera.epodcast.player;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import hk.jalrera.epodcast.PodcastApplication;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.util.PodcastUtils;
import hk.bellatix.bcapi.error.PodcastServiceException;
import hk.bellatix.bcapi.model.EpisodeDetail;
import hk.evravan.util.StorageUtils;
import hk.evravan.util.WebUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class LoadEpisodeDetailTask extends AsyncTask<String, Long, EpisodeDetail> {

    private static final String TAG = "LoadEpisodeDetailTask";

    /**
     * Set on the main thread by abort or skipDownloadFile and read by the download loop on the
     * background thread.
     */
    private boolean aborted;

    /**
     * Kept so the cleanup in downloadFile can abort the connection.
     */
    private HttpGet httpRequest;

    /**
     * The last failure recorded; null means the detail and any download finished without error.
     */
    private Exception exception;

    private Context context;

    /**
     * Built in onPreExecute; its maximum is the audio length and its progress the bytes written.
     */
    public ProgressDialog dialog;

    public LoadEpisodeDetailTask(Context context) {
        this.context = context;
    }

    /**
     * params[0] is the episode's detail URL.
     */
    @Override
    protected EpisodeDetail doInBackground(String... params) {
        try {
            Log.i(TAG, String.format("loading episode detail: %s", params[0]));
            EpisodeDetail episodeDetail = PodcastApplication.getPodcastService()
                    .getEpisodeDetail(params[0]);

            // Without usable storage the detail is returned with nothing downloaded, so the player
            // will stream.
            if (!StorageUtils.isStorageAvailable(context)) {
                return episodeDetail;
            }

            // if file already exists, skip downloading
            String audioUrl = episodeDetail.getAudioUrl();
            // The client's connection manager is shut down in the finally below on every path.
            HttpClient httpClient = WebUtil.createHttpClient(30, "Android/LearnEnglish");
            try {
                Log.i(TAG, "create/find audio storage path: " + episodeDetail.getId());
                File audioPath = PodcastUtils.getEpisodeAudioPath(episodeDetail.getId());
                if (!audioPath.exists()) {
                    audioPath.mkdirs();
                }

                File audioFile = PodcastUtils.getCacheFilename(audioPath, audioUrl);
                File audioDoneFile = PodcastUtils.getCacheFilename(audioPath, audioUrl + "_done");

                // Both files must exist: an audio file without its marker is an earlier partial
                // download and is fetched again.
                if (audioDoneFile.exists() && audioFile.exists()) {
                    Log.i(TAG, "already finish download for " + audioUrl);
                } else {
                    Log.i(TAG, "cache filename: " + audioFile.getAbsolutePath());
                    long downloaded = 0;
                    if (audioFile.exists()) {
                        downloaded = audioFile.length();
                    }
                    Log.i(TAG, String.format("downloading audio file: %s", audioUrl));

                    httpRequest = new HttpGet(audioUrl);
                    HttpResponse resp = httpClient.execute(httpRequest);
                    // The response length, or -1 when unknown, sizes the progress bar and later
                    // decides whether the download counts as complete.
                    long length = resp.getEntity().getContentLength();
                    dialog.setMax((int) length);
                    if (audioFile.exists()) {
                        Log.i(TAG,
                                String.format(
                                        "download file (continue from last time: %d)",
                                        audioFile.length()));
                        // The existing length is passed so downloadFile can tell a complete
                        // leftover from a partial one.
                        downloadFile(resp, audioFile, length, audioFile.length());
                    } else {
                        Log.i(TAG, "download file");
                        downloadFile(resp, audioFile, length, 0);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "error accessing SD Card for podcast storage", e);
                this.exception = e;
            } finally {
                Log.w(TAG, "close connection manager");
                httpClient.getConnectionManager().shutdown();
            }
            return episodeDetail;
        } catch (PodcastServiceException pe) {
            this.exception = pe;
        }
        return null;
    }

    /**
     * Same effect as abort: the loop stops and the partly written file is deleted.
     */
    protected void skipDownloadFile() {
        aborted = true;
    }

    /**
     * Streams the response body into the file in 32 KB chunks under a partial wake lock,
     * publishing the running byte count, and writes the done marker only for a complete,
     * error-free download that was not aborted.
     */
    private void downloadFile(HttpResponse resp, File file, long length, long downloaded)
            throws ClientProtocolException, IOException {
        int bufSize = 32768;
        byte[] buffer = new byte[bufSize];

        // Nothing left to fetch, for example 5000 of 5000 bytes, so only the marker is written. An
        // unknown length (-1) is fetched.
        if (length >= 0 && downloaded >= length) {
            Log.d(TAG, "file already downloaded");
            createDoneFile(file);
            return;
        }

        PowerManager.WakeLock wl = null;
        InputStream is = resp.getEntity().getContent();
        BufferedInputStream bis = new BufferedInputStream(is);
        OutputStream fos = null;
        long total = 0;
        try {
            // partial file: start over, before the output stream is opened
            if (downloaded > 0) {
                file.delete();
                file.createNewFile();
            }
            // Opened in append mode, but the file is new or was just recreated, so the body is
            // written from its start.
            fos = new BufferedOutputStream(new FileOutputStream(file, true));
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running with the screen off until the copy ends.
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wl.acquire();

            int len = 0;
            // The abort flag is checked after each read, so a cancel stops the copy within one
            // chunk.
            while ((len = bis.read(buffer)) > 0 && !aborted) {
                fos.write(buffer, 0, len);
                total += len;
                // Each chunk reports the total so far; three reads of 32768 bytes report 98304.
                publishProgress(total);
            }
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "failed writing file", e);
            // The partly written file is removed so the next load fetches it again.
            file.delete();
            this.exception = e;
        } finally {
            Log.d(TAG, "cleanup in load episode detail task");
            if (httpRequest != null) {
                // Aborting the request releases the connection even if the body was not read to
                // the end.
                httpRequest.abort();
            }
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(bis);
            IOUtils.closeQuietly(is);
            // A cancelled download leaves no file, so the next load starts over. Otherwise the
            // marker is written once the whole body came without error.
            if (aborted) {
                Log.i(TAG, "aborted: remove downloaded file");
                file.delete();
            } else if (exception == null && (length < 0 || total == length)) {
                createDoneFile(file);
            }
            if (wl != null && wl.isHeld()) {
                Log.d(TAG, "release held wake lock");
                wl.release();
            }
            Log.d(TAG, "cleanup completed");
        }
    }
    
    /**
     * Creates an empty file next to the audio named after it plus _done; an existing marker is
     * left as it is, and if creation fails the stack trace is printed and the audio is downloaded
     * again next time.
     */
    private void createDoneFile(File file){
        String parentDir = file.getParent();
        String cacheFileName = file.getName();
        
        File doneFile = new File(parentDir , cacheFileName+"_done");
        
        try {
            Log.i(TAG,"start create the cache file");
            doneFile.createNewFile();
            Log.i(TAG,"created the cache file");
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Called from the dialog's cancel listener; the background loop notices it after its next
     * read.
     */
    protected void abort() {
    	Log.d(TAG, "LoadEpisodeDetailTask.abort");
        this.aborted = true;
    }
    
    @Override
    protected void onPostExecute (EpisodeDetail episodeDetail){
    	try{
	    	Log.d(TAG, "LoadEpisodeDetailTask.postExecute");
    		if(dialog!=null){
    			dialog.dismiss();
    		}
    	}
    	catch(Exception e){
    		
    	}
    }
    
    @Override
    protected void onPreExecute(){
    	super.onPreExecute();
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("");
        dialog.setMessage(context.getString(R.string.msg_episode_detail_loading_dialog));
        dialog.setProgress(0);
        // Back and the skip button cancel the dialog, and the cancel listener turns that into
        // abort; touches outside it do nothing.
        dialog.setCancelable(true);
        dialog.setIndeterminate(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
        		context.getString(R.string.msg_episode_detail_loading_dialog_skip), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		dialog.cancel();

        	}
        }); 
        dialog.setOnCancelListener(new  DialogInterface.OnCancelListener(){
        	public void onCancel(DialogInterface dialog){
        		abort();
        	}
        });
        dialog.show();
    }
    
    @Override
    protected void onProgressUpdate(Long ... values){
    	// The bytes written so far, cast to int to match the maximum set from the content length.
    	dialog.setProgress(values[0].intValue());
    }
    
    public Context getContext(){
    	return this.context;
    }
    
	/**
	 * Read in onPostExecute, after the worker thread has finished.
	 */
	public Exception getException() {
		return exception;
	}
}
