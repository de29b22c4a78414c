/*
 * Shows a launch screen that may show a full-screen interstitial ad before passing the user on to
 * the series list or the audio player. onCreate sets up crash reporting, ad consent, remote config
 * and the language setting. It may finish at once for a repeated launcher start or a
 * push-notification link. Otherwise it runs initialiseAd on the main thread, which requests an ad
 * and starts a timeout timer. The user moves on through onAdClosed once a shown ad is dismissed or
 * fails to show, or through adLoadingFailureHandling after a load failure or a delayed fallback.
 * State shared with the timer and the ad callbacks lives in the Constants flags
 * isInterstitialAdCallbackCalled and isInterstitialAdTimeout.
 */
package hk.jalrera.epodcast

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.flurry.android.FlurryAgent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import hk.jalrera.epodcast.database.dao.SettingsDao
import hk.jalrera.epodcast.model.databse.Settings
import hk.jalrera.epodcast.series.SeriesActivity
import hk.jalrera.epodcast.series.episodes.AudioTSActivity
import hk.jalrera.epodcast.tagmanager.GTMUtility
import hk.jalrera.epodcast.utils.AudioTrackDeviceService
import hk.jalrera.epodcast.utils.Constants
import hk.jalrera.epodcast.utils.CustomCountDownTimer
import hk.jalrera.epodcast.utils.GoogleMobileAdsConsentManager
import hk.jalrera.epodcast.utils.RemoteConfigClass
import hk.jalrera.epodcast.utils.Utils
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("CustomSplashScreen")
class SplashActivityNew : AppCompatActivity() {
    /**
     * Created first in onCreate; later steps rely on it being set.
     */
    private lateinit var utils: Utils
    private val SPLASH_DISPLAY_LENGTH = 3000L  // time in milliseconds
    /**
     * Set by initialiseAd only when an ad request is made; onAdLoaded cancels it and reads
     * timeLapsed from it.
     */
    private var customCountDownTimer: CustomCountDownTimer? = null
    /**
     * Gates both the ad request and the fallback delay. It is cleared when the launch intent
     * carries a seriesId extra, whether the caller supplied it or parseDeeplinkData added it, so
     * deep-linked launches skip the ad.
     */
    private var isToshowAdd = true
    /**
     * Set to true only in initialiseAd when Wi-Fi or mobile data reports connected; nothing in
     * this class resets it.
     */
    var isInternetConnected = false
    private lateinit var locale: String
    private lateinit var consentManager: GoogleMobileAdsConsentManager

