/*
 * Shows one series in two action-bar tabs, Details and Episodes, backed by a ViewPager whose pages
 * come from SeriesDetailsTabsPagerAdapter. The series arrives as a parcelable intent extra, with
 * Constants.seriesDownloadInProgress as the fallback, and its title is read from a locale-keyed
 * JSON string. Tab selection and page swipes keep each other in step. The selected tab index and
 * the static EpisodeFragmentAdapter.isEdit flag decide which of the edit and edit-done menu items
 * appear. An intent flag can also open the audio player at once for the series and episode that
 * Utils has stored.
 */
package hk.jalrera.epodcast.series;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.SeriesDetailsTabsPagerAdapter;
import hk.jalrera.epodcast.interfaces.ProgressDialogListener;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.series.episodes.AudioTSActivity;
import hk.jalrera.epodcast.series.episodes.EpisodeFragment;
import hk.jalrera.epodcast.series.episodes.EpisodeFragmentAdapter;
import hk.jalrera.epodcast.utils.AudioTrackDeviceService;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.PermissionHandler;
import hk.jalrera.epodcast.utils.Utils;

import org.json.JSONObject;

public class SeriesDetailActivity extends AppCompatActivity implements
        ActionBar.TabListener, ProgressDialogListener {
    private static final String TAG = SeriesDetailActivity.class.getSimpleName();
    private static final int PERMISSIONS_REQUEST_READ_SDCARD = 21;

    private PermissionHandler permissionHandler;
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private Series seriesSearchResult;
    private ViewPager viewPager;
    private String screenType;
    private ActionBar actionBar;
    private SeriesDetailsTabsPagerAdapter tabsPagerAdapter;
    private EpisodeFragment episodeFragment;
    /**
     * Position of the last selected tab. It is set in onTabSelected and read in
     * onPrepareOptionsMenu.
     */
    private int tabIndex;
    private String fragmentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.getRootDirectoryPath();
        try {
            // SeriesAdapter puts the tapped series under this key.
            seriesSearchResult = getIntent()
                    .getParcelableExtra("searchResult");

            // When no series extra is present, the series held in
            // Constants.seriesDownloadInProgress is used.
            if (seriesSearchResult == null) {
                seriesSearchResult = Constants.seriesDownloadInProgress;
            }

            screenType = getIntent().getStringExtra("screentype");

            // With no screen type given, the screen is treated as "mycontentEpisode", which
            // enables the edit menu items.
            if(screenType == null){
                screenType = "mycontentEpisode";
            }

            WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
            setContentView(R.layout.series_detail_activity);

            fragmentName = TAG;

            viewPager = (ViewPager) findViewById(R.id.pager);
            actionBar = getSupportActionBar();

            LayoutInflater li = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewinflate = li.inflate(R.layout.action_bar_title_layout,
                    null);

            // Setting only DISPLAY_SHOW_CUSTOM replaces the default title with the inflated
            // layout. The up arrow is enabled separately further down.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(viewinflate);
            TextView logoText = (TextView) actionBar.getCustomView()
                    .findViewById(R.id.action_bar_title);

            // The localized title is wrapped in a font tag so that Html.fromHtml renders it in a
            // fixed color.
            logoText.setText(Html.fromHtml("<font color=\"#8BCF57\">"+setActionBarHeader(seriesSearchResult)
                    +"</font>"));
            actionBar.setIcon(R.drawable.ic_actionbar_icon);


            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_back);

            // The pager adapter also receives the screen type, so the pages can depend on where
            // the screen was opened from.
            tabsPagerAdapter = new SeriesDetailsTabsPagerAdapter(getSupportFragmentManager(), this, screenType);
            viewPager.setAdapter(tabsPagerAdapter);
            // Tabs mode is needed before addTab for the tabs to appear in the action bar.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // Adding Tabs

            actionBar.addTab(actionBar.newTab()
                    .setText(getResources().getString(R.string.details)).setTabListener(this), false);
            // The Episodes tab is added as selected, so the screen opens on it. Selecting it calls
            // onTabSelected, which moves the pager, and this is why the pager and its adapter are
            // set up before the tabs.
            actionBar.addTab(actionBar.newTab()
                    .setText(getResources().getString(R.string.episodes)).setTabListener(this), true);

            Utils.setDefaultSetting(this);
            // Swiping to a page selects the matching tab. onTabSelected then records the index and
            // refreshes the menu.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    actionBar.setSelectedNavigationItem(position);
                    Log.i(TAG, "position onTabSelected " + position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            // Passing zero for both animations suppresses the transition into this screen.
            overridePendingTransition(0, 0);

        } catch (Exception e) {
            // If any setup step throws, SeriesActivity is started. This activity is not finished
            // here.
            startActivity(new Intent(this, SeriesActivity.class));
        }

        // This runs whether or not setup succeeded. When the launchPlayer extra is true, the
        // player opens for the series and episode ids kept by Utils, after the static
        // AudioTSActivity.audioTrack is cleared.
        if(getIntent().hasExtra(Constants.launchPlayer) &&
                getIntent().getBooleanExtra(Constants.launchPlayer, false)){


            Intent i = new Intent(getApplicationContext(), AudioTSActivity.class);
            AudioTSActivity.audioTrack = null;
            i.putExtra("seriesId", Utils.getSeriesId(this));
            i.putExtra("episodeId", Utils.getEpisodeId((this)));
            i.putExtra("mediaType", "Audio");
            i.putExtra("isFromRecent", false);
            startActivity(i);
            // The played episode id is recorded in shared static state as soon as the player is
            // started.
            Constants.isEpisodePlayed = true;

            Constants.playedEpisodeid = Utils.getEpisodeId((this));

        }

    }

    /**
     * Parses the series title as JSON keyed by locale and returns the entry for the current
     * locale. For example, {"en":"News"} with a locale value of "en" gives "News". A null series,
     * a title that is not JSON, or a missing locale key leaves the app name as the title.
     */
    private String setActionBarHeader(Series seriesSearchResult) {

        String title = getResources().getString(R.string.app_name);
        String jsonString;
        try {
            String locale = Utils.getLocale(this);
            if (seriesSearchResult != null) {
                jsonString = seriesSearchResult.getSeriesTitle();
                JSONObject jsonObject = new JSONObject(jsonString);
                // Title is stored as JSON keyed by locale
                title = jsonObject.getString(locale);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return title;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "selected option item " + item.getItemId());
        // Home acts as back. The two edit items switch edit mode on the Episodes fragment, taken
        // as pager item 1. invalidateOptionsMenu then runs onPrepareOptionsMenu again to swap
        // which item is visible. Edit-done breaks out of the switch and returns the superclass
        // result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_edit_episode:
                episodeFragment = (EpisodeFragment) tabsPagerAdapter.getItem(1);
                episodeFragment.editEpisodes();
                invalidateOptionsMenu();
                return true;
            case R.id.action_edit_episode_done:
                episodeFragment = (EpisodeFragment) tabsPagerAdapter.getItem(1);
                episodeFragment.editEpisodesDone();
                invalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateNotification(String finalBanner, int progressNotificationId, int totalDownloadSize, String mediaType) {

    }

    @Override
    public void updateProgressDialogMessage(final String progressMessage) {
        // The toast is posted to the UI thread so that this method can also be called from a
        // background thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(
                        SeriesDetailActivity.this,
                        progressMessage,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem edit = menu.findItem(R.id.action_edit_episode);
        MenuItem editdone = menu.findItem(R.id.action_edit_episode_done);

        // Only the two "mycontent" screen types offer editing. Both tab branches use the same
        // rule: edit shows while isEdit is false, and edit-done shows while it is true. Any other
        // screen type hides both items.
        if (screenType.equals("mycontentEpisode") ||
                screenType.equals("mycontentRow")) {
            if (tabIndex == 0) {

                if (EpisodeFragmentAdapter.isEdit == false) {
                    edit.setVisible(true);
                    editdone.setVisible(false);

                } else {
                    edit.setVisible(false);
                    editdone.setVisible(true);

                }

            } else if (tabIndex == 1) {

                if (EpisodeFragmentAdapter.isEdit == false) {
                    edit.setVisible(true);
                    editdone.setVisible(false);

                } else {
                    edit.setVisible(false);
                    editdone.setVisible(true);

                }

            }
        } else {
            edit.setVisible(false);
            editdone.setVisible(false);

        }


        // Returning true keeps the menu displayed.
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.series_detail_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Edit mode is a static flag shared with EpisodeFragmentAdapter, so it is reset on
        // leaving, including through the Home item. Otherwise it would carry over to the next
        // detail screen.
        EpisodeFragmentAdapter.isEdit = false;
        super.onBackPressed();
    }

    private void launchHomeScreen() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The foreground flag is static and shared, so it is cleared on every pause and set again
        // in onResume.
        Constants.isAppInforeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Constants.isAppInforeground = true;
        // The static player-screen flag is cleared because this detail screen is now in front.
        AudioTrackDeviceService.isOnPlayerScreen = false;

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.i(TAG, "position onTabSelected " + tab.getPosition());
        // The index is stored before the menu is invalidated, because onPrepareOptionsMenu reads
        // it.
        tabIndex = tab.getPosition();
        viewPager.setCurrentItem(tab.getPosition());
        invalidateOptionsMenu();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

}
