/*
 * Puts a disk cache keyed by URL in front of the web fetch. On each request it asks
 * CacheUtil.getCache for a stored reply no older than the expiry age; a null result counts as a
 * miss, so the server is called and the reply is stored. The constructor chooses the cache
 * directory once: a folder on external storage when storage is available and the folder can be
 * created, otherwise the app's internal cache directory. cleanup() uses the same directory and age
 * to prune stored entries.
 */
package hk.bellatix.bcapi;

import android.content.Context;
import android.util.Log;

import hk.bellatix.bcapi.error.PodcastServiceException;
import hk.evravan.util.CacheUtil;
import hk.evravan.util.StorageUtils;

import java.io.File;
import java.io.IOException;

public class CachedPodcastService extends WebJsonPodcastService {

    private static String TAG = "CachedPodcastService";
    
    private Context context;
    private File cachePath;

    private long cacheExpiredInSeconds;
    
    public CachedPodcastService(Context context, String serverRoot) {
        // The default expiry is 24 * 60 * 60 = 86400 seconds, one day.
        this(context, serverRoot, 24 * 60 * 60);
    }

    public CachedPodcastService(Context context, String serverRoot, long cacheExpiredInSeconds) {
        super(serverRoot);
        this.context = context;
        this.cacheExpiredInSeconds = cacheExpiredInSeconds;
        if (StorageUtils.isStorageAvailable(context)) {
            try {
                cachePath = StorageUtils.getStorage("cache/hk.bellatix.podcast");
                Log.d(TAG, "cache path = " + cachePath.getAbsolutePath());
            } catch (IOException e) {
                Log.w(TAG, "error creating podcast cache directory, use internal cache", e);
                // Falling back here means cachePath is assigned on both the success and the
                // failure path.
                cachePath = context.getCacheDir();
            }
        } else {
            Log.w(TAG, "storage not avaliable, use internal cache");
            cachePath = context.getCacheDir();
        }
    }
    
    public void cleanup() {
        CacheUtil.cleanup(context, cachePath, cacheExpiredInSeconds);
    }
    
    @Override
    protected String fetch(String url) throws PodcastServiceException {
        String response = null;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, String.format("fetch url: %s", url));
        }
        // Without a cache directory every request goes straight to the server and nothing is
        // stored.
        if (cachePath != null) {
            response = CacheUtil.getCache(context, cachePath, url, cacheExpiredInSeconds);
            if (response == null) {
                Log.d(TAG, "fetch data without cache");
                // Network errors from the parent class propagate before anything is written to the
                // cache.
                response = super.fetch(url);
                Log.d(TAG, "store data in cache");
                CacheUtil.putCache(context, cachePath, url, response);
            } else {
                Log.d(TAG, "return cache");
            }
        } else {
            Log.d(TAG, "(cache disabled) fetch data without cache");
            response = super.fetch(url);
        }
        return response;
    }

}
