/*
 * Shows the locally stored series list in a vertical RecyclerView. onCreate starts a background
 * AsyncTask that reads the list from SeriesDao; its main-thread callback then counts ad slots,
 * syncs a JSON list of per-series watch counters kept through GTMUtility, inserts placeholder ad
 * entries and binds a SeriesRecyclerViewAdapter. If the launching intent carries a "seriesId"
 * extra, the matching series is opened through the adapter once the list is bound, and the extra
 * is removed afterwards. onResume marks the screen as foreground in Constants and, when Utils
 * reports a new-episode notification, reloads the list synchronously through updateAdapter.
 */
package hk.jalrera.epodcast.series;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.jalrera.epodcast.GetServerData;
import hk.jalrera.epodcast.GlobalApplication;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.SeriesPricing;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.model.FirebaseEpisodeWatched;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.tagmanager.DeprecationVersion;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SeriesListActivity extends AppCompatActivity {

    private Utils utils;
    /**
     * Stays null until the background load or updateAdapter assigns it; after addShowAd it also
     * holds the dummySeries placeholders, so index-based readers see those entries too.
     */
    ArrayList<Series> seriesList = null;
    /**
     * Only incremented in onPostExecute, once per full group of three series, and passed to every
     * adapter this class builds.
     */
    int adCount=0;
    /**
     * A single empty Series instance; the same object is inserted at every ad position.
     */
    private Series dummySeries = new Series();
    /**
     * Page cursor for fetchNextPageOfData; page n covers indices n*itemsPerPage up to
     * (n+1)*itemsPerPage.
     */
    private int currentPage = 0;
    private int itemsPerPage = 5;
    public ProgressDialog dialog;
    private GetServerData getServerData;
    private TextView noResultTextView;

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {

        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the flags that onResume sets, so they are true only while this screen is in
        // front.
        Constants.isOnSeriesScreen = false;
        Constants.isAppInforeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeprecationVersion.setContext(this);
        GTMUtility.pushOpenScreenEvent(this, "Home/Series_List");
        GTMUtility.pushFireEvent();
        Constants.isOnSeriesScreen = true;
        Constants.isAppInforeground = true;

        // The list is re-read only when a new-episode notification was flagged, and the flag is
        // reset so each notification triggers one reload. That reload goes through updateAdapter,
        // which does not call addShowAd, so no placeholders are inserted then.
        if(utils.getNewSeriesEpisodeNotification()){
            getServerData = new GetServerData(this);
            updateAdapter(this);
            utils.setNewSeriesEpisodeNotification(false);
        }

        FlurryAgent.logEvent("Load Series List");
        // seriesAdapter is null until the first asynchronous load has finished, so a resume before
        // that skips ad removal.
        if(seriesAdapter!=null){
            if(GlobalApplication.removeAds) {
                seriesAdapter.removeAds();
            }
        }
    }

    private RecyclerView seriesGrid;
    private SeriesRecyclerViewAdapter seriesAdapter;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = new Utils(this);
        setContentView(R.layout.activity_series_list);



        FirebaseInAppMessaging.getInstance().triggerEvent("trigger_inapp_on_series_screen");

        // A theme failure is printed and ignored so the screen still opens with the default look.
        try {
            utils.applyTheme(SeriesListActivity.this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        seriesGrid = findViewById(R.id.series_grid);
        seriesGrid.setLayoutManager(new LinearLayoutManager(this));
        noResultTextView = findViewById(R.id.empty);


        TextView tvSeries = findViewById(R.id.tvSeries);
        TextView tvSeeMoreSeries = findViewById(R.id.tvSeeMoreSeries);
        tvSeries.setVisibility(View.GONE);
        tvSeeMoreSeries.setVisibility(View.GONE);


        actionBar = getSupportActionBar();
        actionBar.setIcon(getResources().getDrawable(R.drawable.ic_actionbar_icon));
        // The title is wrapped in an HTML font tag and passed through Html.fromHtml so the action
        // bar shows it in that colour.
        String title = "<font color=\"#8BCF57\">"+ getResources().getString(R.string.series_txt)+"</font>";
        actionBar.setTitle(Html.fromHtml(title));
        actionBar.setIcon(R.drawable.ic_actionbar_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_back);


        // Started last because onPostExecute uses seriesGrid and noResultTextView, which must
        // already be looked up.
        loadSeriesListFromDBToAdapter();
    }


    private void loadSeriesListFromDBToAdapter(){
        // doInBackground only reads the database off the main thread; every view change happens in
        // onPostExecute on the UI thread.
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // One ad per full group of three, counted before placeholders are added: 7 series
                // gives i = 3 and 6, so adCount 2; 2 series gives 0.
                for(int i=3;i<=seriesList.size();i+=3){
                    adCount++;
                }

                // Runs before addShowAd, so the stored counters and logged events cover real
                // series only, not placeholders.
                callFirebaseEvent(seriesList);
                if (!GlobalApplication.removeAds) {
                    addShowAd(seriesList);
                }
                // Built before the empty check, so seriesAdapter is non-null even when nothing is
                // shown; the notifyDataSetChanged call at the end depends on that.
                seriesAdapter = new SeriesRecyclerViewAdapter(SeriesListActivity.this, seriesList, adCount);
                if (seriesList == null || seriesList.size() == 0) {
                    seriesGrid.setVisibility(View.GONE);
                    Toast.makeText(SeriesListActivity.this,R.string.NO_CONNECTION, Toast.LENGTH_SHORT).show();
                } else {
                    noResultTextView.setVisibility(View.GONE);
                    seriesGrid.setAdapter(seriesAdapter);
                }
                // Passing 0 for both animations turns off the transition animation.
                overridePendingTransition(0, 0);

                String seriesId = getIntent().getStringExtra("seriesId");
                if (seriesId != null) {
                    // The extra is removed before the lookup so a later load of this list does not
                    // open the same series again.
                    getIntent().removeExtra("seriesId");
                    Series mSeries = getSeriesById(seriesId);
                    if (mSeries != null) {
                        boolean launchPlayer = false;
                        // launchPlayer defaults to false and is also removed once read.
                        if (getIntent().hasExtra(Constants.launchPlayer)) {
                             launchPlayer = getIntent().getBooleanExtra(Constants.launchPlayer, false);
                            getIntent().removeExtra(Constants.launchPlayer);
                        }

                        seriesAdapter.launchEpisodeList(mSeries, launchPlayer);

                    }
                }



                seriesAdapter.notifyDataSetChanged();
            }

            @Override
            protected String doInBackground(Void... params) {
                SeriesDao sd = new SeriesDao(SeriesListActivity.this);
                // load series list
                try {

                    seriesList = sd.getSeriesList();
                    Log.e("seriesList", seriesList.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // onPostExecute reads the seriesList field directly; the returned string is not
                // used there.
                return seriesList.toString();
            }
        };
        asyncTask.execute();

    }

    /**
     * Rebuilds the adapter over the whole current list, placeholders included.
     */
    private void setPaginationOnSeriesList(){
        seriesAdapter = new SeriesRecyclerViewAdapter(this, seriesList,adCount);
        seriesGrid.setAdapter(seriesAdapter);
    }

    /**
     * Returns a subList view backed by seriesList. With 12 items: page 1 gives start 5, end 10;
     * page 2 gives 10 to 12; page 3 gives start 15 >= end 12, so null. currentPage advances even
     * when null is returned.
     */
    private List<Series> fetchNextPageOfData() {
        int start = currentPage * itemsPerPage;
        int end = Math.min(start + itemsPerPage, seriesList.size());
        if(end > seriesList.size()) {
            end = seriesList.size();
        }
        List<Series> nextPageData = null;
        if(start < end) {
            nextPageData = seriesList.subList(start, end);
        }
        currentPage++;
        return nextPageData;
    }

    /* Handles the action bar Home/Up button by closing this screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(SeriesPricing.TAG, "selected option item "+item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        // Any item other than Home falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * On the first run, with no stored list, every series gets a counter with watch count 0 and
     * one logged event before the whole list is saved. A series episode count that is not numeric
     * makes parseInt throw; the catch then logs to Crashlytics, skips the save and keeps any
     * events already logged.
     */
    private void callFirebaseEvent(ArrayList<Series> _seriesList) {
        try {
            if (GTMUtility.getFirebaseSeriesList() == null) {
                ArrayList<FirebaseEpisodeWatched> firebaseSeriesList = new ArrayList<>();
                for (int i = 0; i < _seriesList.size(); i++) {
                    FirebaseEpisodeWatched episodeWatched = new FirebaseEpisodeWatched();
                    episodeWatched.episode_watched_count = 0;
                    episodeWatched.series_id = _seriesList.get(i).getSeriesId();
                    episodeWatched.episode_id = "";
                    episodeWatched.total_count = Integer.parseInt(_seriesList.get(i).getSeriesNumberOfepisode());
                    firebaseSeriesList.add(episodeWatched);
                    logFirebaseEvent(episodeWatched.series_id, episodeWatched.episode_id, episodeWatched.total_count, episodeWatched.episode_watched_count);
                }
                saveFirebaseSeriesList(firebaseSeriesList);
            } else {

                // Otherwise the stored JSON is read back. Known series get their total_count
                // refreshed, and an event is logged only for series not already stored, which are
                // then added to the stored list.
                Type token = new TypeToken<List<FirebaseEpisodeWatched>>() {}.getType();

                String listString = GTMUtility.getFirebaseSeriesList();
                ArrayList<FirebaseEpisodeWatched> firebaseSeriesList = null;
                if(listString !=null && token!=null)
                {
                    Gson gson = new Gson();
                    // Gson builds an ArrayList for a List type, which is why the result fits this
                    // ArrayList variable.
                    firebaseSeriesList = gson.fromJson(listString, token);
                }

                if (firebaseSeriesList != null) {
                    Log.d("list", firebaseSeriesList.toString());
                    ArrayList<Series> newSeriesList = new ArrayList<>();
                    for (int i = 0; i < _seriesList.size(); i++) {
                        boolean alreadyStored = false;
                        for (int j = 0; j < firebaseSeriesList.size(); j++) {
                            // Series are matched by exact, case-sensitive id equality, unlike
                            // getSeriesById, which ignores case.
                            if (firebaseSeriesList.get(j).series_id.equals(_seriesList.get(i).getSeriesId())) {
                                alreadyStored = true;
                                firebaseSeriesList.get(j).total_count = Integer.parseInt(_seriesList.get(i).getSeriesNumberOfepisode());
                                break;
                            }
                        }

                        if (!alreadyStored) {
                            newSeriesList.add(_seriesList.get(i));
                            // episode_watched_count is not set here, unlike in the first-run
                            // branch.
                            FirebaseEpisodeWatched episodeWatched = new FirebaseEpisodeWatched();
                            episodeWatched.series_id = _seriesList.get(i).getSeriesId();
                            episodeWatched.episode_id = "";
                            episodeWatched.total_count = Integer.parseInt(_seriesList.get(i).getSeriesNumberOfepisode());
                            firebaseSeriesList.add(episodeWatched);
                        }
                    }

                    // The merged list is saved before events for the new series are logged.
                    saveFirebaseSeriesList(firebaseSeriesList);

                    if (newSeriesList.size() > 0) {
                        for (int i = 0; i < newSeriesList.size(); i++) {
                            logFirebaseEvent(newSeriesList.get(i).getSeriesId(), "", Integer.parseInt(newSeriesList.get(i).getSeriesNumberOfepisode()), 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("SeriesList -" + e);
        }

    }

    /**
     * Serializes the whole list to JSON and stores it through GTMUtility, replacing whatever was
     * stored before.
     */
    private void saveFirebaseSeriesList(ArrayList<FirebaseEpisodeWatched> firebaseEpisodeWatchedList) {
        Gson gson = new Gson();
        String json = gson.toJson(firebaseEpisodeWatchedList);
        Log.e("firebase_list", json);
        GTMUtility.setFirebaseSeriesList(this, json);

    }

    /**
     * Logs one "episode_watched" analytics event carrying the four values as bundle parameters.
     */
    private void logFirebaseEvent(String series_id, String episode_id, int total_count, int watch_count) {
        Bundle bundle = new Bundle();
        bundle.putString("series_id", series_id);
        bundle.putString("episode_id", episode_id);
        bundle.putInt("total_count", total_count);
        bundle.putInt("watch_count", watch_count);
        FirebaseAnalytics.getInstance(this).logEvent("episode_watched", bundle);
    }

    /**
     * Mutates the list in place. With 1 to 3 items, the first pass appends one placeholder at the
     * end and stops, so [A,B] becomes [A,B,ad]. With more items, the inner loop inserts at 3, 7,
     * 11 and so on; the step is 4 because each insert shifts later items by one. For 7 series:
     * insert at 3 (size 8), then at 7 (size 9), then 11 > 9 stops, giving S S S ad S S S ad S. The
     * remaining outer passes add nothing, since cAd already exceeds the size. An empty list is
     * left unchanged.
     */
    private void addShowAd(ArrayList<Series> seriesArrayList){
        boolean firstAd = true;
        int cAd = 3;
        for(int i=0;i<seriesArrayList.size();i++){
            if(firstAd && seriesArrayList.size()>0  && (seriesArrayList.size()>0&&seriesArrayList.size()<=3)){
                seriesArrayList.add(seriesArrayList.size(),dummySeries);
                break;
            }
            else {
                while (cAd <= seriesArrayList.size()) {
                    seriesArrayList.add(cAd, dummySeries);
                    cAd = cAd + 3 + 1;
                    firstAd = false;
                }
            }
        }

    }

    /**
     * Returns the first entry whose id matches ignoring case, or null if none does; entries with a
     * null id, placeholders included, are skipped.
     */
    private Series getSeriesById(String seriesId){
        Series series = null;
        for (int i = 0; i <seriesList.size(); i++) {
            if(seriesList.get(i).getSeriesId()!=null&&seriesList.get(i).getSeriesId().equalsIgnoreCase(seriesId)){
                series = seriesList.get(i);
                break;
            }
        }
        return series;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the database synchronously on the calling thread and builds a new adapter with the
     * current adCount. That adapter is attached only when the list is non-empty; otherwise the
     * previously attached adapter stays on screen.
     */
    public void updateAdapter(Activity activity) {
        Log.d("", "updateAdapter");
        SeriesDao sd = new SeriesDao(activity);
        // load series list
        try {
            seriesList = sd.getSeriesList();
            Log.d("", "updateAdapter " + seriesList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        seriesAdapter =  new SeriesRecyclerViewAdapter(this, seriesList,adCount);

        for (int i = 0; i < seriesList.size(); i++) {
            Log.i("", "get updateAdapter "+ seriesList.get(i).getSeriesId() + " " + seriesList.get(i).getSeriesNumberOfepisode());
        }

        if(seriesList.size()!=0){
            seriesGrid.setAdapter(seriesAdapter);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The extra is dropped on back navigation so this intent does not reopen that series.
        getIntent().removeExtra("seriesId");
    }
}
