/*
 * Helper class for a podcast app. An instance wraps the SharedPreferences file named after the
 * package, which holds download ids, sets of new episode ids, and launch and screen flags. Static
 * methods cover HTTP requests, external-storage paths and deletion, localisation, the rating
 * prompt, network checks, the theme and UI messages. Storage helpers build their paths from
 * getRootDirectoryPathFORJEllyBeanAbove, which picks either a legacy Download-based root or the
 * app-specific external files folder; episode data lives under <root>/<seriesId>/<episodeId>.
 * Localised titles are JSON objects keyed "english", "spanish" or "japanese", chosen from the
 * device's ISO 3 language code, and some methods also store that key in the shared static locale
 * field. The rating flow runs showRateDialog, then setCurrentVerisonApplicationRated, then the
 * Play in-app review, whose completion checks isApplicationAlreadyRated before opening the store
 * page.
 */
package hk.jalrera.epodcast.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import hk.jalrera.epodcast.GlobalApplication;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.RecentlyPlayedDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.database.dao.SettingsDao;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.model.databse.Settings;
import hk.jalrera.epodcast.tagmanager.GTMUtility;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = "Utils";
    /**
     * Shared across calls: setDefaultSetting, trackingFlurryEvent and getLocalizedName each
     * overwrite it with the key derived from the device language. It is null until one of them
     * runs, and afterwards holds whatever the last of them computed.
     */
    private static String locale;
    /**
     * Kept only for removeDownloadIds and cancelNotification, which need a Context to reach system
     * services after construction.
     */
    private Context _context;
    /* Create a Class instance of SharedPreferences */
    private SharedPreferences sharedPreferences;
    /**
     * The editor created in the constructor is reused by every setter below. Each setter calls
     * commit, which writes synchronously before returning, so the calling thread waits on storage
     * I/O.
     */
    private Editor editor;

    /* Create a Constructor for saving the Context globally */
    public Utils(Context context) {
        this._context = context;
        /*
         * Initialise the global SharedPreferences*/
        /*
         * Initialise Editor for storing values*/

        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        // The file is named after the package, the same file that isApplicationAlreadyRated and
        // setCurrentVerisonApplicationRated open statically. Instance and static code therefore
        // see each other's keys.
        editor = sharedPreferences.edit();
    }

    /**
     * Stores a DownloadManager id under a key chosen by the caller. getDownloadId returns 0 when
     * the key was never set, so callers cannot tell an unset key from a stored 0.
     */
    public void setDownloadId(String downloadId, long id) {
        editor.putLong(downloadId, id);
        editor.commit();
    }

    public long getDownloadId(String downloadId) {
        return sharedPreferences.getLong(downloadId, 0);
    }

    /**
     * The series id itself is the preference key, so series ids share one key space with every
     * other key in this file. A later call replaces the whole stored set rather than adding to it.
     */
    public void setNewEpisodesSet(String seriesId, Set<String> newEpisodes) {
        editor.putStringSet(seriesId, newEpisodes);
        editor.commit();
    }

    /**
     * Returns null, not an empty set, when nothing has been stored for this series;
     * checkForNewEpisodes handles that null.
     */
    public Set<String> getNewEpisodesSet(String seriesId) {
        return sharedPreferences.getStringSet(seriesId, null);
    }

    /**
     * Stored under the fixed key "downloadids". getDownloadIdsSet returns null when that key is
     * absent.
     */
    public void setDownloadIdsSet(Set<String> downloadIdsSet) {
        editor.putStringSet("downloadids", downloadIdsSet);
        editor.commit();
    }

    public Set<String> getDownloadIdsSet() {
        return sharedPreferences.getStringSet("downloadids", null);
    }

    /**
     * Defaults differ by key: this flag reads true until it is set, while the interstitial and
     * popup flags below read false.
     */
    public void setIsGettingInterstitialConfigTimeOnLaunch(boolean isGettingInterstitialConfig) {
        editor.putBoolean("IsGettingInterstitialConfigTimeOnLaunch", isGettingInterstitialConfig);
        editor.commit();
    }

    public boolean getIsGettingInterstitialConfigTimeOnLaunch() {
        return sharedPreferences.getBoolean("IsGettingInterstitialConfigTimeOnLaunch", true);
    }

    public void setIsToLaunchInterstitialOnLaunch(boolean launchTime) {
        editor.putBoolean("IsToLaunchInterstitialOnLaunch", launchTime);
        editor.commit();
    }

    public boolean getIsToLaunchInterstitialOnLaunch() {
        return sharedPreferences.getBoolean("IsToLaunchInterstitialOnLaunch", false);
    }

    public void setIsToShowPushNotificationPopup(boolean isToShowPushNotificationPopup) {
        editor.putBoolean("IsToShowPushNotificationPopup", isToShowPushNotificationPopup);
        editor.commit();
    }

    public boolean getIsToShowPushNotificationPopup() {
        return sharedPreferences.getBoolean("IsToShowPushNotificationPopup", false);
    }

    /**
     * The script font size reads 16 until a value has been stored.
     */
    public void setAudioScriptFontSize(int fontSize) {
        editor.putInt("font_size", fontSize);
        editor.commit();
    }

    public int getAudioScriptFontSize() {
        return sharedPreferences.getInt("font_size", 16);
    }

    public void setIsOnAudioScreen(boolean isOnAudioScreen) {
        editor.putBoolean("isOnAudionScreen", isOnAudioScreen);
        editor.commit();
    }

    public boolean getIsOnAudioScreen() {
        return sharedPreferences.getBoolean("isOnAudionScreen", false);
    }

    public void setNewSeriesEpisodeNotification(boolean isNewSeriesEpisodeNotification) {
        editor.putBoolean("newSeriesEpisodeNotification", isNewSeriesEpisodeNotification);
        editor.commit();
    }

    public boolean getNewSeriesEpisodeNotification() {
        return sharedPreferences.getBoolean("newSeriesEpisodeNotification", false);
    }

    /**
     * Reads 0 until setTimeSpentOnAudio has run; the unit is whatever the caller stored.
     */
    public long getTimeSpentOnAudio() {
        return sharedPreferences.getLong("timeSpentOnAudio", 0);
    }

    public void setTimeSpentOnAudio(long timeSpentOnAudio) {
        editor.putLong("timeSpentOnAudio", timeSpentOnAudio);
        editor.commit();
    }

    /**
     * Empties the whole package-named file, including the "appVersion" entry. Afterwards
     * isApplicationAlreadyRated returns false and the rate prompt treats the app as unrated again.
     * The overlay and theme files are separate and are not affected.
     */
    public void clearSharedPreferences() {
        editor.clear();
        editor.commit();
    }

    /**
     * Static function to post the data before making a WebService call.
     *
     * @param url  final WebService URL with required parameters
     * @param post HashMap with post Data
     * @return string data of webservice JSON
     */
    public static String postData(String url, Map<String, String> post) {
        // Every map entry becomes one field in a url-encoded form body; with a null map the POST
        // goes out with no body. Disabling expect-continue sends the body at once instead of
        // waiting for a 100 response. Response lines are concatenated with their line breaks
        // dropped. Any IOException, including a failed connection, yields null instead of an
        // exception.
        HttpClient client = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            if (post != null) {
                // add all posted parameters to wb-request
                List<NameValuePair> data = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : post.entrySet()) {
                    data.add(new BasicNameValuePair(entry.getKey(), entry
                            .getValue()));
                }
                httppost.setEntity(new UrlEncodedFormEntity(data));
            }
            HttpParams httpParameters = httppost.getParams();
            httpParameters.setParameter("http.protocol.expect-continue",
                    Boolean.FALSE);
            HttpResponse httpResponse = client.execute(httppost);

            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(httpResponse.getEntity()
                            .getContent(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            bufferedReader.close();
            return builder.toString();

        } catch (IOException e) {
        }
        return null;
    }

    /***
     * This function get the JSON string from web service
     *
     * @param jsonUrl Web service url
     * @return string of JSON data
     * @throws Exception when the request fails.
     */
    public static String getData(String jsonUrl) throws Exception {
        // Unlike postData, failures reach the caller: a malformed URL throws URISyntaxException
        // from new URI, and network errors throw from execute. Connecting may take up to 3000 ms
        // and each read may wait up to 5000 ms before a timeout exception. A fixed value is sent
        // under the Constants.REFERER header name, and the whole body is decoded as UTF-8 with its
        // line breaks kept.
        StringBuffer httpWs = new StringBuffer(jsonUrl);
        HttpGet httpGet = new HttpGet();

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        HttpClient client = new DefaultHttpClient(httpParameters);
        httpGet.addHeader(Constants.REFERER, "f8a08230b25d4c8cc0819dd3d6c1638085067578.com");
        URI uri = new URI(httpWs.toString());
        httpGet.setURI(uri);
        HttpResponse response = client.execute(httpGet);
        StringBuffer stringBuff = new StringBuffer("");
        stringBuff.append(EntityUtils.toString(response.getEntity(), "UTF-8"));
        return stringBuff.toString();

    }

    /**
     * Reads <root>/<seriesId>/<episodeId>/datalocalised.json, with root from
     * getRootDirectoryPathFORJEllyBeanAbove; this is the folder
     * deleteEpisodeDataFromExternalStorage removes. Lines are joined without line breaks. A
     * missing file throws FileNotFoundException to the caller, and the finally block closes the
     * reader on both paths.
     */
    public static String getDataFromExternalStorage(String seriesId, String episodeId) throws Exception {
        BufferedReader bufferedReader = null;
        StringBuffer fileName = null;
        String fileContent = "";
        String deviceFileSeparator = System.getProperty("file.separator");
        fileName = new StringBuffer();
        fileName.append(getRootDirectoryPathFORJEllyBeanAbove().toString());
        fileName.append(deviceFileSeparator);
        fileName.append(seriesId);
        fileName.append(deviceFileSeparator);
        fileName.append(episodeId);
        fileName.append(deviceFileSeparator);
        fileName.append("datalocalised.json");

        StringBuffer fileData = new StringBuffer();
        try {
            bufferedReader = new BufferedReader(new FileReader(fileName.toString()));
            while ((fileContent = bufferedReader.readLine()) != null) {
                fileData.append(fileContent);
            }
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        return fileData.toString();
    }

    /**
     * General method to navigate to new screen.
     *
     * @param activity    class reference of activity from which navigation is require
     * @param destination intent action of the activity to which navigation is require
     */
    public static void navigate(Activity activity, String destination) {
        // The destination is an intent action, so it resolves through manifest intent filters.
        // When none matches, the ActivityNotFoundException is printed and swallowed, and the
        // caller stays on its screen.
        try {
            activity.startActivity(new Intent(destination));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * General method to navigate to new screen with activity finish .
     *
     * @param activity    class reference of activity from which navigation is require
     * @param destination intent action of the activity to which navigation is require
     * @param fromScreen  screen from which come to this activity
     */
    public static void navigate(Activity activity, String destination, String fromScreen) {
        try {
            Intent intent = new Intent(destination);
            intent.putExtra("FromScreen", fromScreen);
            // finish() only schedules the current activity to close, so startActivity still runs
            // on a valid context. The caller drops off the back stack, and the target reads its
            // origin from the "FromScreen" extra.
            activity.finish();
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * General show toast message function.
     *
     * @param _context place the context of application show toast message
     * @param message  show the message on screen
     * @param type     specify the type of toast message
     */
    public static void showToastMessage(Context _context, String message, int type) {
        // type must be 1 (short) or 2 (long); any other value leaves toast null, and show() then
        // throws NullPointerException.
        Toast toast = null;
        if (type == 1) {
            toast = Toast.makeText(_context, message, Toast.LENGTH_SHORT);
        } else if (type == 2) {
            toast = Toast.makeText(_context, message, Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * General function to get particular dip value from pixels
     *
     * @param context place the context of application
     * @param pixel   specify the pixel value for calculation
     * @return value of dips
     */
    public static int getDipsFromPixel(Context context, float pixel) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixel * scale + 0.5f);
    }

    /**
     * General function to check directory exist or not if not create new directory.
     *
     * @return true when directory created
     * @throws Exception when the root directory path cannot be built.
     */
    public static boolean checkDir() throws Exception {
        // Returns true only when this call created the directory. If it already existed the result
        // is false, so false does not mean the directory is missing. mkdirs also creates any
        // missing parent folders.
        StringBuffer rootDirectoryPath = new StringBuffer();
        rootDirectoryPath.append(getRootDirectoryPathFORJEllyBeanAbove());
        File file = new File(rootDirectoryPath.toString());
        boolean isCreated = false;
        if (!file.exists()) {
            isCreated = file.mkdirs();
            Log.i(TAG, "file.getAbsolutePath() creating == " + file.getAbsolutePath() + "  isCreated= " + isCreated);
        } else {
            Log.i(TAG, "file.getAbsolutePath() already exists == " + file.getAbsolutePath());
        }
        return isCreated;
    }

    /**
     * General function to get the device file separator, slash (/) if it cannot be read.
     *
     * @return the device file separator
     */
    public static String getDeviceFileSeparator() {
        // Falls back to "/" only if reading the property throws; whatever getProperty returns is
        // used as it is.
        String deviceFileSeparator = "/";
        try {
            deviceFileSeparator = System.getProperty("file.separator");
        } catch (Exception e) {

        }
        return deviceFileSeparator;
    }

    /**
     * General function to store recently played list.
     *
     * @param seriesId  place the seriesId
     * @param episodeId place the episodeId
     * @param date      place the date
     * @param _context  specify the context
     */
    public static void setRecentlyPlayedTime(String seriesId, String episodeId, String date, Context _context) {
        // Formats the current time in English with a month abbreviation, day and year, then a
        // comma and hh:mm on a 12-hour clock with an AM/PM marker. The date passed in is stored
        // alongside it unchanged.
        String pattern = "MMM d yyyy,hh:mm aaa";
        SimpleDateFormat simpleFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        String time = simpleFormat.format(new Date());
        RecentlyPlayedDao recentlyPlayedDao = new RecentlyPlayedDao(_context);
        try {
            // The DAO takes episodeId before seriesId, the reverse of this method's parameter
            // order. Failures are only printed, so callers never learn that a record was lost.
            recentlyPlayedDao.setRecentlyPlayedTime(episodeId, seriesId, date, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * General function to delete the Episode data from external storage
     *
     * @param seriesId  series id
     * @param episodeId episode id
     * @throws Exception custom exception
     */
    public static void deleteEpisodeDataFromExternalStorage(String seriesId, String episodeId) throws Exception {
        // Targets <root>/<seriesId>/<episodeId>, the folder getDataFromExternalStorage reads from.
        // Plain files are deleted directly and subfolders go through delete(). When the folder
        // does not exist, nothing is done.
        String deviceFileSeparator = Utils.getDeviceFileSeparator();
        StringBuffer fileName = new StringBuffer();
        fileName.append(getRootDirectoryPathFORJEllyBeanAbove());
        fileName.append(deviceFileSeparator);
        fileName.append(seriesId);
        fileName.append(deviceFileSeparator);
        fileName.append(episodeId);
        File DELETE_FILE = new File(fileName.toString());
        if (DELETE_FILE.exists()) {
            String[] children = DELETE_FILE.list();
            for (int index = 0; index < children.length; index++) {
                File file = new File(fileName.toString() + deviceFileSeparator + children[index]);
                if (file.isDirectory()) {
                    delete(file);
                } else {
                    file.delete();
                }
            }
            // Removed last because File.delete succeeds on a directory only when it is empty.
            DELETE_FILE.delete();
        }

    }

    /**
     * General function to delete the series data from external storage.
     *
     * @param seriesId series id of the series
     * @throws Exception
     */
    public static void deleteSeriesDataFromExternalStorage(String seriesId) throws Exception {
        // Only subfolders of <root>/<seriesId>, which are the episode folders, are passed to
        // delete(). Plain files sitting directly in the series folder, and the series folder
        // itself, are not removed here.
        String deviceFileSeparator = Utils.getDeviceFileSeparator();
        StringBuffer fileName = new StringBuffer();
        fileName.append(getRootDirectoryPathFORJEllyBeanAbove());
        fileName.append(deviceFileSeparator);
        fileName.append(seriesId);
        File DELETE_FILE = new File(fileName.toString());
        if (DELETE_FILE.exists()) {
            int noOfFiles = DELETE_FILE.listFiles().length;
            for (int index = 0; index < noOfFiles; index++) {
                // The name list is re-read on each pass, while the count was fixed before the
                // loop. An exception for one child is printed and the loop moves on, so one bad
                // entry does not stop the rest.
                String[] children = DELETE_FILE.list();
                try {
                    File file = new File(fileName.toString() + deviceFileSeparator + children[index]);
                    if (file.isDirectory()) {
                        delete(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * General function to delete the files from external storage.
     *
     * @param fileToDelete file which are require to delete
     */
    public static void delete(File fileToDelete) {
        // Works depth-first: children are handled before the entry itself is checked. Only
        // non-directories are deleted, so a folder tree passed in is emptied of files while its
        // folders stay in place.
        if (fileToDelete.isDirectory()) {
            for (File children : fileToDelete.listFiles()) {
                delete(children);
            }
        }
        if (!fileToDelete.isDirectory()) {
            fileToDelete.delete();
        }
    }

    /**
     * Builds <external storage root>/Android/data/<constant>hk.jalrera.epodcast/files/assets. The
     * constant is appended with no separator before the package name, so any separator it needs
     * has to be part of its value.
     */
    public static StringBuffer getRootDirectoryPath() {
        StringBuffer rootDirectoryPath = new StringBuffer();
        String deviceFileSeparator = Utils.getDeviceFileSeparator();
        rootDirectoryPath.append(Environment.getExternalStorageDirectory());
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("Android");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("data");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append(Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD);
        rootDirectoryPath.append("hk.jalrera.epodcast");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("files");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("assets");
        return rootDirectoryPath;
    }

    /**
     * Checks that the legacy Download-based assets folder can be written. It creates the folder if
     * needed, creates test.txt, then opens and closes an output stream on it, which leaves the
     * file empty. Any exception returns false, and on success the test file stays on disk.
     */
    public static boolean checkForDirectoryPath() {
        try {
            String deviceFileSeparator = Utils.getDeviceFileSeparator();
            StringBuffer rootDirectoryPath = new StringBuffer();
            rootDirectoryPath.append(Environment.getExternalStorageDirectory());
            rootDirectoryPath.append(deviceFileSeparator);
            rootDirectoryPath.append(Environment.DIRECTORY_DOWNLOADS);
            rootDirectoryPath.append(deviceFileSeparator);
            rootDirectoryPath.append("Android");
            rootDirectoryPath.append(deviceFileSeparator);
            rootDirectoryPath.append("data");
            rootDirectoryPath.append(deviceFileSeparator);
            rootDirectoryPath.append(Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD);
            rootDirectoryPath.append("hk.jalrera.epodcast");
            rootDirectoryPath.append(deviceFileSeparator);
            rootDirectoryPath.append("files");
            rootDirectoryPath.append(deviceFileSeparator);
            rootDirectoryPath.append("assets");
            File assetsDir = new File(rootDirectoryPath.toString());
            if (!assetsDir.exists()) {
                assetsDir.mkdirs();
            }
            File somefile = new File(rootDirectoryPath.toString(), "test.txt");
            somefile.createNewFile();
            new FileOutputStream(rootDirectoryPath + deviceFileSeparator + "test.txt").close();
            return somefile.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds exactly the same path as getRootDirectoryPath; it checks no Android version and no
     * flag.
     */
    public static StringBuffer getRootDirectoryPathICSABelow() {
        StringBuffer rootDirectoryPath = new StringBuffer();
        String deviceFileSeparator = Utils.getDeviceFileSeparator();
        rootDirectoryPath.append(Environment.getExternalStorageDirectory());
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("Android");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("data");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append(Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD);
        rootDirectoryPath.append("hk.jalrera.epodcast");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("files");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("assets");
        return rootDirectoryPath;
    }

    /**
     * Chooses the base used by every storage helper here. The legacy Download folder on external
     * storage is used only when GlobalApplication.isToSetOldPath is set and the device runs below
     * Android 11 (API level R). Otherwise the app-specific external files folder is used, so on
     * Android 11 and later the flag has no effect.
     */
    public static StringBuffer getRootDirectoryPathFORJEllyBeanAbove() {
        StringBuffer rootDirectoryPath = new StringBuffer();
        String deviceFileSeparator = Utils.getDeviceFileSeparator();
        if (GlobalApplication.isToSetOldPath && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            rootDirectoryPath.append(Environment.getExternalStorageDirectory());
            rootDirectoryPath.append(deviceFileSeparator);
            rootDirectoryPath.append(Environment.DIRECTORY_DOWNLOADS);
        } else {
            // Runs every time this branch is taken, before the path is returned, so each path
            // lookup on newer devices also makes this GlobalApplication call.
            GlobalApplication.checkForDownloadedEpisodesForScopeStorage();
            rootDirectoryPath.append(GlobalApplication.context.getExternalFilesDir(null));
        }
        // The same tail is appended to either base, so the layout under both roots is
        // <base>/Android/data/<constant>hk.jalrera.epodcast/files/assets.
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("Android");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("data");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append(Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD);
        rootDirectoryPath.append("hk.jalrera.epodcast");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("files");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("assets");
        return rootDirectoryPath;
    }

    /**
     * Returns a relative path that begins at the Downloads folder name with no storage root in
     * front; resolving it against a base is left to the caller.
     */
    public static StringBuffer getRootDirectoryPathBeforeAndroid12(){
        StringBuffer rootDirectoryPath = new StringBuffer();
        String deviceFileSeparator = Utils.getDeviceFileSeparator();
        rootDirectoryPath.append(Environment.DIRECTORY_DOWNLOADS);
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("Android");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("data");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append(Constants.ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD);
        rootDirectoryPath.append("hk.jalrera.epodcast");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("files");
        rootDirectoryPath.append(deviceFileSeparator);
        rootDirectoryPath.append("assets");
        return rootDirectoryPath;
    }

    /**
     * Function to get rate the application.
     *
     * @param context place the context of application
     * @return true when user already confirmed the rate confirmation for current version
     */
    public static boolean isApplicationAlreadyRated(Context context) {

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
            String versionNumber = sharedPreferences.getString("appVersion", null);

            // "Rated" means the version name stored under "appVersion" equals the installed
            // versionName. After an update that changes versionName this returns false again, so
            // the prompt can come back. A missing key or any lookup exception also gives false.
            if (versionNumber == null) {
                return false;
            } else if (versionNumber.equals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Function to set rate the application for particular version.
     *
     * @param context place the context of application
     */
    public static void setCurrentVerisonApplicationRated(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);

            Editor editor = sharedPreferences.edit();
            // Records the installed versionName rather than a boolean, which ties the rated state
            // to this exact version.
            editor.putString("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns level names into localised labels, matching case-insensitively. A value without a
     * comma is matched whole, and an unknown one gives "". With commas, each token that
     * StringUtils.getTokens returns is translated, and the labels are joined with ", ". So
     * "beginner,Advanced" gives the BEGINNERS and ADVANCED strings separated by a comma and a
     * space.
     */
    public static String getLevelLocaleValue(Context context, String levels) {
        int index = levels.indexOf(',');
        String levelLocaleValue = "";
        String tokenResult = "";
        if (index == -1) {
            if (levels.equalsIgnoreCase("Beginner")) {
                levelLocaleValue = context.getResources().getString(R.string.BEGINNERS);
            } else if (levels.equalsIgnoreCase("Elementary")) {
                levelLocaleValue = context.getResources().getString(R.string.ELEMENTARY);
            } else if (levels.equalsIgnoreCase("Intermediate")) {
                levelLocaleValue = context.getResources().getString(R.string.INTERMEDIATE);
            } else if (levels.equalsIgnoreCase("Advanced")) {
                levelLocaleValue = context.getResources().getString(R.string.ADVANCED);
            }
        } else {
            String levelsArray[] = StringUtils.getTokens(levels, ",", false);
            for (int index1 = 0; index1 < levelsArray.length; index1++) {
                // An unknown level adds no text rather than repeating the previous one.
                tokenResult = "";
                if (levelsArray[index1].equalsIgnoreCase("Beginner")) {
                    tokenResult = context.getResources().getString(R.string.BEGINNERS);
                } else if (levelsArray[index1].equalsIgnoreCase("Elementary")) {
                    tokenResult = context.getResources().getString(R.string.ELEMENTARY);
                } else if (levelsArray[index1].equalsIgnoreCase("Intermediate")) {
                    tokenResult = context.getResources().getString(R.string.INTERMEDIATE);
                } else if (levelsArray[index1].equalsIgnoreCase("Advanced")) {
                    tokenResult = context.getResources().getString(R.string.ADVANCED);
                }
                // The separator follows every token except the last, even one that translated to
                // "". So an unknown final token leaves the result ending in ", ".
                if (index1 < levelsArray.length - 1) {
                    levelLocaleValue = levelLocaleValue + tokenResult + ", ";
                } else {
                    levelLocaleValue = levelLocaleValue + tokenResult;
                }
            }
        }
        return levelLocaleValue;
    }

    /**
     * Uses the same scheme as getLevelLocaleValue for "Audio" and "Video". A single value maps
     * whole and an unknown single value gives ""; a comma list is translated token by token and
     * joined with ", ".
     */
    public static String getMediaTypeLocaleValue(Context context, String types) {
        int index = types.indexOf(',');
        String typeLocaleValue = "";
        String tokenResult = "";
        if (index == -1) {
            if (types.equalsIgnoreCase("Audio")) {
                typeLocaleValue = context.getResources().getString(R.string.AUDIO);
            } else if (types.equalsIgnoreCase("Video")) {
                typeLocaleValue = context.getResources().getString(R.string.VIDEO);
            }
        } else {
            String levelsArray[] = StringUtils.getTokens(types, ",", false);
            for (int index1 = 0; index1 < levelsArray.length; index1++) {
                if (levelsArray[index1].equalsIgnoreCase("Audio")) {
                    tokenResult = context.getResources().getString(R.string.AUDIO);
                } else if (levelsArray[index1].equalsIgnoreCase("Video")) {
                    tokenResult = context.getResources().getString(R.string.VIDEO);
                }
                if (index1 < levelsArray.length - 1) {
                    typeLocaleValue = typeLocaleValue + tokenResult + ", ";
                } else {
                    typeLocaleValue = typeLocaleValue + tokenResult;
                }
            }
        }
        return typeLocaleValue;
    }

    /**
     * Match users subscribed series to server series for free and non free series.
     *
     * @param seriesCost     series cost of the series
     * @param subSeriesModel ArrayList<SeriesModel> object of users subscription series
     * @return ArrayList<Series> object of users subscribed series from server series
     */
    public static ArrayList<Series> matchDBSeriesToServerSeries(String seriesCost, ArrayList<Series> subSeriesModel) {
        // A failed database read is printed and leaves dBSeries as the empty list. The result is
        // then an empty list rather than an error.
        SeriesDao seriesDao = new SeriesDao();
        ArrayList<Series> dBSeries = new ArrayList<Series>();
        ArrayList<Series> existingDBSeries = new ArrayList<Series>();
        try {
            dBSeries = seriesDao.getSeriesList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dBSeries.size() > 0 && subSeriesModel.size() > 0) {
            for (int index = 0; index < dBSeries.size(); index++) {
                // For each stored series whose cost equals seriesCost ignoring case, every
                // subscription entry with the same id is copied. Returned objects come from
                // subSeriesModel, in the database list's order, and a subscription listed twice is
                // added twice. Example: stored A (cost c1) and B (cost c2), subscriptions [B, A],
                // seriesCost "c1" gives [A].
                if (dBSeries.get(index).getSeriesCost().equalsIgnoreCase(seriesCost)) {
                    for (int index1 = 0; index1 < subSeriesModel.size(); index1++) {
                        if (dBSeries.get(index).getSeriesId().equalsIgnoreCase(subSeriesModel.get(index1).getSeriesId())) {
                            existingDBSeries.add(subSeriesModel.get(index1));
                        }
                    }
                }
            }
        }
        return existingDBSeries;
    }

    /**
     * Get locale value of current user selected.
     *
     * @param activity
     * @return
     */
    public static String getLocale(Activity activity) {
        // The activity is not read, so the result matches getLocale(). Only English, Spanish and
        // Japanese map to their own keys; any other device language, e.g. "fra", falls back to
        // "english". These keys are the ones the localised JSON titles are looked up by.
        String locale = "";
        String language = Locale.getDefault().getISO3Language();
        if (language.equalsIgnoreCase("eng")) {
            locale = "english";
        } else if (language.equalsIgnoreCase("spa")) {
            locale = "spanish";
        } else if (language.equalsIgnoreCase("jpn")) {
            locale = "japanese";
        } else {
            locale = "english";
        }
        return locale;
    }

    /**
     * Get locale value of current user selected.
     *
     * @return
     */
    public static String getLocale() {
        // Same mapping without an Activity; getLocalizedName uses this form.
        String locale = "";
        String language = Locale.getDefault().getISO3Language();
        if (language.equalsIgnoreCase("eng")) {
            locale = "english";
        } else if (language.equalsIgnoreCase("spa")) {
            locale = "spanish";
        } else if (language.equalsIgnoreCase("jpn")) {
            locale = "japanese";
        } else {
            locale = "english";
        }
        return locale;
    }

    /**
     * Returns the text before the first space, so "mp3 file" gives "mp3". A value with no space
     * makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    public static String getExtension(String value) {
        int index = value.indexOf(' ');
        return value.substring(0, index);
    }

    /**
     * Round the float value
     *
     * @param value    float value which required to round
     * @param decplace value of float points which required to allow
     * @return returned round value
     */
    public static float round(float value, int decplace) {
        // Going through Float.toString starts the BigDecimal from the float's shortest decimal
        // form, not its exact binary value. For example, round(1.005f, 2) sees 1.005 and rounds
        // half up to 1.01. Built from the raw binary value, which lies just below 1.005, it would
        // give 1.00.
        BigDecimal bd = new BigDecimal(Float.toString(value));
        bd = bd.setScale(decplace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Store the thumbnail on custom folder according to series episode id
     *
     * @param thumbNailFileName-String
     * @throws Exception e
     */
    public static void saveThumbNailToSdCard(String episodeId, String thumbNailFileName, String uriPath) throws Exception {
        // Saves into <root>/<episodeId> with no series folder, unlike the episode data under
        // <root>/<seriesId>/<episodeId>. An existing file with the same name is overwritten
        // because append is false. The copy is a blocking read from the URLConnection. Exceptions
        // from opening the URL or the output file reach the caller.
        String deviceFileSeparator = Utils.getDeviceFileSeparator();
        StringBuffer rootDirectoryPath = new StringBuffer();
        rootDirectoryPath.append(getRootDirectoryPathFORJEllyBeanAbove());
        File file = new File(rootDirectoryPath.toString() + deviceFileSeparator + episodeId);
        // if not exist create one.
        if (!file.exists()) {
            file.mkdirs();
        }
        URL url = new URL(uriPath);
        URLConnection urlConn = url.openConnection();

        InputStream inStream = urlConn.getInputStream();
        File outFile = new File(file + deviceFileSeparator + thumbNailFileName);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile, false));
        // read bytes from the input stream and store them in buffer
        byte[] buffer = new byte[8192];
        int len;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
            inStream.close();
        }
    }

    /**
     * Returns the Wi-Fi NetworkInfo, or null when the connectivity service is unavailable, so
     * callers have to check for null before asking isConnected.
     */
    public static NetworkInfo checkWifiState(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = null;
        if (connManager != null) {
            mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        return mWifi;
    }

    /**
     * Stores the device-language key in the static locale field. When it differs from the stored
     * current language, ignoring case, it updates the settings row with id 1. Nothing is written
     * when they match, and a failed update is only printed.
     */
    public static void setDefaultSetting(Context context) {
        String language = Locale.getDefault().getISO3Language();
        if (language.equalsIgnoreCase("eng")) {
            locale = "english";
        } else if (language.equalsIgnoreCase("spa")) {
            locale = "spanish";
        } else if (language.equalsIgnoreCase("jpn")) {
            locale = "japanese";
        } else {
            locale = "english";
        }
        SettingsDao settingsDao = new SettingsDao(context);
        String lastCurrentLanguage = settingsDao.getCurrentLanguage();
        if (!locale.equalsIgnoreCase(lastCurrentLanguage)) {
            Settings settings = new Settings();
            settings.setId(1);
            settings.setCurrentLanguage(locale);
            try {
                settingsDao.updateCurrentLanguage(settings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The series title is a JSON object keyed by language, e.g. {"english": "...", "spanish":
     * "..."}, and the entry for the device language becomes the header. A null series, a title
     * that is not JSON, or a missing key all leave the app name as the result.
     */
    public static String setActionBarHeader(Activity context, Series series) {
        String actionBarHeaderName = context.getResources().getString(R.string.app_name);
        try {
            String localValue = getLocale(context);
            if (series != null) {
                String seriesName = series.getSeriesTitle();
                JSONObject localizedTitles = new JSONObject(seriesName);
                actionBarHeaderName = localizedTitles.getString(localValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actionBarHeaderName;
    }

    /**
     * Builds a dialog that cannot be cancelled, so back presses and outside taps do not close it
     * and one of the three buttons has to be chosen. The rated state is kept per version by
     * setCurrentVerisonApplicationRated.
     */
    public static void showRateDialog(final Activity context, String seriesTitle) {
        String locale = "";
        String language = Locale.getDefault().getISO3Language();
        if (language.equalsIgnoreCase("eng")) {
            locale = "english";
        } else if (language.equalsIgnoreCase("spa")) {
            locale = "spanish";
        } else if (language.equalsIgnoreCase("jpn")) {
            locale = "japanese";
        } else {
            locale = "english";
        }

        try {
            JSONObject jsonObject = new JSONObject(seriesTitle);
            jsonObject.getString(locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.application_rate_dialog_title);
        alertDialog.setMessage(context.getString(R.string.application_rate_dialog_message));
        alertDialog.setIcon(R.drawable.ic_icon);
        // Rate now marks this version rated before showAppRatingDialog runs. That order matters,
        // because the review callback opens the store page only when isApplicationAlreadyRated is
        // true.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.application_rate_now), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.setCurrentVerisonApplicationRated(context);
                Utils.showAppRatingDialog(context);
                GTMUtility.pushOpenScreenEvent(context, "Rate the App");
                GTMUtility.rateAudioVideoEvent(context, "Rate it Now");
            }
        });
        // Remind later stores nothing, so the version stays unrated and the prompt can be shown
        // again.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.application_rate_remind), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                GTMUtility.rateAudioVideoEvent(context, "Remind Me Later");
            }
        });

        // No thanks marks the version rated without any review flow or store visit.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.application_rate_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                Utils.setCurrentVerisonApplicationRated(context);
                GTMUtility.rateAudioVideoEvent(context, "No, Thanks");
            }
        });
        alertDialog.show();
    }

    /**
     * Runs the Play in-app review in two asynchronous steps: requestReviewFlow obtains a
     * ReviewInfo, then launchReviewFlow shows it over the activity. A failure at either step is
     * only logged. It is reached only from the rate-now button.
     */
    private static void showAppRatingDialog(final Activity context) {
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();

                if(reviewInfo != null) {
                    Task<Void> flow = manager.launchReviewFlow(context, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                            Log.d("In-App", "In App Rating complete");

                            // The store page is opened after the flow whenever this version is
                            // still recorded as rated. That is the normal case, since the rate-now
                            // button records it before this flow starts.
                            if (Utils.isApplicationAlreadyRated(context)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + "hk.jalrera.epodcast"));
                                context.startActivity(intent);
                            }
                        }
                    });
                } else {
                    Log.d("In-App", "In App Rating failed");
                }
            } else {
                // There was some problem, continue regardless of the result.
                Log.d("In-App", "In App ReviewFlow failed to start");
            }
        });
    }

    /**
     * Maps the exact densityDpi bucket to a number from 1 (low) to 5 (xxhigh). Any other value,
     * including in-between densities such as 420 dpi and xxxhigh, returns 6.
     */
    public static int getDeviceType(Activity context) {
        DisplayMetrics dmetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dmetrics);
        int density = dmetrics.densityDpi;
        int deviceType = 6;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                deviceType = 1;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                deviceType = 2;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                deviceType = 3;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                deviceType = 4;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                deviceType = 5;
                break;
            default:
                break;
        }
        return deviceType;
    }

    /**
     * Reads the file line by line and concatenates the lines with their breaks removed; the first
     * pass appends the initial empty string. context is not read. On IOException, such as a
     * missing file, the crash tracker is notified and whatever was read so far is returned, which
     * is "" when nothing was.
     */
    public static String readFileToString(Context context, String path) {
        String aBuffer = "";
        try {
            File myFile = new File(path);
            FileInputStream fIn = new FileInputStream(myFile);
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader myReader = new BufferedReader(isr);
            String aDataRow = "";
            while (aDataRow != null) {
                aBuffer += aDataRow;
                aDataRow = myReader.readLine();
            }
            isr.close();
        } catch (IOException e) {
            GTMUtility.trackGACrashes_Exception("Error in file access", false);
            e.printStackTrace();
        }
        return aBuffer;
    }

    /**
     * Reads an asset into one buffer and decodes it as UTF-8. An IOException, e.g. for a missing
     * asset name, returns null.
     */
    public static String loadJSONFromAsset(Activity context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Does the same work as setDefaultSetting, with the Activity as context: it updates the static
     * locale field, and also the stored current language when the two differ.
     */
    @SuppressWarnings("unused")
    public static void trackingFlurryEvent(Activity activity) {
        String language = Locale.getDefault().getISO3Language();
        if (language.equalsIgnoreCase("eng")) {
            locale = "english";
        } else if (language.equalsIgnoreCase("spa")) {
            locale = "spanish";
        } else if (language.equalsIgnoreCase("jpn")) {
            locale = "japanese";
        } else {
            locale = "english";
        }
        SettingsDao settingsDao = new SettingsDao(activity);
        String lastCurrentLanguage = settingsDao.getCurrentLanguage();
        if (!locale.equalsIgnoreCase(lastCurrentLanguage)) {
            Settings settings = new Settings();
            settings.setId(1);
            settings.setCurrentLanguage(locale);
            try {
                settingsDao.updateCurrentLanguage(settings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method for getting the mobile data network info of device.
     */
    public static NetworkInfo checkMobileDataState(Context context) {
        // Works like checkWifiState but for the mobile network type, and returns null when the
        // service is unavailable.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = null;
        if (connManager != null) {
            mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        return mMobile;
    }

    /**
     * Sends a real, blocking HTTP GET to a fixed external URL, so it has to run off the main
     * thread. On the main thread Android throws NetworkOnMainThreadException, which is caught here
     * and reported as false. Only status 200 counts as connected.
     */
    public static boolean checkInternetConnectivity() {
        try {
            URL url = new URL("http://www.google.com/");
            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            huc.setRequestMethod("GET");
            huc.connect();
            if (huc.getResponseCode() == 200) { // 200 = "OK" code (http
                // connection is fine).
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks up the device-language key in a JSON object of localised names, and overwrites the
     * static locale field as it does so. Returns null when the input is not JSON or lacks that
     * key, so callers have to handle null. context is not read.
     */
    public static String getLocalizedName(Context context, String input) {
        locale = getLocale();
        String title = null;
        try {
            JSONObject localizedNames = new JSONObject(input);
            title = localizedNames.getString(locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("", "localeSpecificString " + title);
        return title;
    }

    /**
     * Process-wide holder: it is null until setDownloadManager is called, and every caller of
     * getDownloadManager shares it.
     */
    private static DownloadManager downloadManager;

    public static void setDownloadManager(DownloadManager manager) {
        downloadManager = manager;
    }

    public static DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * True only when there is an active network and it reports connected. No service, no active
     * network, or a still-connecting network all give false. Unlike checkInternetConnectivity, no
     * request is sent.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        boolean isConnected = false;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // if no network is available networkInfo will be null, otherwise check
        // if we are connected
        if (activeNetwork != null) {
            int networkType = activeNetwork.getType();
            String type = activeNetwork.getTypeName();
            isConnected = activeNetwork.isConnected();
        }
        if (isConnected) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records ids of episodes that appear in the server data but not yet in the database, merging
     * them into the set stored under the series id. Nothing is recorded when the series has no
     * stored episodes (count 0), or when the server count is not larger than the stored count.
     * Example: server ids {a, b, c, d} with count 4 and stored ids {a, b} with count 2 give diff 2
     * and new ids {c, d}, so an existing stored {x} becomes {x, c, d}.
     */
    public void checkForNewEpisodes(Series series, Context context) {
        String seriesId = series.getSeriesId();
        // Parsing happens outside the try, so a non-numeric episode count throws
        // NumberFormatException to the caller.
        int numberOfEpisodesFromJSON = Integer.parseInt(series.getSeriesNumberOfepisode());
        Set<String> episodeIdSetFromJson = getEpisodeIdSetFromJson(series.getSeriesEpisodeList());
        SeriesDao seriesDao = new SeriesDao(context);
        EpisodeDao episodeDao = new EpisodeDao(context);
        try {
            int numberOfEpisodesFromDb = seriesDao.numberOfEpisodes(seriesId);
            ArrayList<String> episodeIdListBySeriesId = episodeDao.getEpisodeIdListBySeriesId(seriesId);
            Set<String> episodeIdSetFromDb = new HashSet<String>(episodeIdListBySeriesId);
            if (numberOfEpisodesFromDb != 0) {
                int diff = numberOfEpisodesFromJSON - numberOfEpisodesFromDb;
                // The count difference only decides whether to look; the new ids come from the set
                // difference, so their number can differ from diff.
                if(diff>0){
                    Set<String> newEpisodes = getNewEpisodes(episodeIdSetFromJson, episodeIdSetFromDb);
                    Set<String> existingNewEpisodesSet = getNewEpisodesSet(seriesId);
                    // A copy: changed in place, the set that preferences returned would not be written.
                    existingNewEpisodesSet = existingNewEpisodesSet == null ? new HashSet<String>() : new HashSet<String>(existingNewEpisodesSet);
                    existingNewEpisodesSet.addAll(newEpisodes);
                    // The write goes through a fresh Utils on the passed context, while the read
                    // above used this instance's file. Both open the package-named file, so they
                    // agree when the two contexts belong to the same package.
                    Utils utils = new Utils(context);
                    utils.setNewEpisodesSet(seriesId,existingNewEpisodesSet);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicate episode ids collapse into one entry.
     */
    private Set<String> getEpisodeIdSetFromJson(ArrayList<Episode> episodeList) {
        Set<String> episodeIdSetFromJson = new HashSet<String>();
        for (Episode episode : episodeList) {
            episodeIdSetFromJson.add(episode.getEpisodeId());
        }
        return episodeIdSetFromJson;
    }

    /**
     * removeAll changes the first set in place and returns it. The caller passes a set built just
     * for this call, so nothing else sees the change.
     */
    private Set<String> getNewEpisodes(Set<String> episodeIdSetFromJson, Set<String> episodeIdSetFromDb) {
        episodeIdSetFromJson.removeAll(episodeIdSetFromDb);
        return episodeIdSetFromJson;
    }

    /**
     * Removes every id in Constants.downloadIds from the system DownloadManager. remove stops a
     * running download and deletes its partial or finished file. Each id is unboxed from Long, and
     * nothing is removed when the service is unavailable.
     */
    public void removeDownloadIds(){
        DownloadManager manager = null;
        manager = (DownloadManager) _context.getSystemService(Context.DOWNLOAD_SERVICE);
        Utils utils = new Utils(_context);
        Set<String> downloadIdsSet = utils.getDownloadIdsSet();
        for (Long downloadId : Constants.downloadIds) {
            long downloadFileId = downloadId;
            if (manager != null) {
                manager.remove(downloadFileId);
            }
        }
    }

    /**
     * Stops DownloadManagerService first, then cancels every notification this app has posted, not
     * only the download ones.
     */
    public void cancelNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) _context.getSystemService(ns);
        _context.stopService(new Intent(_context, DownloadManagerService.class));
        if (nMgr != null) {
            nMgr.cancelAll();
        }
    }

    /**
     * Uses its own preferences file, separate from the package-named one, so
     * clearSharedPreferences does not reset it.
     */
    public static void setOverlayScreenDisplayed(Context context, boolean isOverlayScreenDisplayed) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE_VALUE", isOverlayScreenDisplayed);
        editor.commit();
    }


    /**
     * False until setOverlayScreenDisplayed has stored true.
     */
    public static boolean isOverlayScreenDisplayed(Context context) {
        boolean isOverlayScreenDisplayed = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Activity.MODE_PRIVATE);
        isOverlayScreenDisplayed = sharedPreferences.getBoolean("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE_VALUE", false);
        return isOverlayScreenDisplayed;
    }


    /**
     * The stored mode is read back by getSettingsThemeValue and applyTheme. Storing it does not
     * change the theme; that happens only when applyTheme runs.
     */
    public static void setSettingsThemeValue(Context context, String mode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPrefs", Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("mode", mode);
        editor.commit();
    }

    /**
     * Returns "default" when no mode has been stored.
     */
    public static String getSettingsThemeValue(Context context) {
        String mode = "default";
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPrefs", Activity.MODE_PRIVATE);
        mode = sharedPreferences.getString("mode", "default");
        return mode;
    }

    /**
     * Separate file and key from setOverlayScreenDisplayed, so the home overlay flag is tracked
     * independently.
     */
    public static void setOverlayScreenDisplayedOnHome(Context context, boolean isOverlayScreenDisplayed) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE_ON_HOME", Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE_ON_HOME_VALUE", isOverlayScreenDisplayed);
        editor.commit();
    }


    public static boolean isOverlayScreenDisplayedOnHome(Context context) {
        boolean isOverlayScreenDisplayed = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE_ON_HOME", Activity.MODE_PRIVATE);
        isOverlayScreenDisplayed = sharedPreferences.getBoolean("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE_ON_HOME_VALUE", false);
        return isOverlayScreenDisplayed;
    }

    /**
     * Shares the help-overlay preferences file but writes different keys. getSeriesId,
     * getEpisodeId and isRecent read the saved series, episode and recent flag back.
     */
    public static void setDATA(Context context, String seriesId, String episodeId, boolean isRecent) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("isRecent", isRecent);
        editor.putString("seriesId", seriesId);
        editor.putString("episodeId", episodeId);
        editor.commit();
    }

    /**
     * Stores the question index and the launch flag together; getQuestionIndex and
     * isQuestionPlayerLaunched read them back.
     */
    public static void setQuestionsData(Context context, boolean bFromQuestions, int questionIndex) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Activity.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt("questionIndex", questionIndex);
        editor.putBoolean("isQuestionPlayerLaunched", bFromQuestions);
        editor.commit();
    }

    /**
     * False until setQuestionsData has stored true.
     */
    public static boolean isQuestionPlayerLaunched(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isQuestionPlayerLaunched",false);
    }

    /**
     * Returns 0 when nothing is stored, which is also a valid first index, so callers cannot tell
     * the two apart.
     */
    public static int getQuestionIndex(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Activity.MODE_PRIVATE);
        return sharedPreferences.getInt("questionIndex",0);
    }

    public static boolean isRecent(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isRecent",false);
    }

    /**
     * Returns "" rather than null when setDATA has never run; getEpisodeId behaves the same way.
     */
    public static String getSeriesId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Activity.MODE_PRIVATE);
        return sharedPreferences.getString("seriesId","");
    }

    public static String getEpisodeId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("HELP_OVERLAY_DISPLAY_SCREEN_PREFERNCE", Activity.MODE_PRIVATE);
        return sharedPreferences.getString("episodeId","");
    }
    /**
     * Maps the stored mode to an AppCompat night mode: "light" forces day and "dark" forces night.
     * "default" or any unknown value follows the system. setDefaultNightMode applies process-wide
     * and recreates started AppCompat activities when the mode changes.
     */
    public static void applyTheme(Context context){
        String mode = "default";
        SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPrefs", Activity.MODE_PRIVATE);
        mode = sharedPreferences.getString("mode", "default");

        // Check which mode has been selected by the user
        switch (mode) {

            // Light mode is selected
            case "light":
                // Setting the Light mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;

            // Dark mode is selected
            case "dark":
                // Setting Dark mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "default":
                // Following the system mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;


            // Default case
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    /**
     * Anchors the snackbar to the activity's content root. R.id.snackbar_text is the Material text
     * view inside the snackbar, looked up so its layout can be adjusted before show().
     */
    public static void showSnackBar(Activity activity, CharSequence text, int duration){
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, duration);
        View snackBarView = snackbar.getView();
        TextView snackbarTextView = snackBarView.findViewById(R.id.snackbar_text);
        snackbarTextView.setMaxLines(8); // Set the maximum number of lines before the text is forcefully cut
        snackbarTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.show();

    }

}
