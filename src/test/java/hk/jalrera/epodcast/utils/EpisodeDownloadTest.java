/*
 * Exercises the episode download path end to end: tapping the download icon in a list row, the
 * download and unzip that DownloadDevice drives, and the files and database rows that result.
 * setUp loads the catalogue JSON into the episode and series tables, reports Wi-Fi and starts
 * ContentServer; tearDown stops the server, winds down every activity opened and clears the
 * statics the app keeps between screens. Tests open screens through open so tearDown can close
 * them, call layOut so list rows exist to click, then tap and let DownloadDevice settle before
 * asserting. assertInstalled holds the shared definition of a finished install.
 */
package hk.jalrera.epodcast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import hk.jalrera.epodcast.DownloadDevice;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.DatabaseHelper;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.GlossaryDao;
import hk.jalrera.epodcast.database.dao.QuestionsDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.database.dao.TapeScriptDao;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.series.SeriesDetailActivity;
import hk.jalrera.epodcast.series.SeriesFilterActivity;
import hk.jalrera.epodcast.series.SeriesFilterListAdapter;
import hk.jalrera.epodcast.series.episodes.EpisodeFragmentAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

/** Downloading and installing an episode, from the screens where the download is tapped. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeDownloadTest {
    /**
     * Content is laid out as root, then host folder, then path; tests write zips in the same shape
     * under tmp before starting ContentServer on it.
     */
    private static final String DATA = "stubs/data", CDN = "cdn.podcast-content.example";
    /**
     * Every test downloads this one episode of this series, tapped at row 1 of the Morning boats
     * search.
     */
    private static final String SERIES = "EP10001", EPISODE = "EP10001_01";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ContentServer server;
    /**
     * Every activity opened through open, so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared before as well as after, so statics left by an earlier test that failed midway
        // cannot reach this one.
        resetStatics();
        // The catalogue is parsed into Series, and for each one its episodes are inserted before
        // the series itself.
        String catalogue = new String(Files.readAllBytes(Paths.get(DATA, CDN, "content/SearchResult3.json@2x")), "UTF-8");
        for (Series series : JsonParser.parseSearchResult(catalogue, app)) {
            new EpisodeDao(app).insertEpisodeData(series);
            new SeriesDao(app).insertSeriesData(series);
        }
        // Starting on Wi-Fi keeps the mobile-data dialog out of the way; only
        // onMobileDataTheWifiDialogAsksFirst switches to mobile.
        network(ConnectivityManager.TYPE_WIFI);
        // The instance is kept so tests can take the content host down and bring it back up.
        server = ContentServer.start();
    }

    @After
    public void tearDown() {
        ContentServer.stopRunning();
        for (ActivityController<?> screen : screens) {
            // Activities are closed in the order they were opened.
            screen.pause().stop().destroy();
        }
        resetStatics();
    }

    private static void resetStatics() {
        // These fields are static, so any value one test leaves would carry into the next test's
        // screens and taps.
        Constants.OnclickCount = 0;
        Constants.dataMap.clear();
        SeriesFilterListAdapter.activity = null;
        EpisodeFragmentAdapter.activity = null;
        MSgCommunicator.instance = null;
    }

    @Test
    public void downloadFromSearchInstallsTheEpisode() throws Exception {
        ExpandableListView list = search("Morning boats");
        tapDownload(list, 1);
        // After run, one notification is expected to be showing; after settle it must be gone and
        // the episode installed.
        DownloadDevice.run();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        DownloadDevice.settle();

        assertInstalled();
        // The list is laid out again so its rows are rebuilt; row 1 must now show the play icon.
        assertEquals(R.drawable.ic_playcontent, icon(layOut(list).getChildAt(1)));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(app.getString(R.string.DOWNLOAD_COMPLETED), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadFromTheEpisodesTabInstallsTheEpisode() throws Exception {
        Series series = new SeriesDao(app).getSeriesList().get(0);
        Intent intent = new Intent(app, SeriesDetailActivity.class).putExtra("searchResult", series);
        SeriesDetailActivity screen = open(Robolectric.buildActivity(SeriesDetailActivity.class, intent));
        ShadowLooper.idleMainLooper();
        ListView list = screen.findViewById(R.id.mycontent_episode_list);
        // The first tap is made with the host down, so it fails; tapping the same row again after
        // bringing the host up must still install, showing a failure does not block a retry.
        server.down(CDN);
        tapDownload(list, 0);
        DownloadDevice.settle();
        server.up(CDN);
        tapDownload(list, 0);
        DownloadDevice.settle();

        assertInstalled();
        assertEquals(R.drawable.ic_playcontent, icon(list.getChildAt(0)));
    }

    @Test
    public void aZipEntryThatEscapesTheEpisodeFolderIsRefused() throws Exception {
        // The crafted zip puts ../escaped.txt first, then every sample entry, at the path the
        // episode zip is fetched from.
        File zip = new File(tmp.getRoot(), CDN + "/content/episodes/" + EPISODE + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             ZipFile sample = new ZipFile(Paths.get(DATA, CDN, "content/episodes", EPISODE + ".zip").toFile())) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("outside".getBytes());
            for (ZipEntry entry : java.util.Collections.list(sample.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(sample.getInputStream(entry).readAllBytes());
            }
        }
        // Serves from tmp's root, where the crafted zip sits at the same path as the sample.
        ContentServer.start(tmp.getRoot());

        tapDownload(search("Morning boats"), 1);
        DownloadDevice.settle();

        // The escaping entry would land beside the episode folder; it must be absent, no sample
        // file may be extracted either, and the status must be 2, the value a failed download
        // leaves.
        File seriesFolder = new File(Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/" + SERIES);
        assertFalse(new File(seriesFolder, "escaped.txt").exists());
        assertFalse(new File(seriesFolder, EPISODE + "/datalocalised.json").exists());
        assertEquals(2, episode().getEpisodeDownloadStatus());
    }

    @Test
    public void aFailedDownloadLeavesTheEpisodeDownloadableAndTellsTheUser() throws Exception {
        // With the host down before the tap, the download fails.
        server.down(CDN);
        ExpandableListView list = search("Morning boats");
        tapDownload(list, 1);
        DownloadDevice.settle();

        assertEquals(2, episode().getEpisodeDownloadStatus());
        assertEquals(1, new EpisodeDao(app).getEpisodeDownloadStatusFromNetwork(EPISODE)); // not marked downloaded
        assertEquals(app.getString(R.string.DOWNLOAD_FAILED), ShadowToast.getTextOfLatestToast());
        server.up(CDN);
        // layOut rebuilds the rows so the retry taps row 1 as it stands after the failure.
        tapDownload(layOut(list), 1);
        DownloadDevice.settle();
        assertEquals(1, episode().getEpisodeDownloadStatus());
    }

    @Test
    public void aCutZipFailsAndAZipWithFoldersInstalls() throws Exception {
        ContentServer.start(tmp.getRoot());
        // cut drops the last 2000 bytes, so the archive ends early; the download must fail with
        // status 2 and the failed toast.
        serveZip(true);
        ExpandableListView list = search("Morning boats");
        tapDownload(list, 1);
        DownloadDevice.settle();
        assertEquals(2, episode().getEpisodeDownloadStatus());
        assertEquals(app.getString(R.string.DOWNLOAD_FAILED), ShadowToast.getTextOfLatestToast());

        // A folder entry and a file inside it come first; the install must create both instead of
        // failing on the directory entry.
        serveZip(false, "pictures/", "pictures/cover.txt");
        tapDownload(layOut(list), 1);
        DownloadDevice.settle();
        assertInstalled();
        assertTrue(new File(Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/" + SERIES + "/" + EPISODE, "pictures/cover.txt").isFile());
    }

    @Test
    public void theFixedUrlDownloadStopsPollingWhenItFails() throws Exception {
        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so HTTP
        // through that proxy cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1"); // the network is lost
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            // startDownload runs on its own daemon thread so a loop that never ends cannot keep
            // the JVM alive; join waits at most 5000 ms and the thread must have returned by then.
            Thread poll = new Thread(() -> new DownloadManagerService().startDownload(new Handler(Looper.getMainLooper()), 0, 0, SERIES, app));
            poll.setDaemon(true);
            poll.start();
            poll.join(5000);
            assertFalse(poll.isAlive());
        } finally {
            // Proxy properties are JVM-wide, so they are cleared even when the assertion fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void onMobileDataTheWifiDialogAsksFirst() throws Exception {
        // Wi-Fi is reported disconnected and the mobile network active.
        network(ConnectivityManager.TYPE_MOBILE);
        tapDownload(search("Morning boats"), 1);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No service may start until the user agrees in the dialog.
        assertNull(shadowOf(app).peekNextStartedService());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's work, after which a started service must exist.
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void atMostThreeDownloadsQueue() throws Exception {
        // Four download taps on rows of the 2026 search: only three services may start, and the
        // fourth tap gets the already-in-queue toast.
        ExpandableListView list = search("2026");
        for (int position : new int[]{1, 2, 4, 5}) {
            tapDownload(list, position);
        }

        assertEquals(3, shadowOf(app).getAllStartedServices().size());
        assertEquals(app.getString(R.string.DOWNLADS_ALREADY_IN_QUEUE), ShadowToast.getTextOfLatestToast());
    }

    /** Serves the sample zip after the given entries (a name ending in "/" is a folder); a cut one ends inside its audio. */
    private void serveZip(boolean cut, String... first) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes);
             ZipFile sample = new ZipFile(Paths.get(DATA, CDN, "content/episodes", EPISODE + ".zip").toFile())) {
            for (String name : first) {
                out.putNextEntry(new ZipEntry(name));
                // Folder entries carry no data; each file's content is its own name.
                if (!name.endsWith("/")) out.write(name.getBytes());
            }
            for (ZipEntry entry : java.util.Collections.list(sample.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(sample.getInputStream(entry).readAllBytes());
            }
        }
        File zip = new File(tmp.getRoot(), CDN + "/content/episodes/" + EPISODE + ".zip");
        zip.getParentFile().mkdirs();
        // With cut, the last 2000 bytes are dropped: for a 50000-byte archive, 48000 bytes are
        // written.
        Files.write(zip.toPath(), Arrays.copyOf(bytes.toByteArray(), bytes.size() - (cut ? 2000 : 0)));
    }

    private ExpandableListView search(String text) {
        SeriesFilterActivity screen = open(Robolectric.buildActivity(SeriesFilterActivity.class));
        ((EditText) screen.findViewById(R.id.et_search)).setText(text);
        // Two seconds of main-looper time let any search posted with a delay run before the list
        // is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return layOut(screen.findViewById(R.id.lv_seriesList));
    }

    private <T extends Activity> T open(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    /**
     * Measuring and laying out at 480 by 800 makes the list create its child rows; before that,
     * getChildAt finds no row to click.
     */
    private static <T extends View> T layOut(T list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void tapDownload(ListView list, int row) {
        // row is an index among laid-out child views, not an adapter position, so only rows
        // currently on screen can be tapped.
        list.getChildAt(row).findViewById(R.id.episode_play_download).performClick();
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the resource the drawable was loaded from, for comparing with
        // R.drawable values.
        return shadowOf(((ImageView) row.findViewById(R.id.episode_play_download)).getDrawable()).getCreatedFromResId();
    }

    private Episode episode() throws Exception {
        for (Episode episode : new EpisodeDao(app).getEpisodeListBySeriesId(SERIES)) {
            if (episode.getEpisodeId().equals(EPISODE)) return episode;
        }
        // Reaching here means the episode is missing from the series, which fails the test.
        throw new AssertionError(EPISODE);
    }

    /** Unzipped, parsed into the database and playable, with the zip gone. */
    private void assertInstalled() throws Exception {
        File folder = new File(Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/" + SERIES + "/" + EPISODE);
        assertTrue(new File(folder, "audio.mp3").length() > 0);
        // The temporary zip must be gone once unzipping finishes.
        assertFalse(new File(folder, "temp/episode.zip").exists());
        Episode episode = episode();
        assertEquals(1, episode.getEpisodeDownloadStatus());
        assertEquals("audio.mp3", episode.getEpisodeMediaFile());
        String[] id = {EPISODE};
        try (SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase()) {
            // The sample episode must add 3 tape script rows, 1 question and 1 glossary entry
            // under its id.
            assertEquals(3, DatabaseUtils.queryNumEntries(db, TapeScriptDao.TABLE_NAME, TapeScriptDao.KEY_EPISODE_ID + "=?", id));
            assertEquals(1, DatabaseUtils.queryNumEntries(db, QuestionsDao.TABLE_NAME, QuestionsDao.KEY_EPISODE_ID + "=?", id));
            assertEquals(1, DatabaseUtils.queryNumEntries(db, GlossaryDao.TABLE_NAME, GlossaryDao.KEY_EPISODE_ID + "=?", id));
        }
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi shows connected only when type is TYPE_WIFI, while the active network is always
        // the requested type and connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                type == ConnectivityManager.TYPE_WIFI ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo active = ShadowNetworkInfo.newInstance(null, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setActiveNetworkInfo(active);
    }
}
