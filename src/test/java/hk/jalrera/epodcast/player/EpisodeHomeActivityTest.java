/*
 * Drives the episode home screen under Robolectric. The OldScreens tab shadows let its transcript
 * and exercise tabs run as real activities. Opening the screen with an Episode extra makes it
 * fetch the detail JSON and download the audio into the cache behind a progress dialog. It then
 * starts the transcript player on the cached file, or on the audio URL when the download is
 * skipped. ContentServer answers the requests and ShadowMediaPlayer plays every source for 10 s,
 * so tests can advance the main looper's clock and watch the time label and the highlighted line.
 * The last test runs its own small HTTP server to send audio without a length or cut short.
 */
package hk.jalrera.epodcast.player;

import static hk.jalrera.epodcast.OldScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import hk.bellatix.bcapi.model.Episode;
import hk.jalrera.epodcast.OldScreens;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.util.PodcastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ContentServer;

/** The episode home: detail and audio load, the transcript tab plays, the exercise tab shows the quiz. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { OldScreens.RealTabHost.class, OldScreens.RealTabSpec.class,
        OldScreens.RealTabActivity.class, OldScreens.NoSdkSandbox.class })
public class EpisodeHomeActivityTest {
    // The audio URL given by the detail JSON for episode 101; it names the cache file and, when
    // the download is skipped, the player's data source.
    private static final String AUDIO = "http://api.podcast-service.example/audio/silence.mp3";

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        // the device has its SD card, where the audio is cached
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's decoder: every source plays for 10 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void stopServer() {
        ContentServer.stopRunning();
    }

    private static EpisodeHomeActivity open() {
        // Opens episode 101 with the detail URL ContentServer answers and returns the activity
        // after setup.
        return open("http://api.podcast-service.example/episode_details/101.json").get();
    }

    private static ActivityController<EpisodeHomeActivity> open(String detailUrl) {
        Episode episode = new Episode("Meeting a Neighbour");
        episode.setId(101);
        episode.setDetailUrl(detailUrl);
        // Returns the controller so callers can drive pause, stop and destroy themselves.
        return Robolectric.buildActivity(EpisodeHomeActivity.class,
                new Intent().putExtra("episode", episode)).setup();
    }

    private static Activity tab(EpisodeHomeActivity home, String tag) {
        // Tabs are activities kept by the LocalActivityManager under their tags; the result is
        // null until that tab exists.
        return home.getLocalActivityManager().getActivity(tag);
    }

    private static int background(ListView list, int row) {
        // Builds a new row and reads the background colour of its text, which the player's adapter
        // sets as a ColorDrawable.
        TextView text = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text);
        return ((ColorDrawable) text.getBackground()).getColor();
    }

    @Test
    public void loadsDetailAndAudioThenTheTranscriptPlaysAndTheExerciseShowsTheQuiz() throws Exception {
        EpisodeHomeActivity home = open();
        // The player tab appears only after the detail and audio have loaded, so waiting for it
        // also waits for the download.
        await(() -> tab(home, "transcript") instanceof EpisodePlayerActivity);
        File audio = PodcastUtils.getCacheFilename(PodcastUtils.getEpisodeAudioPath(101), AUDIO);
        // The cached file must be as long as the server's copy, and the _done file beside it marks
        // a completed download.
        assertEquals(new File("stubs/data/api.podcast-service.example/audio/silence.mp3").length(), audio.length());
        assertTrue(new File(audio.getPath() + "_done").exists());

        EpisodePlayerActivity player = (EpisodePlayerActivity) tab(home, "transcript");
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        // After a finished download the player is given the cached file's path, not the URL.
        assertEquals(DataSource.toDataSource(audio.getAbsolutePath()), shadowOf(mediaPlayer).getDataSource());
        await(mediaPlayer::isPlaying);
        assertEquals("Meeting a Neighbour", ((TextView) player.findViewById(R.id.title)).getText().toString());

        // 3 s in: the second line (2.5 s to 5 s) is highlighted
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        TextView time = (TextView) player.findViewById(R.id.time);
        // Advancing the clock 3000 ms puts playback at 3 s, which the label shows as 00:03 in
        // minutes and seconds.
        await(() -> "00:03".equals(time.getText().toString()));
        ListView list = (ListView) player.findViewById(R.id.list);
        int highlighted = player.getResources().getColor(R.color.lyric_background_highlighted);
        assertEquals(highlighted, background(list, 1));
        assertEquals(player.getResources().getColor(R.color.lyric_background), background(list, 0));

        // Switching tabs by tag creates the exercise activity, whose WebView is loaded with the
        // quiz from the detail JSON.
        home.getTabHost().setCurrentTabByTag("exercise");
        Activity exercise = tab(home, "exercise");
        WebView web = (WebView) ((ViewGroup) exercise.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Where does the neighbour live?"));
    }

    @Test
    public void skipStopsTheAudioDownloadAndThePlayerStreams() throws Exception {
        // AsyncTasks are sent to a paused executor so the download cannot run before Skip is
        // pressed; runAll then runs the queued background work.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        EpisodeHomeActivity home = open();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The loading dialog's negative button is Skip.
        assertEquals("Skip", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's effects are posted to the main looper, so the looper is idled before the
        // background work runs.
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        await(() -> tab(home, "transcript") instanceof EpisodePlayerActivity);

        File audio = PodcastUtils.getCacheFilename(PodcastUtils.getEpisodeAudioPath(101), AUDIO);
        // After a skip, neither an audio file nor a _done file is left, and the player streams
        // from the URL.
        assertFalse(audio.exists());
        assertFalse(new File(audio.getPath() + "_done").exists());
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(tab(home, "transcript"), "mediaPlayer");
        assertEquals(DataSource.toDataSource(AUDIO), shadowOf(mediaPlayer).getDataSource());
    }

    @Test
    public void anUnreachableServerShowsNotFoundAndOkClosesTheHome() throws Exception {
        // down makes requests to that host fail, so the detail cannot be loaded.
        ContentServer.start().down("api.podcast-service.example");
        EpisodeHomeActivity home = open();
        // The loading dialog is a ProgressDialog, so the wait is for the first alert dialog of
        // another kind.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Content not found. \nPlease connect to the internet.", shadowOf(dialog).getMessage().toString());
        // OK finishes the home once the main looper has run the click's work.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void playingKeepsTheScreenAwakeAndClosingDropsThePendingUpdate() throws Exception {
        ActivityController<EpisodeHomeActivity> home = open("http://api.podcast-service.example/episode_details/101.json");
        await(() -> tab(home.get(), "transcript") instanceof EpisodePlayerActivity);
        EpisodePlayerActivity player = (EpisodePlayerActivity) tab(home.get(), "transcript");
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        await(mediaPlayer::isPlaying);
        // A wake lock is held while the audio plays, and destroying the home must release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // as on a device, a released player answers no call
        shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // One player update is run by hand, as its timer would run it. The final idle then runs
        // whatever is left on the main looper after the player has been released.
        player.new PlayerUpdateTask().run();
        home.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the episode and skips its download, so the player streams the audio. */
    private static EpisodePlayerActivity stream() throws Exception {
        // Repeats the skip sequence for the streaming tests; the executor override keeps the
        // download from running before Skip is handled.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        EpisodeHomeActivity home = open();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        await(() -> tab(home, "transcript") instanceof EpisodePlayerActivity);
        return (EpisodePlayerActivity) tab(home, "transcript");
    }

    @Test
    public void anAudioThatCannotBeStreamedTakesTheStreamingDialogDown() throws Exception {
        // addException makes setDataSource on the URL throw, so the streaming dialog must come
        // down at once.
        ShadowMediaPlayer.addException(DataSource.toDataSource(AUDIO), new IOException("bad audio URL"));
        stream();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Streaming audio", shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.isShowing());

        // an unreachable server: preparing fails
        ShadowMediaPlayer.resetStaticState();
        // resetStaticState also cleared the exception. A preparation delay of -1 means preparing
        // never completes by itself, so the dialog stays up until the error listener fires.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, -1));
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(stream(), "mediaPlayer");
        dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An IO error reported by the player must also take the dialog down.
        shadowOf(mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theAudioIsMarkedDoneOnlyWhenItCameWhole() throws Exception {
        byte[] audio = Files.readAllBytes(new File("stubs/data/api.podcast-service.example/audio/silence.mp3").toPath());
        // A local server on a free loopback port serves both the detail JSON and the audio, so the
        // response headers can differ by path.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        String root = "http://127.0.0.1:" + server.getLocalPort();
        Thread serving = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // Takes the path from the request line and skips the headers up to the blank
                    // line.
                    String path = in.readLine().split(" ")[1];
                    while (!in.readLine().isEmpty()) {
                    }
                    boolean cut = path.startsWith("/cut");
                    // Paths starting with /cut give episode 902 and all others 901; the detail's
                    // audio_url is the same path with .mp3 in place of .json.
                    byte[] body = path.endsWith(".mp3") ? audio : ("{\"id\": " + (cut ? 902 : 901) + ", \"title\": \"Cut\", \"audio_url\": \""
                            + root + path.replace(".json", ".mp3") + "\", \"quiz\": \"\", \"script\": {\"0\": \"Hello.\"}}").getBytes(StandardCharsets.UTF_8);
                    // /unsized.mp3 comes with no length; /cut.mp3 ends at half the length it gives
                    String head = "HTTP/1.0 200 OK\r\n" + (path.equals("/unsized.mp3") ? "" : "Content-Length: " + body.length + "\r\n") + "\r\n";
                    socket.getOutputStream().write(head.getBytes(StandardCharsets.UTF_8));
                    // For /cut.mp3 only half the bytes are written, so the body falls short of the
                    // stated length when the socket closes.
                    socket.getOutputStream().write(body, 0, cut && path.endsWith(".mp3") ? body.length / 2 : body.length);
                } catch (IOException closed) {
                    // Closing the server socket makes accept throw, which ends the thread.
                    return;
                }
            }
        });
        // Made a daemon so a thread still blocked in accept cannot keep the JVM running.
        serving.setDaemon(true);
        serving.start();
        try {
            EpisodeHomeActivity unsized = open(root + "/unsized.json").get();
            await(() -> tab(unsized, "transcript") instanceof EpisodePlayerActivity);
            File file = PodcastUtils.getCacheFilename(PodcastUtils.getEpisodeAudioPath(901), root + "/unsized.mp3");
            // Without a Content-Length the download reads to the end of the stream, and the whole
            // file is marked done.
            assertEquals(audio.length, file.length());
            assertTrue(new File(file.getPath() + "_done").exists());

            open(root + "/cut.json");
            // The wait ends once no progress dialog is showing, that is, once the cut download is
            // over.
            await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
            file = PodcastUtils.getCacheFilename(PodcastUtils.getEpisodeAudioPath(902), root + "/cut.mp3");
            // The short file must not get its _done marker.
            assertFalse(new File(file.getPath() + "_done").exists());
        } finally {
            // Closing the socket stops the serving thread even when an assertion fails.
            server.close();
        }
    }
}
