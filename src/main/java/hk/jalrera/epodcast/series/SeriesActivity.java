/*
 * Builds the home screen from the database. onCreate wires the "see more" links, registers with
 * MSgCommunicator, loads the series grid and opens any series whose id came with the intent. The
 * grid is reloaded on onRestart and onNewIntent, while the four episode sections are rebuilt from
 * EpisodeDao on every onResume. Section adapters are kept by category, so progress and
 * installation results reported from elsewhere reach the matching list. onDestroy clears the
 * registration only if it still points at this instance.
 */
package hk.jalrera.epodcast.series;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.SeeMoreListActivity;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.help.HelpActivity;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.options.AboutUsActivity;
import hk.jalrera.epodcast.options.SettingActivity;
import hk.jalrera.epodcast.series.episodes.EpisodeFragmentAdapter;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.MSgCommunicator;
import hk.jalrera.epodcast.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen: the stored series and the episode sections that SeeMoreListActivity lists in
 * full, each with its "see more". A series id that arrives (deep link or push) opens that series.
 */
public class SeriesActivity extends AppCompatActivity {

    /** Rows a section shows here; "see more" lists them all. */
    private static final int SECTION_ROWS = 3;

    /**
     * Starts empty, so the grid and openArrivingSeries work on an empty list if the first database
     * read fails.
     */
    private ArrayList<Series> seriesList = new ArrayList<Series>();
    private SeriesRecyclerViewAdapter seriesAdapter;
    private RecyclerView seriesGrid;
    /** The section adapters, keyed by the category that EpisodeDao gives their episodes. */
    private final HashMap<String, EpisodeFragmentAdapter> sectionAdapters = new HashMap<String, EpisodeFragmentAdapter>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        getSupportActionBar().setTitle(R.string.app_name);
        seriesGrid = findViewById(R.id.series_grid);
        seriesGrid.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.tvSeeMoreSeries).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SeriesActivity.this, SeriesListActivity.class));
            }
        });
        // Each title string is handed unchanged to SeeMoreListActivity in its "title" extra.
        seeMore(R.id.tvSeeMoreLatestEpisode, "Latest Episode");
        seeMore(R.id.tvSeeMoreRecentlyPlayed, "Recently Played");
        seeMore(R.id.tvSeeMoreSaveForLater, "Save for Later");
        seeMore(R.id.tvSeeMoreAlsoEnjoy, "You Might Also Enjoy");
        // Registered before any loading so that progress callbacks can reach this screen;
        // onDestroy undoes it.
        MSgCommunicator.getInstance().setSeriesActivity(this);
        loadSeries();
        // Runs after loadSeries because it searches seriesList for the arriving id.
        openArrivingSeries();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so openArrivingSeries reads the new
        // series id rather than the one this activity started with.
        setIntent(intent);
        loadSeries();
        openArrivingSeries();
    }

    /** Back at the front, the grid shows the series stored meanwhile (a series list's fetch). */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the grid reloads here; the sections are refreshed by onResume, which follows
        // onRestart.
        loadSeries();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sections are rebuilt on every resume, so episodes played or saved on another screen show
        // up on return.
        addItemsToList();
    }

    private void seeMore(int viewId, final String title) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeriesActivity.this, SeeMoreListActivity.class);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
    }

    private void loadSeries() {
        try {
            // On failure the previous list is kept (empty the first time) and the error is only
            // printed; the adapter is rebuilt either way.
            seriesList = new SeriesDao(this).getSeriesList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new adapter replaces the old one, so openArrivingSeries works on the list just loaded.
        seriesAdapter = new SeriesRecyclerViewAdapter(this, seriesList, 0);
        seriesGrid.setAdapter(seriesAdapter);
    }

    /** Opens the series whose id came with the intent, and the player when launchPlayer asks. */
    private void openArrivingSeries() {
        String seriesId = getIntent().getStringExtra("seriesId");
        if (seriesId == null) {
            return;
        }
        // Both extras are removed once read, so a later call with this same intent does not open
        // the series again.
        getIntent().removeExtra("seriesId");
        boolean launchPlayer = getIntent().getBooleanExtra(Constants.launchPlayer, false);
        getIntent().removeExtra(Constants.launchPlayer);
        for (Series series : seriesList) {
            // Ids are compared ignoring case; an id that matches no stored series is dropped
            // without a message.
            if (seriesId.equalsIgnoreCase(series.getSeriesId())) {
                seriesAdapter.launchEpisodeList(series, launchPlayer);
                return;
            }
        }
    }

    /** Fills the four episode sections from the database. */
    public void addItemsToList() {
        EpisodeDao episodeDao = new EpisodeDao(this);
        String limit = String.valueOf(SECTION_ROWS);
        // Starts empty, so if a query throws before it is set, the save-for-later section is still
        // drawn, empty, with its hint showing.
        ArrayList<Episode> saved = new ArrayList<Episode>();
        try {
            // Sections are filled in order. If a query throws, the sections after it keep their
            // earlier adapters, except save for later, which is drawn below the try.
            showSection("latest", R.id.lv_latestEpisodes, episodeDao.getLatestEpisodeList(limit));
            showSection("recently_played", R.id.lv_recentlyPlayed, episodeDao.getRecentlyPlayedList(limit));
            saved = episodeDao.getEpisodeListByFav(limit);
            ArrayList<Episode> recommended = SeeMoreListActivity.findRecommendedEpisodes(this, episodeDao.getRecommendedEpisodeList());
            // The filtered list is cut to the first SECTION_ROWS: 5 results show 3, 2 results show
            // 2, none shows an empty list. Copying the subList detaches the section from the full
            // list.
            showSection("recommended", R.id.lv_AlsoEnjoy,
                    new ArrayList<Episode>(recommended.subList(0, Math.min(SECTION_ROWS, recommended.size()))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the save-for-later list and its hint are set even when an earlier
        // query failed.
        showSection("save_for_later", R.id.lv_saveForLater, saved);
        findViewById(R.id.tvSaveForLaterDefaultInfo).setVisibility(saved.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call builds a new adapter and replaces the one stored for its category, so later
     * progress updates go to the list now on screen.
     */
    private void showSection(String category, int listViewId, ArrayList<Episode> episodes) {
        ListView listView = findViewById(listViewId);
        EpisodeFragmentAdapter adapter = new EpisodeFragmentAdapter(this, null, episodes, Utils.getLocale(),
                "mycontentEpisode", null, listView, 0);
        listView.setAdapter(adapter);
        sectionAdapters.put(category, adapter);
        // A list inside the scroll view is as tall as its rows.
        int height = 0;
        // Each row is built and measured without constraints once, and the heights are summed.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        // Dividers sit only between rows, hence count minus 1; for example, 3 rows of 120 px with
        // 2 px dividers give 360 + 4 = 364 px. Math.max keeps an empty list at 0 instead of a
        // negative divider total.
        listView.getLayoutParams().height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.requestLayout();
    }

    /** Download progress of an episode shown in the section of its category. */
    public void updateProgess(int parentPosition, int position, String episodeId, String seriesId, String episodeCategory) {
        // The keys are the categories that showSection used ("latest", "recently_played",
        // "save_for_later", "recommended"). Any other category, or a section not built yet, is
        // ignored.
        EpisodeFragmentAdapter adapter = sectionAdapters.get(episodeCategory);
        if (adapter != null) {
            adapter.updateListUI(parentPosition, position, episodeId, seriesId, null);
        }
    }

    public void updateUIAfterInstallation(int parentPosition, int position, String episodeId, String seriesId, boolean state, String episodeCategory) {
        // Same lookup as updateProgess: an unknown category or an unbuilt section is ignored.
        EpisodeFragmentAdapter adapter = sectionAdapters.get(episodeCategory);
        if (adapter != null) {
            adapter.updateUIAfterInstallation(parentPosition, position, episodeId, seriesId, state, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus inflate into the same Menu, so their items appear together.
        getMenuInflater().inflate(R.menu.series_action_menu, menu);
        getMenuInflater().inflate(R.menu.series_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item maps to a screen; any other item goes to the superclass.
        Class<?> screen = null;
        switch (item.getItemId()) {
            case R.id.action_item_search:
                screen = SeriesFilterActivity.class;
                break;
            case R.id.action_help:
                screen = HelpActivity.class;
                break;
            case R.id.action_about_us:
                screen = AboutUsActivity.class;
                break;
            case R.id.action_setting:
                screen = SettingActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the communicator still points here, so a newer SeriesActivity registered
        // meanwhile stays registered.
        if (MSgCommunicator.getInstance().getSeriesActivity() == this) {
            MSgCommunicator.getInstance().setSeriesActivity(null);
        }
        super.onDestroy();
    }
}