    @JvmField
    var interstitialAd: InterstitialAd? = null
    /**
     * True from the moment onAdLoaded shows the ad until onAdClosed runs.
     */
    var isInterstitialAdShown = false
    val TAG = "SplashActivityNew"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_new)
        Log.d("Splash activity", "On create called")
        utils = Utils(this)
        // Crash collection is switched on at every launch, before any of the later steps that can
        // fail.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        consentManager = GoogleMobileAdsConsentManager.getInstance(this)
        // Consent Manager
        if (consentManager.canRequestAds()) {
            try {
                // The Mobile Ads SDK is initialised only when consent allows ad requests. If
                // initialisation throws, a toast is shown and startup still continues.
                MobileAds.initialize(this) {
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    Utils.showToastMessage(
                            this@SplashActivityNew,
                            "Please try again later- onCreate",
                            Toast.LENGTH_LONG
                    )
                }
            }
        }
        initialiseRemoteConfig()
        // Both checks may call finish(), so they must run before the locale, deep link and ad
        // steps that the isFinishing check below skips.
        checkIfLaunchFromPlaystore()
        checkReDirectionalUrlFromPushNotification()
        // Either check may have finished the splash; then nothing more is set up or started.
        if (isFinishing) return
        setLocale()
        if (intent.data != null) {
            // The last path segment of the URI is stored as the seriesId extra, and the check that
            // follows reads it.
            parseDeeplinkData(intent.data)
        }
        if (intent.getStringExtra("seriesId") != null) {
            isToshowAdd = false
        }
        // The four events are logged with no parameters on every launch that gets past the early
        // exits.
        sendEventToFirebaseForDeprecatedVersion()

        GTMUtility.setUserID(this)
        utils.setIsGettingInterstitialConfigTimeOnLaunch(true)
        // startSeriesActivity does not suspend. Launching it on Dispatchers.Main keeps the ad load
        // and its callbacks on the UI thread, which the activity calls there require.
        CoroutineScope(Dispatchers.Main).launch { startSeriesActivity() }
    }

    private suspend fun startSeriesActivity() {
        // On Android 8.0 and above the notification channel is created before the ad step. Both
        // branches then run initialiseAd in the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
            CoroutineScope(Dispatchers.Main).launch { initialiseAd() }
        } else {
            CoroutineScope(Dispatchers.Main).launch { initialiseAd() }
        }
    }

    private fun sendEventToFirebaseForDeprecatedVersion() {
        FirebaseAnalytics.getInstance(this).logEvent("getInterestitialTimeToShow", null)
        FirebaseAnalytics.getInstance(this).logEvent("getAppDeprecatedVersion", null)
        FirebaseAnalytics.getInstance(this).logEvent("getSeriesEpisodeMapping", null)
        FirebaseAnalytics.getInstance(this).logEvent("openScreen", null)
    }

    /**
     * Only an extra containing "http" is acted on. Inside the block a local intent shadows the
     * activity's, so getIntent() is used to read the launch URL. After the view intent starts, the
     * splash finishes, and onCreate then stops at its isFinishing check.
     */
    private fun checkReDirectionalUrlFromPushNotification() {
        if (intent.hasExtra("redirectionURL")) {
            if (intent.getStringExtra("redirectionURL")!!.contains("http")) {
                if (intent.getStringExtra("redirectionURL")!!.contains("http")) {
                    Log.e("url", intent.getStringExtra("redirectionURL")!!)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data =
                            Uri.parse(getIntent().getStringExtra("redirectionURL"))
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    private fun initialiseRemoteConfig() {
        RemoteConfigClass.getInstance().initialiseRemoteConfig()
    }

    private fun checkIfLaunchFromPlaystore() {
        // Finish when launched from the launcher while the task already has other activities
        if (!isTaskRoot) {
            val intent = intent
            val intentAction = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }
    }

    private fun setLocale() {
        // isO3Language gives the three-letter ISO 639-2 code. For example, "jpn" maps to
        // "japanese", while any code not listed, such as "fra", keeps the "english" default.
        val systemLanguage =
                Locale.getDefault().isO3Language
        locale = "english"
        if (systemLanguage.equals("eng", ignoreCase = true)) {
            locale = "english"
        } else if (systemLanguage.equals("spa", ignoreCase = true)) {
            locale = "spanish"
        } else if (systemLanguage.equals("jpn", ignoreCase = true)) {
            locale = "japanese"
        }
        val dao = SettingsDao(this)
        val localeFromDb = dao.currentLanguage
        // The database is written only when the stored language differs from the system one, case
        // ignored. The settings row is always addressed as id 1. A failed write shows a toast and
        // startup continues.
        if (!locale.equals(localeFromDb, ignoreCase = true)) {
            val settingsModel = Settings()
            settingsModel.id = 1
            settingsModel.currentLanguage = locale
            try {
                dao.updateCurrentLanguage(settingsModel)
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    Utils.showToastMessage(
                            this@SplashActivityNew,
                            "Please try again later- onCreate2",
                            Toast.LENGTH_LONG
                    )
                }
            }
        }
    }

    /*
     * Function to parse the deeplink and pass the parameter to open the appropriate screen.
     * */
    private fun parseDeeplinkData(deeplinkData: Uri?) {
        // Everything after the last "/" becomes the seriesId; a URI ending in /series/42 yields
        // "42". With no "/" the whole string is used, and a trailing "/" stores an empty, non-null
        // id, which still turns ads off.
        val path = deeplinkData.toString()
        if (path.isNotEmpty()) {
            intent.putExtra(
                    "seriesId",
                    path.substring(path.lastIndexOf("/") + 1)
            ) //Storing the series id in intent
        }
    }

    /**
     * Chooses the next screen when no ad is shown: SeriesActivity, unless audio is playing or the
     * player screen is open. Once the splash is finishing it does nothing, so a second route
     * opens no second screen.
     */
    fun adLoadingFailureHandling() {
        // No ad, a failed load and the delayed fallback can all reach here, for example a fallback
        // posted while the ad load is still pending. The first call finishes the splash, and this
        // check keeps later calls from opening a second screen.
        if (isFinishing) return
        val seriesId = intent.getStringExtra("seriesId")
        if (seriesId != null) {
            intent.removeExtra("seriesId")
        }

        // From here on, this local intent shadows the activity property, so the launch intent is
        // reached through getIntent().
        var intent: Intent

        // The series list is opened only when audio is neither playing nor showing its player
        // screen. A seriesId from the launch is forwarded with NEW_TASK and NO_ANIMATION flags.
        if (!AudioTrackDeviceService.isPlaying() && !AudioTrackDeviceService.isOnPlayerScreen) {

            intent = Intent(this, SeriesActivity::class.java)

            if (seriesId != null) {
                getIntent().removeExtra("seriesId")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                intent.putExtra("seriesId", seriesId)
            }
            Log.i("recv msg", "SeriesActivity")
        } else {
            // If audio player is already running send the user back to AudioTSActivity
            intent = Intent(applicationContext, AudioTSActivity::class.java)
            // The flags must equal NEW_TASK|NO_ANIMATION exactly. Launched with those two, it
            // opens SeriesActivity with the stored series id and launchPlayer set; with any extra
            // flag, such as CLEAR_TOP, AudioTSActivity is opened instead.
            if (getIntent().flags == (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)) {
                intent = Intent(this, SeriesActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                intent.putExtra("seriesId", Utils.getSeriesId(this))
                intent.putExtra(Constants.launchPlayer, true)
            }
            Log.i("recv msg", "AudioTSActivity")
        }
        // The splash itself leaves with the fade animation. onAdClosed makes no such call, because
        // the splash has already finished behind the ad.
        overridePendingTransition(0, R.anim.fade)
        startActivity(intent)
        finish()
    }


    /**
     * Runs after a shown ad is dismissed or fails to show. It resets both ad flags and then picks
     * the next screen by the same audio-state rules as adLoadingFailureHandling. It has no
     * isFinishing guard, because the splash has already finished by the time the ad shows.
     */
    internal fun onAdClosed() {
        Log.i(TAG, "CustomCountDownTimer onAdClosed ${Constants.isInterstitialAdCallbackCalled}")
        Constants.isInterstitialAdCallbackCalled = false
        isInterstitialAdShown = false

        val seriesId = intent.getStringExtra("seriesId")

        if (seriesId != null) {
            intent.removeExtra("seriesId")
        }

        var intent: Intent
        if (!AudioTrackDeviceService.isPlaying() && !AudioTrackDeviceService.isOnPlayerScreen) {
            intent = Intent(applicationContext, SeriesActivity::class.java)
            if (seriesId != null) {
                getIntent().removeExtra("seriesId")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                intent.putExtra("seriesId", seriesId)
            }
            Log.i("recv msg", "SeriesActivity")
        } else {
            // If audio player is already running send the user back to AudioTSActivity
            intent = Intent(applicationContext, AudioTSActivity::class.java)
            Log.i("recv msg", "AudioTSActivity")
            if (getIntent().flags == (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)) {
                intent = Intent(this, SeriesActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                intent.putExtra("seriesId", Utils.getSeriesId(this))
                intent.putExtra(Constants.launchPlayer, true)
            }
        }
        startActivity(intent)
        finish()
    }

    // Load interstitial ads (Success / Fail) and react accordingly.
    private fun initialiseAd() {
        // An ad is requested only when the launch allows ads, they have not been removed app-wide,
        // and consent permits requests. Otherwise no timer is started.
        if (isToshowAdd && !GlobalApplication.removeAds) {
            // Check and request ads (if the user has consented for ad request).
            if (consentManager.canRequestAds()) {
                val adRequest = AdRequest.Builder().build()
                InterstitialAd.load(
                        this, resources.getString(R.string.ad_int_unit_id), adRequest,
                        object : InterstitialAdLoadCallback() {

                            // When Ad load Success
                            override fun onAdLoaded(minterstitialAd: InterstitialAd) {
                                interstitialAd = minterstitialAd
                                GTMUtility.pushMappingEvent()

                                // This is checked again at load time because isToshowAdd or
                                // removeAds may have changed while the load was in flight.
                                // isInterstitialAdCallbackCalled is set to show that the ad path
                                // has taken over.
                                if (interstitialAd != null && isToshowAdd && !GlobalApplication.removeAds) {
                                    Log.i(
                                            TAG,
                                            "CustomCountDownTimer onAdLoaded ${Constants.isInterstitialAdCallbackCalled}"
                                    )
                                    Constants.isInterstitialAdCallbackCalled = true
                                    // If the timeout has already fired, the ad is not shown here.
                                    // Only the full-screen callback below is attached.
                                    if (!Constants.isInterstitialAdTimeout) {
                                        customCountDownTimer!!.cancel()
                                        val bundle = Bundle()
                                        // Logged in whole seconds, rounded down, plus one. For
                                        // example, a difference of 2500 ms gives 2500 / 1000 = 2,
                                        // which is logged as 3.
                                        bundle.putInt(
                                                "launch_time",
                                                ((Constants.TIME_OUT_INTERSTITIAL - (customCountDownTimer!!.timeLapsed)) / 1000).toInt() + 1
                                        )
                                        FirebaseAnalytics.getInstance(this@SplashActivityNew)
                                                .logEvent("launch_ad_time", bundle)
                                        // The splash finishes right after show(), so leaving for
                                        // the next screen is up to the dismiss and failure
                                        // callbacks, which call onAdClosed.
                                        interstitialAd!!.show(
                                                this@SplashActivityNew
                                        ) // show ads in the screen.
                                        finish() // finish the Intro screen.
                                        FlurryAgent.logEvent("Load Advertisement") // Flurry analytics
                                        isInterstitialAdShown = true
                                        Log.i(TAG, "onAdLoaded")
                                    }
                                    // The old callback is cleared first so that only the one
                                    // assigned next receives events. It is attached after show()
                                    // is called.
                                    interstitialAd!!.fullScreenContentCallback = null

                                    // interstitial Ad callbacks
                                    interstitialAd!!.fullScreenContentCallback =
                                            object : FullScreenContentCallback() {
                                                override fun onAdClicked() {
                                                    // Called when a click is recorded for an ad.
                                                    Log.d(TAG, "Ad was clicked.")
                                                }

                                                override fun onAdDismissedFullScreenContent() {
                                                    // Called when ad is dismissed.
                                                    // Set the ad reference to null so you don't show the ad a second time.
                                                    Log.d(TAG, "Ad dismissed fullscreen content.")
                                                    interstitialAd = null
                                                    onAdClosed()
                                                }

                                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                                    // Called when ad fails to show.
                                                    Log.e(TAG, "Ad failed to show fullscreen content.")
                                                    interstitialAd = null
                                                    // The splash has already finished, so this leaves for
                                                    // the next screen as a dismissal would.
                                                    Constants.isInterstitialAdCallbackCalled = true
                                                    onAdClosed()
                                                }


                                                override fun onAdShowedFullScreenContent() {
                                                    // Called when ad is shown.
                                                    Log.d(TAG, "Ad showed fullscreen content.")
                                                    Log.i(
                                                            TAG,
                                                            "CustomCountDownTimer onAdOpened ${Constants.isInterstitialAdCallbackCalled}"
                                                    )
                                                    Constants.isInterstitialAdCallbackCalled = true
                                                }

                                            }
                                }
                            }

                            // when Ad load fail
                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                // Handle the error
                                Log.d(TAG, loadAdError.toString())
                                // Routing away happens only when the timeout has not fired first.
                                interstitialAd = null
                                Log.i(
                                        TAG,
                                        "CustomCountDownTimer onAdFailedToLoad ${Constants.isInterstitialAdCallbackCalled}"
                                )
                                if (!Constants.isInterstitialAdTimeout) {
                                    Constants.isInterstitialAdCallbackCalled = true
                                    adLoadingFailureHandling()
                                }
                            }
                        }
                )
                // The timer is started just after the load is requested, on the same main-thread
                // pass. It resets isInterstitialAdTimeout, which both load callbacks read.
                customCountDownTimer = startCountDownTimer()
            }
        }
        // Worked cases: a launch with a seriesId and ads not removed waits 100 ms. An ordinary
        // launch, or any launch with ads removed, waits 1500 ms.
        val mDelay: Long = if (!isToshowAdd && !GlobalApplication.removeAds) {
            100
        } else {
            1500
        }
        if (isToshowAdd && !GlobalApplication.removeAds) {
            if (consentManager.canRequestAds()) {
                // With a network available, nothing is posted here, and the ad callbacks decide
                // when to move on. Without one, the fallback is posted even though the ad request
                // has already been made. adLoadingFailureHandling's isFinishing guard absorbs any
                // later duplicate call.
                if ((Utils.checkWifiState(this) != null && Utils.checkWifiState(this).isConnected) || (Utils.checkMobileDataState(this) != null && Utils.checkMobileDataState(this).isConnected)) {
                    isInternetConnected = true
                } else {
                    Handler().postDelayed({ adLoadingFailureHandling() }, mDelay)
                }
            } else {
                // Without consent no ad is requested, so the delayed fallback is the only route
                // forward.
                Handler().postDelayed({ adLoadingFailureHandling() }, mDelay)
            }
        } else {
            Handler().postDelayed({ adLoadingFailureHandling() }, mDelay)
        }
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.channel_name)
            // IMPORTANCE_LOW posts notifications on this channel without sound. Creating a channel
            // whose id already exists does not add a second one, so this can run at every launch.
            val notificationChannel = NotificationChannel(
                    "channelId", channelName, NotificationManager.IMPORTANCE_LOW
            )
            val notificationManager = getSystemService(
                    NotificationManager::class.java
            )
            notificationManager!!.createNotificationChannel(notificationChannel)
        }
    }


    /*
    * Starts the timeout timer for the interstitial ad.
    * */
    private fun startCountDownTimer(): CustomCountDownTimer {
        // Counts down from Constants.TIME_OUT_INTERSTITIAL in 1000 ms steps. It receives this
        // activity and the interstitialAd value at the moment of the call.
        val counter = CustomCountDownTimer(
                Constants.TIME_OUT_INTERSTITIAL, 1000,
                this, interstitialAd
        )
        counter.start()
        // The timeout flag is cleared for this launch once the timer has started. The load
        // callbacks read it to decide whether they may still show the ad or route the user.
        Constants.isInterstitialAdTimeout = false
        return counter
    }

}
