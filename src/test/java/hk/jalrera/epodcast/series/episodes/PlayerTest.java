/*
 * Drives AudioTSActivity and VideoTSActivity under Robolectric on a series S9 installed before
 * each test: its catalogue is stored, and each episode gets a folder with a datalocalised.json
 * tapescript and a copy of the episode.mp3 resource, and is marked downloaded. Audio tests start
 * through play, which waits until the static AudioTSActivity.audioTrack exists and
 * AudioTrackDeviceService reports playing. Playback runs in real time, so tests sleep or wait with
 * until and then drain the paused main looper. Services started in a test are kept in
 * DownloadDevice.running and destroyed afterwards, and the shared statics are reset on both sides
 * of each test.
 */
package hk.jalrera.epodcast.series.episodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.vending.billing.BillingStore;

import hk.jalrera.epodcast.DownloadDevice;
import hk.jalrera.epodcast.GlobalApplication;
import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.SplashActivity;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.facebook.FacebookConnector;
import hk.jalrera.epodcast.facebook.FacebookShareDialog;
import hk.jalrera.epodcast.help.HelpOverlay;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.series.SeriesActivity;
import hk.jalrera.epodcast.series.SeriesFilterActivity;
import hk.jalrera.epodcast.tagmanager.GTMUtility;
import hk.jalrera.epodcast.utils.AudioTrackDeviceService;
import hk.jalrera.epodcast.utils.JsonParser;
import hk.jalrera.epodcast.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The players, opened as the search rows open them, on installed episodes (a 20 s MP3 for the audio one). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.RateTrack.class)
public class PlayerTest {
    /** The device keeps the rate that a track is set to play at. */
    @Implements(AudioTrack.class)
    public static class RateTrack extends ShadowAudioTrack {
        /**
         * The last rate set on the track, 0 until one is set.
         */
        private int rate;

        @Implementation
        protected int native_set_playback_rate(int sampleRate) {
            rate = sampleRate;
            return 0;
        }

        @Implementation
        protected int native_get_playback_rate() {
            return rate;
        }
    }

    /**
     * S9 holds the audio episode S9_01 and the video S9_02, whose name and description contain
     * film, which the video search uses.
     */
    private static final String CATALOGUE = "{series:[{guid:'S9',title:{english:'Harbour Stories'},description:{english:'Boats'},"
            + "cost:'Free',level:'Beginner',version:'1',media:'Audio',icon:'http://cdn.podcast-content.example/s9.png',length:'1 min',"
            + "noofepisodes:'2',episodes:[{id:'S9_01',name:{english:'Morning boats'},media:'Audio',size:'1 MB',version:'1',"
            + "description:{english:'At dawn(#:#:#:#)boats'}},{id:'S9_02',name:{english:'Sea film'},media:'Video',size:'1 MB',"
            + "version:'1',description:{english:'A film'}}]}]}";
    private static final String[] LINES = {"Welcome to the harbour.", "The boats come in.", "Listen.", "Now answer."};
    private static final int[] STARTS = {0, 1000, 2000, 15000};

    private Context context;
    /**
     * The controller of the player play last opened, so a test can pause, stop or destroy it.
     */
    private ActivityController<AudioTSActivity> player;

