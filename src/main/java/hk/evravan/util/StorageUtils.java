/*
 * Reports whether external storage is mounted and hands out folders under its root, creating them
 * the first time they are asked for.
 */
package hk.evravan.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * External storage: whether it is there, and folders under it.
 */
public class StorageUtils {

    public static boolean isStorageAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The folder relPath under external storage, made when missing.
     */
    public static File getStorage(String relPath) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), relPath);
        // mkdirs also creates missing parent folders; it fails, and this throws, when a plain file
        // already holds that name.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir.getAbsolutePath());
        }
        return dir;
    }
}
