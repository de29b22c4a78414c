/*
 * Lists the episodes of one series, either the one passed in the launching intent or the series
 * whose download is in progress, with placeholder ad entries mixed in, and hands them to
 * EpisodeFragmentAdapter. Download reports reach the fragment through MSgCommunicator as
 * updateProgess and updateUIAfterInstallation calls. These find the on-screen row, redraw its
 * progress wheel and icon, and record finished downloads in the database. Each resume refreshes
 * the list, registers a connectivity receiver that onPause removes, and preloads an interstitial
 * ad. showAdAfterLoading later plays that ad before opening the requested screen. The episode
 * list, the adapter and several Constants flags are static and shared beyond this instance.
 */
package hk.jalrera.epodcast.series.episodes;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.todddavies.components.progressbar.ProgressWheel;

import hk.jalrera.epodcast.GlobalApplication;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.model.FirebaseEpisodeWatched;
import hk.jalrera.epodcast.model.ProgressData;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.series.SeriesActivity;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.MSgCommunicator;
import hk.jalrera.epodcast.utils.MyAdActivity;
import hk.jalrera.epodcast.utils.NetworkChangeReceiver;
import hk.jalrera.epodcast.utils.PermissionHandler;
import hk.jalrera.epodcast.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Series Episode List
 */
