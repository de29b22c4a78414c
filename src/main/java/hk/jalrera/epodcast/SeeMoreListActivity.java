/*
 * Shows one of four episode lists, chosen by the "title" string extra, with placeholder episodes
 * placed after every third real episode as ad slots, and preloads an interstitial ad. initView
 * loads the list from EpisodeDao, counts and inserts the placeholders, then hands the list and
 * that count to EpisodeFragmentAdapter. The activity then forwards edit, download-progress and
 * ad-removal calls to the adapter. It registers itself with MSgCommunicator on creation and clears
 * that registration on back press. showInterstitial must have loaded an ad before
 * showAdAfterLoading can put it in front of the next screen; with no ad loaded, the target screen
 * opens directly.
 */
package hk.jalrera.epodcast;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.series.episodes.EpisodeFragmentAdapter;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.MSgCommunicator;
import hk.jalrera.epodcast.utils.MyAdActivity;
import hk.jalrera.epodcast.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class SeeMoreListActivity extends AppCompatActivity {

    private ListView episodeListView;
    private ArrayList<Episode> episodeList;
    private ActionBar actionBar;
    private EpisodeFragmentAdapter episodeFragmentAdapter;
    private static final String TAG = "SeeMoreListActivity";
    private String locale;
    /**
     * One shared instance is inserted at every ad slot, so all placeholders in episodeList are the
     * same object.
     */
    private Episode dummyEpisode = new Episode();
    private ProgressDialog progressDialog;
    /**
     * Number of ad slots passed to the adapter, computed once in initView from the list size
     * before any placeholders are added.
     */
    int adCount;
    public boolean isInterstitialAdShown = false;
    private InterstitialAd interstitialAd;
    /**
     * Assigned only in the connected branch of showInterstitial, the same branch that loads the
     * ad, so it is set whenever an ad exists for the show callbacks to use.
     */
    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_see_more_list);
        initView();
    }

    private void initView(){
        String strMore = getIntent().getStringExtra("title");
        // An unknown or missing title gives an empty list rather than null, so the size checks
        // below still run.
        episodeList = getEpisodeList(strMore);

        int size = episodeList.size();
        //fewer than 3 episodes still get one ad
        if(size < 3){
            adCount++;
        }
        //if episode list greater than 2, then counting number of ad to be shown
        for (int i=0; i<=episodeList.size(); i=i+3){
            // The loop bound is inclusive, so a size that is an exact multiple of 3 still counts
            // its last group: 6 episodes give i = 0, 3, 6 and adCount 2, 7 episodes also give 2,
            // and 9 give 3. Sizes below 3, including an empty list, get the single count added
            // above.
            if(i>=3){
                adCount++;
            }
        }

        //calling add show to set dummy episode in between every 3rd episode
        addShowAd();
        String strTitle = getTitle(strMore);
        actionBar = getSupportActionBar();
        // Html.fromHtml renders the font tag so the title shows in colour; an unmatched extra
        // leaves the title empty.
        actionBar.setTitle(Html.fromHtml(
                "<font color=\"#8BCF57\">" + strTitle + "</font>"));
        actionBar.setIcon(R.drawable.ic_actionbar_icon);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_back);

        // Uses ISO 639-2 three-letter codes; any language other than English, Spanish or Japanese
        // falls back to "english".
        String myLang = Locale.getDefault().getISO3Language();
        locale = "english";
        if (myLang.equalsIgnoreCase("eng")) {
            locale = "english";
        } else if (myLang.equalsIgnoreCase("spa")) {
            locale = "spanish";
        }else if (myLang.equalsIgnoreCase("jpn")) {
            locale = "japanese";
        }

        episodeListView = findViewById(R.id.lv_episode);
        // The adapter receives the list that already holds the placeholders, together with
        // adCount, and this activity keeps the reference to forward later calls to it.
        episodeFragmentAdapter = new EpisodeFragmentAdapter(this,null,episodeList,locale,
                "mycontentEpisode", null, episodeListView,adCount);
        episodeListView.setAdapter(episodeFragmentAdapter);

        // Hands this activity to the MSgCommunicator singleton; onBackPressed replaces it with
        // null.
        MSgCommunicator.getInstance().setSeeMoreListActivity(this);

        //load interstitial ad when activity first time create
        showInterstitial();

        // The series and episode ids are empty for this screen; only the title extra identifies
        // it.
        logFirebaseEvent("","");
    }

    /**
     * Requests an interstitial only when Wi-Fi or mobile data reports a connection; with neither,
     * interstitialAd stays null and showAdAfterLoading opens screens directly.
     */
    public void showInterstitial(){

        // Load the ad only when wifi or mobile data is connected
        if ((Utils.checkWifiState(SeeMoreListActivity.this) != null
                && Utils.checkWifiState(SeeMoreListActivity.this).isConnected())
                || (Utils.checkMobileDataState(SeeMoreListActivity.this) != null
                && Utils.checkMobileDataState(SeeMoreListActivity.this).isConnected())) {
            utils=new Utils(this);
            utils.getTimeSpentOnAudio();

            AdRequest adRequest=new AdRequest.Builder().build();

            // Loading is asynchronous: interstitialAd is set only when onAdLoaded fires, so a
            // showAdAfterLoading call before then finds it null and skips the ad.
            InterstitialAd.load(this,getResources().getString(R.string.ad_int_unit_id_on_player), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    Log.i(TAG, "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(TAG, loadAdError.toString());
                    interstitialAd = null;
                }
            });
            setProgressDialog(null, getResources().getString(R.string.LOADING_MSG_AD));
        }
    }

    /**
     * Each call replaces progressDialog with a new cancelable dialog; a null title or message
     * leaves that part unset.
     */
    public void setProgressDialog(String title, String msgSent){
        progressDialog = new ProgressDialog(this);
        //defult true but you can set it false so that nobody can cancel by pressing outside;
        progressDialog.setCancelable(true);
        //You can set in indeterminate or determinate mode but make sure u change it in when you are loading
        progressDialog.setIndeterminate(false);

        if(title!=null) {
            progressDialog.setTitle(title);
        }

        if(msgSent!=null) {
            progressDialog.setMessage(msgSent);
        }
    }

    /**
     * Inserts dummyEpisode into episodeList in place. A list of 1 to 3 episodes gets one
     * placeholder appended at the end. A longer list gets placeholders at indexes 3, 7, 11 and so
     * on, each index counting the placeholders already inserted, until the index passes the
     * current size.
     */
    private void addShowAd(){
        boolean result = true;
        int m = 3;
        //insert a dummy episode after every 3rd episode

        for(int k=0; k<episodeList.size(); k++){

            // result is cleared once the while loop has inserted anything, so this append-at-end
            // case applies only to an original list of 1 to 3; an empty list never enters the
            // outer loop.
            if(result && episodeList.size()>0 && episodeList.size()<=3){
                episodeList.add(episodeList.size(), dummyEpisode);
                break;
            }
            // Trace for 6 episodes: insert at 3 (size 7), then m = 7 is still within the size, so
            // the second insert appends (size 8), and m = 11 ends the loop. That gives 2
            // placeholders, matching adCount. After this pass m exceeds the size, so later outer
            // iterations insert nothing.
            while (m<=episodeList.size()){
                episodeList.add(m,dummyEpisode);
                m=m+4;
                result = false;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "selected option item " + item.getItemId());
        // Edit and done toggle the adapter's edit mode, then invalidateOptionsMenu makes
        // onPrepareOptionsMenu swap which item is visible. The done case breaks instead of
        // returning, so it also reaches the superclass handler and returns its result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_edit_episode:
                editEpisodes();
                invalidateOptionsMenu();
                return true;
            case R.id.action_edit_episode_done:
                editEpisodesDone();
                invalidateOptionsMenu();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem editMenu = menu.findItem(R.id.action_edit_episode);
        MenuItem doneMenu = menu.findItem(R.id.action_edit_episode_done);

        // Visibility follows the static EpisodeFragmentAdapter.isEdit flag, so exactly one of the
        // edit and done items is shown.
        if (!EpisodeFragmentAdapter.isEdit) {
            editMenu.setVisible(true);
            doneMenu.setVisible(false);
        } else {
            editMenu.setVisible(false);
            doneMenu.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.series_detail_menu, menu);
        return true;
    }
    /**
     * Matches the title against four fixed English strings and queries EpisodeDao with a null id.
     * A null title makes the String switch throw; the catch turns that, and any DAO exception,
     * into an empty list. The recommended list is further filtered through
     * findRecommendedEpisodes.
     */
    public ArrayList<Episode> getEpisodeList(String strTitle){
        EpisodeDao episodeDao = new EpisodeDao(this);
        String id = null;
        ArrayList<Episode> tmpList = new ArrayList<>();
        try {
            switch (strTitle){
                case "Latest Episode":
                    tmpList = episodeDao.getLatestEpisodeList(id);
                    break;
                case "Recently Played":
                    tmpList = episodeDao.getRecentlyPlayedList(id);
                    break;
                case "Save for Later":
                    tmpList = episodeDao.getEpisodeListByFav(id);
                    break;
                case "You Might Also Enjoy":
                    ArrayList<Episode> rcdList = episodeDao.getRecommendedEpisodeList();
                    tmpList = findRecommendedEpisodes(this, rcdList);
                    break;

                default:
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return tmpList;
    }

    /**
     * Maps the same four keys to string resources; an unmatched or null key returns an empty
     * string.
     */
    public String getTitle(String strTitle) {
        String title = "";
        try {
            switch (strTitle) {
                case "Latest Episode":
                    title = getString(R.string.latest_episodes);
                    break;
                case "Recently Played":
                    title = getString(R.string.RECENTLY_PLAYED_TITLE);
                    break;
                case "Save for Later":
                    title = getString(R.string.save_for_later);
                    break;
                case "You Might Also Enjoy":
                    title = getString(R.string.you_might_also_enjoy);
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return title;
    }

    /**
     * Find episodes based on "playedKeywords" pref in rcd list.
     * @param context for the preferences
     * @param rcdList candidate episodes
     * @return arraylist
     */
    public static ArrayList<Episode> findRecommendedEpisodes(Context context, ArrayList<Episode> rcdList){
        ArrayList<Episode> recommendedList = new ArrayList<>();
        boolean isRecommended;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String playedKeywords = sp.getString("playedKeywords", "");
        // Nothing is recommended until the playedKeywords preference holds text; an empty value
        // returns an empty list without scanning rcdList.
        if(playedKeywords.isEmpty())
            return recommendedList;
        // Episodes with null or empty keywords are skipped; matching episodes keep their rcdList
        // order.
        for (Episode episode : rcdList) {
            //check keyword condition
            if(episode.getKeywords() != null && !episode.getKeywords().isEmpty()) {
                isRecommended = false;
                String episodeKeywords[] = episode.getKeywords().split("\\s*,\\s*");
                // A keywords string made only of commas splits to a zero-length array and is
                // skipped; an empty keyword between two commas matches nothing.
                if(episodeKeywords.length > 0) {
                    for (String episodeKeyword : episodeKeywords) {
                        // Matching is a case-insensitive substring test against the whole stored
                        // string. For example, an episode keyword "art" matches a stored "Smart".
                        // The split drops the spaces around each comma; stored words have none.
                        if(!episodeKeyword.isEmpty() && playedKeywords.toUpperCase().contains(episodeKeyword.toUpperCase())) {
                            isRecommended = true;
                            break;
                        }
                    }
                    if(isRecommended){
                        // Marks the passed-in Episode object itself, so the same entries in
                        // rcdList change as well.
                        episode.setCategory("recommended");
                        recommendedList.add(episode);
                    }
                }
            }

        }
        return recommendedList;
    }

    public void editEpisodes() {
        episodeFragmentAdapter.editEpisode(null);
    }

    /**
     * Also called from onBackPressed, so leaving the screen always takes the adapter out of edit
     * mode.
     */
    public void editEpisodesDone() {
        episodeFragmentAdapter.editEpisodeDone(null);
    }

    /**
     * Forwards a download progress update for the row at position; any exception from the adapter
     * is printed and dropped.
     */
    public void updateProgess(int downloadProgress, int position, String fileType, String fileName) {
        try {

            episodeFragmentAdapter.updateListUI(downloadProgress,position,fileType,fileName,null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike updateProgess, this passes exceptions from the adapter on to the caller.
     */
    public void updateUIAfterInstallation(int position, int which, String fileType, String fileName, boolean state) {

        episodeFragmentAdapter.updateUIAfterInstallation(position, which, fileType, fileName, state, null);
    }

    /**
     * Opens the screen described by intent, with an interstitial in front of it when one is loaded
     * and ads are not removed. In that case MyAdActivity is started with a copy of the intent's
     * extras instead of the intent itself. The player is then started through MyAdActivity only
     * once the ad is dismissed.
     */
    public void showAdAfterLoading(Intent intent){

        try {

            if(interstitialAd!=null){
                if(!GlobalApplication.removeAds){
                    // Global flag covering the gap between launching MyAdActivity and the ad
                    // appearing; onAdShowedFullScreenContent clears it.
                    Constants.isWaitingForInterstitialAd = true;
                    Intent in=new Intent(this, MyAdActivity.class);
                    in.putExtras(intent.getExtras());

                    startActivity(in);
                    interstitialAd.show(this);
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d(TAG, "Ad dismissed fullscreen content.");
                            Constants.isInterstitialAdCallbackCalled=false;
                            isInterstitialAdShown=false;
                            MyAdActivity.myAdActivity.startPlayerActivity();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            // With the ad cleared, the next call opens its screen directly unless
                            // another ad has been loaded.
                            interstitialAd=null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.e(TAG, "Ad failed to show fullscreen content.");
                            // The ad is discarded so that later calls take the direct path.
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
                            Constants.isInterstitialAdCallbackCalled=true;
                            Constants.isWaitingForInterstitialAd = false;
                            // Resets the time counter kept by Utils to zero once the ad is on
                            // screen.
                            utils.setTimeSpentOnAudio(0L);
                        }

                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            Log.d(TAG, "Ad was clicked.");
                        }
                    });
                }
                else
                    startActivity(intent);
            }else{
                startActivity(intent);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The error is also recorded in Crashlytics; no direct startActivity is attempted
            // after a failure.
            FirebaseCrashlytics.getInstance().log("Exception : " + ex);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass runs first; then edit mode is left, the menu is refreshed and the
        // MSgCommunicator reference is dropped.
        super.onBackPressed();
        editEpisodesDone();
        invalidateOptionsMenu();
        MSgCommunicator.getInstance().setSeeMoreListActivity(null);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // removeAds is a global flag, so each resume checks it again and tells the adapter to
        // remove its ads once it is set.
        if(episodeFragmentAdapter!=null && GlobalApplication.removeAds){
            episodeFragmentAdapter.removeAds();
        }

    }

    /**
     * Logs a screen_name_episode_launched event with the given ids, using the title extra as
     * screenName.
     */
    public void logFirebaseEvent(String seriesId,String episodeId){
        Bundle bundle = new Bundle();
        bundle.putString("series_id", seriesId);
        bundle.putString("episode_id", episodeId);
        bundle.putString("screenName", getIntent().getStringExtra("title"));
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("screen_name_episode_launched", bundle);
    }
}
