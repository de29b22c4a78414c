/*
 * Runs the series detail, see-more, all-series and search screens under Robolectric on a small
 * catalogue stored in the app database before each test, and checks what they list and where a tap
 * leads. Screens are opened through open, which records each controller so the after-step can tear
 * every screen down and reset the static flags that screens and adapters leave behind. The main
 * looper is paused, so tests drain it, or advance its clock, after any action whose effect is
 * posted rather than run at once.
 */
package hk.jalrera.epodcast.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import hk.jalrera.epodcast.GlobalApplication;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.SeeMoreListActivity;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.series.episodes.AudioTSActivity;
import hk.jalrera.epodcast.series.episodes.EpisodeFragment;
import hk.jalrera.epodcast.series.episodes.EpisodeFragmentAdapter;
import hk.jalrera.epodcast.series.episodes.VideoTSActivity;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.MyAdActivity;
import hk.jalrera.epodcast.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The series, episode and search lists, each opened as the app opens it, on a stored catalogue. */
@RunWith(RobolectricTestRunner.class)
public class SeriesListsTest {
    /**
     * Two series in the form JsonParser.parseSearchResult reads: S1 with E1 to E3, E3 the only
     * video, and S2 with E4. Text after (#:#:#:#) in a description holds comma-separated keywords,
     * and E1 and E2 carry an @@ timestamp, E2's the later, while E3 has none.
     */
    private static final String CATALOGUE = "{series:["
            + "{guid:'S1',title:{english:'Grammar'},description:{english:'Rules of the language'},cost:'Free',"
            + "level:'Beginner',version:'1',media:'Audio',icon:'http://cdn.podcast-content.example/s1.png',length:'30 min',"
            + "noofepisodes:'3',episodes:["
            + "{id:'E1',name:{english:'Past tense'},media:'Audio',size:'1 MB',version:'1',"
            + "description:{english:'Verbs in the past(#:#:#:#)grammar@@2024-01-02T10:00:000Z'}},"
            + "{id:'E2',name:{english:'Future plans'},media:'Audio',size:'1 MB',version:'1',"
            + "description:{english:'Talking about tomorrow@@2024-01-05T10:00:000Z'}},"
            + "{id:'E3',name:{english:'Questions'},media:'Video',size:'1 MB',version:'1',"
            + "description:{english:'Asking politely'}}]},"
            + "{guid:'S2',title:{english:'Travel'},description:{english:'On the road'},cost:'Free',"
            + "level:'Beginner',version:'1',media:'Audio',icon:'http://cdn.podcast-content.example/s2.png',length:'10 min',"
            + "noofepisodes:'1',episodes:["
            + "{id:'E4',name:{english:'At the airport'},media:'Audio',size:'1 MB',version:'1',"
            + "description:{english:'Check-in(#:#:#:#)grammar, travel'}}]}]}";

    private Context context;
    private EpisodeDao episodeDao;

    @Before
    public void storeCatalogue() throws Exception {
        context = RuntimeEnvironment.getApplication();
        episodeDao = new EpisodeDao(context);
        store(CATALOGUE);
    }

    /** Stores each series of a catalogue with its episodes. */
    private void store(String catalogue) throws Exception {
        // Each parsed series is written first as a series row and then as its episode rows; a test
        // also calls this part-way through to add S3.
        for (Series series : hk.jalrera.epodcast.utils.JsonParser.parseSearchResult(catalogue, context)) {
            new SeriesDao(context).insertSeriesData(series);
            episodeDao.insertEpisodeData(series);
        }
    }