public class EpisodeFragment extends Fragment {
  /**
   * Ad slots the adapter is told about, counted in onCreateView before the placeholders are
   * inserted.
   */
  int adCount;
  private static final int PERMISSIONS_REQUEST_READ_SDCARD = 21;
  /**
   * Static, so other code sees the current list; it holds real episodes plus the dummyEpisode
   * placeholders and is replaced on every onCreateView.
   */
  public static ArrayList<Episode> episodes;
  /**
   * Static, so it outlives a fragment instance; onResume only touches it after a null check.
   */
  private static EpisodeFragmentAdapter episodeFragmentAdapter;
  private Activity activity = null;
  private String locale;
  /**
   * While true, updateProgess skips redrawing the wheel.
   */
  private boolean running;
  private ProgressWheel customProgressBar;
  Thread spinnerThread;
  private InterstitialAd interstitialAd;
  public boolean isInterstitialAdShown = false;
  private NetworkChangeReceiver networkChangeReceiver;
  private Series seriesSearchResult;
  private ProgressDialog progressDialog;
  private int progress;
  private ListView episodeListView;
  private String seriesID;
  private String[] permissions =
      {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
      };
  private PermissionHandler permissionHandler;
  private String parentFragmentName;
  private Utils utils;
  private ArrayList<Series> seriesList;
  private ArrayList<Series> cloneSeriesList;
  /**
   * One shared instance is inserted at every ad position, so all placeholders are the same object.
   */
  private Episode dummyEpisode = new Episode();
  private static final String TAG = "EpisodeFragment";

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
    // Null when the intent has no such extra; onCreateView then falls back to
    // Constants.seriesDownloadInProgress.
    seriesSearchResult = activity.getIntent().getParcelableExtra("searchResult");
    String fromScreen = activity.getIntent().getStringExtra("screentype");
    parentFragmentName = "mycontentEpisode";
    utils = new Utils(activity);
  }

  @Override
  public void onResume() {
    super.onResume();
    FirebaseInAppMessaging.getInstance().triggerEvent("trigger_inapp_on_episode_screen");
    // Set screen name to GTM
    GTMUtility.pushOpenScreenEvent(activity, "Episode List");
    // The launch flag is cleared right after the push, so the fire event goes out only on the
    // first resume after launch.
    if (utils.getIsGettingInterstitialConfigTimeOnLaunch()) {
      GTMUtility.pushFireEvent();
      utils.setIsGettingInterstitialConfigTimeOnLaunch(false);
    }
    // A played episode with a recorded id refreshes the list and clears both flags. If the played
    // flag is set but the id is null, this resume skips the refresh. Otherwise any existing
    // adapter is refreshed.
    if (episodeFragmentAdapter != null
        && Constants.isEpisodePlayed == true) {
      if (Constants.playedEpisodeid != null) {
        episodeFragmentAdapter.updateList(null);
        Constants.playedEpisodeid = null;
        Constants.isEpisodePlayed = false;
      }
    } else
      if (episodeFragmentAdapter != null) {
        episodeFragmentAdapter.updateList(null);
      }

    if (episodeFragmentAdapter != null && GlobalApplication.removeAds) {
      episodeFragmentAdapter.removeAds();
    }

    FlurryAgent.logEvent("Load Episode List");

    // A new receiver is built on each resume; onPause unregisters it, so the two calls must stay
    // paired.
    registerNetWorkChangeReceiver();
    showInterstitial();
  }

  @Override
  public void onPause() {
    super.onPause();
    activity.unregisterReceiver(networkChangeReceiver);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.mycontent_episode_list, container, false);
    episodeListView = (ListView) view.findViewById(R.id.mycontent_episode_list);
    // set the language code
    String currentLocale = java.util.Locale.getDefault().getISO3Language();
    // With neither a passed series nor a download in progress the call throws, and the user is
    // sent home before any adapter is set.
    try {
      if (seriesSearchResult == null) {
        seriesID = Constants.seriesDownloadInProgress.getSeriesId();
      } else {
        seriesID = seriesSearchResult.getSeriesId();
      }
    } catch (Exception e) {
      e.printStackTrace();
      launchHomeScreen();
      return view;
    }
    locale = "english";
    Constants.isEpisodePlayed = false;
    Constants.playedEpisodeid = null;
    if (currentLocale.equalsIgnoreCase("eng")) {
      locale = "english";
    } else if (currentLocale.equalsIgnoreCase("spa")) {
      locale = "spanish";
    } else if (currentLocale.equalsIgnoreCase("jpn")) {
      locale = "japanese";
    }

    Utils.trackingFlurryEvent(activity);

    SeriesDao seriesDao = new SeriesDao(activity);
    try {
      seriesList = seriesDao.getSeriesList();
      // ArrayList.clone is shallow, so both lists share the same Series objects.
      cloneSeriesList = (ArrayList<Series>) seriesList.clone();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Registers this fragment as the target for download progress callbacks until onDestroy clears
    // it.
    MSgCommunicator.getInstance().setActivity(this);
    try {
      if (seriesSearchResult == null) {
        seriesSearchResult = Constants.seriesDownloadInProgress;
        // Copying keeps the placeholder inserts below from changing the series' own episode list.
        episodes = new ArrayList<>(Constants.seriesDownloadInProgress.getSeriesEpisodeList());
      } else {
        episodes = new ArrayList<>(seriesSearchResult.getSeriesEpisodeList());
      }
      checkAllEpisodeWatchedEventFirebase();
    } catch (Exception e) {
      e.printStackTrace();
      launchHomeScreen();
      return view;
    }


    // One ad for lists under three episodes, otherwise one per full group of three. For example, 7
    // episodes give a = 3 and 6, so 2 ads, and 2 episodes give 1. An empty list also counts 1,
    // though addShowAd inserts nothing for it.
    adCount = 0;
    if (episodes.size() < 3) {
      adCount++;
    }

    for (int a = 3; a <= episodes.size(); ) {
      adCount++;
      a = a + 3;
    }

    // Must run before the adapter is built, because the adapter receives the list with the
    // placeholders already in it.
    addShowAd();

    episodeFragmentAdapter = new EpisodeFragmentAdapter(getActivity(), this, episodes, locale,
        parentFragmentName, seriesSearchResult, episodeListView, adCount);
    episodeListView.setAdapter(episodeFragmentAdapter);

    return view;
  }

  /**
   * Reads a Gson list of per-series watch counts from GTMUtility. It logs an all_episode_watched
   * event for each series whose watched count equals its total. Parse or access failures are
   * logged to Crashlytics and do not stop the screen loading.
   */
  private void checkAllEpisodeWatchedEventFirebase() {
    try {
      Type listType = new TypeToken<List<FirebaseEpisodeWatched>>() {
      }.getType();

      if (GTMUtility.getFirebaseSeriesList() != null) {
        String json = GTMUtility.getFirebaseSeriesList();
        ArrayList<FirebaseEpisodeWatched> episodeWatchedModels = null;
        if (json != null && listType != null) {
          Gson gson = new Gson();
          episodeWatchedModels = gson.fromJson(json, listType);
        }
        if (episodeWatchedModels != null) {
          for (int i = 0; i < episodeWatchedModels.size(); i++) {
            if (episodeWatchedModels.get(i).episode_watched_count == episodeWatchedModels.get(i).total_count) {
              logAllWatchedFirebaseEvent(episodeWatchedModels.get(i).series_id);
            }
          }
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().log("EpisodeFrag -" + e);
    }
  }

  private void logAllWatchedFirebaseEvent(String seriesID) {

    Bundle bundle = new Bundle();
    bundle.putString("series_id", seriesID);
    FirebaseAnalytics.getInstance(activity).logEvent("all_episode_watched", bundle);
  }

  /**
   * The loop body runs at most once because of the trailing break, and does nothing for an empty
   * list. For 1 to 3 episodes one placeholder is appended at the end. For more, a placeholder goes
   * at index 3 and then every 4 indices of the growing list. With 7 episodes it inserts at 3 (size
   * 8), then at 7 (size 9), and stops at 11, leaving a placeholder after every third episode.
   */
  private void addShowAd() {
    boolean isAdded = true;
    for (int i = 0; i < episodes.size(); i++) {
      if (isAdded && episodes.size() > 0 && episodes.size() <= 3) {
        episodes.add(episodes.size(), dummyEpisode);
      } else {
        isAdded = false;
        for (int a = 3; a <= episodes.size(); ) {
          episodes.add(a, dummyEpisode);
          a = a + 4;
          isAdded = false;
        }
      }
      break;
    }
  }

  /**
   * While run executes, running stays true for about 15 ms, so updateProgess skips redraws during
   * that window.
   */
  final Runnable r = new Runnable() {
    public void run() {
      running = true;
      try {
        Thread.sleep(15);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      running = false;
    }
  };

  /**
   * The wheel is driven in degrees, so a percentage is scaled by 3.6; 50 gives 180. running is
   * cleared as soon as the thread starts, without waiting for it.
   */
  public void updateSpinner(final ProgressWheel customProgressBar, int progress) {
    spinnerThread = new Thread(new Runnable() {
      public void run() {
        customProgressBar.incrementProgress((int) (progress * 3.6), progress);

      }
    });
    spinnerThread.start();
    running = false;
  }

  public void updateProgess(int position, String episodeID, String mSeriesID) {

    // Only the series on screen has its row views touched; reports for other series just finalize
    // finished downloads.
    if (seriesID.trim().equals(mSeriesID.trim())) {
      // ListView keeps children only for visible rows, so the child index is the adapter position
      // minus the first visible position. Position 10 with row 7 first visible gives child 3, and
      // off-screen rows yield null and are skipped.
      if (episodeListView.getChildAt(position - episodeListView.getFirstVisiblePosition()) != null) {

        customProgressBar = (ProgressWheel) episodeListView
            .getChildAt(position - episodeListView.getFirstVisiblePosition())
            .findViewById(R.id.custom_progress_bar);

        ImageView episodeIconTypeView = (ImageView)
            episodeListView
                .getChildAt(position - episodeListView.getFirstVisiblePosition())
                .findViewById(R.id.episode_play_download);
        // Constants.dataMap maps series id to a map of episode id to ProgressData.
        if (Constants.dataMap.containsKey(mSeriesID)) {
          Map<String, ProgressData> progressInfoMap = Constants.dataMap.get(mSeriesID);

          if (progressInfoMap.containsKey(episodeID)) {
            ProgressData progressData = progressInfoMap.get(episodeID);
            if (customProgressBar != null && progressData != null) {
              customProgressBar.setVisibility(View.VISIBLE);
              if (!running) {
                progress = progressData.getProgress();
                // A report of 0 resets the wheel's count, so a restarted download does not keep
                // its old arc.
                if (progress == 0) {
                  customProgressBar.resetCount();
                  customProgressBar.invalidate();
                }
                customProgressBar
                    .incrementProgress((int) (EpisodeFragment.this.progress * 3.6), progress);
                episodeIconTypeView.setVisibility(View.GONE);

              }
              // At 100 the entry is dropped, so later reports for the episode find nothing. The
              // database status is then updated and the list reloaded to show the new state.
              if (progressData.getProgress() == 100) {
                progressInfoMap.remove(episodeID);
                Constants.dataMap.put(mSeriesID, progressInfoMap);
                try {
                  EpisodeDao episodeDao = new EpisodeDao(this.activity);
                  episodeDao.updateEpisodeDownloadStatus(episodeID, 5);

                } catch (Exception e) {
                  Log.e("Exception", "UPDATE Exception " + e);
                }
                episodeFragmentAdapter.updateList(null);
              }
            }
          }
        } else {
          // With no progress map for this series the wheel is hidden.
          customProgressBar.setVisibility(View.GONE);
        }
      }
    } else {
      if (Constants.dataMap.containsKey(mSeriesID)) {
        Map<String, ProgressData> progressInfoMap = Constants.dataMap.get(mSeriesID);

        if (progressInfoMap.containsKey(episodeID)) {
          ProgressData progressData = progressInfoMap.get(episodeID);
          if (progressData.getProgress() == 100) {
            progressInfoMap.remove(episodeID);
            Constants.dataMap.put(mSeriesID, progressInfoMap);
            try {
              EpisodeDao episodeDao = new EpisodeDao(this.activity);
              episodeDao.updateEpisodeDownloadStatus(episodeID, 5);
            } catch (Exception e) {
              Log.e("Exception", "UPDATE Exception " + e);
            }
            episodeFragmentAdapter.updateList(null);
          }

        }
      }


    }
  }

  /**
   * Called when an episode's download has finished. For the visible row of the current series it
   * hides the wheel and shows the play icon when playable, or the download icon otherwise. It then
   * reloads the list.
   */
  public void updateUIAfterInstallation(int position, String episodeID, String mSeriesID,
      boolean isPlayable) {
    if (seriesID.trim().equals(mSeriesID.trim())
        && episodeListView.getChildAt(position - episodeListView.getFirstVisiblePosition()) != null) {
      customProgressBar = (ProgressWheel) episodeListView
          .getChildAt(position - episodeListView.getFirstVisiblePosition())
          .findViewById(R.id.custom_progress_bar);

      ImageView episodeIconTypeView = (ImageView)
          episodeListView.getChildAt(position - episodeListView.getFirstVisiblePosition())
              .findViewById(R.id.episode_play_download);
      if (customProgressBar != null) {
        customProgressBar.setVisibility(View.GONE);
        episodeIconTypeView.setVisibility(View.VISIBLE);

        if (isPlayable == true) {
          episodeIconTypeView.setBackgroundResource(R.drawable.ic_playcontent);
        } else {
          episodeIconTypeView.setBackgroundResource(R.drawable.ic_downloadcontent);
        }
        episodeFragmentAdapter.updateList(null);
      }
    }
  }

  /**
   * Logs the edit click with the series id, then switches the adapter into edit mode;
   * editEpisodesDone switches it back.
   */
  public void editEpisodes() {

    Bundle bundle = new Bundle();
    bundle.putString("series_id", seriesID);
    FirebaseAnalytics.getInstance(activity).logEvent("episode_listing_edit_clicked", bundle);
    episodeFragmentAdapter.editEpisode(null);
  }

  public void editEpisodesDone() {
    episodeFragmentAdapter.editEpisodeDone(null);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(activity);
  }

  private void registerNetWorkChangeReceiver() {
    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    // The receiver gets the adapter so connectivity changes can be passed to the list.
    networkChangeReceiver = new NetworkChangeReceiver(episodeFragmentAdapter);
    // The flags overload of registerReceiver exists from Android O, so older versions use the
    // two-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      activity.registerReceiver(networkChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    } else {
      activity.registerReceiver(networkChangeReceiver, intentFilter);
    }
  }

  /**
   * When storage permission is missing, the pending notification and stored download ids are
   * cleared before the rationale or request is shown.
   */
  private void ensuringStoragePermission() {
    permissionHandler = new PermissionHandler(activity, permissions,
        PERMISSIONS_REQUEST_READ_SDCARD,
        activity.getResources().getString(R.string.permission_denial_message));
    if (!permissionHandler.checkPermission()) {
      utils.cancelNotification();
      utils.removeDownloadIds();
      permissionHandler.handleRequestPermissionRationale();
    }
  }

  public void launchHomeScreen() {
    Intent homeScreenIntent = new Intent(activity, SeriesActivity.class);
    // CLEAR_TOP brings an existing SeriesActivity forward and removes the activities above it in
    // the task.
    homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.finish();
    startActivity(homeScreenIntent);
  }

  public void showInterstitial() {
    // Ads are only requested when Wi-Fi or mobile data reports a connection; otherwise
    // interstitialAd stays as it was.
    if ((Utils.checkWifiState(getContext()) != null
        && Utils.checkWifiState(getContext()).isConnected())
        || (Utils.checkMobileDataState(getContext()) != null
        && Utils.checkMobileDataState(getContext()).isConnected())) {
      utils = new Utils(getContext());
      long time = utils.getTimeSpentOnAudio();

      AdRequest adRequest = new AdRequest.Builder().build();
      // Loading is asynchronous; interstitialAd is set only in onAdLoaded and nulled on failure,
      // and showAdAfterLoading checks it to choose its path.
      InterstitialAd.load(getActivity(),
          getResources().getString(R.string.ad_int_unit_id_on_player), adRequest,
          new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
              interstitialAd = ad;
              Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
              Log.d(TAG, adError.toString());
              interstitialAd = null;
            }
          });

      // This only prepares the loading dialog; showProgressDialog displays it later.
      setProgressDialog(null, getResources().getString(R.string.LOADING_MSG_AD));
    }
  }

  /**
   * progressDialog is created only by setProgressDialog, so a prior connected showInterstitial or
   * a direct setProgressDialog call must come first.
   */
  public void showProgressDialog() {
    progressDialog.show();
  }

  public void dismissProgressDialog() {
    try {
      if (progressDialog != null) {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Clears the waiting flag, closes any loading dialog and tells the user the ad failed.
   */
  public void adLoadingFailedHandling() {
    boolean isLoading = Constants.isInterstitialAdCallbackCalled;
    Constants.isWaitingForInterstitialAd = false;
    dismissProgressDialog();
    Utils.showToastMessage(getContext(),
        getResources().getString(R.string.LOADING_MSG_AD_FAILED),
        Toast.LENGTH_LONG);
  }

  /**
   * Each call builds a new dialog and replaces the reference; a null title or message leaves that
   * part unset.
   */
  public void setProgressDialog(String title, String message) {
    progressDialog = new ProgressDialog(getContext());
    progressDialog.setCancelable(true);
    progressDialog.setIndeterminate(false);
    if (title != null) {
      progressDialog.setTitle(title);
    }
    if (message != null) {
      progressDialog.setMessage(message);
    }
  }

  /**
   * With a loaded ad and ads enabled, MyAdActivity is started with the intent's extras and the ad
   * is shown over it. The player opens from the dismiss callback. Otherwise the given intent is
   * started directly.
   */
  public void showAdAfterLoading(Intent intent) {
    try {
      if (interstitialAd != null && !GlobalApplication.removeAds) {
        Constants.isWaitingForInterstitialAd = true;
        Intent adIntent = new Intent(getActivity(), MyAdActivity.class);
        adIntent.putExtras(intent.getExtras());

        startActivity(adIntent);
        interstitialAd.show(requireActivity());

        interstitialAd.setFullScreenContentCallback(
            new FullScreenContentCallback() {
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
                Constants.isInterstitialAdCallbackCalled = false;
                isInterstitialAdShown = false;
                // The screen the caller asked for opens only after the ad closes, through
                // MyAdActivity's static instance.
                MyAdActivity.myAdActivity.startPlayerActivity();
                activity.overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);

                interstitialAd = null;
              }

              @Override
              public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.e(TAG, "Ad failed to show fullscreen content.");
                // Only the reference is cleared here, so later showAdAfterLoading calls take the
                // direct startActivity path until another ad loads.
                interstitialAd = null;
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
                // Marks the ad as shown and no longer awaited, and restarts the audio-time counter
                // at zero.
                Constants.isInterstitialAdCallbackCalled = true;
                Constants.isWaitingForInterstitialAd = false;

                utils.setTimeSpentOnAudio(0L);
              }
            });
      } else {
        startActivity(intent);
      }
    } catch (Exception e) {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().log("Exception : " + e);
    }

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Ends the registration made in onCreateView, so progress callbacks stop reaching this
    // instance.
    MSgCommunicator.getInstance().setActivity(null);
  }



}
