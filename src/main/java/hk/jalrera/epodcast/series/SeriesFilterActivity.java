/*
 * Searches the episodes of locally stored series by text and shows the matching series, each with
 * only its matching episodes, in an expandable list. Series are loaded from SeriesDao in init.
 * Each text change schedules a filter run 2000 ms later on the main handler, and filterList builds
 * clones of the series with their episode lists cut down to the matches. MSgCommunicator holds
 * this activity so that other code can push row updates to the adapter through updateProgess and
 * updateUIAfterInstallation. The second of these also reloads the series list on a separate
 * thread.
 */
package hk.jalrera.epodcast.series;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.todddavies.components.progressbar.ProgressWheel;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.utils.MSgCommunicator;
import hk.jalrera.epodcast.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class SeriesFilterActivity extends AppCompatActivity {
    private ImageView iv_back;
    private EditText et_search;
    private ExpandableListView listView;
    private TextView tv_empty;
    private ProgressWheel customProgressBar;
    private int progress;
    private boolean running;
    private String seriesID;

    private SeriesFilterListAdapter adapter;
    private final Handler searchHandler = new Handler();
    /**
     * The field is volatile because updateUIAfterInstallation replaces the list from a background
     * thread while searches read it on the main thread.
     */
    private volatile ArrayList<Series> seriesList = new ArrayList<>();
    /**
     * Rebuilt on each filter run from seriesList. Giving a clone a new episode list leaves the
     * loaded series unchanged.
     */
    private ArrayList<Series> cloneSeriesList = new ArrayList<>();
    private ArrayList<Series> filterSeriesList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
       // A window feature must be requested before any content is set, so this comes ahead of
       // setContentView.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_series_filter);
        // init must run first, because initControl uses the views that init finds.
        init();
        initControl();

    }

    @Override
    protected void onResume() {
        super.onResume();
        GTMUtility.pushOpenScreenEvent(this, "Search");
        GTMUtility.pushFireEvent();
    }

    private void init() {
        iv_back = findViewById(R.id.iv_back);
        et_search = findViewById(R.id.et_search);
        listView = findViewById(R.id.lv_seriesList);
        tv_empty = findViewById(R.id.tv_empty);
        // Registers this screen for updates from outside. onDestroy removes the registration.
        MSgCommunicator.getInstance().setFilterActivity(this);
        SeriesDao seriesDao = new SeriesDao(this);
        try {
            // If loading fails, the list stays empty and every search finds nothing.
            seriesList = seriesDao.getSeriesList ();
            Log.e("seriesList", seriesList.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
     // The adapter starts with the empty filter list, so nothing appears until the first search
     // finishes.
     adapter = new SeriesFilterListAdapter(this, filterSeriesList);
        listView.setAdapter(adapter);


    }

    private void initControl() {
        // IME hint locales exist from API 24. A Spanish or Japanese default language gets a
        // matching keyboard hint, and other languages keep the default keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String lang = Locale.getDefault().getISO3Language();
                if (lang.equalsIgnoreCase("spa")) {
                    et_search.setImeHintLocales(new LocaleList(new Locale[]{new Locale("es", "ES")}));
                } else if (lang.equalsIgnoreCase("jpn")) {
                    et_search.setImeHintLocales(new LocaleList(new Locale[]{new Locale("ja", "JP")}));

                }
                }

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                // Every edit schedules its own run 2000 ms later, and earlier runs are not
                // cancelled until the screen is destroyed. Typing "abc" quickly gives three runs,
                // each reading the current text "abc".
                searchHandler.postDelayed(new Runnable() {
                    public void run() {
                        // An empty box resets the results and shows the empty view. The adapter is
                        // not updated on this path; the list is only hidden.
                        if ( editable.length() > 0) {
                            // The text is trimmed, so input of only spaces becomes "", and every
                            // episode then matches, because every string contains "".
                            filterSeriesList = filterList(editable.toString().trim());
                            if (filterSeriesList.size() > 0) {
                                tv_empty.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                tv_empty.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                            adapter.updateListFilter(filterSeriesList);
                        } else {
                            filterSeriesList = new ArrayList<>();
                            tv_empty.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        Log.d("Handler", "Running Handler");
                    }
                }, 2000);

            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Matches the text against each episode's localized name and description as a case-insensitive
     * substring. For example, "News" matches a name "Morning news". A series is kept only if at
     * least one episode matches, and it is returned as a clone carrying just those episodes, in
     * their original order.
     */
    private ArrayList<Series> filterList(String text) {
        ArrayList<Series> list = new ArrayList<>();
        cloneSeriesList = new ArrayList<>();
        for (Series series : seriesList) {
            try {
                cloneSeriesList.add((Series) series.clone());
            } catch (Exception e){

            }
        }

        String name = "", description = "";
        for(int j =0; j < seriesList.size (); j ++) {
            Series series = seriesList.get(j);
            ArrayList<Episode> matchingEpisodes = new ArrayList<>();
            for (int i = 0; i < series.getSeriesEpisodeList ().size (); i++) {
                // An episode whose name or description fails to parse matches on "" for it.
                name = "";
                description = "";
                try {
                    name = new JSONObject(series.getSeriesEpisodeList().get(i).getEpisodeName()).getString(Utils.getLocale(this));
                    description = new JSONObject (series.getSeriesEpisodeList ().get (i).getEpisodeDescription ()).getString (Utils.getLocale (this));
                } catch (Exception e) {
                    e.printStackTrace ();
                }
                // Both sides are lower-cased with Locale.ROOT, so matching does not change with
                // the device language.
                if (name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))
                        || description.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                    matchingEpisodes.add(series.getSeriesEpisodeList().get (i));
                }
            }

            if (matchingEpisodes.size () > 0) {
                // The clone at the same index j stands for this series, so the original series
                // keeps its full episode list.
                cloneSeriesList.get (j).setSeriesEpisodeList (matchingEpisodes);
                list.add (cloneSeriesList.get (j));
            }
        }



        return list;
    }
    /**
     * Forwards a row update to the adapter. Any failure is only logged.
     */
    public void updateProgess(int parentPosition,int childPosition, String episodeId, String seriesId) {
        try {
            adapter.updateListUI(parentPosition,childPosition, episodeId, seriesId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUIAfterInstallation(int parentPosition, int childPosition,String episodeId, String seriesId, boolean isPlay) {

         // The reload runs on a new thread, while the adapter update below runs at once without
         // waiting for it. Only the next search uses the reloaded list.
         Thread uiUpdateThread= new Thread(new Runnable() {
            public void run() {

                SeriesDao seriesDao = new SeriesDao(SeriesFilterActivity.this);
                try {
                    seriesList = seriesDao.getSeriesList();
                    Log.e("seriesList", seriesList.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        uiUpdateThread.start();
        adapter.updateUIAfterInstallation (parentPosition, childPosition, episodeId, seriesId, isPlay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static activity reference, the communicator link and the pending searches are
        // cleared so that no callbacks reach this destroyed screen.
        SeriesFilterListAdapter.activity = null;
        MSgCommunicator.getInstance().setFilterActivity (null);
        searchHandler.removeCallbacksAndMessages(null);
    }
}
