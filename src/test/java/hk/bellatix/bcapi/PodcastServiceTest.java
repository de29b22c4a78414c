/*
 * Exercises the podcast service that PodcastApplication provides, with a local content server
 * started before each test and stopped after it. Tests check parsed series, episodes, cartoons and
 * episode details, that a repeat call is answered from cache, that an aged cache entry is fetched
 * again and removed on termination, and that server faults surface as the library's exceptions
 * with the expected causes.
 */
package hk.bellatix.bcapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import hk.bellatix.bcapi.error.PodcastServiceException;
import hk.bellatix.bcapi.error.PodcastServiceIOException;
import hk.bellatix.bcapi.model.CartoonDetail;
import hk.bellatix.bcapi.model.Episode;
import hk.bellatix.bcapi.model.EpisodeDetail;
import hk.bellatix.bcapi.model.LyricLine;
import hk.bellatix.bcapi.model.Series;
import hk.jalrera.epodcast.PodcastApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ContentServer;

/** The podcast library as PodcastApplication builds it, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PodcastApplication.class)
public class PodcastServiceTest {

    /**
     * Host under which the served content's URLs appear; the expected URLs are built from it.
     */
    private static final String API = "api.podcast-service.example";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PodcastService service;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        service = PodcastApplication.getPodcastService();
    }

    @After
    public void tearDown() {
        // Stopping after each test keeps a server started in one test from answering the next.
        ContentServer.stopRunning();
    }

    @Test
    public void listsTheSeries() throws Exception {
        List<Series> series = service.listSeries();
        assertEquals(3, series.size());
        assertEquals(2, series.get(1).getId());
        assertEquals("English at Work", series.get(1).getTitle());
        assertEquals("http://" + API + "/images/series2.png", series.get(1).getIconUrl());
    }

    @Test
    public void listsOneSeriesEpisodes() throws Exception {
        List<Episode> episodes = service.listEpisodes(1);
        assertEquals(2, episodes.size());
        for (Episode e : episodes) {
            assertEquals(1, e.getSeriesId());
        }
        assertEquals("At the Market", episodes.get(1).getTitle());
        assertEquals("http://" + API + "/episode_details/102.json", episodes.get(1).getDetailUrl());
    }

    @Test
    public void listsTheCartoons() throws Exception {
        assertEquals("Coffee Break", service.listCartoon().get(1).getTitle());
        assertEquals(2, service.listCartoon().get(1).getOrder());
    }

    @Test
    public void getsACartoonDetail() throws Exception {
        CartoonDetail detail = service.getCartoonDetail(1);
        assertEquals("The Lost Umbrella", detail.getTitle());
        assertEquals(3, detail.getNotes().size());
        assertEquals("", detail.getNotes().get(1));
        assertEquals("http://" + API + "/images/photo2.png", detail.getPhotos().get(1));
        assertEquals(3, detail.getThumbnails().size());
    }

    @Test
    public void getsAnEpisodeDetailWithItsTimedScript() throws Exception {
        EpisodeDetail detail = service.getEpisodeDetail("http://" + API + "/episode_details/201.json");
        assertEquals(Integer.valueOf(201), detail.getId());
        assertEquals("http://" + API + "/audio/silence.mp3", detail.getAudioUrl());
        assertTrue(detail.getQuiz().contains("What is Sam's job?"));
        List<LyricLine> lines = detail.getScripts().getLyrics();
        assertEquals(4, lines.size());
        // Script lines are expected 2500 ms apart, starting at 0.
        int[] times = {0, 2500, 5000, 7500};
        for (int i = 0; i < 4; i++) {
            assertEquals(times[i], lines.get(i).getTime());
        }
        assertEquals("I'll be working in sales.", lines.get(2).getText());
    }

    @Test
    public void aSecondCallIsAnsweredFromTheCache() throws Exception {
        service.listSeries();
        // With the server down, only a cached copy can answer the second call.
        ContentServer.stopRunning();
        assertEquals("Travel Talk", service.listSeries().get(2).getTitle());
    }

    @Test
    public void anEntryPastTheAgeLimitIsFetchedAgainAndCleanedUp() throws Exception {
        service.listSeries();
        // Cache files may land in the app cache folder or the external one, so both are aged.
        File[] dirs = {RuntimeEnvironment.getApplication().getCacheDir(),
                new File(Environment.getExternalStorageDirectory(), "cache/hk.bellatix.podcast")};
        int aged = 0;
        for (File dir : dirs) {
            File[] files = dir.listFiles(File::isFile);
            // listFiles returns null for a missing folder, treated here as empty.
            for (File f : files == null ? new File[0] : files) {
                // 86401 s is one second past 24 hours, pushing the entry over the age limit.
                f.setLastModified(System.currentTimeMillis() - 86401 * 1000L);
                aged++;
            }
        }
        // Exactly one cached file is expected after a single listSeries call.
        assertEquals(1, aged);
        ContentServer.stopRunning();
        try {
            service.listSeries();
            fail("an expired entry was used");
        } catch (PodcastServiceIOException expected) {
        }
        // Terminating the application is expected to delete the cached files in both folders.
        RuntimeEnvironment.getApplication().onTerminate();
        for (File dir : dirs) {
            File[] files = dir.listFiles(File::isFile);
            assertTrue(files == null || files.length == 0);
        }
    }

    @Test
    public void serverFaultsGiveTheLibrarysExceptions() throws Exception {
        File api = new File(tmp.getRoot(), API);
        api.mkdirs();
        // An empty series file and a cartoon list missing its fields give parse faults; episodes
        // has no file, so the request itself fails.
        Files.write(new File(api, "series.json").toPath(), new byte[0]);
        Files.write(new File(api, "cartoons.json").toPath(), "[{\"id\": 1}]".getBytes());
        ContentServer.start(tmp.getRoot());
        // Null skips the cause check: only the exception type matters for the empty file.
        assertServiceFault(() -> service.listSeries(), null);
        assertServiceFault(() -> service.listCartoon(), JSONException.class);
        assertServiceFault(() -> service.listEpisodes(), org.apache.http.client.ClientProtocolException.class);
        ContentServer.stopRunning();
        // Once the server is gone the connection is refused, which the library reports as its IO
        // exception.
        try {
            service.getCartoonDetail(1);
            fail();
        } catch (PodcastServiceIOException expected) {
            assertTrue(expected.getCause() instanceof java.net.ConnectException);
        }
    }

    /**
     * Lets lambdas that throw the library's checked exception be passed to assertServiceFault.
     */
    interface Call {
        void run() throws PodcastServiceException;
    }

    /**
     * Fails unless the call throws a PodcastServiceException that is not the IO subclass and, when
     * cause is given, whose cause is an instance of that class; the failure message names the
     * actual cause.
     */
    private static void assertServiceFault(Call call, Class<?> cause) {
        try {
            call.run();
            fail();
        } catch (PodcastServiceException e) {
            assertFalse(e instanceof PodcastServiceIOException);
            if (cause != null) {
                assertTrue(e.getCause().toString(), cause.isInstance(e.getCause()));
            }
        }
    }
}