    @Before
    public void install() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // These statics survive from one test to the next, so they are cleared before anything is
        // opened.
        AudioTSActivity.audioTrack = null;
        AudioTSActivity.isHelpOverlayVisible = false;
        AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion = false;
        GlobalApplication.removeAds = false;
        EpisodeDao episodeDao = new EpisodeDao(context);
        for (Series series : JsonParser.parseSearchResult(CATALOGUE, context)) {
            new SeriesDao(context).insertSeriesData(series);
            episodeDao.insertEpisodeData(series);
        }
        for (Episode episode : episodeDao.getEpisodeListBySeriesId("S9")) {
            File dir = new File(Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/S9/" + episode.getEpisodeId());
            dir.mkdirs();
            StringBuilder tapescript = new StringBuilder();
            for (int i = 0; i < LINES.length; i++) {
                // Builds tapescript entries with mediastart and mediastop in milliseconds and
                // English text; both episodes get the same four lines.
                tapescript.append(i == 0 ? "" : ",").append("{mediastart:").append(STARTS[i]).append(",mediastop:")
                        .append(i + 1 < STARTS.length ? STARTS[i + 1] : 20000).append(",text:{english:'").append(LINES[i]).append("'}}");
            }
            // The video episode gets film.mp4, but both files are copies of the same episode.mp3
            // resource.
            String media = episode.getEpisodeId().equals("S9_01") ? "audio.mp3" : "film.mp4";
            Files.write(new File(dir, "datalocalised.json").toPath(), ("{eid:'" + episode.getEpisodeId() + "',description:{english:'d'},mediafile:'"
                    + media + "',glossary:[],tapescript:[" + tapescript + "],questions:[]}").getBytes(StandardCharsets.UTF_8));
            try (InputStream mp3 = getClass().getResourceAsStream("episode.mp3")) {
                Files.copy(mp3, new File(dir, media).toPath());
            }
            // Reads the file just written back through Utils.getDataFromExternalStorage and parses
            // it into the stored episode; status 1 then marks the episode downloaded.
            JsonParser.parseEpisodeAndQuestion(Utils.getDataFromExternalStorage("S9", episode.getEpisodeId()), context, episode);
            episodeDao.updateEpisodeDownloadStatus(episode.getEpisodeId(), 1);
        }
        // Marks the coach marks as seen so the help overlay stays shut;
        // firstVisitShowsTheCoachMarksAndTheSecondDoesNot sets this back to false.
        Utils.setOverlayScreenDisplayed(context, true);
    }

    @After
    public void stopPlaying() {
        // A copy is iterated so destroying a service cannot disturb the loop over the running map,
        // which is then cleared.
        for (ServiceController<? extends Service> service : new ArrayList<>(DownloadDevice.running().values())) {
            service.destroy();
        }
        DownloadDevice.running().clear();
        AudioTrackDeviceService.isOnPlayerScreen = false;
        AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion = false;
        GlobalApplication.removeAds = false;
        // The purchase flag set by unpaidStoreKeepsTheAdsOn is cleared with removeAds, so later
        // players have ads on again.
        BillingStore.setPurchased(TSBaseActivity.REMOVE_ADS_SKU, false);
    }

