package hk.jalrera.epodcast.util;

import android.content.Context;
import android.util.Log;

import hk.evravan.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PodcastUtils {

    private static final String TAG = "PodcastUtils";

    /**
     * Prefers external storage and falls back to the app's internal cache dir, with one directory
     * per cartoon id.
     */
    public static File getCartoonCachePath(Context context, int cartoonId) throws IOException {
        File cachePath;
        if (StorageUtils.isStorageAvailable(context)) {
            String path = "cache/hk.bellatix.podcast/cartoon/" + cartoonId;
            Log.d(TAG, "get cartoon cache path (external): " + path);
            cachePath = StorageUtils.getStorage(path);
        }
        else {
            String path = "cartoon/" + cartoonId;
            File cacheBasePath = context.getCacheDir();
            cachePath = new File(cacheBasePath, path);
                cachePath.mkdirs();
            Log.d(TAG, "get cartoon cache path (internal): " + cachePath.getAbsolutePath());
        }
        return cachePath;
    }

    /**
     * External storage only, with no internal fallback; failure to get the directory surfaces as
     * IOException.
     */
    public static File getEpisodeAudioPath(int episodeId) throws IOException {
        String path = "cache/hk.bellatix.podcast/episode/audio/" + episodeId;
        Log.d(TAG, "get episode audio path: " + path);
        return StorageUtils.getStorage(path);
    }

    /**
     * @param  cachePath    location to store the cache file
     * @param  url          location of the resource
     * @return  a File object point to where the cache object may be store
     */
    public static File getCacheFilename(File cachePath, String url) {
        File cacheFile;
        try {
            // URL encoding turns ':' and '/' into escapes, so the whole URL becomes one flat file
            // name inside cachePath.
            String encodedUrl = URLEncoder.encode(url, "UTF-8");
            cacheFile = new File(cachePath, encodedUrl);
        } catch (UnsupportedEncodingException e) {
            // should not occur since we are really sure we are using UTF-8
            cacheFile = new File(cachePath, url.hashCode() + "");
        }
        return cacheFile;
    }

}
