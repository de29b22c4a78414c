/*
 * Launch screen: onCreate sets up crash reporting, consent-gated ads and remote config, drops
 * duplicate launcher starts and redirect-URL launches, resets stored share and filter preferences,
 * saves the device language and reads a deep-link series id into the intent. It then starts
 * ProcessSearchResult, which fetches series data on a worker thread and hands the outcome to
 * pricingHandler on the main thread. Its onPostExecute either requests an interstitial under a
 * CustomCountDownTimer or posts a delayed fallback. Every route ends in onAdClosed or
 * adLoadingFailureHandling, which open SeriesActivity or AudioTSActivity and finish the splash.
 * State is shared through the "seriesId" intent extra, searchResultList and the static Constants
 * interstitial flags.
 */
package hk.jalrera.epodcast;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.database.dao.SettingsDao;
import hk.jalrera.epodcast.facebook.FacebookConnector;
import hk.jalrera.epodcast.facebook.SessionEvents;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Settings;
import hk.jalrera.epodcast.series.SeriesActivity;
import hk.jalrera.epodcast.series.SeriesDetailActivity;
import hk.jalrera.epodcast.series.episodes.AudioTSActivity;
import hk.jalrera.epodcast.series.episodes.EpisodeActivity;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.utils.AudioTrackDeviceService;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.CustomCountDownTimer;
import hk.jalrera.epodcast.utils.GoogleMobileAdsConsentManager;
import hk.jalrera.epodcast.utils.RemoteConfigClass;
import hk.jalrera.epodcast.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private static final String CONTAINER_ID = "GTM-XXXXXXX";
    /**
     * Application context and this activity. Both are set in onCreate only after the redirect and
     * task-root exits, and the DAOs, Utils and background tasks rely on them.
     */
    Context ctx;
    Activity activity;
    LinearLayout linearLayout = null;
    /**
     * Holds one of "english", "spanish" or "japanese". It is stored in Settings and passed to
     * getSearchData.
     */
    String locale = null;
    /**
     * Static, so other screens can read it after the splash is gone. pricingHandler fills it with
     * only the series whose cost is not "Free".
     */
    public static ArrayList<Series> cloneSearchResultList;
    /**
     * Written on the ProcessSearchResult worker thread and read on the main thread. It stays at
     * its earlier value, null on a first launch, when the fetch throws.
     */
    ArrayList<Series> searchResultList = null;
    /**
     * Set to true only on the ad route when Wi-Fi or mobile data reports connected; nothing in
     * this class resets it.
     */
    public static boolean isInternetConnected = false;
    public boolean isInterstitialAdShown = false;
    private SeriesPricing seriesPricing;
    private Utils utils;
    private Series seriesSearchResult;
    /**
     * Cleared when the intent carries a "seriesId" extra, from a notification or a parsed deep
     * link, so that launch skips the interstitial.
     */
    private boolean isToshowAdd = true;
    long delayTime = 100; // In Milli sec
    private InterstitialAd interstitialAd;
    /**
     * Started right after the ad request; onAdLoaded cancels it and reads its elapsed time.
     */
    private CustomCountDownTimer customCountDownTimer;
    public static GoogleAnalytics analytics;
    private boolean splashScreenStays;
    /**
     * Its canRequestAds() gates both the Mobile Ads SDK setup and every interstitial request.
     */
    GoogleMobileAdsConsentManager consentManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled first so that crashes in the rest of setup are also collected.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        consentManager = GoogleMobileAdsConsentManager.getInstance(this);
        // The completion listener is empty, so nothing waits for initialisation before the ad
        // request made later.
        if (consentManager.canRequestAds()) {
            try {
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
            }catch (Exception ex)
            {
                // Failure is only logged and shown as a toast; onCreate carries on without the SDK
                // initialised.
                ex.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToastMessage(SplashActivity.this, "Please try again later- onCreate", Toast.LENGTH_LONG);
                    }
                });
            }
        }

        initialiseRemoteConfig();

        // When the activity is not the task root and was started as a launcher MAIN intent, it
        // finishes and goes no further. The existing task then comes forward instead of a second
        // splash starting on top of it.
        checkIfLaunchFromPlaystore();
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.splash);
        Log.e("splash activity", "Splash Actvity");

        // A launch carrying an http "redirectionURL" opens that address in an external viewer and
        // ends the splash before any fetch, database write or ad request.
        if (getIntent().hasExtra("redirectionURL") && getIntent().getStringExtra("redirectionURL").contains("http")) {
            String url = getIntent().getStringExtra("redirectionURL");
            if (url.contains("http")) {
                Log.e("url", url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                finish();
                return;
            }
        }

        activity = this;
        ctx = getApplicationContext();

        // seriesPricing must exist before ProcessSearchResult runs, because its background step
        // calls getSearchData on it.
        utils = new Utils(ctx);
        seriesPricing = new SeriesPricing(this);

        // Delete shared preferences data
        DeleteData deleteData = new DeleteData();
        // execute() uses AsyncTask's default serial executor, so this cleanup finishes before
        // ProcessSearchResult's background work starts.
        deleteData.execute();

        // Get locale
        String langauge = Locale.getDefault().getISO3Language();
        if (langauge.equalsIgnoreCase("eng")) {
            locale = "english";
        } else if (langauge.equalsIgnoreCase("spa")) {
            locale = "spanish";
        } else if (langauge.equalsIgnoreCase("jpn")) {
            locale = "japanese";
        } else {
            locale = "english";
        }

        // Save this locale data to Settings db
        SettingsDao settingsDao = new SettingsDao(ctx);
        // Writes only when the stored value differs or is null. For example, a stored "english" on
        // a device now in Spanish updates the row with id 1 to "spanish".
        String currentLanguage = settingsDao.getCurrentLanguage();
        if (!locale.equalsIgnoreCase(currentLanguage)) {
            Settings setting = new Settings();
            setting.setId(1);
            setting.setCurrentLanguage(locale);
            try {
                settingsDao.updateCurrentLanguage(setting);
            } catch (Exception e1) {
                e1.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToastMessage(SplashActivity.this, "Please try again later- onCreate2", Toast.LENGTH_LONG);
                    }
                });
            }
        }

        // Must run before the seriesId check below, so that a deep link also turns the
        // interstitial off.
        Uri data = activity.getIntent().getData();
        if (data != null)
            parseDeeplinkData(data);

        if (getIntent().getStringExtra("seriesId") != null)
            isToshowAdd = false;

        // The rest of the launch routing continues from this task's onPostExecute rather than from
        // onCreate.
        ProcessSearchResult processSearchResult = new ProcessSearchResult();
        processSearchResult.execute();

        FirebaseAnalytics.getInstance(this).logEvent("getInterestitialTimeToShow", null);
        FirebaseAnalytics.getInstance(this).logEvent("getAppDeprecatedVersion", null);
        FirebaseAnalytics.getInstance(this).logEvent("getSeriesEpisodeMapping", null);
        FirebaseAnalytics.getInstance(this).logEvent("openScreen", null);

        GTMUtility.setUserID(this);
        utils.setIsGettingInterstitialConfigTimeOnLaunch(true);

        // call to create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The method repeats this version check itself; the outer check keeps the call out of
            // older-API paths.
            createNotificationChannel();
        }

    }

    /**
     * Stores the deep link's final path segment as the "seriesId" extra on this activity's own
     * intent, so later routing reads it from the same place as a notification extra.
     */
    private void parseDeeplinkData(Uri data) {
        String seriesURL = data.toString();

        // A uri ending in a slash, such as "/series/", yields an empty id. That empty id is still
        // stored and still disables the ad.
        if (seriesURL.length() > 0) {
            // The id is the text after the last slash. A uri ending in "/series/42" stores "42".
            String seriesId = seriesURL.substring(seriesURL.lastIndexOf("/") + 1);
            getIntent().putExtra("seriesId", seriesId);
        }
    }

    private void initialiseRemoteConfig() {
        RemoteConfigClass.getInstance().initialiseRemoteConfig();

    }

    private void checkIfLaunchFromPlaystore() {
        boolean isTaskRoot = isTaskRoot();

        if (!isTaskRoot) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            // Both the LAUNCHER category and the MAIN action are required. A non-root start with
            // another action, such as a deep link, carries on normally.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finishing on every stop keeps the splash out of the back stack, so it never resumes
     * half-done.
     */
    public void onStop() {
        super.onStop();
        finish();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Routing after the interstitial is dismissed or fails to show. When nothing is playing and
     * the player screen is closed, it opens SeriesActivity and forwards any seriesId. Otherwise it
     * opens AudioTSActivity, except for one exact flag combination, described below.
     */
    private void onAdClosed() {

        Log.i(TAG, "CustomCountDownTimer onAdClosed " + Constants.isInterstitialAdCallbackCalled);
        // Resets the shared static flag so the next launch starts with it cleared.
        Constants.isInterstitialAdCallbackCalled = false;
        isInterstitialAdShown = false;
        // Read before removal, so the id is forwarded once and no later read of this intent sees
        // it again.
        String seriesId = getIntent().getStringExtra("seriesId");
        if (seriesId != null) {
            getIntent().removeExtra("seriesId");
        }
        Intent startNewActivityOpen = null;

        if (!AudioTrackDeviceService.isPlaying() && !AudioTrackDeviceService.isOnPlayerScreen) {
                startNewActivityOpen = new Intent(getApplicationContext(), SeriesActivity.class);

                if (seriesId != null) {
                    getIntent().removeExtra("seriesId");
                    // REORDER_TO_FRONT brings an existing SeriesActivity forward instead of
                    // stacking a new one; NEW_TASK is added because the intent is built from the
                    // application context.
                    startNewActivityOpen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startNewActivityOpen.putExtra("seriesId", seriesId);
                }

                Log.i("recv msg", "SeriesActivity");

        } else {
            startNewActivityOpen = new Intent(getApplicationContext(), AudioTSActivity.class);

            Log.i("recv msg", "AudioTSActivity");

            // Compares for exact equality. An intent with these two flags plus any other bit fails
            // the test and opens AudioTSActivity instead.
            if (getIntent().getFlags() == (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK)) {

                startNewActivityOpen = new Intent(this, SeriesActivity.class);

                startNewActivityOpen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);

                // In this branch the series id comes from Utils rather than from the intent extra,
                // and launchPlayer asks SeriesActivity to continue into the player.
                startNewActivityOpen.putExtra("seriesId", Utils.getSeriesId(this));

                startNewActivityOpen.putExtra(Constants.launchPlayer, true);
            }

        }
        startActivity(startNewActivityOpen);

        finish();
    }


    /**
     * Uses the same routing as onAdClosed, but leaves the ad flags untouched and adds a fade. It
     * is reached on a load failure before timeout, when offline, or when no ad is requested. Once
     * the splash is finishing it does nothing, so a second of these routes opens no second screen.
     */
    public void adLoadingFailureHandling() {
        if (isFinishing()) {
            return;
        }

        String seriesId = getIntent().getStringExtra("seriesId");
        if (seriesId != null) {
            getIntent().removeExtra("seriesId");
        }
        Intent startNewActivityOpen = null;

        if (!AudioTrackDeviceService.isPlaying() && !AudioTrackDeviceService.isOnPlayerScreen) {

                startNewActivityOpen = new Intent(
                        SplashActivity.this, SeriesActivity.class);

                if (seriesId != null) {
                    getIntent().removeExtra("seriesId");

                    startNewActivityOpen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);

                    startNewActivityOpen.putExtra("seriesId", seriesId);
                }

                Log.i("recv msg", "SeriesActivity");

        } else {
            startNewActivityOpen = new Intent(getApplicationContext(), AudioTSActivity.class);
            if (getIntent().getFlags() == (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK)) {
                startNewActivityOpen = new Intent(this, SeriesActivity.class);

                startNewActivityOpen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);

                startNewActivityOpen.putExtra("seriesId", Utils.getSeriesId(this));

                startNewActivityOpen.putExtra(Constants.launchPlayer, true);
            }
            Log.i("recv msg", "AudioTSActivity");

        }
        overridePendingTransition(0, R.anim.fade);
        startActivity(startNewActivityOpen);

        finish();
    }

    /**
     * Loads every stored series and returns the first whose non-null id equals seriesId, or null
     * when none matches; entries with a null id are skipped.
     */
    private Series getSeriesById(String seriesId) {
        SeriesDao seriesDao = new SeriesDao(activity);

        ArrayList<Series> series = null;
        try {
            series = seriesDao.getSeriesList();
            Log.d("", "updateAdapter " + series.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < series.size(); i++) {
            if (series.get(i).getSeriesId() != null) {
                if (series.get(i).getSeriesId().equals(seriesId)) {
                    return series.get(i);
                }
            }
        }
        return null;
    }

    /**
     * finish() is called first; the new screen still starts, because finish only schedules the
     * teardown.
     */
    public void launchEpisodeList(Series series) {
        Intent launchSeriesList = new Intent(activity, SeriesDetailActivity.class);
        launchSeriesList.putExtra("screentype", "mycontentRow");
        launchSeriesList.putExtra("searchResult", series);
        activity.finish();
        activity.startActivity(launchSeriesList);
    }

    /**
     * Runs for TIME_OUT_INTERSTITIAL with one-second ticks and receives this activity and the
     * current interstitialAd. Clearing isInterstitialAdTimeout lets the load callbacks act, since
     * onAdLoaded and onAdFailedToLoad respond only while it is false.
     */
    private CustomCountDownTimer startCountDownTimer() {
        CustomCountDownTimer customCountDownTimer = new CustomCountDownTimer(Constants.TIME_OUT_INTERSTITIAL, 1000, SplashActivity.this, interstitialAd);
        customCountDownTimer.start();
        Constants.isInterstitialAdTimeout = false;
        return customCountDownTimer;
    }

    /**
     * Fetches the series list for the saved locale off the main thread, then on the main thread
     * picks the ad route or the fallback route.
     */
    private class ProcessSearchResult extends AsyncTask<Void, Void, Void> {

        public ProcessSearchResult() {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            SeriesDao seriesDao = new SeriesDao(activity);
            try {
                // Get searchdata from server - JSON array
                searchResultList = seriesPricing.getSearchData(locale);
                pricingHandler.sendEmptyMessage(2);
            } catch (JSONException e1) {
                e1.printStackTrace();
                GTMUtility.trackGACrashes_Exception("invalid json", false);
                pricingHandler.sendEmptyMessage(1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToastMessage(SplashActivity.this, "Please try again later- processSearchResult 1", Toast.LENGTH_LONG);
                    }
                });
            } catch (Exception e2) {
                e2.printStackTrace();
                GTMUtility.trackGACrashes_Exception("No internet connection", false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToastMessage(SplashActivity.this, "Please try again later- processSearchResult 2", Toast.LENGTH_LONG);
                    }
                });
                pricingHandler.sendEmptyMessage(4);
            }

            try {
                // Create nomedia files for Android API > JELLY BEAN
                File nomediaFile = new File(Utils.getRootDirectoryPathFORJEllyBeanAbove().toString(), ".nomedia");
                if (!nomediaFile.exists()) {
                    nomediaFile.createNewFile();
                }

            } catch (Exception e) {
                Log.i(TAG, "Media File Error");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // An ad is requested only when all three hold: no seriesId skipped it, ads are not
            // removed and consent allows requests.
            if (isToshowAdd && !GlobalApplication.removeAds && consentManager.canRequestAds()) {
                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(SplashActivity.this, getResources().getString(R.string.ad_int_unit_id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitial) {

                        interstitialAd = interstitial;
                        GTMUtility.pushMappingEvent();

                        // The flags are checked again because they are read when the asynchronous
                        // load finishes, not when it was requested.
                        if (interstitialAd != null && isToshowAdd && !GlobalApplication.removeAds) {
                            Log.i(TAG, "CustomCountDownTimer onAdLoaded " + Constants.isInterstitialAdCallbackCalled);
                            Constants.isInterstitialAdCallbackCalled = true;

                            // The ad is shown only while the timeout flag is clear; a late load is
                            // kept but not shown here.
                            if (!Constants.isInterstitialAdTimeout) {
                                customCountDownTimer.cancel();

                                Bundle bundle = new Bundle();
                                // Uses integer division. For a timeout of 5000 and getTimeLapsed()
                                // of 2300, (5000 - 2300) / 1000 is 2, plus 1 logs 3.
                                bundle.putInt("launch_time", (int) ((Constants.TIME_OUT_INTERSTITIAL - customCountDownTimer.getTimeLapsed()) / 1000) + 1);
                                FirebaseAnalytics.getInstance(SplashActivity.this).logEvent("launch_ad_time", bundle);

                                interstitialAd.show(SplashActivity.this);
                                // The splash finishes right after show(). Routing to the next
                                // screen happens later, when the ad's dismiss or failure callback
                                // calls onAdClosed.
                                finish();
                                FlurryAgent.logEvent("Load Advertisement");
                                isInterstitialAdShown = true;
                                Log.i(TAG, "onAdLoaded");
                            }

                            // Replaces any earlier callback. The new callback is attached even
                            // when the ad was not shown because of a timeout.
                            interstitialAd.setFullScreenContentCallback(null);
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    Log.d(TAG, "Ad was clicked.");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    // Set the ad reference to null so you don't show the ad a second time.
                                    Log.d(TAG, "Ad dismissed fullscreen content.");
                                    interstitialAd = null;
                                    // Clearing the reference first means a dismissed ad cannot be
                                    // shown again before routing starts.
                                    onAdClosed();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    Log.e(TAG, "Ad failed to show fullscreen content.");
                                    interstitialAd = null;
                                    Constants.isInterstitialAdCallbackCalled = true;
                                    onAdClosed();
                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    Log.d(TAG, "Ad recorded an impression.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d(TAG, "Ad showed fullscreen content.");

                                    Log.i(TAG, "CustomCountDownTimer onAdOpened " + Constants.isInterstitialAdCallbackCalled);
                                    // Records on the shared static flag that the ad reached the
                                    // screen.
                                    Constants.isInterstitialAdCallbackCalled = true;
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(TAG, loadAdError.toString());
                        interstitialAd = null;
                        Log.i(TAG, "CustomCountDownTimer onAdFailedToLoad " + Constants.isInterstitialAdCallbackCalled);

                        // Once the timeout flag is set, a late failure is ignored here, so the
                        // splash is not routed a second time.
                        if (!Constants.isInterstitialAdTimeout) {
                            Constants.isInterstitialAdCallbackCalled = true;
                            adLoadingFailureHandling();
                        }

                    }

                });
                // Started in the same main-thread pass as the request, so the timer is in place
                // when onAdLoaded cancels it.
                customCountDownTimer = startCountDownTimer();
            }

            // The delay is 100 ms only when a seriesId skipped the ad and ads are not removed;
            // otherwise it is 1500 ms. For example, a deep link with ads on waits 100 ms, while
            // removeAds set to true always gives 1500 ms.
            int fallbackDelay = 100;
            if (!(isToshowAdd) && !GlobalApplication.removeAds) {
                fallbackDelay = 100;
            }else {
                fallbackDelay = 1500;
            }

                // On the ad route with Wi-Fi or mobile data connected, nothing is scheduled here;
                // the load callbacks drive routing. Offline, the fallback fires even though the ad
                // request and timer are already running, and the isFinishing guard stops a second
                // route.
                if (isToshowAdd && !GlobalApplication.removeAds && consentManager.canRequestAds()) {
                    if ((Utils.checkWifiState(SplashActivity.this) != null && Utils.checkWifiState(SplashActivity.this).isConnected())
                            || (Utils.checkMobileDataState(SplashActivity.this) != null && Utils.checkMobileDataState(SplashActivity.this).isConnected())) {
                        isInternetConnected = true;
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adLoadingFailureHandling();
                            }
                        }, fallbackDelay);
                    }
                } else {
                    // Covers no ad wanted, ads removed, or no consent. With no consent the first
                    // test above is false, so the delay is 1500 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adLoadingFailureHandling();
                        }
                    }, fallbackDelay);
                }


        }
    }

    /**
     * Created during construction on the main thread, so messages from DeleteData's worker thread
     * are handled on the main thread. Message 1 logs out a stored Facebook session between the
     * SessionEvents begin and finish calls.
     */
    private Handler shareHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                FacebookConnector fbConnector = new FacebookConnector("YOUR_FACEBOOK_APP_ID",
                        activity, ctx, new String[]{"publish_stream", "publish_actions"});
                try {
                    SessionEvents.onLogoutBegin();
                    fbConnector.getFacebook().logout(SplashActivity.this);
                    SessionEvents.onLogoutFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showToastMessage(SplashActivity.this, "Please try again later- shareHandler", Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        }
    };

    /**
     * Message codes: 1 means the data was bad JSON, 2 means success, 3 does nothing visible, and 4
     * means some other fetch failure. Runs on the main thread, so the toasts and the AsyncTask
     * start below are made from there.
     */
    private Handler pricingHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Utils.showToastMessage(SplashActivity.this,
                        getResources().getString(R.string.ERROR_RETRY), Toast.LENGTH_LONG);
            } else if (msg.what == 2) {
                // Keeps each series whose trimmed cost is not "Free" in any case. For example, "
                // free " is dropped and "$1.99" is kept.
                cloneSearchResultList = (ArrayList<Series>) searchResultList.clone();
                ArrayList<Series> temp = new ArrayList<Series>();

                for (int i = 0; i < cloneSearchResultList.size(); i++) {
                    if (!cloneSearchResultList.get(i).getSeriesCost().trim()
                            .equalsIgnoreCase("Free")) {
                        temp.add(cloneSearchResultList.get(i));
                    }
                }
                cloneSearchResultList = temp;
                // ProcessPurchaseSeries then iterates the full searchResultList, not this filtered
                // copy.
                fillFreeSeriesInMyContent();
                pricingHandler.sendEmptyMessage(3);
            } else if (msg.what == 3) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else if (msg.what == 4) {
                Utils.showToastMessage(SplashActivity.this,
                        getResources().getString(R.string.NO_CONNECTION), Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Runs first in the serial executor and resets per-session state before the fetch.
     */
    class DeleteData extends AsyncTask<Void, Void, Void> {

        public DeleteData() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Remove Twitter tokens
            final SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(SplashActivity.this);
            // Each removal commits separately and synchronously on this worker thread.
            sharedPrefs.edit().remove("oauth_token").commit();
            sharedPrefs.edit().remove("oauth_token_secret").commit();

            // Log out if a fb session exists
            SharedPreferences fbSession = ctx.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
            String token = fbSession.getString("access_token", null);
            if (token != null) {
                // Posted to the handler so the logout runs on the main thread rather than on this
                // worker.
                shareHandler.sendEmptyMessage(1);
            }

            // Clear selection boxes
            final SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = appPrefs.edit();
            // All seven selection keys are reset to the same "-1" value in a single commit.
            editor.putString("shared_srch_sid", "-1");
            editor.putString("shared_srch_media_id", "-1");
            editor.putString("shared_srch_level_id", "-1");
            editor.putString("shared_srch_cost_id", "-1");
            editor.putString("shared_sid", "-1");
            editor.putString("shared_srs_level_id", "-1");
            editor.putString("shared_srs_media_id", "-1");
            editor.commit();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * doInBackground posts its whole loop to the UI thread, so the database inserts run on the
     * main thread and the worker returns at once.
     */
    private class ProcessPurchaseSeries extends AsyncTask<Void, Void, Void> {

        public ProcessPurchaseSeries() {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int size = searchResultList.size();

                    for (int i = 0; i < size; i++) {
                        // seriesSearchResult carries the current series into
                        // saveSeriesAndEpisodeData, so it must be set before that call.
                        seriesSearchResult = searchResultList.get(i);
                        // Sets the static EpisodeActivity.seriesId for each series in turn; after
                        // the loop it holds the last series' id.
                        EpisodeActivity.seriesId = seriesSearchResult.getSeriesId();

                        utils.checkForNewEpisodes(seriesSearchResult, activity);
                        saveSeriesAndEpisodeData();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Inserts the episodes and then the series for seriesSearchResult, and marks
     * "navigate_to_episode_activity" as "buyActivity". An exception shows a retry toast, and the
     * calling loop goes on to the next series.
     */
    public void saveSeriesAndEpisodeData() {
        SeriesDao seriesDao = new SeriesDao(this);
        EpisodeDao episodeDao = new EpisodeDao(this);
        try {
            episodeDao.insertEpisodeData(seriesSearchResult);
            seriesDao.insertSeriesData(seriesSearchResult);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Purchase Succesfull", seriesSearchResult.getSeriesId());

            final SharedPreferences sharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("navigate_to_episode_activity", "buyActivity");
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showToastMessage(SplashActivity.this,
                            getResources().getString(R.string.ERROR_RETRY), Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * Called from pricingHandler on the main thread, where AsyncTask.execute must be called.
     */
    protected void fillFreeSeriesInMyContent() {
        ProcessPurchaseSeries processPurchaseSeries = new ProcessPurchaseSeries();
        processPurchaseSeries.execute();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = getString(R.string.channel_name);

            // At low importance, notifications on this channel appear without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Creating a channel whose id "channelId" already exists does not change its
            // importance, so repeated launches reuse the same channel.
            NotificationChannel channel = ApiModelHelper.newNotificationChannel("channelId", name, importance);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) ApiModelHelper.getSystemService(this, NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }







}