    private static void until(BooleanSupplier done) {
        DownloadDevice.until(done);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the player with the extras that a search row gives it and lets its service start playing. */
    private AudioTSActivity play() {
        Intent intent = new Intent(context, AudioTSActivity.class).putExtra("seriesId", "S9").putExtra("episodeId", "S9_01")
                .putExtra("mediaType", "Audio").putExtra("isFromRecent", false);
        // Cleared so the wait below sees this player's track and not one left by an earlier play
        // in the same test.
        AudioTSActivity.audioTrack = null;
        player = Robolectric.buildActivity(AudioTSActivity.class, intent).setup();
        // The track and the playing state are only reached after setup, so the test waits for
        // both.
        until(() -> AudioTSActivity.audioTrack != null && AudioTrackDeviceService.isPlaying());
        return player.get();
    }

    private static String time(AudioTSActivity activity) {
        // The elapsed-time label, in mm:ss form such as 00:01.
        return ((TextView) activity.findViewById(R.id.positivetime)).getText().toString();
    }

    private static int line(AudioTSActivity activity) {
        // The highlighted tapescript line is the list's checked position, -1 when none is checked,
        // as after completion.
        return ((ListView) activity.findViewById(R.id.mytapescriptlistview)).getCheckedItemPosition();
    }

    /** Once the frame being written is done, neither the time nor the line moves. */
    private static void assertStill(AudioTSActivity activity) throws InterruptedException {
        // The first sleep and drain let a frame already being written finish; the second sleep,
        // over a second, is long enough for the whole-second played time to move if playback were
        // still going.
        Thread.sleep(200);
        idle();
        int played = AudioTSActivity.audioTrack.getAudioPlayedTime();
        int line = line(activity);
        Thread.sleep(1200);
        idle();
        assertEquals(played, AudioTSActivity.audioTrack.getAudioPlayedTime());
        assertEquals(line, line(activity));
    }

    @Test
    public void playMovesTheTapescriptWithTheTimeAndPauseStopsIt() throws Exception {
        AudioTSActivity activity = play();
        until(() -> line(activity) == 1 && "00:01".equals(time(activity)));
        activity.findViewById(R.id.play).performClick();
        assertTrue(AudioTSActivity.audioTrack.isPaused());
        assertStill(activity);
    }

    @Test
    public void skipsMoveTheTimeAndTheHighlightedLine() {
        AudioTSActivity activity = play();
        // This first click pauses, so played stays fixed while the skips are checked.
        activity.findViewById(R.id.play).performClick();
        int played = AudioTSActivity.audioTrack.getAudioPlayedTime();
        activity.findViewById(R.id.next_icon).performClick();
        idle();
        assertEquals(String.format(Locale.ENGLISH, "00:%02d", played + 15), time(activity));
        assertEquals(3, line(activity));
        assertEquals(played + 15, AudioTSActivity.audioTrack.getAudioPlayedTime());
        activity.findViewById(R.id.previous_icon).performClick();
        idle();
        assertEquals(String.format(Locale.ENGLISH, "00:%02d", played), time(activity));
        // Line index equal to played seconds relies on played being below 3, where second n
        // selects line n by STARTS.
        assertEquals(played, line(activity));
    }

    @Test
    public void leavingKeepsThePlaceAndReopeningPlaysFromThere() throws Exception {
        AudioTSActivity activity = play();
        activity.findViewById(R.id.play).performClick();
        int played = AudioTSActivity.audioTrack.getAudioPlayedTime();
        activity.findViewById(R.id.next_icon).performClick();
        // Back after a 15 second skip leaves the player; once it is destroyed, a launch is
        // expected to land on SeriesActivity rather than the player.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        player.pause().stop().destroy();
        assertEquals(SeriesActivity.class.getName(), launch().getComponent().getClassName());
        EpisodeDao episodeDao = new EpisodeDao(context);
        assertEquals(2, episodeDao.getEpisodeListBySeriesId("S9").get(0).getEpisodeProgress());
        assertEquals("S9_01", episodeDao.getRecentlyPlayedList(null).get(0).getEpisodeId());
        AudioTSActivity again = play();
        assertTrue(AudioTSActivity.audioTrack.getAudioPlayedTime() >= played + 15);
        assertEquals(3, line(again));
    }

    /** Starts the app from its launcher; returns the screen that the splash opens. */
    private static Intent launch() {
        // Starts the splash with no extras and waits until it finishes, so the screen it chose has
        // already been started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        until(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void playerOpenedWithoutExtrasShowsTheLastEpisodePlayed() {
        play();
        until(() -> AudioTSActivity.audioTrack.getAudioPlayedTime() >= 1);
        // The player is only paused and stopped, not destroyed or left with back; in this state
        // the launch is expected to route to AudioTSActivity.
        player.pause().stop();
        Intent back = launch();
        assertEquals(AudioTSActivity.class.getName(), back.getComponent().getClassName());
        // Built from the splash's intent, the reopened player must show the last episode's title
        // and all four lines and set itself as listener of the seek bar, whose max of 20 is the
        // track's length in seconds.
        AudioTSActivity reopened = Robolectric.buildActivity(AudioTSActivity.class, back).setup().get();
        assertEquals("Morning boats", reopened.getSupportActionBar().getTitle().toString());
        assertEquals(LINES.length, ((ListView) reopened.findViewById(R.id.mytapescriptlistview)).getCount());
        SeekBar seekBar = reopened.findViewById(R.id.seekbar);
        until(() -> seekBar.getMax() == 20);
        assertSame(reopened, shadowOf(seekBar).getOnSeekBarChangeListener());
        assertFalse(time(reopened).isEmpty());
        assertTrue("the playing goes on", AudioTSActivity.audioTrack.getAudioPlayedTime() >= 1);
    }

    @Test
    public void eachSpeedSetsTheRateFromTheOriginalRate() {
        AudioTSActivity activity = play();
        int[] ids = {R.id.tv_pitchRate_5, R.id.tv_pitchRate1, R.id.tv_pitchRate1_5, R.id.tv_pitchRate2};
        // Each choice is a percentage of 16000: 85 gives 13600 and 150 gives 24000, so every rate
        // is measured from that base, not from the rate left by the choice before.
        int[] percents = {85, 100, 110, 150};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(R.id.pitch).performClick();
            ShadowDialog.getLatestDialog().findViewById(ids[i]).performClick();
            idle();
            assertEquals(16000 * percents[i] / 100, AudioTSActivity.audioTrack.getTrack().getPlaybackRate());
        }
        // After the last choice, tv_pitchRate2, the speed button reads 2x.
        assertEquals("2x", ((TextView) activity.findViewById(R.id.pitch)).getText().toString());
    }

