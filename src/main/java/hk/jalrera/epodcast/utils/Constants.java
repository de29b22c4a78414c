/*
 * Holds constants and mutable static fields that screens, services and helpers read and write
 * directly, so a value set in one place is seen everywhere in the process. Nothing here is reset
 * automatically; each flag keeps its value until some code assigns it again.
 */
package hk.jalrera.epodcast.utils;

import hk.jalrera.epodcast.model.ProgressData;
import hk.jalrera.epodcast.model.Series;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide keys, settings and process-wide state shared by the screens and services. The
 * non-final fields change at runtime.
 */
public class Constants {

    /** Name of the HTTP header that the catalogue and zip requests carry. */
    public static final String REFERER = "Referer";
    /** Folder part placed right before the package name in the storage paths; empty for the app's own data folder. */
    public static final String ANDROID_SD_CARD_ROOT_DIRECTORY_THIRD = "";
    /** Intent extra: open the player once the series screen is up. */
    public static final String launchPlayer = "launchPlayer";
    /** How long the splash waits for an interstitial, in ms. */
    public static final long TIME_OUT_INTERSTITIAL = 8000L;
    /** List positions that hold an ad row (after every three items). */
    public static final List<Integer> AD_VIEW_POSITION = Arrays.asList(3, 7, 11, 15, 19, 23, 27, 31, 35, 39);

    /** Screen width in px; -1 until a screen sets it. */
    public static int SCREEN_WIDTH = -1;
    /** Download progress by series id, then episode id. */
    public static Map<String, Map<String, ProgressData>> dataMap = new HashMap<String, Map<String, ProgressData>>();
    /** Ids of the DownloadManager downloads started in this process. */
    public static List<Long> downloadIds = new ArrayList<Long>();
    /** Downloads started and not yet finished. */
    public static int OnclickCount = 0;
    public static String seriesId;
    public static Series seriesDownloadInProgress;
    public static String playedEpisodeid;
    public static boolean isEpisodePlayed = false;
    public static boolean isAppInforeground = false;
    public static boolean isOnSeriesScreen = false;
    public static boolean isWaitingForInterstitialAd = false;
    public static boolean isInterstitialAdCallbackCalled = false;
    /**
     * Set by CustomCountDownTimer.onFinish when the wait runs out; that timer in turn skips the
     * failure handling when isInterstitialAdCallbackCalled is already true.
     */
    public static boolean isInterstitialAdTimeout = false;
}
