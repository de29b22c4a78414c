/*
 * Maps each URL to one file in a folder and reads it back only while the file's modification time
 * is within the age limit; cleanup sweeps out the stale files. The read, write and sweep paths
 * share only the file naming in cacheFile and the age test in isExpired.
 */
package hk.evravan.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.io.FileUtils;

/**
 * A file cache of response bodies keyed by URL: one file per URL in a folder (the app's cache
 * folder unless one is given). An entry older than the age limit (seconds) counts as absent.
 */
public class CacheUtil {

    private static final String TAG = "CacheUtil";

    private static final String ENCODING = "UTF-8";

    /**
     * Uses the app's cache folder, the same one the two-argument putCache writes to.
     */
    public static String getCache(Context context, String url, long timeout) {
        return getCache(context, context.getCacheDir(), url, timeout);
    }

    /**
     * The cached body of url, or null when there is none younger than timeout seconds.
     */
    public static String getCache(Context context, File dir, String url, long timeout) {
        File file = cacheFile(dir, url);
        // A missing entry and a stale entry both give null, so callers can't tell them apart.
        if (!file.isFile() || isExpired(file, timeout)) {
            return null;
        }
        try {
            return FileUtils.readFileToString(file, ENCODING);
        } catch (IOException e) {
            Log.w(TAG, "error reading cache " + file, e);
            return null;
        }
    }

    /**
     * Unlike the overload that takes a folder, a write failure reaches the caller here and any
     * partly written file stays on disk.
     */
    public static void putCache(Context context, String url, String content) throws IOException {
        FileUtils.writeStringToFile(cacheFile(context.getCacheDir(), url), content, ENCODING);
    }

    /**
     * Stores content as the body of url; a failure to write leaves the entry out.
     */
    public static void putCache(Context context, File dir, String url, String content) {
        File file = cacheFile(dir, url);
        try {
            FileUtils.writeStringToFile(file, content, ENCODING);
        } catch (IOException e) {
            Log.w(TAG, "error writing cache " + file, e);
            // Removes a partly written file so a later getCache can't return truncated content.
            file.delete();
        }
    }

    /**
     * Deletes the entries in dir older than timeout seconds.
     */
    public static void cleanup(Context context, File dir, long timeout) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is missing or isn't a folder; there is then nothing to
        // sweep.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only plain files are tested; subfolders are left alone.
            if (file.isFile() && isExpired(file, timeout)) {
                file.delete();
            }
        }
    }

    private static boolean isExpired(File file, long timeout) {
        // Seconds become milliseconds. With timeout 3600, a file written 3,600,001 ms ago is
        // expired and one written exactly 3,600,000 ms ago is not.
        return System.currentTimeMillis() - file.lastModified() > timeout * 1000;
    }

    private static File cacheFile(File dir, String url) {
        try {
            // Encoding turns '/' into '%2F' and ':' into '%3A', so the whole URL becomes a single
            // file name inside dir.
            return new File(dir, URLEncoder.encode(url, ENCODING));
        } catch (UnsupportedEncodingException e) {
            return new File(dir, String.valueOf(url.hashCode()));
        }
    }
}