    /**
     * Controllers of every screen opened in a test, so closeScreensAndResetStatics can take each
     * through pause, stop and destroy.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume, so it is laid out and visible
        // before the test touches it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeScreensAndResetStatics() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // These static fields keep their values from one test to the next, and tests or screens
        // change them, so each goes back to its default here; clearing
        // SeriesFilterListAdapter.activity drops the reference to a closed screen.
        GlobalApplication.removeAds = false;
        EpisodeFragmentAdapter.isEdit = false;
        SeriesFilterListAdapter.activity = null;
        SeriesFilterListAdapter.isEdit = false;
        Constants.isWaitingForInterstitialAd = false;
    }

    private static void idle() {
        // Runs every task already due on the paused main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SeriesDetailActivity openSeries(String seriesId) throws Exception {
        Series series = null;
        // The series comes from the stored list, so it carries what the database saved; it stays
        // null if no series has the id.
        for (Series s : new SeriesDao(context).getSeriesList()) {
            if (s.getSeriesId().equals(seriesId)) series = s;
        }
        Intent intent = new Intent(context, SeriesDetailActivity.class)
                .putExtra("searchResult", series).putExtra("screentype", "mycontentRow");
        SeriesDetailActivity activity = open(SeriesDetailActivity.class, intent);
        idle();
        return activity;
    }

    /** The rows of a list with their episode ids, ad places left out. */
    private static ArrayList<String> ids(ListView list) {
        // Ad places are adapter items whose episode id is null, so skipping them leaves only
        // episodes: with ads on, S1's four items give three ids.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String id = ((Episode) list.getAdapter().getItem(i)).getEpisodeId();
            if (id != null) ids.add(id);
        }
        return ids;
    }

    private static View row(ListView list, String episodeId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out as children can be found; child i shows adapter item
            // firstVisiblePosition + i, and a row out of view ends in the AssertionError.
            Episode episode = (Episode) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (episodeId.equals(episode.getEpisodeId())) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + episodeId);
    }

    private static int iconOf(View row) {
        ImageView icon = row.findViewById(R.id.episode_play_download);
        // getCreatedFromResId gives the drawable resource the icon was built from, so it can be
        // compared with an R.drawable id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private ArrayList<String> seeMore(String title) {
        Intent intent = new Intent(context, SeeMoreListActivity.class).putExtra("title", title);
        SeeMoreListActivity activity = open(SeeMoreListActivity.class, intent);
        idle();
        return ids((ListView) activity.findViewById(R.id.lv_episode));
    }

    private ExpandableListView search(SeriesFilterActivity activity, String text) {
        ((TextView) activity.findViewById(R.id.et_search)).setText(text);
        // Advances the paused looper's clock by two seconds, running work posted with a delay up
        // to then, so the list reflects the text just typed.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return activity.findViewById(R.id.lv_seriesList);
    }

    @Test
    public void seriesScreenShowsDetailsAndEpisodes() throws Exception {
        SeriesDetailActivity activity = openSeries("S1");
        ViewPager pager = activity.findViewById(R.id.pager);
        // The detail screen opens on tab index 1; moving the pager to 0 must also move the action
        // bar's selected tab.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals("Grammar", ((TextView) activity.findViewById(R.id.mycontent_series_detail_seriesTitle)).getText().toString());
        assertEquals("Rules of the language", ((TextView) activity.findViewById(R.id.description_value)).getText().toString());
        ListView episodes = activity.findViewById(R.id.mycontent_episode_list);
        assertEquals("[E1, E2, E3]", ids(episodes).toString());
        // Four adapter items against three ids from ids means exactly one ad place.
        assertEquals("an ad place after the third episode", 4, episodes.getAdapter().getCount());
        assertEquals("Past tense", ((TextView) row(episodes, "E1").findViewById(R.id.episode_name)).getText().toString());
    }

    @Test
    public void episodesTabBuiltAgainKeepsOneAdPlace() throws Exception {
        SeriesDetailActivity activity = openSeries("S1");
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Detaching then attaching each EpisodeFragment, committed at once, rebuilds its view on
        // the same fragment; the rebuilt list must still have four items, not a second ad place.
        for (Fragment tab : fragments.getFragments()) {
            if (!(tab instanceof EpisodeFragment)) continue;
            fragments.beginTransaction().detach(tab).commitNow();
            fragments.beginTransaction().attach(tab).commitNow();
        }
        idle();
        ListView episodes = activity.findViewById(R.id.mycontent_episode_list);
        assertEquals("[E1, E2, E3]", ids(episodes).toString());
        assertEquals(4, episodes.getAdapter().getCount());
    }

    @Test
    public void seriesScreenWithoutASeriesGoesHome() {
        // These statics are cleared so no series is left in them for the screen to use; opened
        // with no searchResult extra, it must finish and start SeriesActivity.
        Constants.seriesDownloadInProgress = null;
        EpisodeFragment.episodes = null;
        SeriesDetailActivity activity = open(SeriesDetailActivity.class, new Intent(context, SeriesDetailActivity.class));
        assertTrue(activity.isFinishing());
        assertEquals(SeriesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editModeDeletesDownloadedContent() throws Exception {
        // Creates S1/E2 with a datalocalised.json under the content root and marks E2 with
        // download status 1, so edit mode has stored content to delete; the && fails the assertion
        // if either the folder or the file was not made.
        File content = new File(Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/S1/E2");
        assertTrue(content.mkdirs() && new File(content, "datalocalised.json").createNewFile());
        episodeDao.updateEpisodeDownloadStatus("E2", 1);
        SeriesDetailActivity activity = openSeries("S1");
        shadowOf(activity).clickMenuItem(R.id.action_edit_episode);
        idle();
        ListView episodes = activity.findViewById(R.id.mycontent_episode_list);
        row(episodes, "E2").findViewById(R.id.delete_episode).performClick();
        idle();
        assertFalse(content.exists());
        // get(1) relies on S1's episodes coming back in catalogue order, E1, E2, E3, and the
        // deleted E2 must now have status 2.
        assertEquals(2, episodeDao.getEpisodeListBySeriesId("S1").get(1).getEpisodeDownloadStatus());
        // Only once edit mode ends is E2's row expected to show the download icon.
        shadowOf(activity).clickMenuItem(R.id.action_edit_episode_done);
        idle();
        assertEquals(R.drawable.ic_downloadcontent, iconOf(row(episodes, "E2")));
    }

    @Test
    public void seeMoreListsEachSection() throws Exception {
        // One entry for three sections: E1 played, E4 saved, and grammar stored as a played
        // keyword.
        episodeDao.updateIsPLayedAndPlayedTime("E1");
        episodeDao.updateIsFavourite("E4", true);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("playedKeywords", "grammar").commit();
        // Latest Episode is expected to hold only the two episodes with an @@ timestamp, E2 first
        // as its stamp is later.
        assertEquals("[E2, E1]", seeMore("Latest Episode").toString());
        assertEquals("[E1]", seeMore("Recently Played").toString());
        assertEquals("[E4]", seeMore("Save for Later").toString());
        // E4 is the only suggestion for grammar; E1, though tagged grammar, is the played episode
        // and is not expected.
        assertEquals("[E4]", seeMore("You Might Also Enjoy").toString());
        // a played keyword is found also where an episode lists it after ", "
        store("{series:[{guid:'S3',"
                + "title:{english:'Outdoors'},description:{english:'Out'},cost:'Free',level:'Beginner',version:'1',"
                + "media:'Audio',icon:'',length:'5 min',noofepisodes:'2',episodes:["
                + "{id:'E5',name:{english:'Snow at the summit'},media:'Audio',size:'1 MB',version:'1',"
                + "description:{english:'Up(#:#:#:#)snow, climbing'}},"
                + "{id:'E6',name:{english:'Planting tomatoes'},media:'Audio',size:'1 MB',version:'1',"
                + "description:{english:'Sowing(#:#:#:#)tomatoes, snow'}}]}]}");
        // Records E5's keywords, snow and climbing, as played; a bare Activity serves as the
        // context argument.
        episodeDao.addKeywordsOfTheEpisode("E5", open(Activity.class, null));
        // E6 is now expected because snow is its second keyword, after ", ", while E4 stays for
        // grammar.
        assertEquals("[E4, E6]", seeMore("You Might Also Enjoy").toString());
    }

    @Test
    public void allSeriesListOpensASeries() throws Exception {
        SeriesListActivity activity = open(SeriesListActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.series_grid);
        // Stops once the adapter is set or after 200 rounds of a 10 ms real sleep and a drain;
        // sleeping the real thread gives work off the main thread time to post its result.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // A measure and a 480 by 800 layout create the view holders, so position 1, the second
        // series S2, can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tapped series travels as the searchResult parcelable, the same extra openSeries
        // passes in.
        assertEquals("S2", ((Series) next.getParcelableExtra("searchResult")).getSeriesId());
    }

    @Test
    public void seriesListAddsNewSeriesToTheStoredWatchList() throws Exception {
        GTMUtility.setUserID(context);
        // The stored watch list starts with S1 only; opening the all-series list is expected to
        // add S2, which shows in the JSON text from getFirebaseSeriesList.
        GTMUtility.setFirebaseSeriesList(context, "[{series_id:'S1',episode_id:'',total_count:3}]");
        SeriesListActivity activity = open(SeriesListActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.series_grid);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(GTMUtility.getFirebaseSeriesList().contains("\"series_id\":\"S2\""));
    }

    @Test
    public void searchFindsByNameAndDescriptionOrShowsEmpty() {
        SeriesFilterActivity activity = open(SeriesFilterActivity.class, null);
        // Upper-case PAST still finds E1's name Past tense, so case is ignored, and the match
        // falls in one series group.
        ExpandableListView list = search(activity, "PAST");
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("E1", ((Episode) list.getExpandableListAdapter().getChild(0, 0)).getEpisodeId());
        // politely appears only in E3's description, so descriptions are searched as well as
        // names.
        list = search(activity, "politely");
        assertEquals("E3", ((Episode) list.getExpandableListAdapter().getChild(0, 0)).getEpisodeId());
        list = search(activity, "nothing like this");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void resetFromSearchResetsTheTappedEpisodeOfASecondSeries() throws Exception {
        episodeDao.updateEpisodeProgressStatus("E1", 2);
        episodeDao.updateEpisodeProgressStatus("E4", 2);
        // Edit mode is set before the screen opens, so its rows carry the reset_episode buttons;
        // E1 and E4 both start at progress 2.
        SeriesFilterListAdapter.isEdit = true;
        SeriesFilterActivity activity = open(SeriesFilterActivity.class, null);
        ExpandableListView list = search(activity, "grammar");
        // Laying the list out creates its rows; grammar gives a group for each series, and child 3
        // is E4 in the second group.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // rows: Grammar, E1, Travel, E4
        list.getChildAt(3).findViewById(R.id.reset_episode).performClick();
        idle();
        // Only the tapped episode is reset: E4 in S2 goes to 1, while E1, first in the first
        // group, keeps 2.
        assertEquals(2, episodeDao.getEpisodeListBySeriesId("S1").get(0).getEpisodeProgress());
        assertEquals(1, episodeDao.getEpisodeListBySeriesId("S2").get(0).getEpisodeProgress());
    }

    @Test
    public void progressForARowFilteredAwayIsDropped() {
        SeriesFilterActivity activity = open(SeriesFilterActivity.class, null);
        search(activity, "grammar");
        // The second search leaves only Grammar with E1, so group 1 and child 2 of group 0 no
        // longer exist; the test passes if these updates for rows filtered away throw nothing.
        SeriesFilterListAdapter adapter = (SeriesFilterListAdapter) search(activity, "PAST").getExpandableListAdapter();
        adapter.updateListUI(1, 0, "E4", "S2");
        adapter.updateListUI(0, 2, "E3", "S1");
    }

    @Test
    public void bookmarkFromSearchShowsUnderSaveForLater() {
        SeriesFilterActivity activity = open(SeriesFilterActivity.class, null);
        ExpandableListView list = search(activity, "airport");
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Child 0 is the Travel group and child 1 its E4 row; its bookmark icon must put E4 under
        // Save for Later in a new see-more screen.
        list.getChildAt(1).findViewById(R.id.iv_favImage).performClick();
        assertEquals("[E4]", seeMore("Save for Later").toString());
    }

    /** Plays a downloaded episode of S1 with an ad loaded; returns what MyAdActivity opens after the ad. */
    private Intent playAfterTheAd(String episodeId) throws Exception {
        episodeDao.updateEpisodeDownloadStatus(episodeId, 1);
        SeriesDetailActivity activity = openSeries("S1");
        // With ads on, tapping a downloaded row must start MyAdActivity rather than the player;
        // that screen must finish right after setup and start the player with the same episode id.
        row(activity.findViewById(R.id.mycontent_episode_list), episodeId).performClick();
        Intent adIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyAdActivity.class.getName(), adIntent.getComponent().getClassName());
        Activity ad = open(MyAdActivity.class, adIntent);
        idle();
        assertTrue(ad.isFinishing());
        Intent player = shadowOf(ad).getNextStartedActivity();
        assertEquals(episodeId, player.getStringExtra("episodeId"));
        return player;
    }

    @Test
    public void playWithAdLoadedPassesThroughMyAdActivity() throws Exception {
        // The episode's media picks the player behind the ad: E1 is audio and E3 video; each call
        // opens its own series screen, all closed in the after-step.
        assertEquals(AudioTSActivity.class.getName(), playAfterTheAd("E1").getComponent().getClassName());
        assertEquals(VideoTSActivity.class.getName(), playAfterTheAd("E3").getComponent().getClassName());
    }

    @Test
    public void playWithAdsRemovedGoesStraightToThePlayer() throws Exception {
        GlobalApplication.removeAds = true;
        episodeDao.updateEpisodeDownloadStatus("E1", 1);
        SeriesDetailActivity activity = openSeries("S1");
        // With removeAds set before the screen opens, the list has three items and no ad places,
        // and the tap starts AudioTSActivity directly.
        assertEquals("no ad places", 3, ((ListView) activity.findViewById(R.id.mycontent_episode_list)).getAdapter().getCount());
        row(activity.findViewById(R.id.mycontent_episode_list), "E1").performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioTSActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("E1", player.getStringExtra("episodeId"));
    }

    @Test
    public void networkComingBackRefreshesTheEpisodeList() throws Exception {
        SeriesDetailActivity activity = openSeries("S1");
        ListView episodes = activity.findViewById(R.id.mycontent_episode_list);
        // E3 has no download status set, so its row shows the download icon; after its status
        // becomes 1, the connectivity broadcast is what must make the list show the play icon.
        assertEquals(R.drawable.ic_downloadcontent, iconOf(row(episodes, "E3")));
        episodeDao.updateEpisodeDownloadStatus("E3", 1);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(R.drawable.ic_playcontent, iconOf(row(episodes, "E3")));
    }
}
