/*
 * Sends app analytics events to Firebase Analytics: most methods put parameters into a Bundle and
 * log it under a fixed event name, and some skip the log when a key value is empty. A
 * SharedPreferences file named after the package holds the user id, the series list and the
 * episodes-watched count. setUserID, setFirebaseSeriesList or setTotalEpisodesWatched opens that
 * file and stores the context. The getters, pushFireEvent and pushMappingEvent read those static
 * fields, so one of the setters must run first. Names come from JSON title strings with the id
 * appended, and some methods reset GTMConstants counters after logging.
 */
package hk.jalrera.epodcast.tagmanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.utils.Timer;
import hk.jalrera.epodcast.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class GTMUtility {
    /**
     * Log tag, used only by the private getLocalizedName.
     */
    private static final String TAG = GTMUtility.class.getSimpleName();

    /**
     * These three fields are reassigned together by each of the three setters; the most recent
     * context is the one pushFireEvent and pushMappingEvent log with.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private static Context context;

    /**
     * Set only when setUserID generates a new id; when an id is already stored this field keeps
     * its earlier value, so getUserId reads the id from preferences instead.
     */
    private static String userID;


    /**
     * These public static maps and sets live for the whole process and are shared by every caller;
     * FillFreeAndPurchasableSeriesMap writes into freeAndPurchasableSeriesMap.
     */
    public static Map<String, String> freeAndPurchasableSeriesMap = new HashMap<>();
    public static Map<String, String> freeSeriesAndEpisodeMap = new HashMap<>();
    public static Set<String> freeSeriesDownloaded = new HashSet<>();

    /**
     * Series ids that addContentInfo reports as Free; an id not in the list, or an empty list,
     * yields Paid.
     */
    public static List<String> freeSeries = new ArrayList<>();

    public static long timeSpentOnMediaBeforePause = 0L;
    public static long timeSpentOnMediaBeforeBack = 0L;

    /**
     * The private constructor blocks instances; every member is static.
     */
    private GTMUtility() {}

    /**
     * Uses the static context, so a setter must have run first, or FirebaseAnalytics.getInstance
     * gets null. Logs five events: the first with an empty Bundle and the rest with no parameters.
     */
    public static void pushFireEvent() {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("fire", bundle);
        FirebaseAnalytics.getInstance(context).logEvent("getInterestitialTimeToShow", null);
        FirebaseAnalytics.getInstance(context).logEvent("getAppDeprecatedVersion", null);
        FirebaseAnalytics.getInstance(context).logEvent("getSeriesEpisodeMapping", null);
        FirebaseAnalytics.getInstance(context).logEvent("openScreen", null);
    }

    /**
     * Logs a parameterless mapping event through the same static context as pushFireEvent.
     */
    public static void pushMappingEvent() {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("mapping", bundle);
    }

    /**
     * Ignores its argument and returns the same literal every time.
     */
    public static String getTime(String str) {
        return "time";
    }


    /**
     * Opens the package-named preferences and keeps the context for later static calls. It reuses
     * a stored id or creates one, then registers that id as the Firebase user id.
     */
    public static void setUserID(Context applicationContext) {
        context = applicationContext;
        sharedPreferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        String userid = sharedPreferences.getString("userid", null);
        // A random UUID is made only when no id is stored yet; later calls find it under the
        // userid key, so the id stays the same until app data is cleared.
        if (userid == null) {
            userID = UUID.randomUUID().toString();

            userid = userID;
            editor.putString("userid", userid);
            // commit writes synchronously, so the new id is on disk before it is handed to
            // Firebase.
            editor.commit();
        }

        FirebaseAnalytics.getInstance(context).setUserId(userid);
    }

    /**
     * Reads preferences directly, so a setter must have run first: sharedPreferences is null until
     * then. Returns null if no id was ever stored.
     */
    public static String getUserId() {
        return sharedPreferences.getString("userid", null);
    }

    /**
     * Stores the list when it differs from the one stored, so later calls replace it.
     */
    public static void setFirebaseSeriesList(Context applicationContext, String series_list) {
        context = applicationContext;
        sharedPreferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        String listOfFirebaseSeries = sharedPreferences.getString("series_list", null);
        if (listOfFirebaseSeries == null || !listOfFirebaseSeries.equals(series_list)) {
            editor.putString("series_list", series_list);
            editor.commit();
        }
    }

    /**
     * Returns the stored list, or null when none was stored. Returns an empty string when no
     * setter has opened preferences yet or when the read throws; a throw is also logged to
     * Crashlytics with the device model.
     */
    public static String getFirebaseSeriesList() {
        try {
            if (sharedPreferences != null) {
                return sharedPreferences.getString("series_list", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String phone = Build.MODEL;
            FirebaseCrashlytics.getInstance().log("GTMUtility -getFirebaseSeriesList " + phone);
        }
        return "";
    }

    /**
     * Writes only while the stored count is 0 or missing, so the first non-zero value sticks:
     * storing 5 and then calling with 8 leaves 5, but storing 0 lets the next call write again.
     */
    public static void setTotalEpisodesWatched(Context applicationContext, int total_episodes_watched) {
        context = applicationContext;
        sharedPreferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        int total_episodes = sharedPreferences.getInt("total_episodes_watched", 0);
        if (total_episodes == 0) {
            editor.putInt("total_episodes_watched", total_episodes_watched);
            editor.commit();
        }
    }

    /**
     * Same precondition as getUserId; returns 0 when nothing was stored.
     */
    public static int getTotalEpisodesWatched() {
        return sharedPreferences.getInt("total_episodes_watched", 0);
    }


    /**
     * Unlike pushFireEvent, the screen and media events from here on take the context as an
     * argument, so they work before any setter runs.
     */
    public static void pushOpenScreenEvent(Context applicationContext,String name) {
        Log.d("GTM","Pushing screen event --"+name);
        Bundle bundle = new Bundle();
        bundle.putString("screenName", name);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("openScreen", bundle);
    }

    public static void pushCloseScreenEvent(Context applicationContext,String name) {
        Bundle bundle = new Bundle();
        bundle.putString("screenName", name);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("closeScreen", bundle);
    }

    /**
     * Passes mediaCategory through unchanged, whereas addMediaEvent folds audio and video into one
     * label.
     */
    public static void addMediaEvent1(Context applicationContext,String screenName,String mediaCategory, String ButtonClick) {
        Log.d("GTM","Pushing event --addMediaEvent "+mediaCategory+" "+ButtonClick);
        Bundle bundle = new Bundle();
        bundle.putString("buttonClicked", ButtonClick);
        bundle.putString("mediaCategory", mediaCategory);
        bundle.putString("screenName", screenName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("mediausage", bundle);
    }

    /**
     * Sends the media value as mediaMacro with no category, under the same mediausage event.
     */
    public static void addMediaEvent2(Context applicationContext,String screenName,String ButtonClick, String media) {
        Log.d("GTM","Pushing event --addMediaEvent "+ButtonClick+" "+media);
        Bundle bundle = new Bundle();
        bundle.putString("buttonClicked", ButtonClick);
        bundle.putString("mediaMacro", media);
        bundle.putString("screenName", screenName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("mediausage", bundle);
    }

    /**
     * Logs mediausage with button, media, screen, type and time spent; the five-argument overload
     * below sends the same values without screenName.
     */
    public static void addMediaEvent(Context applicationContext,String mediaCategory,String ButtonClick, String media,long spent_time,String screen) {
        // Both audio and video are reported as Audio, so video becomes Audio; null and any other
        // value pass through unchanged.
        if(mediaCategory!=null && (mediaCategory.equals("audio") || mediaCategory.equals("video")))
            mediaCategory = "Audio";

        Log.d("GTM","Pushing event --addMediaEvent "+mediaCategory+" "+ButtonClick+" "+media+" "+spent_time);
        // Nothing is logged when media is null or empty, though the debug line above still prints.
        if (media!=null && !media.isEmpty())
        {

            Bundle bundle = new Bundle();
            bundle.putString("buttonClicked", ButtonClick);
            bundle.putString("mediaMacro", media);
            bundle.putString("screenName",screen);
            bundle.putString("mediaType", mediaCategory);
            bundle.putLong("mediaSpentTime",spent_time);
            FirebaseAnalytics.getInstance(applicationContext).logEvent("mediausage", bundle);
        }
    }


    public static void aboutUsBtnClick(Context applicationContext,String aboutUsbuttonClicked,String screenName) {
        Log.d("GTM","Pushing event --aboutUsLearnEnglishOnline "+aboutUsbuttonClicked);

            Bundle bundle = new Bundle();
            bundle.putString("screenName",screenName);
            bundle.putString("aboutUsbuttonClicked", aboutUsbuttonClicked);
            FirebaseAnalytics.getInstance(applicationContext).logEvent("aboutusbtnclick", bundle);

    }




    /**
     * Same as the six-argument addMediaEvent, but without a screenName parameter.
     */
    public static void addMediaEvent(Context applicationContext,String mediaCategory,String ButtonClick, String media,long spent_time) {
        if(mediaCategory!=null && (mediaCategory.equals("audio") || mediaCategory.equals("video")))
            mediaCategory = "Audio";

        Log.d("GTM","Pushing event --addMediaEvent "+mediaCategory+" "+ButtonClick+" "+media+" "+spent_time);
        if (media!=null && !media.isEmpty())
        {

            Bundle bundle = new Bundle();
            bundle.putString("buttonClicked", ButtonClick);
            bundle.putString("mediaMacro", media);
            bundle.putString("mediaType", mediaCategory);
            bundle.putLong("mediaSpentTime",spent_time);
            FirebaseAnalytics.getInstance(applicationContext).logEvent("mediausage", bundle);
        }
    }

    /**
     * The affiliation is fixed to Google Play, and the total is sent as a string, not a number.
     */
    public static void addTransactionEvent(Context applicationContext,String screenName,String transactionId, String transactionTotal, ArrayList<Map<String, String>> transactionProducts,String transactionCurrency) {
        Log.d("GTM","Pushing event -- addTransactionEvent "+transactionId+"-"+transactionTotal+"-"+transactionCurrency);
        Bundle bundle = new Bundle();
        bundle.putString("transactionId", transactionId);
        bundle.putString("transactionAffiliation", "Google Play");
        bundle.putString("screenName",screenName);
        bundle.putString("transactionTotal", transactionTotal);
        // The Bundle holds the product list only as its toString text, such as [{sku=s1}]; a null
        // list throws here, before anything is logged.
        bundle.putString("transactionProducts",transactionProducts.toString());
        bundle.putString("transactionCurrency",transactionCurrency);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("transaction", bundle);
    }

    /**
     * Maps the series id to an episode id through GTMConstants.SERIES_EPISODE_MAPPING, which
     * SeriesEpisodeMapping fills, and logs socialSharing only when a non-empty value is found.
     */
    public static void addShareEvent(Context applicationContext, String sharingAction, String seriesId) {
        String episodeId = null;

        // A null or empty series id skips the lookup and leaves episodeId null, so no event is
        // sent; a mapped value that is not a String throws ClassCastException.
        if(seriesId !=null && !seriesId.isEmpty())
            episodeId = (String) GTMConstants.SERIES_EPISODE_MAPPING.get(seriesId);

        Log.d("GTM","Pushing event addShareEvent 1--"+sharingAction+" "+episodeId);

        if (episodeId!=null && !episodeId.isEmpty())
        {
            Bundle bundle = new Bundle();
            bundle.putString("sharingAction", sharingAction);

            // The mapped id is sent exactly as found; no JSON lookup is done here.
            bundle.putString("episodeId",episodeId);
            // The screen name is fixed here rather than passed in.
            bundle.putString("screenName", "Audio Player");
            FirebaseAnalytics.getInstance(applicationContext).logEvent("socialSharing", bundle);
        }
    }

    /**
     * Parses the JSON and returns the value for localizedKey; malformed JSON or a missing key is
     * caught and yields null.
     */
    private static String getLocalizedName(String localizedKeyValue, String localizedKey) {
        String locName = null;
        try {
            JSONObject jsonObject = new JSONObject(localizedKeyValue);
            locName = jsonObject.getString(localizedKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getLoaclizedName " + locName);
        return locName;
    }

    /**
     * Sends the user id from preferences and the series label from getSeriesDetails, which is
     * built twice, once for the debug line; getUserId needs a setter to have run.
     */
    public static void addPurchaseCount(Context applicationContext, Series series,String screenName) {
        Log.d("GTM","Pushing event addPurchaseCount--"+getUserId()+" "+getSeriesDetails(applicationContext,series));
        Bundle bundle = new Bundle();
        bundle.putString("uID", getUserId());
        bundle.putString("totalPurchase", getSeriesDetails(applicationContext,series));
        bundle.putString("screenName",screenName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("purchase", bundle);
    }

    /**
     * Sends the same parameters as addPurchaseCount, logged under restore; the series label still
     * goes in the totalPurchase key.
     */
    public static void addRestoreCount(Context applicationContext, Series series,String screenName) {
        Log.d("GTM","Pushing event addRestoreCount--"+getUserId()+" "+getSeriesDetails(applicationContext,series));
        Bundle bundle = new Bundle();
        bundle.putString("uID", getUserId());
        bundle.putString("totalPurchase", getSeriesDetails(applicationContext,series));
        bundle.putString("screenName",screenName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("restore", bundle);
    }

    /**
     * Sends the series value in the bundle, whereas addUXPopUpInfo below only writes it to the
     * debug log.
     */
    public static void addUXPopUpInfo1(Context applicationContext, String buttonClicked,String series,String screenName) {
        Log.d("GTM","Pushing event --"+series);
        Bundle bundle = new Bundle();

        bundle.putString("buttonClicked",buttonClicked);
        bundle.putString("series",series);
        bundle.putString("screenName",screenName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("uxpopup", bundle);
    }

    public static void addUXPopUpInfo(Context applicationContext, String buttonClicked,String series,String screenName) {
        Log.d("GTM","Pushing event addUXPopUpInfo--"+buttonClicked+" "+series);
        Bundle bundle = new Bundle();

        bundle.putString("buttonClicked",buttonClicked);
        bundle.putString("screenName",screenName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("uxpopup", bundle);
    }

    /**
     * Both numbered variants log exerciseLearningWithProgress unconditionally and differ only in
     * their debug text.
     */
    public static void addExerciseTrackingDetail1(Context applicationContext, String exerciseCategory, String exerciseProgress,String screenName) {
        Log.d("GTM","Pushing event addExerciseTrackingDetail--"+exerciseCategory);
        Bundle bundle = new Bundle();

        bundle.putString("buttonClicked", exerciseCategory);
        bundle.putString("progressPercent", exerciseProgress);
        bundle.putString("screenName",screenName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("exerciseLearningWithProgress", bundle);
    }

    public static void addExerciseTrackingDetail2(Context applicationContext, String exerciseCategory, String exerciseProgress,String screenName) {
        Log.d("GTM","Pushing event addExerciseTrackingDetail--"+exerciseCategory+" "+exerciseProgress);
        Bundle bundle = new Bundle();

        bundle.putString("progressPercent", exerciseProgress);
        bundle.putString("buttonClicked", exerciseCategory);
        bundle.putString("screenName",screenName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("exerciseLearningWithProgress", bundle);
    }

    /**
     * Logs exerciseLearning, a different event name from the numbered variants, and only when
     * percentage is non-empty.
     */
    public static void addExerciseTrackingDetail(Context applicationContext, String exerciseCategory, String percentage,String screenName) {
        Log.d("GTM","Pushing event addExerciseTrackingDetail--"+exerciseCategory+" "+percentage);
        if(percentage!=null && !percentage.isEmpty()) {
            Bundle bundle = new Bundle();

            bundle.putString("buttonClicked", exerciseCategory);
            bundle.putString("progressPercent", percentage);
            bundle.putString("screenName",screenName);
            FirebaseAnalytics.getInstance(applicationContext).logEvent("exerciseLearning", bundle);
        }
    }

    /**
     * Sends the raw time as a long, with no bucketing.
     */
    public static void addMediaTrackingInfo(Context applicationContext,long spent_time, String mediaCategory,String screenName) {
        Log.d("GTM","Pushing event addMediaTrackingInfo--"+spent_time+" "+mediaCategory);
        Bundle bundle = new Bundle();
        bundle.putLong("mediaSpentTime",spent_time);
        bundle.putString("mediaCategory", mediaCategory);
        bundle.putString("screenName",screenName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("mediatracking", bundle);
    }

    /**
     * Sends the raw time plus the series label, then zeroes
     * GTMConstants.timeSpentOnMediaBeforePurchase so the count starts again from zero.
     */
    public static void addMediaTrackingInfoBeforePurchase1(Context applicationContext,long spent_time, Series series,String screenName) {
        Log.d("GTM","Pushing event --addMediaTrackingInfoBeforePurchase "+spent_time+" "+series);
        Bundle bundle = new Bundle();
        bundle.putLong("mediaSpentTimebeforepurchase",spent_time);
        bundle.putString("mediaCategory", getSeriesDetails(applicationContext,series));
        bundle.putString("screenName",screenName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("timespentbeforepurchase", bundle);
        GTMConstants.timeSpentOnMediaBeforePurchase = 0;
    }


    /**
     * Buckets the time with getRange instead of sending the raw value, and leaves the series out
     * of the bundle; the series only appears in the debug line.
     */
    public static void addMediaTrackingInfoBeforePurchase(Context applicationContext,long spent_time, Series series,String screenName) {
        Log.d("GTM","Pushing event --addMediaTrackingInfoBeforePurchase "+getRange(spent_time)+" "+series);
        Bundle bundle = new Bundle();
        // A time above 300 gets a null label from getRange, which is stored as a null string.
        bundle.putString("mediaSpentTime",getRange(spent_time));
        bundle.putString("screenName",screenName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("timespentbeforepurchase", bundle);
        GTMConstants.timeSpentOnMediaBeforePurchase = 0;
    }

    /**
     * Logs watchedvideo only once per flag: it sends only while
     * GTMConstants.isFirstEventAfterWatchingVideo is true and clears the flag first, so repeated
     * calls send nothing until the flag is set to true again.
     */
    public static void addCustomEvent(Context applicationContext,String category, String seriesName) {

        if (GTMConstants.isFirstEventAfterWatchingVideo) {
            GTMConstants.isFirstEventAfterWatchingVideo = false;
            Log.d("GTM", "Pushing event addCustomEvent--" + category);
            Bundle bundle = new Bundle();
            bundle.putString("buttonClicked", category);

            bundle.putString("screenName", seriesName);
            FirebaseAnalytics.getInstance(applicationContext).logEvent("watchedvideo", bundle);
        }

    }

    /**
     * Logs the same watchedvideo event as addCustomEvent but without the flag check, so every call
     * is sent.
     */
    public static void addCopyEvent(Context applicationContext,String category, String seriesName) {

        Bundle bundle = new Bundle();
        bundle.putString("buttonClicked", category);
        bundle.putString("screenName", seriesName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("watchedvideo", bundle);

    }

    /**
     * Reports whether the series is Free or Paid, plus an episode label. Any failure in the
     * lookup, the parsing or the cast is caught, and then no event is logged.
     */
    public static void addContentInfo(Context applicationContext, String seriesId, String episodeId,String name) {
        Log.d("GTM","Pushing event --addContentInfo "+seriesId+" "+episodeId+" "+freeSeries.size());

        try {
            // With freeSeries holding [S1], series S1 gives Free and S2 gives Paid.
            String seriesDetails = GTMUtility.freeSeries!=null && freeSeries.size()>0 && freeSeries.contains(seriesId) ? "Free" : "Paid";

            EpisodeDao episodeDao = new EpisodeDao(applicationContext);
            String episodeTitle = episodeDao.getEpisodeTitle(episodeId);
            // The stored title is JSON keyed by locale: if the locale is en, a title of
            // {"en":"Intro"} with episode E7 becomes the label Intro - E7.
            JSONObject jsonObject = new JSONObject(episodeTitle);
            // The context must be an Activity; any other Context makes this cast throw, and the
            // event is dropped.
            String locale = Utils.getLocale((Activity) applicationContext);
            String ep_name = jsonObject.getString(locale);
            ep_name += " - " + episodeId;

            Log.i("","fdsdfsdfsdg "+seriesDetails+" "+ep_name);


            Bundle bundle = new Bundle();
            bundle.putString("buttonClicked", seriesDetails);
            bundle.putString("contentCategory", "contentConsumed");
            bundle.putString("screenName", name);
            bundle.putString("episodeId", ep_name);
            FirebaseAnalytics.getInstance(applicationContext).logEvent("contenttrack", bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the count with the series label, then clears both free-episode counters in GTMConstants
     * so the counting starts over.
     */
    public static void addEpisodeCountOnScreen(Context applicationContext,String episodeCountOnScreen,Series series,String screenName) {
        Log.d("GTM","Pushing event --addEpisodeCountOnScreen "+episodeCountOnScreen);
        Bundle bundle = new Bundle();
        bundle.putString("episodeCount",episodeCountOnScreen);
        bundle.putString("series",getSeriesDetails(applicationContext,series));
        bundle.putString("screenName",screenName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("episodecount", bundle);

        GTMConstants.WatchedFreeEpisodesBeforeDownloading=0;
        GTMConstants.WatchedFreeEpisodesBeforeDownloadingSet.clear();
    }

    public static void exerciseQuestionsEvent(Context applicationContext,String category, String seriesName) {
        Log.d("GTM","Pushing screen event exerciseQuestionsEvent--"+category+" "+seriesName);
        Bundle bundle = new Bundle();
        bundle.putString("buttonClicked",category);
        bundle.putString("screenName", seriesName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("questions", bundle);
    }

    public static void androidBackButtonEvent(Context applicationContext,String name) {
        Log.d("GTM","Pushing screen event androidBackButtonEvent-- "+name);
        Bundle bundle = new Bundle();
        bundle.putString("screenName", name);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("androidback", bundle);
    }

    public static void aboutUsOutBoundEvent(Context applicationContext,String category, String seriesName) {
        Log.d("GTM","Pushing screen event aboutUsOutBoundEvent--"+category+" "+seriesName);
        Bundle bundle = new Bundle();
        bundle.putString("buttonClicked",category);
        bundle.putString("screenName", seriesName);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("aboutus", bundle);
    }

    public static void rateAudioVideoEvent(Context applicationContext,String category) {
        Log.d("GTM","Pushing screen event rateAudioVideoEvent--"+category);
        Bundle bundle = new Bundle();
        bundle.putString("buttonClicked",category);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("rateaudiovideo", bundle);
    }

    /**
     * Logged as nojson, with the category under the nodatafoundexception key.
     */
    public static void NoDataFoundEvent(Context applicationContext,String category,String screen) {
        Log.d("GTM","Pushing screen event NoDataFoundEvent--"+category+screen);
        Bundle bundle = new Bundle();
        bundle.putString("nodatafoundexception",category);
        bundle.putString("screenName",screen);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("nojson",bundle);
    }

    public static void purchaseClickEvent(Context applicationContext,String category,String screen) {
        Log.d("GTM","Pushing screen event purchaseClickEvent--"+category);
        Bundle bundle = new Bundle();
        bundle.putString("purchaseClickedEvent",category);
        bundle.putString("screenName",screen);
        FirebaseAnalytics.getInstance(applicationContext).logEvent("purchaseClicked",bundle);
    }





    /**
     * Puts fixed series-to-episode id pairs into the shared map; later calls overwrite the same
     * keys, so calling it twice adds nothing new.
     */
    public static void FillFreeAndPurchasableSeriesMap() {
        freeAndPurchasableSeriesMap.put("YH0001", "EP10001");
        freeAndPurchasableSeriesMap.put("PP0001", "EP10002");
        freeAndPurchasableSeriesMap.put("WTA0001", "EP10003");
        freeAndPurchasableSeriesMap.put("LEM0001", "EP10004");
        freeAndPurchasableSeriesMap.put("HT0001", "EP10005");
        freeAndPurchasableSeriesMap.put("PP0002", "EP10006");
        freeAndPurchasableSeriesMap.put("LESP0001", "EP10007");
        freeAndPurchasableSeriesMap.put("UKL0001","EP10008");
    }

    /**
     * Returns a new Timer on each call, so nothing is shared between callers.
     */
    public static Timer getTimer() {
        return new Timer();
    }

    /**
     * Builds a label from the series title stored in the database, read for the current locale,
     * with the id appended.
     */
    private static String getSeriesDetails1(Context applicationContext,String seriesId) {
        String seriesDetail = null;

        SeriesDao seriesDao = new SeriesDao(applicationContext);
        try {
            String seriesTitle = seriesDao.getSeriesTitle(seriesId);
            Log.i("GTM utility", "getSeriesDetails 0"+seriesTitle);
            JSONObject jsonObject = new JSONObject(seriesTitle);
            String locale = Utils.getLocale((Activity) applicationContext);
            seriesDetail = jsonObject.getString(locale);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This line runs even after a failure, so a missing title or locale key gives null - S1
        // for series S1.
        seriesDetail += " - " + seriesId;
        Log.i("GTM utility", "getSeriesDetails "+ seriesDetail);
        return seriesDetail;
    }

    /**
     * Works like getSeriesDetails1 but takes the title from the Series object and always reads the
     * english key, whatever the locale.
     */
    private static String getSeriesDetails(Context applicationContext, Series series) {
        String seriesDetail = null;

        try {
            String title = series.getSeriesTitle();
            JSONObject jsonObject = new JSONObject(title);
            seriesDetail = jsonObject.getString("english");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // This line is outside the try: a failed parse gives null - id, and a null series throws
        // here.
        seriesDetail += " - " + series.getSeriesId();
        Log.i("", "seriesDetail " + seriesDetail);

        return seriesDetail;
    }

    /**
     * Public overload that reads the english key from a JSON string; the context is not used, and
     * bad JSON or a missing key returns null.
     */
    public static String getLocalizedName(Context applicationContext, String s) {
        String episodeDetail = null;

        try {
            JSONObject jsonObject = new JSONObject(s);
            episodeDetail = jsonObject.getString("english");
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.i("", "episodeName " + episodeDetail);

        return episodeDetail;
    }

    /**
     * Returns the mapping value for the given key, or null when there is none; addShareEvent keys
     * the same map by series id.
     */
    public static String getEpisodeName(Context applicationContext,String episodeId) {
        return (String) GTMConstants.SERIES_EPISODE_MAPPING.get(episodeId);
    }

    /**
     * Buckets seconds into labels with inclusive upper bounds: 15 gives 0 - 15 secs, 16 gives 16 -
     * 30 secs, and negative values fall in the first bucket.
     */
    private static String getRange(long num) {
        if(num<=15)
            return "0 - 15 secs";
        else if(15<num && num<=30)
            return "16 - 30 secs";
        else if(30<num && num<=45)
            return "31 - 45 secs";
        else if(45<num && num<=60)
            return "46 - 60 secs";
        else if(60<num && num<=120)
            return "61 - 120 secs";
        else if(120<num && num<=180)
            return "121 - 180 secs";
        else if(180<num && num<=240)
            return "181 - 240 secs";
        else if(240<num && num<=300)
            return "241 - 300 secs";

        // Any value over 300, such as 301, gets no bucket.
        return null;
    }


    /**
     * Sends an exception hit through the Google Analytics tracker when
     * GTMConstants.exceptionTracker is set; otherwise the report is dropped.
     */
    public static void trackGACrashes_Exception(String exceptionDescription, boolean isFatal)
    {
        if(GTMConstants.exceptionTracker!=null)
            GTMConstants.exceptionTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(exceptionDescription)
                    .setFatal(isFatal)
                    .build());
    }


}
