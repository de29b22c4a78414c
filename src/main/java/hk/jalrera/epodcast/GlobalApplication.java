/*
 * Extends PodcastApplication with static state that the rest of the app reads: the ad flag,
 * whether episodes still live under the public Downloads folder, and the application context.
 * onCreate fills in the last two. checkForDownloadedEpisodesForScopeStorage needs that context
 * before it moves anything.
 */
package hk.jalrera.epodcast;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import hk.jalrera.epodcast.utils.Constants;

import java.io.File;

/**
 * The app's Application under the name the newer code uses. It is the PodcastApplication of the
 * older screens, so both the podcast service and the state below are set up at start.
 */
public class GlobalApplication extends PodcastApplication {

    /** The ad gate: true only once ad removal has been bought; no purchase is known, so ads show. */
    public static boolean removeAds = false;
    /** Episodes stay under the public Downloads folder: devices below Android 11 that hold episodes there. */
    public static boolean isToSetOldPath = false;
    /**
     * Set in onCreate and null before it, which turns the migration below into a no-op.
     */
    public static Context context;

    /** The episodes' folder under either storage root, as Utils builds it. */
    private static final String ASSETS = "/Android/data/" + Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD + "hk.jalrera.epodcast/files/assets";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // For example, API 29 with the old folder present gives true, while API 30 or above gives
        // false whatever is on disk.
        isToSetOldPath = Build.VERSION.SDK_INT < Build.VERSION_CODES.R && getOldRootDirectory().isDirectory();
    }

    /**
     * Moves the series folders that were downloaded under the public Downloads folder into the
     * app's own external files folder, where the scoped-storage path looks for them.
     */
    public static void checkForDownloadedEpisodesForScopeStorage() {
        File[] seriesFolders = getOldRootDirectory().listFiles();
        // Returns when the old folder is missing (listFiles gives null) or when onCreate hasn't
        // run yet.
        if (seriesFolders == null || context == null) {
            return;
        }
        File newRoot = new File(context.getExternalFilesDir(null) + ASSETS);
        // Creates the target root and its parents so that each rename has a parent folder to land
        // in.
        newRoot.mkdirs();
        for (File folder : seriesFolders) {
            File target = new File(newRoot, folder.getName());
            // A series that already exists in the new root is left where it was, so nothing
            // already moved is overwritten.
            if (!target.exists()) {
                folder.renameTo(target);
            }
        }
    }

    private static File getOldRootDirectory() {
        return new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + ASSETS);
    }
}
