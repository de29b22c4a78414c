/*
 * Background loader for one cartoon's detail that caches every image on local storage.
 * onPreExecute opens a horizontal progress dialog, which doInBackground sizes and advances while
 * it fetches the detail and downloads its notes, photos and thumbnails through preloadImages into
 * the cartoon's cache folder. It returns a new CartoonDetail whose three lists hold local file
 * paths in place of URLs, in the same order. onPostExecute and onCancelled close the dialog;
 * subclasses handle the result and call these base methods to do so.
 */
package hk.jalrera.epodcast.cartoon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import hk.jalrera.epodcast.util.PodcastUtils;
import hk.bellatix.bcapi.PodcastService;
import hk.bellatix.bcapi.error.PodcastServiceException;
import hk.bellatix.bcapi.model.CartoonDetail;
import hk.evravan.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class LoadCartoonTask extends AsyncTask<String, Integer, CartoonDetail> {
    private static final String TAG = "LoadCartoonTask";
    private Context context;
    /**
     * Created in onPreExecute, which runs before doInBackground, so it exists when the download
     * sets its maximum and progress.
     */
    private ProgressDialog dialog;
    private PodcastService service;
    /**
     * Set when the cache folder or the service fails; the result may then be null or hold only
     * what loaded before the error.
     */
    private Exception exception;
    private Integer cartoonId;

    public LoadCartoonTask(Context context, PodcastService service, Integer cartoonId) {
        this.context = context;
        this.service = service;
        this.cartoonId = cartoonId;
    }
    
    @Override
    protected CartoonDetail doInBackground(String... params) {
        CartoonDetail result = null;
        
        // One client serves all downloads of this run and is shut down in the finally block.
        HttpClient client = WebUtil.createHttpClient(30, "Android/LearnEnglish");
        try {
            File cacheFolder = PodcastUtils.getCartoonCachePath(context, cartoonId);
            if(!cacheFolder.exists()) {
                cacheFolder.mkdirs();
            }

            CartoonDetail detail = service.getCartoonDetail(this.cartoonId);
            // Only the id and title are copied; the lists are filled below with local paths, not
            // the service's URLs.
            result = new CartoonDetail(detail.getId(), detail.getTitle());
            List<String> notes = detail.getNotes();
            List<String> photos = detail.getPhotos();
            List<String> thumbnails = detail.getThumbnails();
            
            // Each image counts as one step: 3 notes, 3 photos and 3 thumbnails give a maximum of
            // 9.
            float maxProgress = notes.size() + photos.size() + thumbnails.size();
            dialog.setMax((int) maxProgress);

            int progress = 0;
            Log.d(TAG, "preloading notes");
            for (String note : notes) {
                String cacheImagePath = "";
                // A blank URL still adds an empty path, so the three lists keep their index
                // alignment with each other.
                if (StringUtils.isNotBlank(note)) {
                    cacheImagePath = preloadImages(client, cacheFolder, note);
                }
                result.getNotes().add(cacheImagePath);
                // The value is sent before it is incremented, so with 9 images the bar is set to 0
                // through 8.
                publishProgress(progress++);
            }

            Log.d(TAG, "preloading photos");
            for (String photo : photos) {
                String cacheImagePath = "";
                if (StringUtils.isNotBlank(photo)) {
                    cacheImagePath = preloadImages(client, cacheFolder, photo);
                }
                result.getPhotos().add(cacheImagePath);
                publishProgress(progress++);
            }

            Log.d(TAG, "preloading thumbnails");
            for (String thumbnail : thumbnails) {
                String cacheImagePath = "";
                if (StringUtils.isNotBlank(thumbnail)) {
                    cacheImagePath = preloadImages(client, cacheFolder, thumbnail);
                }
                result.getThumbnails().add(cacheImagePath);
                publishProgress(progress++);
            }
        } catch (IOException e) {
            Log.e(TAG, "error accessing SD Card for podcast storage", e);
            this.exception = e;
        } catch (PodcastServiceException e) {
            Log.e(TAG, "error downing podcast cartoon details", e);
            this.exception = e;
        } finally {
            // Runs on success, on the caught errors and on any uncaught exception, so the client's
            // connections are shut down whatever happens.
            client.getConnectionManager().shutdown();
        }
        
        return result;
    }

    private String preloadImages(HttpClient client, File cacheFolder, String url) throws IllegalStateException, IOException {
        // The cache file name comes from the URL, so an image already downloaded for this cartoon
        // is reused without a request.
        File cacheFile = PodcastUtils.getCacheFilename(cacheFolder, url);
        String result;
        if (cacheFile.exists()) {
            result = cacheFile.getAbsolutePath();
            Log.d(TAG, String.format("open cached file: %s for URL: %s", result, url));
        } else {
            Log.d(TAG, String.format("download url: %s", url));
            HttpGet get = new HttpGet(url);
            HttpResponse resp = client.execute(get);
            // Only a 200 response with a body is written; anything else is logged and writes no
            // file.
            if (resp.getEntity() != null
                    && resp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, String.format("saving cache file: %s", cacheFile));
                InputStream is = resp.getEntity().getContent();
                FileOutputStream fos = new FileOutputStream(cacheFile);
                try {
                    IOUtils.copy(is, fos);
                } catch (IOException e) {
                    // A copy cut short leaves no file, so a later run downloads the image again
                    // instead of taking the partial file as cached.
                    IOUtils.closeQuietly(fos);
                    cacheFile.delete();
                    throw e;
                } finally {
                    IOUtils.closeQuietly(is);
                    IOUtils.closeQuietly(fos);
                }
            } else {
                Log.w(TAG,
                        String.format("failed download image: %s, HTTP STATUS CODE: %d", url,
                                resp.getStatusLine().getStatusCode()));
            }
            // The path is returned whether or not a file was written, so a failed download still
            // yields a path.
            result = cacheFile.getAbsolutePath();
        }
        return result;
    }

    
    @Override
    protected void onCancelled() {
        dialog.dismiss();
    }
    
    @Override
    protected void onPostExecute(CartoonDetail result) {
        dialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setTitle("");
        dialog.setMessage("Loading. Please wait...");
        dialog.setProgress(0);
        // The user cannot dismiss the dialog; it closes only through onPostExecute or onCancelled.
        dialog.setCancelable(false);
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Each publish sends one value, the count of images handled before it.
        dialog.setProgress(values[0]);
    }

    public Exception getException() {
        return exception;
    }
}