    /** Plays the last second, through the seek bar. */
    private static void playToTheEnd(AudioTSActivity activity) {
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // Moving the bar to 19 of its 20 seconds and calling onStopTrackingTouch seeks there; the
        // wait ends once playback stops and the bar is back at 0.
        seekBar.setProgress(19);
        activity.onStopTrackingTouch(seekBar);
        until(() -> !AudioTrackDeviceService.isPlaying() && seekBar.getProgress() == 0);
        idle();
    }

    private AudioTSActivity complete() {
        AudioTSActivity activity = play();
        playToTheEnd(activity);
        return activity;
    }

    private static long rateDialogs() {
        // Counts every ApplicationRateDialog shown in the test so far, so a second offer would
        // make it 2.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ApplicationRateDialog).count();
    }

    @Test
    public void completionRecordsTheEpisodeResetsThePlayerAndOffersRatingOnce() throws Exception {
        AudioTSActivity activity = complete();
        Episode episode = new EpisodeDao(context).getEpisodeListBySeriesId("S9").get(0);
        // Completion stores progress 3 and session time 0, and returns the player to 00:00 with no
        // line highlighted.
        assertEquals(3, episode.getEpisodeProgress());
        assertEquals(0, episode.getSessionTime());
        assertEquals("00:00", time(activity));
        assertEquals(-1, line(activity));
        assertEquals(1, rateDialogs());
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ApplicationRateDialog).findFirst().get()
                .findViewById(R.id.no_thanks).performClick();
        // Declining with no_thanks and playing to the end again must not show a second rate
        // dialog.
        activity.findViewById(R.id.play).performClick();
        playToTheEnd(activity);
        assertEquals(1, rateDialogs());
    }

    @Test
    public void completionCountsAnEpisodeWhoseIdIsPartOfAWatchedOne() {
        // The stored watch list has an entry for S9_010, which S9_01 is a prefix of, with one
        // episode watched; completing S9_01 must leave the total at 1.
        GTMUtility.setFirebaseSeriesList(context,
                "[{\"series_id\":\"S9\",\"episode_id\":\"S9_010\",\"episode_watched_count\":1,\"total_count\":2}]");
        complete();
        assertEquals(1, GTMUtility.getTotalEpisodesWatched());
    }

    @Test
    public void rateDialogShowsTheTitleItIsGiven() {
        // The title comes as JSON keyed by language, and the dialog shows the english text.
        ApplicationRateDialog dialog = new ApplicationRateDialog(context, "{english:'Enjoying Harbour Stories?'}");
        assertEquals("Enjoying Harbour Stories?", ((TextView) dialog.findViewById(R.id.application_rate_dialog_title)).getText().toString());
    }

    @Test
    public void unpaidStoreKeepsTheAdsOn() {
        complete();
        // Completion also shows an AlertDialog offer; accepting while the store reports no
        // purchase leaves removeAds false, and once the purchase flag is set, creating a player
        // alone turns it on.
        AlertDialog offer = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(GlobalApplication.removeAds);
        BillingStore.setPurchased(TSBaseActivity.REMOVE_ADS_SKU, true);
        Robolectric.buildActivity(AudioTSActivity.class, new Intent(context, AudioTSActivity.class).putExtra("seriesId", "S9")
                .putExtra("episodeId", "S9_01")).create();
        assertTrue(GlobalApplication.removeAds);
    }

    private void assertCard(HelpOverlay help, String number, int title) {
        assertEquals(number, ((TextView) help.findViewById(R.id.card_number)).getText().toString());
        assertEquals(context.getString(title), ((TextView) help.findViewById(R.id.card_title)).getText().toString());
    }

    @Test
    public void firstVisitShowsTheCoachMarksAndTheSecondDoesNot() {
        // With the seen flag cleared, the first player must have started HelpOverlay once two
        // seconds of looper time have passed.
        Utils.setOverlayScreenDisplayed(context, false);
        Intent intent = new Intent(context, AudioTSActivity.class).putExtra("seriesId", "S9").putExtra("episodeId", "S9_01");
        AudioTSActivity first = Robolectric.buildActivity(AudioTSActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent overlay = shadowOf(first).getNextStartedActivity();
        assertEquals(HelpOverlay.class.getName(), overlay.getComponent().getClassName());
        HelpOverlay help = Robolectric.buildActivity(HelpOverlay.class, overlay).setup().get();
        idle();
        // Three cards: copy, exercises and audio speed; next and back step between them, and on
        // the last card next reads finish, closes the overlay and stores the seen flag.
        assertCard(help, "1 of 3", R.string.copy);
        help.findViewById(R.id.card_nxt_btn).performClick();
        assertCard(help, "2 of 3", R.string.help_exercises_text);
        help.findViewById(R.id.card_back_btn).performClick();
        assertCard(help, "1 of 3", R.string.copy);
        help.findViewById(R.id.card_nxt_btn).performClick();
        help.findViewById(R.id.card_nxt_btn).performClick();
        assertCard(help, "3 of 3", R.string.audio_speed);
        assertEquals(context.getString(R.string.finish), ((TextView) help.findViewById(R.id.card_nxt_btn)).getText().toString());
        help.findViewById(R.id.card_nxt_btn).performClick();
        assertTrue(help.isFinishing());
        assertTrue(Utils.isOverlayScreenDisplayed(context));

        AudioTSActivity second = Robolectric.buildActivity(AudioTSActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(second).getNextStartedActivity();
        // The second player may start nothing, or anything but HelpOverlay.
        assertTrue(next == null || !HelpOverlay.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void notificationPauseActsOnPlayback() throws Exception {
        AudioTSActivity activity = play();
        // The running AudioTrackDeviceService is looked up by class name to read its last
        // foreground notification.
        Service service = DownloadDevice.running().get(AudioTrackDeviceService.class.getName()).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("fcm_fallback_notification_channel_audio", notification.getChannelId());
        // Action 1 is the play and pause toggle, titled pause while playing; sending it must pause
        // playback.
        assertEquals(context.getString(R.string.player_pause), notification.actions[1].title.toString());
        notification.actions[1].actionIntent.send();
        idle();
        assertTrue(AudioTSActivity.audioTrack.isPaused());
        assertStill(activity);
        // The screen is paused and resumed before the notification is read again, when the toggle
        // must be titled play.
        player.pause().resume();
        int played = AudioTSActivity.audioTrack.getAudioPlayedTime();
        notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(context.getString(R.string.player_play), notification.actions[1].title.toString());
        // Action 2 skips 15 seconds forward, like next_icon on the screen.
        notification.actions[2].actionIntent.send();
        idle();
        assertEquals(played + 15, AudioTSActivity.audioTrack.getAudioPlayedTime());
    }

    @Test
    public void listeningTimeAddsUpOverResumes() throws Exception {
        AudioTSActivity activity = play();
        // Two stretches of about 2.2 seconds with a pause and resume between; neither reaches 3
        // alone, so a total of at least 3 shows both are added.
        Thread.sleep(2200);
        idle();
        player.pause().resume();
        Thread.sleep(2200);
        idle();
        activity.onBackPressed();
        assertTrue(new Utils(context).getTimeSpentOnAudio() >= 3);
    }

    @Test
    public void unpluggingHeadphonesPauses() throws Exception {
        AudioTSActivity activity = play();
        // The becoming-noisy broadcast must pause playback and set
        // isAudioStopped_UserIntervention_OnCompletion.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertTrue(AudioTSActivity.audioTrack.isPaused());
        assertTrue(AudioTrackDeviceService.isAudioStopped_UserIntervention_OnCompletion);
        assertStill(activity);
    }

    @Test
    public void copyPutsTheTapescriptOnTheClipboard() {
        AudioTSActivity activity = play();
        activity.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets every tapescript line in order, joined by newlines.
        assertEquals(String.join("\n", LINES), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Taps a row of the share sheet that the player opens, and returns what the row sends. */
    private Intent share(int row) {
        AudioTSActivity activity = play();
        // The share button starts ShareDialog as an activity; a tapped row there starts a chooser
        // whose wrapped intent holds text quoting the episode name.
        activity.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        ShareDialog dialog = Robolectric.buildActivity(ShareDialog.class, share).setup().get();
        dialog.findViewById(row).performClick();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("\"Morning boats\""));
        return sent;
    }

    @Test
    public void tapescriptTakesTheAudioScriptSizeOfTheSettings() {
        new Utils(context).setAudioScriptFontSize(24);
        Intent intent = new Intent(context, AudioTSActivity.class).putExtra("seriesId", "S9").putExtra("episodeId", "S9_01");
        ListView list = Robolectric.buildActivity(AudioTSActivity.class, intent).setup().get().findViewById(R.id.mytapescriptlistview);
        TextView line = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(LINES[0], line.getText().toString());
        // The size is stored in sp, so the row's pixel size is 24 times the scaled density; the
        // row is taken straight from the adapter.
        assertEquals(24 * context.getResources().getDisplayMetrics().scaledDensity, line.getTextSize(), 0.01);
    }

    @Test
    public void shareByEmailOpensAMailChooserWithTheEpisodesText() {
        assertEquals("message/rfc822", share(R.id.emailrow).getType());
    }

    @Test
    public void sharedTextEndsWithTheSeriesLink() {
        // The shared text must end with the quoted title, a spaced dash and a deep link carrying
        // seriesid=S9.
        assertTrue(share(R.id.emailrow).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("\"  - https://media.podcasts.example/content_live/deeplink.html?seriesid=S9"));
    }

    @Test
    public void facebookPostFailingWithoutAMessageSaysItFailed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The connector's post always throws; with an empty message, tapping rightIcon must still
        // end in the failure toast, which the wait polls for.
        ShareDialog.facebookConnector = new FacebookConnector("app", activity, activity, new String[0]) {
            @Override
            public void postMessageOnWall(String message, String pictureUrl) {
                throw new IllegalStateException();
            }
        };
        FacebookShareDialog dialog = new FacebookShareDialog(activity, false, "{english:'Harbour Stories'}",
                "{english:'Morning boats'}", "", "S9", "english", "S9_01");
        dialog.show();
        dialog.findViewById(R.id.rightIcon).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.FB_FAILED_MESSAGE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareByTwitterOpensATextChooser() {
        assertEquals("text/plain", share(R.id.twitterrow1).getType());
    }

    @Test
    public void videoEpisodeFromSearchOpensTheVideoPlayerOnItsFile() {
        SeriesFilterActivity search = Robolectric.buildActivity(SeriesFilterActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.et_search)).setText("film");
        // film matches S9_02; after two seconds of looper time its series group is child 0 and the
        // episode row child 1, which is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        ExpandableListView list = search.findViewById(R.id.lv_seriesList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoTSActivity.class.getName(), intent.getComponent().getClassName());
        VideoTSActivity video = Robolectric.buildActivity(VideoTSActivity.class, intent).setup().get();
        // The video player must be given the film.mp4 written into the S9_02 folder during
        // install.
        assertEquals(Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/S9/S9_02/film.mp4",
                shadowOf((VideoView) video.findViewById(R.id.video_player)).getVideoPath());
    }

    @Test
    public void videoPlayerSkipsAndRecordsTheEndLikeTheAudioOne() throws Exception {
        Intent intent = new Intent(context, VideoTSActivity.class).putExtra("seriesId", "S9").putExtra("episodeId", "S9_02")
                .putExtra("mediaType", "Video").putExtra("isFromRecent", false);
        VideoTSActivity video = Robolectric.buildActivity(VideoTSActivity.class, intent).setup().get();
        VideoView player = video.findViewById(R.id.video_player);
        ShadowVideoView view = shadowOf(player);
        view.setDuration(20000);
        // The test gives the VideoView a 20000 ms duration and fires the prepared listener itself,
        // after which the video must be in START state.
        view.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        video.findViewById(R.id.next_icon).performClick();
        idle();
        assertEquals(15000, player.getCurrentPosition());
        assertEquals("00:15", ((TextView) video.findViewById(R.id.positivetime)).getText().toString());
        assertEquals(3, ((ListView) video.findViewById(R.id.mytapescriptlistview)).getCheckedItemPosition());
        video.findViewById(R.id.previous_icon).performClick();
        assertEquals(0, player.getCurrentPosition());
        // Firing the completion listener must record progress 3 for S9_02, the second episode of
        // S9, and show one rate dialog.
        view.getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(3, new EpisodeDao(context).getEpisodeListBySeriesId("S9").get(1).getEpisodeProgress());
        assertEquals(1, rateDialogs());
    }
}
