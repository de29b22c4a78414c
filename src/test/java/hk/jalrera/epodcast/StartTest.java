/*
 * Robolectric tests that drive the two splash screens against a local ContentServer, run the main
 * looper until the downloaded catalogue is in SeriesDao, then take the intent the splash started
 * and build the next screen from it. Several things outlive a single test: the static server, the
 * consent manager singleton set by reflection, and the Constants interstitial flags, so the @After
 * method resets all three. Ads are replaced by a static mock of InterstitialAd whose load answer
 * is posted to the main looper, so it arrives only when a test idles that looper. Every wait polls
 * at most 200 rounds, so a missing result fails an assertion rather than hanging.
 */
package hk.jalrera.epodcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.help.HelpActivity;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.options.AboutUsActivity;
import hk.jalrera.epodcast.options.SettingActivity;
import hk.jalrera.epodcast.series.SeriesActivity;
import hk.jalrera.epodcast.series.SeriesDetailActivity;
import hk.jalrera.epodcast.series.SeriesFilterActivity;
import hk.jalrera.epodcast.series.SeriesListActivity;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.GoogleMobileAdsConsentManager;
import hk.jalrera.epodcast.utils.JsonParser;
import hk.jalrera.epodcast.utils.Utils;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

/** The launcher, the catalogue it stores and the home screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Directory under stubs/data whose content/SearchResult3.json@2x the tests read or rewrite;
     * server.down takes this host away to make the catalogue unreachable.
     */
    private static final String CATALOGUE_HOST = "cdn.podcast-content.example";
    /**
     * Class name compared with the component of a started intent to show the home screen was
     * opened.
     */
    private static final String HOME = SeriesActivity.class.getName();
    /**
     * Kept so a test can take a host down after a first successful launch.
     */
    private ContentServer server;

    @Before
    public void serve() throws Exception {
        server = ContentServer.start();
    }

    @After
    public void stop() throws Exception {
        ContentServer.stopRunning();
        // Null hands consent back to the SDK, so a mock set through ads cannot carry over into the
        // next test.
        consent(null);
        // These static flags persist across tests in the same process, so both are cleared to give
        // each test the unset state.
        Constants.isInterstitialAdCallbackCalled = false;
        Constants.isInterstitialAdTimeout = false;
    }

    /** Sets the consent that the splash screens ask before ads; null leaves it to the consent SDK again. */
    private static void consent(GoogleMobileAdsConsentManager manager) throws Exception {
        // The singleton field is private, so setAccessible is needed before set; the null receiver
        // works because the field is static.
        Field instance = GoogleMobileAdsConsentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, manager);
    }

    /** A user who consented to ads; each interstitial load answers later on the main looper as given. */
    private static MockedStatic<InterstitialAd> ads(Consumer<InterstitialAdLoadCallback> answer) throws Exception {
        GoogleMobileAdsConsentManager consented = mock(GoogleMobileAdsConsentManager.class);
        // Returning true lets the splash go on and request an interstitial instead of skipping
        // ads.
        when(consented.canRequestAds()).thenReturn(true);
        consent(consented);
        // The static mock stays active until closed; callers hold it in try-with-resources so
        // later tests see the real InterstitialAd.
        MockedStatic<InterstitialAd> ads = mockStatic(InterstitialAd.class);
        // Argument index 3 is the load callback; posting the answer instead of calling it keeps
        // the load asynchronous, so the splash sees the result only on a later looper idle.
        ads.when(() -> InterstitialAd.load(any(), any(), any(), any())).thenAnswer(load -> {
            new Handler(Looper.getMainLooper()).post(() -> answer.accept(load.getArgument(3)));
            return null;
        });
        return ads;
    }

    /**
     * Each call removes one intent from the queue, so a second call returning null proves nothing
     * else was started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches the splash, runs the main looper until the catalogue is stored (or the toast says it can't be), then past the splash's wait; returns the screen it starts. */
    private Intent launch(Intent intent, boolean expectStored) throws Exception {
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Text of the toast the splash shows when it cannot reach the catalogue; the loop stops
        // once it appears.
        String noConnection = RuntimeEnvironment.getApplication().getString(R.string.NO_CONNECTION);
        // With expectStored the loop ends when three series are stored, otherwise when the toast
        // shows; 200 rounds of about 50 ms allow roughly 10 s for the download threads.
        for (int i = 0; i < 200 && (expectStored ? stored() < 3 : !ShadowToast.showedToast(noConnection)); i++) {
            runMainLooper();
        }
        // Advancing the clock by 2 s runs the splash's delayed start of the next screen, which a
        // plain idle would not reach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void runMainLooper() throws InterruptedException {
        // idle runs only what is already due; the following sleep gives worker threads time to
        // post their results back.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    private static int stored() throws Exception {
        // A new DAO is built for each call and counts every stored series, so the count reflects
        // the latest database state.
        return new SeriesDao(RuntimeEnvironment.getApplication()).getSeriesList().size();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void launcherStoresTheCatalogueAndHomeShowsSeriesAndSections() throws Exception {
        // True means three series must be stored before the splash's wait is run.
        Intent home = launch(launcher(), true);
        assertEquals(SeriesActivity.class.getName(), home.getComponent().getClassName());
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class, home).setup().get();
        RecyclerView series = activity.findViewById(R.id.series_grid);
        // Three is the number of series in the served catalogue, so the grid shows everything
        // stored.
        assertEquals(3, series.getAdapter().getItemCount());
        ListView latest = activity.findViewById(R.id.lv_latestEpisodes);
        assertEquals(3, latest.getAdapter().getCount());
        // These sections depend on the user's history, so only the presence of an adapter is
        // checked.
        for (int id : new int[]{R.id.lv_recentlyPlayed, R.id.lv_saveForLater, R.id.lv_AlsoEnjoy}) {
            assertNotNull(((ListView) activity.findViewById(id)).getAdapter());
        }
        activity.findViewById(R.id.tvSeeMoreSaveForLater).performClick();
        Intent seeMore = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeeMoreListActivity.class.getName(), seeMore.getComponent().getClassName());
        // The see-more screen is told which section it lists through the "title" extra.
        assertEquals("Save for Later", seeMore.getStringExtra("title"));
    }

    @Test
    public void flaggedNewEpisodesMakeTheSeriesListFetchTheCatalogueAgain() throws Exception {
        // Reads the same file the server serves, so the stored rows match the server except for
        // the series removed below.
        String catalogue = new String(Files.readAllBytes(Paths.get("stubs/data", CATALOGUE_HOST, "content/SearchResult3.json@2x")), "UTF-8");
        JSONObject older = new JSONObject(catalogue);
        // Removing index 2 leaves two of the three series stored; reaching three again proves the
        // list fetched the catalogue.
        older.getJSONArray("series").remove(2);
        for (Series series : JsonParser.parseSearchResult(older.toString(), RuntimeEnvironment.getApplication())) {
            new SeriesDao(RuntimeEnvironment.getApplication()).insertSeriesData(series);
        }
        // Home is taken to stopped here so that restarting it later shows whether it picks up the
        // refreshed catalogue.
        ActivityController<SeriesActivity> home = Robolectric.buildActivity(SeriesActivity.class).setup().pause().stop();
        // Sets the flag the series list checks when it opens; this is what should trigger the new
        // fetch.
        new Utils(RuntimeEnvironment.getApplication()).setNewSeriesEpisodeNotification(true);
        SeriesListActivity list = Robolectric.buildActivity(SeriesListActivity.class).setup().get();
        for (int i = 0; i < 200 && stored() < 3; i++) {
            runMainLooper();
        }
        assertEquals(3, stored());
        // One more round lets the list's adapter receive the data that was just stored.
        runMainLooper();
        RecyclerView grid = list.findViewById(R.id.series_grid);
        // RecyclerView creates view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition(2) returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 holds EP10003, the series that was removed from the stored copy and only
        // comes back through the fetch.
        assertEquals("EP10003", ((Series) shadowOf(list).getNextStartedActivity().getParcelableExtra("searchResult")).getSeriesId());
        // Home comes back from stopped and must now show all three series, not the two stored
        // before the fetch.
        home.restart().start().resume();
        assertEquals(3, ((RecyclerView) home.get().findViewById(R.id.series_grid)).getAdapter().getItemCount());
    }

    @Test
    public void deepLinkOpensItsSeries() throws Exception {
        // The series id is the last path segment of the link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cdn.podcast-app.example/series/EP10002"));
        Intent home = launch(link, true);
        // The splash passes the id from the link on as the seriesId extra rather than opening the
        // series itself.
        assertEquals("EP10002", home.getStringExtra("seriesId"));
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class, home).setup().get();
        // Given seriesId, home starts the detail screen during setup without any click.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("EP10002", ((Series) detail.getExtras().get("searchResult")).getSeriesId());
        // The catalogue is already stored by the first launch, so the second splash needs only its
        // 2 s wait to pass the same id on.
        Robolectric.buildActivity(SplashActivityNew.class, link).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("EP10002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("seriesId"));
    }

    @Test
    public void pushRedirectionOpensTheBrowserAndClosesTheSplash() {
        // A push-style intent: no action, only the redirectionURL extra.
        Intent push = new Intent().putExtra("redirectionURL", "https://news.podcast-app.example/offer");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        // The browser intent is started during setup, before any catalogue wait.
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.podcast-app.example/offer", browser.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashThatClosesAtOnceOpensNothingMore() throws Exception {
        Intent push = new Intent().putExtra("redirectionURL", "https://news.podcast-app.example/offer");
        for (Class<? extends Activity> splash : new Class[]{SplashActivity.class, SplashActivityNew.class}) {
            // the launcher tapped while the app's task is open
            ActivityController<? extends Activity> again = Robolectric.buildActivity(splash, launcher());
            // A splash that is not the task root closes at once during setup.
            shadowOf(again.get()).setIsTaskRoot(false);
            assertTrue(again.setup().get().isFinishing());
            // A push launch follows; the loop lets any catalogue download complete before the
            // clock is advanced.
            Robolectric.buildActivity(splash, push).setup();
            for (int i = 0; i < 60 && stored() < 3; i++) {
                runMainLooper();
            }
            // 10 s covers any delayed start the closed splash or the push splash might have
            // queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(Intent.ACTION_VIEW, next().getAction());
            // Null here shows that neither splash started home after the browser intent.
            assertNull(next());
        }
    }

    @Test
    public void offlineAFailedAdLoadOpensHomeOnce() throws Exception {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Clearing both network types makes the device look offline to the splash.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Every interstitial load reports failure once the looper runs.
        try (MockedStatic<InterstitialAd> ads = ads(load -> load.onAdFailedToLoad(new LoadAdError(2, "offline")))) {
            for (Class<? extends Activity> splash : new Class[]{SplashActivity.class, SplashActivityNew.class}) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(splash, launcher()).setup();
                // The splash finishes itself once it has moved on, which ends the wait.
                for (int i = 0; i < 200 && !controller.get().isFinishing(); i++) {
                    runMainLooper();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                assertEquals(HOME, next().getComponent().getClassName());
                // Exactly one home start: the failed load and any ad timeout together must not
                // open home twice.
                assertNull(next());
            }
        }
    }

    @Test
    public void anAdThatFailsToShowStillLeadsHome() throws Exception {
        InterstitialAd unshowable = mock(InterstitialAd.class, CALLS_REAL_METHODS);
        // show is stubbed to report a failure to show, posted to the main looper, through the
        // full-screen callback the ad holds at that moment.
        doAnswer(show -> new Handler(Looper.getMainLooper()).post(() -> unshowable.getFullScreenContentCallback()
                .onAdFailedToShowFullScreenContent(new AdError(0, "not shown")))).when(unshowable).show(any());
        try (MockedStatic<InterstitialAd> ads = ads(load -> load.onAdLoaded(unshowable))) {
            // The ad loads but cannot be shown, and the splash must still reach home.
            assertEquals(HOME, launch(launcher(), true).getComponent().getClassName());
            Robolectric.buildActivity(SplashActivityNew.class, launcher()).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(HOME, next().getComponent().getClassName());
        }
    }

    @Test
    public void aTitleWithoutTheLocaleSortsFirstWithNoErrorShown() throws Exception {
        String catalogue = new String(Files.readAllBytes(Paths.get("stubs/data", CATALOGUE_HOST, "content/SearchResult3.json@2x")), "UTF-8");
        JSONObject json = new JSONObject(catalogue);
        // Only the third series loses its "spanish" title, so its sort key is missing in that
        // locale.
        json.getJSONArray("series").getJSONObject(2).getJSONObject("title").remove("spanish");
        // The changed catalogue is written into a temporary tree laid out like stubs/data, and a
        // server is started on that directory.
        Path data = Files.createTempDirectory("catalogue");
        Path file = data.resolve(CATALOGUE_HOST + "/content/SearchResult3.json@2x");
        Files.createDirectories(file.getParent());
        Files.write(file, json.toString().getBytes("UTF-8"));
        ContentServer.start(data.toFile());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Asks for the series sorted by their titles in the given locale.
        List<Series> sorted = new SeriesPricing(activity).getSearchData("spanish");
        // The series with no title in that locale sorts ahead of the two that have one.
        assertEquals("EP10003 EP10001 EP10002", sorted.get(0).getSeriesId() + " " + sorted.get(1).getSeriesId() + " " + sorted.get(2).getSeriesId());
        // No toast at all shows the missing title was not reported as an error.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void withTheCatalogueHostDownTheSplashSaysSoAndHomeShowsWhatIsStored() throws Exception {
        // A first successful launch stores the catalogue.
        launch(launcher(), true);
        server.down(CATALOGUE_HOST);
        // False makes the launch wait for the no-connection toast instead of three stored series.
        Intent home = launch(launcher(), false);
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.NO_CONNECTION)));
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class, home).setup().get();
        // Home still lists the three series stored by the first launch.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.series_grid)).getAdapter().getItemCount());
    }

    @Test
    public void eachHomeMenuItemOpensItsScreen() {
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        // Parallel arrays: menu item i must open screen i.
        int[] items = {R.id.action_item_search, R.id.action_help, R.id.action_about_us, R.id.action_setting};
        Class<?>[] screens = {SeriesFilterActivity.class, HelpActivity.class, AboutUsActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
