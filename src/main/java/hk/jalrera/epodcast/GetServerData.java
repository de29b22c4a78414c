/*
 * Starts an asynchronous catalogue request as soon as it is constructed. On a successful reply the
 * JSON is parsed into series, each series is checked for new episodes and then written with its
 * episodes, and a SeriesListActivity caller is asked, on the UI thread, to reload its adapter. The
 * activity passed in serves as the context for parsing and for every DAO, and it is held until the
 * request ends.
 */
package hk.jalrera.epodcast;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;

import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.retrofit.ApiInterface;
import hk.jalrera.epodcast.series.SeriesListActivity;
import hk.jalrera.epodcast.utils.JsonParser;
import hk.jalrera.epodcast.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches the catalogue again when new episodes were flagged, and stores each series with its
 * episodes as the launcher does; the series list that asked then shows what is stored.
 */
public class GetServerData {

    private static final String TAG = GetServerData.class.getSimpleName();
    private static final String CATALOGUE_URL = "https://cdn.podcast-content.example/content/SearchResult3.json@2x";
    /**
     * Held for the whole request; it is the context for every DAO and, when it is the list screen,
     * the target of the refresh.
     */
    private final Activity activity;

    public GetServerData(Activity activity) {
        this.activity = activity;
        // A new Retrofit client is built for each instance, and the request is enqueued before the
        // constructor returns, so creating an instance is what starts the refresh.
        ApiInterface api = new Retrofit.Builder().baseUrl("https://cdn.podcast-content.example/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface.class);
        api.getSeriesListData(CATALOGUE_URL, "f8a08230b25d4c8cc0819dd3d6c1638085067578.com").enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // A non-2xx reply or an empty body stores nothing and logs nothing; the screen
                // keeps what it already showed.
                if (response.isSuccessful() && response.body() != null) {
                    // The body arrives as Gson's generic maps and lists, so it is turned back into
                    // JSON text for JsonParser.
                    store(new Gson().toJson(response.body()));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network and conversion failures end here with a single log line; nothing is
                // stored or refreshed.
                Log.e(TAG, "catalogue not fetched", t);
            }
        });
    }

    private void store(String catalogue) {
        try {
            ArrayList<Series> seriesList = JsonParser.parseSearchResult(catalogue, activity);
            Utils utils = new Utils(activity);
            SeriesDao seriesDao = new SeriesDao(activity);
            EpisodeDao episodeDao = new EpisodeDao(activity);
            for (Series series : seriesList) {
                // Runs before the two inserts, so it sees the rows stored before this fetch.
                utils.checkForNewEpisodes(series, activity);
                episodeDao.insertEpisodeData(series);
                seriesDao.insertSeriesData(series);
            }
            // Only the series list screen is refreshed; any other activity just gets the data
            // stored.
            if (activity instanceof SeriesListActivity) {
                // runOnUiThread puts the adapter update on the main thread, whichever thread store
                // ran on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((SeriesListActivity) activity).updateAdapter(activity);
                    }
                });
            }
        } catch (Exception e) {
            // A failure in parsing or storing stops the remaining series and skips the refresh;
            // series already written stay written.
            e.printStackTrace();
        }
    }
}
